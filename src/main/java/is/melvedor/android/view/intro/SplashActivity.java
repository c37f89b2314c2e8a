package is.melvedor.android.view.intro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import is.melvedor.android.Bevy;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.DashboardActivity;
import is.melvedor.android.R;

/**
 * Launcher screen. Not a MyActivityBase, since that base needs Bevy.me, which is null while
 * signed out.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Loads the stored session (tokens, user id and Bevy.me), so the check below can run
        // right after it. The handler only carries the offline toast of the background profile
        // fetch.
        CommonMethods.initializeUser(new Handler());

        Intent intent;
        if (Bevy.isSignedIn()) {
            intent = new Intent(this, DashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent = new Intent(this, IntroActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
