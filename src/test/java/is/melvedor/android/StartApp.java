/*
 * Runs as a test but asserts nothing: it starts at SplashActivity, follows to the intro and prints
 * its texts. It then fills both register pages, picking the second college entry, and prints the
 * screen that opens. The waitFor results are ignored, so a timeout just continues with whatever
 * the screen holds. When AppDriver.follow returns null after Join, the run prints the intro and
 * stops.
 */
package is.melvedor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import is.melvedor.android.view.intro.SplashActivity;

/**
 * The start command (README): runs the app from its launcher activity against the server's
 * replacement and prints what the screen shows; then registers a user through the app's two
 * register pages, which sign the new user in, and prints the screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        AppDriver.reset();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppDriver.settle(500);
        Activity intro = AppDriver.follow(splash);
        AppDriver.settle(1000);
        print(intro);

        System.out.println("=== Registering grace.start@example.com through the register pages");
        intro.findViewById(R.id.introRegisterButton).performClick();
        AppDriver.settle(200);
        ((EditText) intro.findViewById(R.id.txt_EditUserFirstName)).setText("Grace");
        ((EditText) intro.findViewById(R.id.txt_EditUserLastName)).setText("Hopper");
        ((EditText) intro.findViewById(R.id.txt_EditUserEmail)).setText("grace.start@example.com");
        ((EditText) intro.findViewById(R.id.txt_EditUserPassword)).setText("secret123");
        actionBarRight(intro).performClick();
        AppDriver.settle(200);

        AutoCompleteTextView college = (AutoCompleteTextView) intro.findViewById(R.id.txt_EditCollegeName);
        // The wait's result is not checked. Once it sees more than one entry, index 1 used below
        // exists.
        AppDriver.waitFor(() -> college.getAdapter().getCount() > 1, 10000);
        intro.findViewById(R.id.signUpProfessionStudent).performClick();
        // Takes the adapter's second entry as the college, so the run needs no particular name.
        college.setText(college.getAdapter().getItem(1).toString());
        intro.findViewById(R.id.editUserJobSeeker).performClick();
        actionBarRight(intro).performClick();

        AppDriver.waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null, 10000);
        Activity dashboard = AppDriver.follow(intro);
        // A null here means no new screen opened after Join, so the intro's current texts are
        // printed to show the refusal.
        if (dashboard == null) {
            System.out.println("=== Registering failed; the screen still shows:");
            print(intro);
            return;
        }
        // Settles longer before printing, giving the dashboard time to load its data.
        AppDriver.settle(1500);
        print(dashboard);
        System.out.println("=== Side navigation user name: "
                + ((TextView) dashboard.findViewById(R.id.sideNavUserName)).getText());
    }

    private static TextView actionBarRight(Activity activity) {
        return (TextView) ((LinearLayout) activity.findViewById(R.id.myActionBarRightButton)).getChildAt(0);
    }

    /**
     * Prints the activity's class name, then each text AppDriver.texts collects from it, indented
     * by two spaces.
     */
    static void print(Activity activity) {
        System.out.println("=== Activity: " + activity.getClass().getName());
        for (String text : AppDriver.texts(activity)) {
            System.out.println("  " + text);
        }
    }
}
