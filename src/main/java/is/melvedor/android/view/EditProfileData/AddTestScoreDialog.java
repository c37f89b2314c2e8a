/*
 * Shows a bottom-anchored form for adding a test score with a name, score, month and year, and
 * sends it for the logged-in user. onCreateView inflates the layout, fills in the current month
 * and year, and wires the save listener. The save path validates every field, then calls
 * addTestScore with callbacks that toggle isCreatingTest and show or hide a loading overlay. The
 * instance is retained, so onStart can show that overlay again if a request is still running after
 * the dialog is recreated.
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
import is.melvedor.android.resources.user.UserProfileTestScore;

import java.util.Calendar;

public class AddTestScoreDialog extends DialogFragment {

    private View rootView;
    private EditText titleEditText;
    private EditText testMonth;
    private EditText testYear;
    private EditText testScore;

    private LinearLayout saveButton;
    /**
     * Set in onBefore and cleared in onFinish; onStart reads it to decide whether to show the
     * loading overlay again.
     */
    private boolean isCreatingTest = false;

    final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    // Calendar months are zero-based; the form uses 1-12
    final int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
    /**
     * Lowest year accepted; the valid range runs from here to currentYear inclusive.
     */
    final int minYear = 1950;

    /**
     * Retaining the instance keeps isCreatingTest across configuration changes.
     */
    public AddTestScoreDialog(){
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.dialog_add_test_score, container, false);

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

                final String testScoreTitle = titleEditText.getText().toString().trim();
                // Titles of 4 or more characters after trimming pass, so "abc" fails.
                if( testScoreTitle.length() < 4) {
                    titleEditText.setError("Test title must be more than 4 characters");
                    isValid = false;
                }else{
                    // Clearing the error removes a message left over from an earlier failed save.
                    titleEditText.setError(null);
                }

                final String testScoreValue = testScore.getText().toString().trim();
                // Any non-blank text is accepted as the score; it is sent as a string and never
                // parsed.
                if( testScoreValue.length() < 1) {
                    testScore.setError("Please provide test score");
                    isValid = false;
                }else{
                    testScore.setError(null);
                }

                // The preset current month passes untouched; any value outside 1 to 12 is
                // rejected.
                final Integer toMonth = CommonMethods.parseInteger(testMonth.getText().toString());
                if( toMonth < 1 || toMonth > 12) {
                    testMonth.setError("Enter a Valid Month");
                    isValid = false;
                }

                final Integer toYear = CommonMethods.parseInteger(testYear.getText().toString());
                // The year must fall between 1950 and the current year, with both ends included.
                if( toYear < minYear || toYear > currentYear) {
                    testYear.setError("Enter a Valid Year");
                    isValid = false;
                }

                // Every check runs first, so all invalid fields show their errors at the same
                // time.
                if(isValid) {

                    UserProfileTestScore userProfileTestScore = new UserProfileTestScore();

                    // The month is not zero-padded and the day is fixed at the first, so month 3
                    // of year Y gives "Y-3-01".
                    userProfileTestScore.date = toYear + "-" + toMonth + "-01";
                    userProfileTestScore.name = testScoreTitle;
                    userProfileTestScore.score = testScoreValue;

                    userProfileTestScore.addTestScore(Bevy.LoggedInUserId, new ViewCallback<APIResultWithId>(getActivity()) {

                        @Override
                        public void onBefore() {
                            // onStart reads this flag, so a dialog recreated during the request
                            // shows the overlay again.
                            isCreatingTest = true;
                            CommonMethods.showLoading(AddTestScoreDialog.this.getActivity(), "Adding Test Score..", false);
                        }

                        @Override
                        public void onFinish() {
                            // The overlay is hidden here in onFinish, so neither displaySuccess
                            // nor displayFail needs to hide it.
                            CommonMethods.hideLoading();
                            isCreatingTest = false;
                        }

                        @Override
                        public void displaySuccess(APIResultWithId data) {

                            Toast.makeText(getContext(), "New Test Score Added", Toast.LENGTH_SHORT).show();
                            // Any exception thrown while dismissing is swallowed, so the success
                            // toast still stands.
                            try{
                                AddTestScoreDialog.this.getDialog().dismiss();
                            }catch(Exception e){
                                // did not worked
                            }
                        }

                        @Override
                        public void displayFail(String errors) {
                            Toast.makeText(getContext(), "Failed to add Test Score", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            }
        });
    }

    private void initialiseViews() {
        titleEditText = (EditText)  rootView.findViewById(R.id.txt_EditTestScoreTitle);
        testMonth = (EditText) rootView.findViewById(R.id.txt_EditTestScoreMonth);
        testYear = (EditText) rootView.findViewById(R.id.txt_EditTestScoreYear);
        testScore = (EditText) rootView.findViewById(R.id.txt_EditTestScoreValue);
        saveButton = (LinearLayout) rootView.findViewById(R.id.saveTestScore);
        testMonth.setText(String.valueOf(currentMonth));
        testYear.setText(String.valueOf(currentYear));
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

            if( isCreatingTest ){
                CommonMethods.showLoading(getActivity(), "Adding Test Score..", false);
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
        GA.getInstance().sendScreen("add_test_score_screen");
    }
}
