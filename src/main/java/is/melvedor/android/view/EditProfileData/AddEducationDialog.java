/*
 * Shows a form for a new education entry in a dialog pinned to the bottom of the screen, checks
 * the fields when save is pressed, and sends the entry for the logged-in user. onCreateView
 * inflates the layout, then initialiseViews looks up the fields and prefills the end month and
 * year with today's, then bindEvents attaches the save handler. That order matters because
 * bindEvents sets the listener on saveButton, which is null until initialiseViews runs. On a valid
 * form the fields go into a UserFullProfileEducation, whose addEducation call reports through a
 * ViewCallback that drives the loading overlay, a toast and dismissal on success.
 */
package is.melvedor.android.view.EditProfileData;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import is.melvedor.android.Bevy;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResultWithId;
import is.melvedor.android.resources.pojo.UserFullProfileEducation;

import java.util.Calendar;

/**
 * The instance is retained across configuration changes, so currentYear and currentMonth keep the
 * values captured when it was first built, while the view fields are reassigned on each
 * onCreateView.
 */
public class AddEducationDialog extends DialogFragment {

    private View rootView;
    private EditText institutionName;
    private LinearLayout saveButton;
    private UserFullProfileEducation education;
    private EditText fromMonth;
    private EditText fromYear;
    private EditText toMonth;
    private EditText toYear;
    private EditText degree;
    private EditText course;

    /**
     * Captured once at construction and used as the upper bound for both year fields.
     */
    final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    // Calendar months are zero-based; the form uses 1-12
    final int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
    /**
     * Lowest accepted year for both the start year and the end year.
     */
    final int minYear;

    public AddEducationDialog() {
        minYear = 1950;
        // Keeps this fragment instance across configuration changes; onDestroyView checks this
        // flag before clearing the dismiss message.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_add_education, container, false);
        initialiseViews();
        bindEvents();
        return rootView;
    }

    private void bindEvents() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every check runs even after one fails, so all invalid fields show their errors
                // at once; isValid only gathers the outcome.
                boolean isValid = true;
                if (institutionName.getText().toString().trim().length() < 1) {
                    institutionName.setError("Invalid Name");
                    isValid = false;
                }
                // An empty month parses to 0 and fails the 1..12 range, so a start date is
                // required.
                Integer fromMonthInt = CommonMethods.parseInteger(fromMonth.getText().toString());
                if (fromMonthInt < 1 || fromMonthInt > 12) {
                    fromMonth.setError("Enter a Valid Month");
                    isValid = false;
                } else {
                    fromMonth.setError(null);
                }
                Integer fromYearInt = CommonMethods.parseInteger(fromYear.getText().toString());
                if (fromYearInt < minYear || fromYearInt > currentYear) {
                    fromYear.setError("Enter a Valid Year");
                    isValid = false;
                } else {
                    fromYear.setError(null);
                }
                // The end month must be 1..12 even when the end year is left empty; it starts out
                // prefilled with the current month.
                Integer toMonthInt = CommonMethods.parseInteger(toMonth.getText().toString());
                if (toMonthInt < 1 || toMonthInt > 12) {
                    toMonth.setError("Enter a Valid Month");
                    isValid = false;
                } else {
                    toMonth.setError(null);
                }
                Integer toYearInt = CommonMethods.parseInteger(toYear.getText().toString());
                if (toYearInt != 0) {
                    //value is 0 if year is empty
                    if (toYearInt < minYear || toYearInt > currentYear) {
                        toYear.setError("Enter a Valid Year");
                        isValid = false;
                    } else {
                        toYear.setError(null);
                    }
                } else {
                    toYear.setError(null);
                }
                // Only years are compared, and equal years pass. Months within the same year are
                // not ordered. A "to" year of 0 means no end date.
                if (toYearInt != 0 && fromYearInt > toYearInt) {
                    // For example, from 2016 to 2014 fails here, while from 2014 to 2014 passes
                    // whatever the months are.
                    fromYear.setError("From year cannot be greater than To year");
                    isValid = false;
                }
                if (isValid) {
                    // A new object is built on each valid press, and displayFail clears it again.
                    education = new UserFullProfileEducation();
                    // Dates are built from the raw field text, not the parsed ints, as
                    // year-month-01, so month 3 of 2015 gives 2015-3-01. An empty end year stores
                    // an empty string, even though the end month still had to pass its check.
                    education.endDate = toYearInt == 0 ? "" : String.valueOf(toYear.getText().toString()) + "-"
                            + String.valueOf(toMonth.getText().toString()) + "-01";
                    education.startDate = String.valueOf(fromYear.getText().toString()) + "-"
                            + String.valueOf(fromMonth.getText().toString()) + "-01";
                    education.course = course.getText().toString();
                    education.school = institutionName.getText().toString();
                    education.degree = degree.getText().toString();
                    // The callback is tied to the current activity; onBefore shows the overlay,
                    // and displaySuccess or displayFail hides it.
                    education.addEducation(Bevy.LoggedInUserId, new ViewCallback<APIResultWithId>(AddEducationDialog.this.getActivity()) {
                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void displaySuccess(APIResultWithId data) {
                            CommonMethods.hideLoading();
                            Toast.makeText(getContext(), "New Education Added.", Toast.LENGTH_SHORT).show();
                            // Any exception from dismiss is swallowed, so the success path ends
                            // without crashing after the toast.
                            try {
                                dismiss();
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void displayFail(String error) {
                            CommonMethods.hideLoading();
                            Toast.makeText(getContext(), "Could not Add the Education.", Toast.LENGTH_SHORT).show();
                            // Drops the built entry; the form keeps its text, so the user can
                            // press save again.
                            AddEducationDialog.this.education = null;
                        }

                        @Override
                        public void onBefore() {
                            CommonMethods.showLoading(AddEducationDialog.this.getActivity(), "Creating Education...", false);
                        }
                    });
                }

            }
        });
    }

    private void initialiseViews() {
        institutionName = (EditText) rootView.findViewById(R.id.profileEducationSchool);
        fromMonth = (EditText) rootView.findViewById(R.id.profileEducationStartMonth);
        fromYear = (EditText) rootView.findViewById(R.id.profileEducationStartYear);
        toMonth = (EditText) rootView.findViewById(R.id.profileEducationEndMonth);
        toYear = (EditText) rootView.findViewById(R.id.profileEducationEndYear);
        degree = (EditText) rootView.findViewById(R.id.profileEducationDegree);
        course = (EditText) rootView.findViewById(R.id.profileEducationCourse);
        saveButton = (LinearLayout) rootView.findViewById(R.id.saveEducation);
        toMonth.setText(String.valueOf(currentMonth));
        toYear.setText(String.valueOf(currentYear));
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is embedded instead of shown as a dialog, and
        // the window sizing is skipped in that case.
        if (getDialog() != null) {
            int width;
            int dialogWidth;
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();

            // getSize exists from API 13, which is above HONEYCOMB_MR1; older devices fall back to
            // getWidth.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
                display.getSize(size);
                width = size.x;
            } else {
                width = display.getWidth(); // deprecated
            }

            // Leaves 20 pixels in total, so a 1080-pixel screen gives a 1060-pixel dialog,
            // anchored at the bottom with its height wrapping the content.
            dialogWidth = width - 20;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;

            Window window = getDialog().getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(dialogWidth, height);
        }
    }

    @Override
    public void onDestroyView() {
        // Keep the retained dialog from being dismissed when its view is destroyed
        if ((getDialog() != null) && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen on every resume, not only on first display.
        GA.getInstance().sendScreen("add_education_screen");
    }
}
