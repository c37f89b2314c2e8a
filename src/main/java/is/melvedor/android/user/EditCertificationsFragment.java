/*
 * Edits one certification passed in as JSON under the "certifications" argument and parsed with
 * Gson. onCreateView fills the title, month, year and register number fields from it, or hides the
 * delete button when nothing was passed. The custom action bar's CANCEL closes the activity. SAVE
 * validates the fields, writes them back into the same object and calls its updateCertification.
 * The delete button calls deleteCertification. Each request's callback shows a loading dialog and
 * closes the activity on success. Because the instance is retained, its busy flags survive view
 * recreation and let the dialog be shown again.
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
import is.melvedor.android.resources.user.UserProfileCertifications;

import java.util.Calendar;

public class EditCertificationsFragment extends Fragment {
    //------COMPONENTS------
    private TextView txtEditCertificationTitle;
    /**
     * Only the register number is optional; month and year are checked as numbers on save.
     */
    private EditText txtEditCertificationMonth, txtEditCertificationYear, txtEditCertificationRegNo;
    private LinearLayout deleteButton;

    //------VARIABLES------
    private UserProfileCertifications Certifications;
    /**
     * Set in the update callback's onBefore and cleared in its onFinish. Because the instance is
     * retained, it outlives a recreated view, so onCreateView can show the loading dialog again.
     */
    private boolean isUpdatingCertification = false;
    /**
     * Same role as isUpdatingCertification, but for the delete request.
     */
    private boolean isDeleting = false;


    public EditCertificationsFragment() {
        // Keeps this object, and so its fields and busy flags, alive when the activity is
        // recreated. Only the view hierarchy is rebuilt.
        setRetainInstance(true);
    }

    /**
     * Certifications is parsed again from the arguments on each call. So after recreation it holds
     * the passed-in values, not any values a save already wrote into the old object.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //get arguments
        Certifications = new GsonBuilder().create().fromJson(getArguments().getString("certifications"), UserProfileCertifications.class);
        //init ui
        View v = inflater.inflate(R.layout.fragment_edit_certification, container, false);
        // Find all views
        initialiseViews(v);
        //set events
        bindEvents();

        // A null certification means nothing was passed in. The fields stay empty and delete is
        // hidden, because there is nothing to delete.
        if (Certifications != null) {
            txtEditCertificationTitle.setText(BevyUtil.convertFirstCharToUpper(Certifications.name));
            if (Certifications.date != null) {
                // The stored date is read as year-month-day split on "-". For example,
                // "2018-07-01" gives month "07" from index 1 and year "2018" from index 0.
                txtEditCertificationMonth.setText(Certifications.date.split("-")[1]);
                txtEditCertificationYear.setText(Certifications.date.split("-")[0]);
            }
            if (Certifications.registerNumber != null) {
                txtEditCertificationRegNo.setText(Certifications.registerNumber);
            }
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        //Setup the action bar
        setupRegisterActionBar(v, getResources().getDrawable(R.drawable.cancel_icon), getResources().getDrawable(R.drawable.tik));

        // Restore the loading dialog of a request still running (instance is retained)
        if(isUpdatingCertification)
            CommonMethods.showLoading(getActivity(), "Updating certification", false);
        else if(isDeleting){
            CommonMethods.showLoading(getActivity(), "Removing certification...", false);
        }
        return v;
    }

    private void bindEvents() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only reachable with a non-null Certifications, since the button is hidden
                // otherwise.
                Certifications.deleteCertification(new ViewCallback<APIResult>(getActivity()) {

                    @Override
                    public void onBefore() {
                        isDeleting = true;
                        CommonMethods.showLoading(EditCertificationsFragment.this.getActivity(), "Removing Certification...", false);
                    }

                    @Override
                    public void displaySuccess(APIResult result) {
                        CommonMethods.hideLoading();
                        Toast.makeText(getContext(), "Certification deleted.", Toast.LENGTH_SHORT).show();
                        // The response can arrive after the fragment has left its activity. The
                        // check avoids calling finish on null.
                        if (EditCertificationsFragment.this.getActivity() != null)
                            EditCertificationsFragment.this.getActivity().finish();
                    }

                    @Override
                    public void displayFail(String errors) {
                        CommonMethods.hideLoading();
                        Toast.makeText(getContext(), "Certification delete failed", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        isDeleting = false;
                    }

                });
            }
        });
    }

    private void initialiseViews(View v) {
        txtEditCertificationTitle = (TextView) v.findViewById(R.id.txt_EditCertificationTitle);
        txtEditCertificationMonth = (EditText) v.findViewById(R.id.txt_EditCertificationMonth);
        txtEditCertificationYear = (EditText) v.findViewById(R.id.txt_EditCertificationYear);
        txtEditCertificationRegNo = (EditText) v.findViewById(R.id.txt_EditCertificationRegNo);
        deleteButton = (LinearLayout) v.findViewById(R.id.deleteCertification);
    }

    /**
     * Both bar buttons are LinearLayouts whose first child is the TextView that gets the label,
     * icon and click handler.
     */
    private void setupRegisterActionBar(View v, Drawable d_left, Drawable d_right) {
        LinearLayout LeftButton = (LinearLayout) v.findViewById(R.id.myActionBarLeftButton);
        TextView TxtLeftButton = (TextView) LeftButton.getChildAt(0);

        LinearLayout RightButton = (LinearLayout) v.findViewById(R.id.myActionBarRightButton);
        TextView TxtRightButton = (TextView) RightButton.getChildAt(0);

        //Fix the text
        TxtLeftButton.setText("CANCEL");
        TxtRightButton.setText("SAVE");

        //Button icons
        if (Build.VERSION.SDK_INT > 16) {
            // On API levels above 16 the start/end form is set. The absolute left/right calls
            // below then run on every level.
            TxtLeftButton.setCompoundDrawablesRelativeWithIntrinsicBounds(d_left, null, null, null);
            TxtRightButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, d_right, null);
        }
        TxtLeftButton.setCompoundDrawablesWithIntrinsicBounds(d_left, null, null, null);
        TxtRightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d_right, null);


        //Button click handlers
        TxtLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        TxtRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each check runs even after an earlier one fails, so every invalid field shows
                // its error in the same pass.
                boolean validated = true;
                int year = Calendar.getInstance().get(Calendar.YEAR);
                String title = txtEditCertificationTitle.getText().toString().trim();
                // The trimmed title must be at least 4 characters long. For example, "CPR" (3) is
                // rejected and "CCNA" (4) passes.
                if (title.length() < 4) {
                    txtEditCertificationTitle.setError("Certification title must be more than 4 characters");
                    validated = false;
                }
                Integer toMonthInt = CommonMethods.parseInteger(txtEditCertificationMonth.getText().toString());
                // Months outside 1 to 12 are rejected.
                if (toMonthInt < 1 || toMonthInt > 12) {
                    txtEditCertificationMonth.setError("Enter a Valid Month");
                    validated = false;
                }
                Integer toYearInt = CommonMethods.parseInteger(txtEditCertificationYear.getText().toString());
                // Valid years run from 1950 to the current calendar year, both inclusive.
                if (toYearInt < 1950 || toYearInt > year) {
                    txtEditCertificationYear.setError("Enter a Valid Year");
                    validated = false;
                }

                if (validated) {
                    // The month is not zero-padded. Year 2019 and month 3 give "2019-3-01", which
                    // the split in onCreateView still reads back as month "3".
                    Certifications.date = toYearInt + "-" + toMonthInt + "-01";
                    Certifications.name = title;
                    Certifications.registerNumber = txtEditCertificationRegNo.getText().toString();

                    // The edited object itself is sent. Its fields already hold the new values,
                    // even if the request then fails.
                    Certifications.updateCertification(new ViewCallback<APIResultWithId>(getActivity()) {

                        @Override
                        public void onBefore() {
                            isUpdatingCertification = true;
                            CommonMethods.showLoading(EditCertificationsFragment.this.getActivity(), "Updating certification", false);
                        }

                        @Override
                        public void onFinish() {
                            isUpdatingCertification = false;
                        }

                        @Override
                        public void displaySuccess(APIResultWithId result) {
                            CommonMethods.hideLoading();
                            Toast.makeText(getContext(), "Certification Updated", Toast.LENGTH_SHORT).show();
                            if (EditCertificationsFragment.this.getActivity() != null)
                                EditCertificationsFragment.this.getActivity().finish();
                        }

                        @Override
                        public void displayFail(String errors) {
                            CommonMethods.hideLoading();
                            Toast.makeText(getContext(), "Certification Update Failed", Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen to analytics each time the fragment resumes, not only on first
        // display.
        GA.getInstance().sendScreen("certification_edit_screen");
    }
}
