/*
 * Collects an award's title, description, month and year, checks them when save is tapped, and
 * submits a UserProfileAward through addAward, closing the dialog on success. onCreateView
 * inflates the layout, initialiseViews finds the fields and fills month and year with today's
 * values, then bindEvents attaches the save handler. The fragment keeps its instance across
 * configuration changes, so isCreatingAward survives a rotation. The request callbacks set and
 * clear that flag, and onStart reads it to show the loading indicator again.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.resources.user.UserProfileAward;

import java.util.Calendar;

public class AddAwardDialog extends DialogFragment {
    private View rootView;
    /**
     * True from the callback's onBefore until its onFinish; onStart reads it after the view is
     * rebuilt.
     */
    private boolean isCreatingAward = false;

    private EditText awardDescEditText;
    private EditText titleEditText;
    private EditText awardMonth;
    private EditText awardYear;
    final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    final int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
    /**
     * Lower bound for the year field; with currentYear as the upper bound, a year passes only in
     * 1950..currentYear inclusive.
     */
    final int minYear = 1950;

    private LinearLayout saveButton;

    /**
     * Keeps this object, and so its fields, when the activity is recreated; onDestroyView depends
     * on this setting.
     */
    public AddAwardDialog() {
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.dialog_add_award, container, false);
        // Must run before bindEvents, because the click handler is attached to saveButton, which
        // initialiseViews assigns.
        initialiseViews();
        bindEvents();
        return rootView;
    }

    private void bindEvents() {
        bindEventToSaveButton();
    }

    private void bindEventToSaveButton() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every check runs even after one fails, so all bad fields show their errors
                // together; the award is sent only if none failed.
                boolean isValid = true;

                String awardTitle = titleEditText.getText().toString().trim();
                // Length is measured after trimming: "  Gold " becomes "Gold" (4 characters) and
                // passes, while "Top" is rejected.
                if (awardTitle.length() < 4) {
                    titleEditText.setError("Award title must be more than 4 characters");
                    isValid = false;
                }

                String awardDesc = awardDescEditText.getText().toString().trim();
                if (awardDesc.length() < 4) {
                    awardDescEditText.setError("Award Desc must be more than 4 characters");
                    isValid = false;
                }

                Integer toMonth = CommonMethods.parseInteger(awardMonth.getText().toString());

                // Month is 1-based to match the prefilled value, so 0 and 13 both fail.
                if (toMonth < 1 || toMonth > 12) {
                    awardMonth.setError("Enter a Valid Month");
                    isValid = false;
                }

                Integer toYear = CommonMethods.parseInteger(awardYear.getText().toString());

                if (toYear < minYear || toYear > currentYear) {
                    awardYear.setError("Enter a Valid Year");
                    isValid = false;
                }

                if (isValid) {
                    UserProfileAward userAward = new UserProfileAward();
                    // The month is not zero-padded and the day is fixed, so year 2015 and month 3
                    // give "2015-3-01".
                    userAward.date = toYear + "-" + toMonth + "-01";
                    userAward.desc = awardDesc;
                    userAward.title = awardTitle;

                    userAward.addAward(getActivity(), new ViewCallback<UserProfileAward>(getActivity()) {
                        @Override
                        public void onBefore() {
                            isCreatingAward = true;
                            CommonMethods.showLoading(getActivity(), "Creating award", false);
                        }

                        @Override
                        public void onFinish() {
                            isCreatingAward = false;
                        }

                        @Override
                        public void displaySuccess(UserProfileAward data) {
                            CommonMethods.hideLoading();
                            Toast.makeText(getContext(), "Award Created", Toast.LENGTH_SHORT).show();
                            // Any exception thrown while dismissing, such as getDialog() returning
                            // null, is ignored so the success path ends quietly after the toast.
                            try {
                                getDialog().dismiss();
                            } catch (Exception ex) {

                            }
                        }

                        @Override
                        public void displayFail(String errors) {
                            CommonMethods.hideLoading();
                            Toast.makeText(getContext(), "Award Creation Failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
    }

    private void initialiseViews() {
        titleEditText = (EditText) rootView.findViewById(R.id.txt_EditAwardTitle);
        awardMonth = (EditText) rootView.findViewById(R.id.txt_EditAwardMonth);
        awardYear = (EditText) rootView.findViewById(R.id.txt_EditAwardYear);
        awardDescEditText = (EditText) rootView.findViewById(R.id.txt_EditAwardDesc);
        saveButton = (LinearLayout) rootView.findViewById(R.id.saveAward);
        awardYear.setText(String.valueOf(currentYear));
        // Calendar.MONTH is zero-based, the field expects 1-12
        awardMonth.setText(String.valueOf(currentMonth + 1));
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null) {
            return;
        }

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();

        int width;

        // getSize is available from API level 13; older devices fall back to getWidth.
        if (Build.VERSION.SDK_INT > 12) {
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }

        // The dialog spans the screen width less 20 pixels and sits at the bottom, so a 1080-pixel
        // display gives a 1060-pixel dialog; height follows the content.
        int dialogWidth = width - 20;
        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        Window currentWindow = getDialog().getWindow();
        currentWindow.setGravity(Gravity.BOTTOM);
        currentWindow.setLayout(dialogWidth, dialogHeight);

        // Shows the loading indicator again when the dialog restarts, for example after rotation,
        // while the request is still pending.
        if (isCreatingAward) {
            CommonMethods.showLoading(getActivity(), "Creating award", false);
        }
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message keeps the view teardown on
        // rotation from dismissing the dialog.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        GA.getInstance().sendScreen("add_award_screen");
    }
}
