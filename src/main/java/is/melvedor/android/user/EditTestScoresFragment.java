/*
 * Edits one profile test score that arrives as JSON in the "testscores" argument. The JSON fills
 * the name, month, year and score fields. SAVE validates all four, writes them into the same
 * object and calls updateTestScore, then closes the host activity on success. The delete control
 * calls deleteTestScore. Because the instance is retained, the in-flight flags set by the request
 * callbacks survive view recreation, and onCreateView uses them to show the loading dialog again.
 */
package is.melvedor.android.user;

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

import com.google.gson.GsonBuilder;

import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.Util.BevyUtil;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.http.APIResultWithId;
import is.melvedor.android.resources.user.UserProfileTestScore;

import java.util.Calendar;

public class EditTestScoresFragment extends Fragment {
    /**
     * Re-decoded from the arguments in each onCreateView, then changed in place by SAVE just
     * before updateTestScore.
     */
    private UserProfileTestScore testScore;
    private TextView txtEditTestTitle;
    private EditText txtEditTestMonth, txtEditTestYear, txtEditTestScore;
    private LinearLayout deleteButton;
    /**
     * Each flag is true only between its request's onBefore and onFinish callbacks.
     */
    private boolean isUpdatingTest = false, isDeleting = false;

    /**
     * Keeps fields such as the in-flight flags alive across configuration changes, while the view
     * is still rebuilt.
     */
    public EditTestScoresFragment() {
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Gson yields null for a null argument string, and that null case hides the delete button
        // below.
        this.testScore = new GsonBuilder().create().fromJson(getArguments().getString("testscores"), UserProfileTestScore.class);

        View view = inflater.inflate(R.layout.fragment_edit_test_score, container, false);
        initialiseViews(view);
        bindEvents();
        if(testScore != null) {
            txtEditTestTitle.setText(BevyUtil.convertFirstCharToUpper(testScore.name));
            if(testScore.date !=null) {
                // The stored date must contain a '-'; "2016-07-01" fills month "07" and year
                // "2016".
                txtEditTestMonth.setText(testScore.date.split("-")[1]);
                txtEditTestYear.setText(testScore.date.split("-")[0]);
            }
            // The score is kept as text and shown as stored.
            txtEditTestScore.setText(testScore.score);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        setupRegisterActionBar(view, getResources().getDrawable(R.drawable.cancel_icon), getResources().getDrawable(R.drawable.tik));

        // Shows the loading dialog again for a request that was running when the view was
        // recreated.
        if(isUpdatingTest) {
            CommonMethods.showLoading(getActivity(), "Updating Test", false);
        } else if(isDeleting) {
            CommonMethods.showLoading(getActivity(), "Removing Test...", false);
        }

        return view;
    }

    private void bindEvents() {
        bindEventToDeleteButton();
    }

    private void bindEventToDeleteButton() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBefore sets isDeleting and onFinish clears it, tracking the delete request's
                // lifetime.
                testScore.deleteTestScore(new ViewCallback<APIResult>(getActivity()) {
                    @Override
                    public void onBefore() {
                        EditTestScoresFragment.this.isDeleting = true;
                        CommonMethods.showLoading(EditTestScoresFragment.this.getActivity(), "Removing Test...", false);
                    }

                    @Override
                    public void displaySuccess(APIResult data) {
                        CommonMethods.hideLoading();
                        Toast.makeText(getContext(), "Test deleted", Toast.LENGTH_SHORT).show();
                        // Guards against the callback arriving after the fragment has been
                        // detached from its activity.
                        if (EditTestScoresFragment.this.getActivity() != null)
                            EditTestScoresFragment.this.getActivity().finish();
                    }

                    @Override
                    public void displayFail(String errors) {
                        CommonMethods.hideLoading();
                        Toast.makeText(getContext(), "Test delete failed", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        EditTestScoresFragment.this.isDeleting = false;
                    }
                });
            }
        });
    }

    private void initialiseViews(View view) {
        txtEditTestTitle = (TextView) view.findViewById(R.id.txt_EditTestScoreTitle);
        txtEditTestMonth = (EditText) view.findViewById(R.id.txt_EditTestScoreMonth);
        txtEditTestYear = (EditText) view.findViewById(R.id.txt_EditTestScoreYear);
        txtEditTestScore = (EditText) view.findViewById(R.id.txt_EditTestScoreValue);
        deleteButton = (LinearLayout) view.findViewById(R.id.deleteTest);
    }

    private void setupRegisterActionBar(View view, Drawable imgLeft, Drawable imgRight){
        LinearLayout actionBarLeft = (LinearLayout) view.findViewById(R.id.myActionBarLeftButton);
        LinearLayout actionBarRight = (LinearLayout) view.findViewById(R.id.myActionBarRightButton);
        TextView leftButTitle = (TextView) actionBarLeft.getChildAt(0);
        TextView rightButTitle = (TextView) actionBarRight.getChildAt(0);

        leftButTitle.setText("CANCEL");
        rightButTitle.setText("SAVE");

        // Relative drawables are applied only above API 16; the absolute call after it runs on
        // every version.
        if(Build.VERSION.SDK_INT>16) {
            leftButTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(imgLeft, null, null, null);
            rightButTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, imgRight, null);
        }
        leftButTitle.setCompoundDrawablesWithIntrinsicBounds(imgLeft, null, null, null);
        rightButTitle.setCompoundDrawablesWithIntrinsicBounds(null,null,imgRight,null);

        leftButTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        rightButTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is checked even after a failure, so all errors appear together.
                boolean formIsOk = true;
                final int yr = Calendar.getInstance().get(Calendar.YEAR);

                final String title = txtEditTestTitle.getText().toString().trim();
                // Trimmed names shorter than four characters fail: "GRE" is rejected and "IELTS"
                // passes.
                if (title.length() < 4) {
                    txtEditTestTitle.setError("Test title must be more than 4 characters");
                    formIsOk = false;
                }

                final String score = txtEditTestScore.getText().toString().trim();
                // Any non-blank score passes; no numeric format is checked here.
                if (score.length() < 1) {
                    txtEditTestScore.setError("Please enter test score");
                    formIsOk = false;
                }

                Integer mnth = CommonMethods.parseInteger(txtEditTestMonth.getText().toString());
                // Only months 1 to 12 pass, compared after unboxing the parsed value.
                if (mnth < 1 || mnth > 12) {
                    txtEditTestMonth.setError("Enter a Valid Month");
                    formIsOk = false;
                }
                Integer year = CommonMethods.parseInteger(txtEditTestYear.getText().toString());
                // The year range is 1950 to the current year inclusive.
                if (year < 1950 || year > yr) {
                    txtEditTestYear.setError("Enter a Valid Year");
                    formIsOk = false;
                }

                if (formIsOk) {
                    // Finally! No errors
                    EditTestScoresFragment.this.testScore.date = year + "-" + mnth + "-01";
                    EditTestScoresFragment.this.testScore.name = title;
                    EditTestScoresFragment.this.testScore.score = score;
                    // Name, score and date are written before the call, so the update carries the
                    // edited values.
                    EditTestScoresFragment.this.testScore.updateTestScore(new ViewCallback<APIResultWithId>(getActivity()) {
                        @Override
                        public void onBefore() {
                            EditTestScoresFragment.this.isUpdatingTest = true;
                            CommonMethods.showLoading(EditTestScoresFragment.this.getActivity(), "Updating test", false);
                        }

                        @Override
                        public void onFinish() {
                            EditTestScoresFragment.this.isUpdatingTest = false;
                        }

                        @Override
                        public void displaySuccess(APIResultWithId data) {
                            CommonMethods.hideLoading();
                            Toast.makeText(getContext(), "Test Updated", Toast.LENGTH_SHORT).show();
                            // Closes the host activity only if the fragment is still attached when
                            // the success callback runs.
                            if (EditTestScoresFragment.this.getActivity() != null)
                                EditTestScoresFragment.this.getActivity().finish();
                        }

                        @Override
                        public void displayFail(String errors) {
                            CommonMethods.hideLoading();
                            Toast.makeText(getContext(), "Test Update Failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends an analytics screen view on every resume.
        GA.getInstance().sendScreen("test_score_edit_screen");
    }
}
