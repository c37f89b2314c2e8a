/*
 * Screen for changing the signed-in user's password: it inflates three password fields, applies
 * the regular font, opens the about screen on one tap, and on the save button validates the input
 * and sends an update request for Bevy.LoggedInUserId. An isRequesting flag, raised in the
 * callback's onBefore and lowered on failure or finish, is checked before validation, so taps made
 * while it is raised do nothing. A successful update closes the hosting activity. Separately, the
 * fragment reports a screen view to analytics each time it becomes visible again after being
 * hidden.
 */
package is.melvedor.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.resources.pojo.NewUser;
import is.melvedor.android.view.AboutBevyActivity;

public class ChangePasswordFragment extends Fragment { 

    private EditText currentPassword;
    private EditText newPassword;
    private EditText retypePassword;

    private TextView aboutBevy;
    private Button buttonChangePassword;
    /**
     * Set true in onBefore and false in displayFail and onFinish; while true the save button
     * ignores clicks.
     */
    private boolean isRequesting;

    /**
     * Starts false, so the very first time the fragment becomes visible no screen event is sent;
     * only a hidden-then-visible transition sends one.
     */
    private boolean previouslyHidden;

    public ChangePasswordFragment() {
        // Empty constructor required for fragment subclasses
        previouslyHidden = false;
        // Keeps this instance across configuration changes, so isRequesting and previouslyHidden
        // survive a rotation while the views are rebuilt in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);

        currentPassword = (EditText) rootView.findViewById(R.id.settingsCurrentPassword);          
        newPassword = (EditText) rootView.findViewById(R.id.settingsNewPassword);          
        retypePassword = (EditText) rootView.findViewById(R.id.settingsRepeatPassword);          

        aboutBevy = (TextView) rootView.findViewById(R.id.aboutBevy);          
        buttonChangePassword = (Button) rootView.findViewById(R.id.buttonChangePassword);          

        // These getters return null until BevyFont.initializeFonts has run.
        currentPassword.setTypeface(BevyFont.getRobotoRegular());
        newPassword.setTypeface(BevyFont.getRobotoRegular());
        retypePassword.setTypeface(BevyFont.getRobotoRegular());
        aboutBevy.setTypeface(BevyFont.getRobotoRegular());
        buttonChangePassword.setTypeface(BevyFont.getRobotoRegular());

        //Intercept click on AboutBevy
        aboutBevy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChangePasswordFragment.this.getActivity(), AboutBevyActivity.class);
                ChangePasswordFragment.this.getActivity().startActivity(intent);
            }
        });

        //Intercept click on Save Change Password
        buttonChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation and the request happen only when no update is in flight; otherwise
                // the tap is silently ignored.
                if (!ChangePasswordFragment.this.isRequesting) {
                    String currentPasswordVal = currentPassword.getText().toString().trim();
                    String newPasswordVal = newPassword.getText().toString().trim();
                    // This value is trimmed like the other two, so "abcdefgh " against a
                    // new password of "abcdefgh " passes the match check below.
                    String reTypePasswordVal = retypePassword.getText().toString().trim();

                    boolean isValid = true;
                    // Each field is checked on its own, so all three can show an error at once,
                    // and a field of eight or more characters after trimming has its old error
                    // cleared. Example: "  abc1234  " trims to seven characters and is rejected.
                    if ( currentPasswordVal.length() < 8 ) {
                        isValid = false;
                        currentPassword.setError(ChangePasswordFragment.this.getResources().getString(R.string.register_password_invalid));
                    } else {
                        currentPassword.setError(null);
                    }

                    if ( newPasswordVal.length() < 8 ) {
                        isValid = false;
                        newPassword.setError(getResources().getString(R.string.register_password_invalid));
                    } else {
                        newPassword.setError(null);
                    }

                    if ( reTypePasswordVal.length() < 8 ) {
                        isValid = false;
                        retypePassword.setError(getResources().getString(R.string.register_password_invalid));
                    } else {
                        retypePassword.setError(null);
                    }

                    // The match check runs only when all three lengths pass, so a short retype
                    // shows the length error rather than the mismatch error.
                    if ( isValid ) {
                        // contentEquals compares characters exactly, so "Password1" and
                        // "password1" do not match and both new-password fields get the mismatch
                        // error.
                        if ( !newPasswordVal.contentEquals(reTypePasswordVal) ) {
                            isValid = false;
                            newPassword.setError(getResources().getString(R.string.password_dont_match));
                            retypePassword.setError(getResources().getString(R.string.password_dont_match));
                        }
                        if (isValid) {
                            // The confirmation is sent trimmed, alongside the trimmed
                            // current and new passwords.
                            NewUser user = new NewUser(Bevy.LoggedInUserId);
                            user.currentPassword = currentPasswordVal;
                            user.password = newPasswordVal;
                            user.passwordConfirmation = reTypePasswordVal;
                            // The callback is bound to the current activity; its methods bracket
                            // the request with the loading indicator shown in onBefore and hidden
                            // on success or failure.
                            user.updatePassword(new ViewCallback<APIResult>(ChangePasswordFragment.this.getActivity()) {
                                @Override
                                public void onBefore() {
                                    ChangePasswordFragment.this.isRequesting = true;

                                    // Analytics event sent once per attempt, before the result is
                                    // known.
                                    GA.getInstance().sendEvent("bevydroid-user", "settings", "password_change_attempt");

                                    CommonMethods.showLoading(
                                            ChangePasswordFragment.this.getActivity(), ChangePasswordFragment.this.getResources().getString(R.string.updating_password), false);
                                }
                                @Override
                                public void displaySuccess(APIResult data) {
                                    CommonMethods.hideLoading();
                                    Toast.makeText(getContext(), ChangePasswordFragment.this.getResources().getString(R.string.password_updated), Toast.LENGTH_SHORT).show();
                                    // The activity may be detached by the time the response
                                    // arrives, so finish is only called while getActivity still
                                    // returns it.
                                    if (ChangePasswordFragment.this.getActivity() != null)
                                        ChangePasswordFragment.this.getActivity().finish();
                                }
                                @Override
                                public void displayFail(String errors) {
                                    CommonMethods.hideLoading();
                                    Toast.makeText(getContext(), ChangePasswordFragment.this.getResources().getString(R.string.password_update_failed), Toast.LENGTH_SHORT).show();
                                    // Lowered here as well as in onFinish, so the button works
                                    // again for a retry after a failure.
                                    ChangePasswordFragment.this.isRequesting = false;
                                }
                                @Override
                                public void onFinish() {
                                    ChangePasswordFragment.this.isRequesting = false;
                                }
                            });
                        }
                    }
                }
            }
        });

        return rootView;
    }

    @Override 
    public void setUserVisibleHint(boolean isVisibleToUser) { 
        super.setUserVisibleHint(isVisibleToUser); 
        // A call with false sets previouslyHidden, so the next call with true sends the screen
        // event and clears it again; repeated true calls send nothing more.
        if (isVisibleToUser) { 
            if ( previouslyHidden ) {
                // We are supposed to show it. 
                GA.getInstance().sendScreen("change_password_screen");
                previouslyHidden = false;
            }
        } else { 
            // We are not supposed to show it 
            previouslyHidden = (!isVisibleToUser)?true:false;
        } 
    } 
}
