/*
 * Lets the user create a single work history entry, edit it or delete it. onCreateView parses the
 * entry from the JSON string in the "history" argument. With an entry it fills the form; without
 * one it hides the delete button, so SAVE creates a new entry. SAVE in the custom action bar
 * checks every field, copies the form into the WorkHistory, and calls add or update depending on
 * whether the entry has an id. A delete, and a successful save, close the host activity. The two
 * in-progress flags live on a retained instance, so a rebuilt view can show the loading dialog
 * again.
 */
package is.melvedor.android.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import is.melvedor.android.Bevy;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.Util.BevyUtil;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.http.APIResultWithId;
import is.melvedor.android.resources.user.WorkHistory;

import java.util.Calendar;

public class EditWorkHistoryFragment extends Fragment {

    private EditText txtEditWorkHistoryTitle;
    private EditText txtEditWorkHistoryDesc;
    private EditText txtEditWorkHistoryFromMonth;
    private EditText txtEditWorkHistoryFromYear;
    private EditText txtEditWorkHistoryToMonth;
    private EditText txtEditWorkHistoryToYear;
    private EditText txtEditWorkHistoryCompany;
    private LinearLayout deleteWorkHistoryButton;
    private WorkHistory history;
    /**
     * Set to true in onBefore of an add and back to false in its onFinish. onCreateView reads it
     * to show the creating dialog again when the view is rebuilt during the request.
     */
    private boolean isUpdatingWorkHistory = false;
    /**
     * Plays the same role for delete: the delete callback sets it in onBefore and clears it in
     * onFinish.
     */
    private boolean isDeletingWorkHistory = false;

    public EditWorkHistoryFragment() {
        // Keeps this object, with history and both flags, across configuration changes such as
        // rotation. Only the view is rebuilt, so onCreateView runs again against the same state.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Gson gson = new GsonBuilder().create();
        // Gson returns null for a null JSON string, so a missing "history" argument means
        // new-entry mode. This line runs on every view creation, so history is replaced each time
        // by a copy parsed from the argument.
        history = gson.fromJson((String) getArguments().get("history"), WorkHistory.class);


        View view = inflater.inflate(R.layout.fragment_edit_work_history, container, false);
        initialiseViews(view);
        bindEvents();
        if(history != null){
            txtEditWorkHistoryTitle.setText(BevyUtil.convertFirstCharToUpper(history.title));
            txtEditWorkHistoryCompany.setText(BevyUtil.convertFirstCharToUpper(history.company));
            if(!history.desc.equals("")) {
                txtEditWorkHistoryDesc.setText(BevyUtil.convertFirstCharToUpper(history.desc));
            }
            if(history.fromDate != null) {
                // Dates are stored as year-month-day, so "2015-03-01" splits into "2015", "03" and
                // "01". Index 0 fills the year field and index 1 the month field.
                txtEditWorkHistoryFromMonth.setText(history.fromDate.split("-")[1]);
                txtEditWorkHistoryFromYear.setText(history.fromDate.split("-")[0]);
            }
            if(history.toDate != null) {
                txtEditWorkHistoryToYear.setText(history.toDate.split("-")[0]);
                txtEditWorkHistoryToMonth.setText(history.toDate.split("-")[1]);
            }
        } else {
            // Hidden because the delete handler calls history.delete, which needs an existing
            // entry.
            deleteWorkHistoryButton.setVisibility(View.GONE);
        }
            // The cancel icon goes at the start of the left button and the tick at the end of the
            // right button.
            setupRegisterActionBar(view, getResources().getDrawable(R.drawable.cancel_icon), getResources().getDrawable(R.drawable.tik));

        // The flag is true here only when the retained instance rebuilds its view while a request
        // is running. The dialog is then shown again for the new view.
        if (isUpdatingWorkHistory) {
            CommonMethods.showLoading(getActivity(), "Creating Working History...", false);
        } else if(isDeletingWorkHistory){
            CommonMethods.showLoading(getActivity(), "Removing WorkHistory...", false);
        }

        return view;
    }

