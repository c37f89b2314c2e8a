/*
 * Collects a certification's title, registration number, month and year, checks them when save is
 * tapped, and submits a UserProfileCertifications for the user in Bevy.LoggedInUserId.
 * onCreateView inflates the layout, initialiseViews finds the fields and fills month and year with
 * today's values, then bindEvents attaches the save handler. The fragment keeps its instance
 * across configuration changes. The request callbacks toggle isCreatingCertification, and onStart
 * uses it to restore the loading indicator while a request is pending.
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

import is.melvedor.android.Bevy;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResultWithId;
import is.melvedor.android.resources.user.UserProfileCertifications;

import java.util.Calendar;

public class AddCertificationDialog extends DialogFragment {
    private View rootView;
    /**
     * Set in onBefore and cleared in onFinish; onStart reads it after the view is recreated.
     */
    private boolean isCreatingCertification = false;

    private EditText titleEditText;
    private EditText certificationRegNo;
    private EditText certificationMonth;
    private EditText certificationYear;
    final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    final int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
    /**
     * Years pass only in the range 1950..currentYear inclusive.
     */
    final int minYear = 1950;

    private LinearLayout saveButton;

    public AddCertificationDialog() {
        // Retaining the instance lets the pending-request flag outlive the activity's recreation;
        // onDestroyView depends on this setting.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.dialog_add_certification, container, false);
        // Must run before bindEvents, since the save handler is attached to saveButton, which is
        // found here.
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
                // All checks run so every invalid field shows its error at once; nothing is sent
                // if any check fails.
                boolean isValid = true;

                String certificationTitle = titleEditText.getText().toString().trim();
                // The trimmed title must have at least 4 characters: " CPA1 " trims to "CPA1" and
                // passes.
                if (certificationTitle.length() < 4) {
                    titleEditText.setError("Certification title must be more than 4 characters");
                    isValid = false;
                }

                // The month must be in 1..12, matching the 1-based value prefilled in
                // initialiseViews.
                Integer toMonth = CommonMethods.parseInteger(certificationMonth.getText().toString());

                if (toMonth < 1 || toMonth > 12) {
                    certificationMonth.setError("Enter a Valid Month");
                    isValid = false;
                }

                Integer toYear = CommonMethods.parseInteger(certificationYear.getText().toString());

                if (toYear < minYear || toYear > currentYear) {
                    certificationYear.setError("Enter a Valid Year");
                    isValid = false;
                }

                if (isValid) {
                    UserProfileCertifications certification = new UserProfileCertifications();
                    // No zero-padding is applied, so year 2019 and month 7 give "2019-7-01"; the
                    // day is always the first.
                    certification.date = toYear + "-" + toMonth + "-01";
                    certification.name = certificationTitle;
                    // The registration number is not checked and not trimmed, so an empty or
                    // space-padded value is sent as entered.
                    certification.registerNumber = certificationRegNo.getText().toString();

                    // The request is tied to the logged-in user's id; the returned APIResultWithId
                    // is not read on success.
                    certification.addCertification(Bevy.LoggedInUserId, new ViewCallback<APIResultWithId>(getActivity()) {
                        @Override
                        public void onBefore() {
                            isCreatingCertification = true;
                            CommonMethods.showLoading(getActivity(), "Adding Certification..", false);
                        }

                        @Override
                        public void onFinish() {
                            isCreatingCertification = false;
                        }

                        @Override
                        public void displaySuccess(APIResultWithId data) {
                            CommonMethods.hideLoading();
                            Toast.makeText(getContext(), "New Certification Added", Toast.LENGTH_SHORT).show();
                            // If dismissing throws, for example because getDialog() is null, the
                            // exception is swallowed after the success toast.
                            try {
                                getDialog().dismiss();
                            } catch (Exception ex) {

                            }
                        }

                        @Override
                        public void displayFail(String errors) {
                            // The dialog stays open on failure, so the user's input remains for
                            // another attempt.
                            CommonMethods.hideLoading();
                            Toast.makeText(getContext(), "Failed to add Certification", Toast.LENGTH_SHORT).show();
                        }
                    });


                }

            }
        });
    }

    private void initialiseViews() {
        titleEditText = (EditText) rootView.findViewById(R.id.txt_EditCertificationTitle);
        certificationMonth = (EditText) rootView.findViewById(R.id.txt_EditCertificationMonth);
        certificationYear = (EditText) rootView.findViewById(R.id.txt_EditCertificationYear);
        certificationRegNo = (EditText) rootView.findViewById(R.id.txt_EditCertificationRegNo);

        saveButton = (LinearLayout) rootView.findViewById(R.id.saveCertification);
        // Calendar.MONTH is zero-based, the field expects 1-12
        certificationMonth.setText(String.valueOf(currentMonth + 1));
        certificationYear.setText(String.valueOf(currentYear));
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

        // Uses getSize from API level 13 onward and getWidth on older devices.
        if (Build.VERSION.SDK_INT > 12) {
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }

        // The dialog sits at the bottom and is 20 pixels narrower than the screen; a 720-pixel
        // display gives 700. Height wraps the content.
        int dialogWidth = width - 20;
        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        Window currentWindow = getDialog().getWindow();
        currentWindow.setGravity(Gravity.BOTTOM);
        currentWindow.setLayout(dialogWidth, dialogHeight);

        // Shows the indicator again if the dialog restarts, such as after rotation, while a
        // submission is still running.
        if (isCreatingCertification) {
            CommonMethods.showLoading(getActivity(), "Adding Certification..", false);
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message on a retained dialog keeps view teardown during rotation
        // from closing it.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        GA.getInstance().sendScreen("add_certification_screen");
    }
}
