package is.melvedor.android.view.intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import is.melvedor.android.CommonMethods;
import is.melvedor.android.DashboardActivity;
import is.melvedor.android.R;
import is.melvedor.android.lib.Auth.Auth;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.AuthCallback;
import is.melvedor.android.resources.pojo.NewUser;
import is.melvedor.android.resources.pojo.NewUserResult;
import is.melvedor.android.service.FileUploadService;
import is.melvedor.android.view.ForgotPasswordFragment;
import is.melvedor.android.view.adapters.BevyIntroAdapter;
import is.melvedor.android.view.login_register.RegisterPage1Fragment;
import is.melvedor.android.view.login_register.RegisterPage2Fragment;

import java.io.File;

/**
 * Intro pages plus the ways in: the sign-in form, the two register pages, forgot password and
 * Facebook. Not a MyActivityBase, since that base needs Bevy.me, which is null while signed out.
 * The fragments are shown in introContainer on the back stack, so Back returns to the intro.
 */
public class IntroActivity extends AppCompatActivity
        implements RegisterPage1Fragment.Page1Callbacks, RegisterPage2Fragment.Page2Callbacks {

    private View introHome;
    private View signInForm;
    private EditText signInEmail;
    private EditText signInPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        introHome = findViewById(R.id.introHome);
        signInForm = findViewById(R.id.signInForm);
        signInEmail = (EditText) findViewById(R.id.signInEmail);
        signInPassword = (EditText) findViewById(R.id.signInPassword);

        ViewPager viewPager = (ViewPager) findViewById(R.id.introViewPager);
        viewPager.setAdapter(new BevyIntroAdapter(getSupportFragmentManager()));

        // The intro is hidden while a part is on the back stack, so only that part takes taps.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateIntroVisibility();
            }
        });
        updateIntroVisibility();

        findViewById(R.id.introSignInButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                introHome.setVisibility(View.GONE);
                signInForm.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.introRegisterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPart(new RegisterPage1Fragment());
            }
        });
        findViewById(R.id.introForgotPasswordButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPart(new ForgotPasswordFragment());
            }
        });
        findViewById(R.id.introFacebookButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IntroActivity.this, FBLoginActivity.class));
            }
        });
        findViewById(R.id.signInSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.showLoading(IntroActivity.this, "Signing in...", true);
                signIn(signInEmail.getText().toString().trim(), signInPassword.getText().toString(), null);
            }
        });
    }

    private void updateIntroVisibility() {
        introHome.setVisibility(getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void showPart(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.introContainer, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // The sign-in form is a plain view, not a back stack entry, so Back closes it here.
        if (signInForm.getVisibility() == View.VISIBLE) {
            signInForm.setVisibility(View.GONE);
            introHome.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * On success the picture chosen while registering, if any, is uploaded and the dashboard
     * replaces this task. On failure the screen stays as it is.
     */
    private void signIn(String email, String password, final String localPhotoPath) {
        Auth.getInstance().performNormalAuthentication(this, email, password, new AuthCallback() {
            @Override
            public void signInSuccess() {
                CommonMethods.hideLoading();
                if (localPhotoPath != null) {
                    FileUploadService.UploadPicture(new File(localPhotoPath));
                }
                Intent intent = new Intent(IntroActivity.this, DashboardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void signInFail(int reason) {
                CommonMethods.hideLoading();
                Toast.makeText(IntroActivity.this, "Sign in failed. Check your e-mail and password.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void registerPage1Complete(NewUser newUserObj) {
        showPart(new RegisterPage2Fragment(newUserObj));
    }

    @Override
    public void registerPage2Complete(final NewUser registeringUser, final String localPhotoPath) {
        registeringUser.create(new ViewCallback<NewUserResult>(this) {
            @Override
            public void onBefore() {
                CommonMethods.showLoading(IntroActivity.this, "Creating account...", true);
            }

            @Override
            public void onFinish() {
                CommonMethods.hideLoading();
            }

            @Override
            public void displaySuccess(NewUserResult data) {
                signIn(registeringUser.email, registeringUser.password, localPhotoPath);
            }

            @Override
            public void displayFail(String errors) {
                // errors is the server's "error" text, or null when it sent none.
                Toast.makeText(IntroActivity.this, errors != null ? errors : "Could not create the account", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