    private void bindEvents() {
        deleteWorkHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent();

                // The intent is shared by the callbacks: displaySuccess or displayFail puts the
                // "isCreated" extra, and onFinish hands the intent to the activity result.
                history.delete(new ViewCallback<APIResult>(getActivity()) {
                    @Override
                    public void onBefore() {
                        isDeletingWorkHistory = true;
                        CommonMethods.showLoading(getActivity(), "Removing WorkHistory...", false);
                    }

                    @Override
                    public void displaySuccess(APIResult data) {
                        intent.putExtra("isCreated", true);
                        CommonMethods.hideLoading();
                        Toast.makeText(getContext(), "WorkHistory removed.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void displayFail(String errors) {
                        intent.putExtra("isCreated", false);
                        CommonMethods.hideLoading();
                        Toast.makeText(getContext(), "WorkHistory remove failed", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        // The result code is RESULT_OK whether the delete succeeded or failed. The
                        // caller tells the two apart only by the boolean "isCreated" extra, and
                        // the activity closes in both cases.
                        getContext().setResult(Activity.RESULT_OK, intent);
                        isDeletingWorkHistory = false;
                        // The fragment may already be detached when the response arrives. Then
                        // getActivity() is null and nothing is finished.
                        if (EditWorkHistoryFragment.this.getActivity() != null)
                            EditWorkHistoryFragment.this.getActivity().finish();
                    }
                });
            }
        });
    }

    private void initialiseViews(View rootView) {
        txtEditWorkHistoryTitle = (EditText) rootView.findViewById(R.id.txt_EditWorkHistoryTitle);
        txtEditWorkHistoryCompany = (EditText) rootView.findViewById(R.id.txt_EditWorkHistoryCompany);
        txtEditWorkHistoryFromMonth = (EditText) rootView.findViewById(R.id.txt_EditWorkHistoryFromMonth);
        txtEditWorkHistoryFromYear = (EditText) rootView.findViewById(R.id.txt_EditWorkHistoryFromYear);
        txtEditWorkHistoryToMonth = (EditText) rootView.findViewById(R.id.txt_EditWorkHistoryToMonth);
        txtEditWorkHistoryToYear = (EditText) rootView.findViewById(R.id.txt_EditWorkHistoryToYear);
        txtEditWorkHistoryDesc = (EditText) rootView.findViewById(R.id.txt_EditWorkHistoryDesc);
        deleteWorkHistoryButton = (LinearLayout) rootView.findViewById(R.id.deleteWorkHistoryButton);
    }

    /**
     * Sets the labels and icons of the two action bar buttons, then attaches CANCEL and SAVE. The
     * first child of each bar container must be a TextView, or the casts fail.
     */
    private void setupRegisterActionBar(View view, final Drawable cancelIcon, final Drawable saveIcon) {

        final TextView leftButton = (TextView) ((LinearLayout) view.findViewById(R.id.myActionBarLeftButton)).getChildAt(0);
        final TextView rightButton = (TextView) ((LinearLayout) view.findViewById(R.id.myActionBarRightButton)).getChildAt(0);

        leftButton.setText("CANCEL");
        rightButton.setText("SAVE");

        // Relative drawables are only available from API level 17
        if (Build.VERSION.SDK_INT > 16) {
            leftButton.setCompoundDrawablesRelativeWithIntrinsicBounds(cancelIcon, null, null, null);
            rightButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, saveIcon, null);
        }

        // Runs on every API level, so below 17 the icons are set only here.
        leftButton.setCompoundDrawablesWithIntrinsicBounds(cancelIcon, null, null, null);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, saveIcon, null);


        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving, and sets no activity result on this path.
                getActivity().finish();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isValid collects the outcome of every check instead of returning at the first
                // failure, so all invalid fields show their errors at once.
                boolean isValid = true;
                Calendar calendar = Calendar.getInstance();
                int currentYear = calendar.get(Calendar.YEAR);


                String workHistoryTitle = txtEditWorkHistoryTitle.getText().toString();
                workHistoryTitle = workHistoryTitle.trim();
                // Fewer than 4 characters after trimming fails: "Dev" is rejected and "Devs" is
                // accepted.
                if(workHistoryTitle.length() < 4) {
                    isValid = false;
                    txtEditWorkHistoryTitle.setError("Work Title must be more than 4 letters");
                } else {
                    txtEditWorkHistoryTitle.setError(null);
                }

                String companyName = txtEditWorkHistoryCompany.getText().toString();
                companyName = companyName.trim();
                if(companyName.length() < 4) {
                    isValid = false;
                    txtEditWorkHistoryCompany.setError("Company Name must be more than 4 letters");
                } else {
                    txtEditWorkHistoryCompany.setError(null);
                }

                Integer fromMonthInt = CommonMethods.parseInteger(txtEditWorkHistoryFromMonth.getText().toString());
                if(fromMonthInt < 1 || fromMonthInt > 12) {
                    isValid = false;
                    txtEditWorkHistoryFromMonth.setError("Enter a Valid Month");

                } else {
                    txtEditWorkHistoryFromMonth.setError(null);
                }

                Integer fromYearInt = CommonMethods.parseInteger(txtEditWorkHistoryFromYear.getText().toString());
                // The accepted range runs from 1950 to the current calendar year inclusive, read
                // from the device clock when SAVE is clicked.
                if(fromYearInt < 1950 || fromYearInt > currentYear) {
                    isValid = false;
                    txtEditWorkHistoryFromYear.setError("Enter a Valid Year");
                } else {
                    txtEditWorkHistoryFromYear.setError(null);
                }

                Integer toMonthInt = CommonMethods.parseInteger(txtEditWorkHistoryToMonth.getText().toString());
                // A To month of 0, together with a To year of 0, is accepted as "no end date". The
                // From fields have no such exception, so 0 fails there.
                if(toMonthInt != 0 && (toMonthInt < 1 || toMonthInt > 12)) {
                    isValid = false;
                    txtEditWorkHistoryToMonth.setError("Enter a Valid Month");
                } else {
                    txtEditWorkHistoryToMonth.setError(null);
                }


                Integer toYearInt = CommonMethods.parseInteger(txtEditWorkHistoryToYear.getText().toString());
                // Uses the same range as the From year, except that 0 passes.
                if(toYearInt != 0 && (toYearInt < 1950 || toYearInt > currentYear)) {
                    isValid = false;
                    txtEditWorkHistoryToYear.setError("Enter a Valid Year");
                } else {
                    txtEditWorkHistoryToYear.setError(null);
                }

                // A To year without a To month is rejected, so an end date needs both parts.
                if (toYearInt != 0 && toMonthInt == 0) {
                    isValid = false;
                    txtEditWorkHistoryToMonth.setError("Enter a Valid Month");
                }

                // A To year of 0 means no end date
                if (toYearInt != 0 && fromYearInt > toYearInt) {
                    isValid = false;
                    txtEditWorkHistoryFromYear.setError("From year cannot be greater than To year");
                } else if (fromYearInt >= 1950 && fromYearInt <= currentYear) {
                    txtEditWorkHistoryFromYear.setError(null);
                }

                if(isValid) {
                    // When creating from the form there is no entry yet, so a new WorkHistory is
                    // built to hold the values.
                    if (history == null) {
                        history = new WorkHistory();
                    }
                    // The dates are built without zero padding. To year 2018 with month 7 gives
                    // "2018-7-01", and an open end (0 and 0) gives "0-0-01".
                    history.toDate = toYearInt + "-" + toMonthInt + "-01";
                    history.fromDate = fromYearInt + "-" + fromMonthInt + "-01";
                    history.company = BevyUtil.convertFirstCharToUpper(companyName);
                    history.title = BevyUtil.convertFirstCharToUpper(workHistoryTitle);
                    // The emptiness check is on the untrimmed text; only a nonempty field is
                    // trimmed and capitalised.
                    if(!txtEditWorkHistoryDesc.getText().toString().equals("")) {
                            history.desc = BevyUtil.convertFirstCharToUpper(txtEditWorkHistoryDesc.getText().toString().trim());
                    } else {
                        history.desc = "";
                    }
                    // A null id sends the entry to add for the logged-in user; an entry with an id
                    // goes to update instead.
                    if (history.id == null) {
                        history.add(Bevy.LoggedInUserId, new ViewCallback<APIResultWithId>(getActivity()) {
                            @Override
                            public void onFinish() {
                                isUpdatingWorkHistory = false;
                            }

                            @Override
                            public void onBefore() {
                                isUpdatingWorkHistory = true;
                                CommonMethods.showLoading(getActivity(), "Creating Working History...", false);
                            }

                            @Override
                            public void displaySuccess(APIResultWithId data) {
                                CommonMethods.hideLoading();
                                Toast.makeText(getContext(), "Work History Created", Toast.LENGTH_SHORT).show();
                                if (EditWorkHistoryFragment.this.getActivity() != null)
                                    EditWorkHistoryFragment.this.getActivity().finish();
                            }

                            @Override
                            public void displayFail(String errors) {
                                CommonMethods.hideLoading();
                                Toast.makeText(getContext(), "Could not create the WorkHistory", Toast.LENGTH_SHORT).show();
                                // Drops the object built from the form, so a later SAVE builds a
                                // new WorkHistory from the form again.
                                history = null;
                            }
                        });
                    } else {
                        history.update(new ViewCallback<APIResultWithId>(getActivity()) {
                            @Override
                            public void onBefore() {
                                CommonMethods.showLoading(getActivity(),"Updating Working History...", false);
                            }

                            @Override
                            public void displaySuccess(APIResultWithId data) {
                                CommonMethods.hideLoading();
                                Toast.makeText(getContext(), "Work History Updated.", Toast.LENGTH_SHORT).show();
                                if (EditWorkHistoryFragment.this.getActivity() != null)
                                    EditWorkHistoryFragment.this.getActivity().finish();
                            }

                            @Override
                            public void displayFail(String errors) {
                                CommonMethods.hideLoading();
                                // The activity stays open with the edited values, so the user can
                                // press SAVE again.
                                Toast.makeText(getContext(), "Could not update the WorkHistory.", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                    }

                }
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, not only the first, so coming back to this screen sends it again.
        GA.getInstance().sendScreen("work_history_edit_screen");
    }
}
