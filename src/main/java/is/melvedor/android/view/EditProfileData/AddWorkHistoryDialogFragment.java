/*
 * Shows a bottom-anchored form for adding a work history entry: position, company, a from month
 * and year, an optional to month and year, and a description. onCreateView inflates the layout,
 * presets the to fields to the current month and year, and wires the save listener. The save path
 * checks each field on its own, then cross-checks the two years and the to month before it builds
 * a WorkHistory and calls add for the logged-in user. The retained instance keeps
 * isCreatingWorkHistory across recreation, which lets onStart restore the loading overlay while a
 * request runs.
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
import is.melvedor.android.resources.user.WorkHistory;

import java.util.Calendar;

public class AddWorkHistoryDialogFragment extends DialogFragment {

    private EditText jobPositionEditText;
    private EditText companyEditText;
    private EditText fromMonth;
    private EditText fromYear;
    private EditText toYear;
    private EditText toMonth;
    private EditText description;

    private LinearLayout saveButton;
    private View rootView;
    /**
     * Set in onBefore and cleared in onFinish; onStart reads it to decide whether to show the
     * loading overlay again.
     */
    private boolean isCreatingWorkHistory = false;
    final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    // Calendar months are zero-based; the form uses 1-12
    final int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
    /**
     * Lowest year accepted for both the from and to years; the range ends at currentYear
     * inclusive.
     */
    final int minYear = 1950;

    /**
     * Retaining the instance keeps the in-flight flag across configuration changes.
     */
    public AddWorkHistoryDialogFragment(){
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.dialog_add_workhistory, container, false);

        initialiseViews();
        bindEvents();

        return rootView;

    }

    private void bindEvents() {
        bindEventToSaveButton();
    }

    private void bindEventToSaveButton() {
        saveButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean isValid = true;

                final String jobPosition = jobPositionEditText.getText().toString().trim();
                // The position and the company each need 4 or more characters after trimming, so
                // "abc" fails.
                if( jobPosition.length() < 4) {
                    jobPositionEditText.setError("Job Name should be more than 4 letters");
                    isValid = false;
                }else{
                    jobPositionEditText.setError(null);
                }

                final String companyName = companyEditText.getText().toString().trim();
                if( companyName.length() < 4) {
                    companyEditText.setError("Company Name should be more than 4 letters");
                    isValid = false;
                }else{
                    companyEditText.setError(null);
                }

                // The from fields start empty, because initialiseViews only presets the to fields.
                final Integer fromMonthInt = CommonMethods.parseInteger(fromMonth.getText().toString());
                if( fromMonthInt < 1 || fromMonthInt > 12) {
                    fromMonth.setError("Enter a Valid Month");
                    isValid = false;
                }else{
                    fromMonth.setError(null);
                }

                final Integer fromYearInt = CommonMethods.parseInteger(fromYear.getText().toString());
                // The from year must fall between 1950 and the current year inclusive, and no zero
                // exception applies here.
                if( fromYearInt < minYear || fromYearInt > currentYear) {
                    fromYear.setError("Enter a Valid Year");
                    isValid = false;
                }else{
                    fromYear.setError(null);
                }

                // a "to" month or year of 0 is accepted without a range check
                final Integer toMonthInt = CommonMethods.parseInteger(toMonth.getText().toString());
                if( toMonthInt != 0 && ( toMonthInt < 1 || toMonthInt > 12)) {
                    toMonth.setError("Enter a Valid Month");
                    isValid = false;
                }else{
                    toMonth.setError(null);
                }

                final Integer toYearInt = CommonMethods.parseInteger(toYear.getText().toString());
                // A nonzero to year gets the same 1950 to current-year range as the from year.
                if( toYearInt != 0 && ( toYearInt < minYear || toYearInt > currentYear)) {
                    toYear.setError("Enter a Valid Year");
                    isValid = false;
                }else{
                    toYear.setError(null);
                }

                // Only the years are compared, so within one year any month order is accepted.
                // Equal years pass, and a "to" year of 0 means no end date.
                if( toYearInt != 0 && fromYearInt > toYearInt){
                    // For example, a from year of 2010 with a to year of 2008 fails here, while a
                    // to year of 0 skips the comparison.
                    fromYear.setError("From year cannot be greater than To year");
                    isValid = false;
                }else if( fromYearInt >= minYear && fromYearInt <= currentYear){
                    fromYear.setError(null);
                }

                // A to year with no to month is rejected, even though a month of 0 passed its own
                // check above.
                if (toYearInt != 0 && toMonthInt == 0) {
                    isValid = false;
                    toMonth.setError("Enter a Valid Month");
                }

                // All the checks above run before this point, so every invalid field shows its
                // error at the same time.
                if(isValid) {

                    WorkHistory workHistory = new WorkHistory();
                    // Months are not zero-padded, so month 3 of year Y gives "Y-3-01"; with both
                    // to fields at 0 the end date becomes "0-0-01".
                    workHistory.toDate = toYearInt + "-" + toMonthInt + "-01";
                    workHistory.fromDate = fromYearInt + "-" + fromMonthInt + "-01";
                    workHistory.company = companyName;
                    workHistory.title = jobPosition;
                    // The description is optional and goes unvalidated, apart from trimming.
                    workHistory.desc = description.getText().toString().trim();

                    workHistory.add(Bevy.LoggedInUserId, new ViewCallback<APIResultWithId>(getActivity()) {
                        @Override
                        public void onFinish() {
                            // Only the flag is cleared here; this dialog hides its overlay in
                            // displaySuccess and displayFail instead.
                            isCreatingWorkHistory = false;
                        }

                        @Override
                        public void onBefore() {
                            // onStart reads this flag, so a dialog recreated during the request
                            // shows the overlay again.
                            isCreatingWorkHistory = true;
                            CommonMethods.showLoading(AddWorkHistoryDialogFragment.this.getActivity(),"Creating Working History..." ,false);
                        }

                        @Override
                        public void displaySuccess(APIResultWithId data) {
                            CommonMethods.hideLoading();
                            Toast.makeText(getContext(), "Work History Created.", Toast.LENGTH_SHORT).show();
                            // Any exception thrown while dismissing is swallowed, so the success
                            // toast still stands.
                            try{
                                AddWorkHistoryDialogFragment.this.getDialog().dismiss();
                            }catch(Exception e){
                                // did not worked
                            }
                        }

                        @Override
                        public void displayFail(String errors) {
                            CommonMethods.hideLoading();
                            Toast.makeText(getContext(), "Could not create the WorkHistory.", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            }
        });
    }

    private void initialiseViews() {
        jobPositionEditText = (EditText)  rootView.findViewById(R.id.txt_EditWorkHistoryTitle);
        companyEditText = (EditText) rootView.findViewById(R.id.txt_EditWorkHistoryCompany);
        fromMonth = (EditText) rootView.findViewById(R.id.txt_EditWorkHistoryFromMonth);
        fromYear = (EditText) rootView.findViewById(R.id.txt_EditWorkHistoryFromYear);
        toMonth = (EditText) rootView.findViewById(R.id.txt_EditWorkHistoryToMonth);
        toYear = (EditText) rootView.findViewById(R.id.txt_EditWorkHistoryToYear);
        description = (EditText) rootView.findViewById(R.id.txt_EditWorkHistoryDesc);
        saveButton = (LinearLayout) rootView.findViewById(R.id.saveWork);
        // The to fields start at the current month and year, so an untouched form ends the entry
        // in the current month.
        toMonth.setText(String.valueOf(currentMonth));
        toYear.setText(String.valueOf(currentYear));
    }

    @Override
    public void onStart() {
        super.onStart();
        if( getDialog() != null){

            int width = 0;
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();

            // Display.getSize exists from API 13 onward; older releases fall back to getWidth.
            if (Build.VERSION.SDK_INT > 12){
                display.getSize(size);
                width = size.x;
            }
            else{
                width = display.getWidth();
            }

            // Leaves a 20 pixel margin, so a display 1080 pixels wide gives a dialog 1060 pixels
            // wide.
            int dialogWidth = width - 20;
            int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;

            Window currentWindow = getDialog().getWindow();
            currentWindow.setGravity(Gravity.BOTTOM);
            currentWindow.setLayout(dialogWidth, dialogHeight );

            if( isCreatingWorkHistory ){
                CommonMethods.showLoading(getActivity(), "Creating Working History...", false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps the retained dialog from being dismissed when its
        // view is destroyed during a configuration change.
        if( getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen view is reported each time the dialog resumes, including after it returns
        // from the background.
        GA.getInstance().sendScreen("add_work_history_screen");
    }
}
