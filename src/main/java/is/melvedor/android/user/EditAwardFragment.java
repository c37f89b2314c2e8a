/*
 * Shows one profile award for editing and lets the user save changes or delete it. The award comes
 * in as JSON under the "award" argument and is parsed into a UserProfileAward. onCreateView fills
 * the fields, wires the delete button, and sets up the custom action bar whose SAVE button
 * validates input, writes it back into the award object and calls updateAward. Each request sets
 * its in-flight flag in onBefore and clears it in onFinish. On success the hosting activity is
 * finished, which closes the screen.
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
import is.melvedor.android.resources.user.UserProfileAward;

import java.util.Calendar;

public class EditAwardFragment extends Fragment {

    private TextView txtEditAwardTitle;
    private TextView txtEditAwardDesc;
    private EditText txtEditAwardMonth;
    private EditText txtEditAwardYear;
    private LinearLayout deleteButton;
    /**
     * Parsed award, or null when the argument is null; in that case the delete button is hidden.
     * Save mutates this same object before sending it.
     */
    private UserProfileAward award;
    /**
     * True between onBefore and onFinish of an update request, so a rebuilt view can show the
     * loading dialog again.
     */
    private boolean isUpdatingAward = false;
    private boolean isDeleting = false;

    public EditAwardFragment() {
        // Retaining the instance keeps these fields, including both in-flight flags, across
        // configuration changes such as rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String awardStr = getArguments().getString("award");
        // Gson returns null for a null JSON string, which leads to the branch that hides the
        // delete button.
        award = new GsonBuilder().create().fromJson(awardStr, UserProfileAward.class);
        View view = inflater.inflate(R.layout.fragment_edit_award, container, false);
        initialiseViews(view);
        bindEvents();
        if (award != null) {
            txtEditAwardTitle.setText(BevyUtil.convertFirstCharToUpper(award.title));
            txtEditAwardDesc.setText(BevyUtil.convertFirstCharToUpper(award.desc));
            // The stored date is split on '-', so for "YYYY-MM-DD" index 0 fills the year box and
            // index 1 the month box; a date ending "-03-01" shows "03" as the month.
            if (award.date != null) {
                txtEditAwardMonth.setText(award.date.split("-")[1]);
                txtEditAwardYear.setText(award.date.split("-")[0]);
            }
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        setupRegisterActionBar(view, getResources().getDrawable(R.drawable.cancel_icon),
                getResources().getDrawable(R.drawable.tik));
        // Re-shows the loading dialog when the view is recreated while a request is still pending,
        // relying on the retained flags.
        if (isUpdatingAward) {
            CommonMethods.showLoading(getActivity(), "Updating award...", false);
        } else if (isDeleting) {
            CommonMethods.showLoading(getActivity(), "Removing Award...", false);
        }
        return view;
    }

    private void bindEvents() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is reachable only when award is non-null, because it is hidden
                // otherwise.
                award.deleteAward(new ViewCallback<APIResult>(getActivity()) {
                    @Override
                    public void onBefore() {
                        isDeleting = true;
                        CommonMethods.showLoading(EditAwardFragment.this.getActivity(), "Removing Award...", false);
                    }

                    @Override
                    public void onFinish() {
                        // Clearing the flag here stops a later onCreateView from re-showing the
                        // removal dialog.
                        isDeleting = false;
                    }

                    @Override
                    public void displaySuccess(APIResult data) {
                        CommonMethods.hideLoading();
                        Toast.makeText(getContext(), "Award Removed", Toast.LENGTH_SHORT).show();
                        GA.getInstance().sendEvent("bevydroid-user", "update_profile", "update_basic_info");
                        // The dialog is hidden before the hosting activity is finished, which
                        // closes the edit screen.
                        EditAwardFragment.this.getActivity().finish();
                    }

                    @Override
                    public void displayFail(String errors) {
                        CommonMethods.hideLoading();
                        Toast.makeText(getContext(), "Award delete failed", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void initialiseViews(View view) {
        txtEditAwardTitle = (TextView) view.findViewById(R.id.txt_EditAwardTitle);
        txtEditAwardDesc = (TextView) view.findViewById(R.id.txt_EditAwardDesc);
        txtEditAwardMonth = (EditText) view.findViewById(R.id.txt_EditAwardMonth);
        txtEditAwardYear = (EditText) view.findViewById(R.id.txt_EditAwardYear);
        deleteButton = (LinearLayout) view.findViewById(R.id.deleteAward);
    }

    @Override
    public void onResume() {
        super.onResume();
        GA.getInstance().sendScreen("award_edit_screen");
    }

    /*
    * Function sets up the action bar.
    * Binds on click event
    * */
    private void setupRegisterActionBar(View view, Drawable leftDrawable, Drawable rightDrawable) {
        LinearLayout leftLayout = (LinearLayout) view.findViewById(R.id.myActionBarLeftButton);
        LinearLayout rightLayout = (LinearLayout) view.findViewById(R.id.myActionBarRightButton);
        TextView textLeft = (TextView) leftLayout.getChildAt(0);
        TextView textRight = (TextView) rightLayout.getChildAt(0);
        textLeft.setText("CANCEL");
        textRight.setText("SAVE");
        // On API 17 and above, relative drawables are set so start and end follow layout
        // direction. The plain left/right calls below run on every version as well.
        if (Build.VERSION.SDK_INT > 16) {
            textLeft.setCompoundDrawablesRelativeWithIntrinsicBounds(leftDrawable, null, null, null);
            textRight.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, rightDrawable, null);
        }
        textLeft.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        textRight.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
        textLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        textRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every check runs even after an earlier one fails, so each invalid field shows
                // its own error at once.
                boolean isValid = true;
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                String title = txtEditAwardTitle.getText().toString().trim();
                // Trimmed titles of 4 or more characters pass, so "Gold" is accepted and "Cup"
                // gets the error.
                if (title.length() < 4) {
                    txtEditAwardTitle.setError("Award title must be more than 4 characters");
                    isValid = false;
                }

                String desc = txtEditAwardDesc.getText().toString().trim();
                if (desc.length() < 4) {
                    txtEditAwardDesc.setError("Award Desc must be more than 4 characters");
                    isValid = false;
                }

                Integer toMonth = CommonMethods.parseInteger(txtEditAwardMonth.getText().toString());
                // Months 1 to 12 inclusive are accepted.
                if (toMonth < 1 || toMonth > 12) {
                    txtEditAwardMonth.setError("Enter a Valid Month");
                    isValid = false;
                }
                Integer toYear = CommonMethods.parseInteger(txtEditAwardYear.getText().toString());
                // Years from 1950 through the current calendar year pass, with both ends
                // inclusive.
                if (toYear < 1950 || toYear > currentYear) {
                    txtEditAwardYear.setError("Enter a Valid Year");
                    isValid = false;
                }
                if (isValid) {
                    // The month integer is concatenated without padding, so month 3 of year Y is
                    // stored as "Y-3-01"; the day is always 01.
                    award.date = toYear + "-" + toMonth + "-01";
                    award.desc = desc;
                    award.title = title;
                    // The award object already holds the new values when the request starts, so it
                    // keeps the edits whether or not the update succeeds.
                    award.updateAward(getActivity(), new ViewCallback<UserProfileAward>(getActivity()) {
                        @Override
                        public void onBefore() {
                            isUpdatingAward = true;
                            CommonMethods.showLoading(EditAwardFragment.this.getActivity(), "Updating award", false);
                        }

                        @Override
                        public void onFinish() {
                            // Cleared after the request ends, so a recreated view no longer shows
                            // the updating dialog.
                            isUpdatingAward = false;
                        }

                        @Override
                        public void displaySuccess(UserProfileAward data) {
                            CommonMethods.hideLoading();
                            Toast.makeText(getContext(), "Award Updated", Toast.LENGTH_SHORT).show();
                            EditAwardFragment.this.getActivity().finish();
                        }

                        @Override
                        public void displayFail(String errors) {
                            CommonMethods.hideLoading();
                            // On failure only the dialog is hidden, so the screen stays open with
                            // the user's input intact.
                            Toast.makeText(getContext(), "Award Update Failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }
}
