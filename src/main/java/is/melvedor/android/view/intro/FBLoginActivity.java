package is.melvedor.android.view.intro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.widget.LoginButton;

import is.melvedor.android.Bevy;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.DashboardActivity;
import is.melvedor.android.R;
import is.melvedor.android.lib.FacebookFragment;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.view_libraries.MyProgressBar;

/**
 * Hosts a Facebook login screen. The activity adds a single login fragment, which passes its login
 * button, progress views and a result callback to FacebookFragment.initFB. On success the callback
 * calls CommonMethods.initializeUser and shows a toast. One second later it opens
 * DashboardActivity in a fresh task if Bevy.LoggedInUserId and Bevy.me are both set, or
 * IntroActivity otherwise, and finishes this activity. On failure it shows a toast and finishes.
 */
public class FBLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fblogin);

        // Runs only on first creation. After recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fblogin, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends FacebookFragment {

        private LoginButton fbLoginButton;
        private MyProgressBar facebookLoginProgress;
        private LinearLayout facebookLoginProgressContainer;

        /**
         * A public no-argument constructor lets the system recreate the fragment.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_fblogin, container, false);
            fbLoginButton = (LoginButton) rootView.findViewById(R.id.facebookAuthButton);
            facebookLoginProgress = (MyProgressBar) rootView.findViewById(R.id.facebookLoginProgress);
            facebookLoginProgressContainer = (LinearLayout) rootView.findViewById(R.id.facebookLoginProgressContainer);
            // Created during onCreateView on the main thread, so the delayed navigation posted to
            // it also runs on that thread.
            final Handler handler = new Handler();
                ViewCallback<String> loginChecker =
                        new ViewCallback<String>(getActivity()) {
                            @Override
                            public void onBefore() {}

                            @Override
                            public void onFinish() {}

                            @Override
                            public void displaySuccess(String data) {
                                CommonMethods.initializeUser(handler);

                                Toast.makeText(getContext(), "Logged in Successfully", Toast.LENGTH_SHORT).show();
                                // The logged-in check runs when this runnable fires, one second
                                // after success, not at the moment the callback is called.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent i = null;
                                        // If either global is still null, the user goes to
                                        // IntroActivity and the existing task is kept.
                                        if (Bevy.LoggedInUserId == null || Bevy.me == null)
                                            i = new Intent(getContext(), IntroActivity.class);
                                        else {
                                            i = new Intent(getContext(), DashboardActivity.class);
                                            // NEW_TASK together with CLEAR_TASK removes every
                                            // earlier activity in the task, so pressing back from
                                            // the dashboard does not return to the login or intro
                                            // screens.
                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        }
                                        PlaceholderFragment.this.startActivity(i);
                                        // getContext is the callback's own method, built from
                                        // getActivity(). Finishing it closes this login activity
                                        // after the next screen has started.
                                        getContext().finish();
                                    }
                                }, 1000);
                            }

                            @Override
                            public void displayFail(String errors) {
                                // When the callback has no context, nothing is shown and nothing
                                // is finished.
                                if(this.getContext() != null) {
                                    Toast.makeText(this.getContext(), "Cannot Log you in via Facebook", Toast.LENGTH_SHORT).show();
                                    getContext().finish();
                                }
                            }
                        };
                // Called after the views are looked up, since initFB receives them along with the
                // callback.
                super.initFB(getActivity(), savedInstanceState, fbLoginButton, facebookLoginProgress, facebookLoginProgressContainer, loginChecker);

            return rootView;
        }
    }
}
