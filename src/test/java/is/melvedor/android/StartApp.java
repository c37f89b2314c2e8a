package is.melvedor.android;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import is.melvedor.android.view.intro.SplashActivity;

/**
 * The start command (README): runs the app from its launcher activity against the server's
 * replacement and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        AppDriver.startServer();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppDriver.settle(500);
        Activity shown = AppDriver.follow(splash);
        AppDriver.settle(1000);
        print(shown);
    }

    static void print(Activity activity) {
        System.out.println("=== Activity: " + activity.getClass().getName());
        for (String text : AppDriver.texts(activity)) {
            System.out.println("  " + text);
        }
    }
}
