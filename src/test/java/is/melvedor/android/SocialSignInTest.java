/*
 * Robolectric tests of signing in through Facebook and LinkedIn. For Facebook, the account that
 * login returns is set as system properties under facebook.test.* keys. The test taps the intro's
 * Facebook button and builds FBLoginActivity from the started intent. It then hands back the login
 * activity's result between pause and resume. The LinkedIn tests call Auth's login methods
 * directly with a Result callback and poll its outcome field until the callback sets it.
 */
package is.melvedor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import is.melvedor.android.lib.Auth.Auth;
import is.melvedor.android.lib.LinkedInLogin;
import is.melvedor.android.lib.UserInfo;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.view.intro.FBLoginActivity;
import is.melvedor.android.view.intro.SplashActivity;

/** Sign-in through Facebook and LinkedIn, against the SDK stand-ins and the server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    @Test
    public void facebookSignInCreatesTheUserOnceAndOpensTheDashboard() {
        // The account properties are set before reset and before the app starts, so they are
        // already in place when sign-in runs.
        facebookAccount("200000000000001", "Fay", "Book", "fay.book@example.com");
        AppDriver.reset();
        Activity dashboard = facebookSignIn(AppDriver.follow(Robolectric.buildActivity(SplashActivity.class).setup().get()));
        assertEquals(DashboardActivity.class, dashboard.getClass());
        AppDriver.settle(1000);
        assertEquals("Fay", ((TextView) dashboard.findViewById(R.id.sideNavUserName)).getText().toString());
        String firstId = Bevy.LoggedInUserId;
        assertNotNull(firstId);

        // After signing out, a second sign-in with the same Facebook account finds the same user.
        dashboard.findViewById(R.id.sideNavLogout).performClick();
        // Logout starts SplashActivity, which opens the intro, so two follows lead from the
        // dashboard to the intro.
        Activity again = facebookSignIn(AppDriver.follow(AppDriver.follow(dashboard)));
        assertEquals(DashboardActivity.class, again.getClass());
        // The same user id shows that the second sign-in found the existing user rather than
        // creating another one.
        assertEquals(firstId, Bevy.LoggedInUserId);
    }

    @Test
    public void cancellingTheFacebookDialogClosesTheScreenWithoutSigningIn() {
        AppDriver.reset();
        Activity intro = AppDriver.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        intro.findViewById(R.id.introFacebookButton).performClick();
        ActivityController<FBLoginActivity> controller =
                Robolectric.buildActivity(FBLoginActivity.class, shadowOf(intro).getNextStartedActivity()).setup();
        FBLoginActivity fb = controller.get();
        AppDriver.settle(200);
        ShadowActivity.IntentForResult login = shadowOf(fb).getNextStartedActivityForResult();
        // The result is delivered while the activity is paused and then resumed, the way a result
        // returns from another activity.
        controller.pause();
        shadowOf(fb).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        // A cancelled login must close FBLoginActivity within 5 s and leave no session behind.
        assertTrue(AppDriver.waitFor(fb::isFinishing, 5000));
        assertFalse(Bevy.isSignedIn());
    }

    @Test
    public void linkedInSignInCreatesTheUserAndSignsInAgainByItsLinkedInId() {
        AppDriver.reset();
        Activity intro = AppDriver.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        LinkedInLogin body = new LinkedInLogin();
        body.id = "LI-lena-01";
        body.userInfo = new UserInfo();
        body.userInfo.firstName = "Lena";
        body.userInfo.lastName = "Link";
        body.userInfo.email = "lena.link@example.com";
        Result first = new Result(intro);
        Auth.performLinkedInLogin(body, first);
        // The outcome field is set only by a callback, so the test polls for it for up to 20 s.
        assertTrue(AppDriver.waitFor(() -> first.outcome != null, 20000));
        assertEquals("success", first.outcome);
        assertEquals("Lena", Bevy.me.firstName);
        String userId = Bevy.LoggedInUserId;

        // Signed out (what Auth.signOut clears), the existing user's LinkedIn id alone signs in again.
        Auth.getInstance().resetEveryThing();
        assertFalse(Bevy.isSignedIn());
        Result again = new Result(intro);
        // Only the LinkedIn id and Auth's client id are sent this time, with no user details.
        Auth.performLinkedInLoginForExistingUser("LI-lena-01", Auth.CLIENT_ID, again);
        assertTrue(AppDriver.waitFor(() -> again.outcome != null, 20000));
        assertEquals("success", again.outcome);
        assertEquals(userId, Bevy.LoggedInUserId);
        assertTrue(Bevy.isSignedIn());
    }

    @Test
    public void linkedInSignInOfAnUnlinkedIdFailsWithTheServersError() {
        AppDriver.reset();
        Activity intro = AppDriver.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        Result result = new Result(intro);
        Auth.performLinkedInLoginForExistingUser("LI-nobody", Auth.CLIENT_ID, result);
        assertTrue(AppDriver.waitFor(() -> result.outcome != null, 20000));
        // The failure reaches displayFail as the server's message prefixed with "errorType ".
        assertEquals("errorType No user linked to that LinkedIn account", result.outcome);
        assertFalse(Bevy.isSignedIn());
    }

    /** Records what the sign-in reports: "success", or the failure text. */
    private static class Result extends ViewCallback<String> {
        /**
         * Written from the sign-in callback and read by the polling waitFor. volatile makes the
         * write visible to the reading thread.
         */
        volatile String outcome;

        Result(Activity activity) {
            super(activity);
        }

        @Override
        public void onBefore() {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void displaySuccess(String data) {
            // Any success is recorded as the same word, so tests can compare against "success"
            // without caring about the data.
            outcome = "success";
        }

        @Override
        public void displayFail(String errors) {
            // A failure stores its text unchanged, so a test can assert the exact error.
            outcome = errors;
        }
    }

    private static void facebookAccount(String id, String first, String last, String email) {
        System.setProperty("facebook.test.id", id);
        System.setProperty("facebook.test.first_name", first);
        System.setProperty("facebook.test.last_name", last);
        System.setProperty("facebook.test.email", email);
    }

    /** Taps the intro's Facebook control, lets the stand-in's login dialog answer, and follows on. */
    private static Activity facebookSignIn(Activity intro) {
        intro.findViewById(R.id.introFacebookButton).performClick();
        Intent fbIntent = shadowOf(intro).getNextStartedActivity();
        assertEquals(FBLoginActivity.class.getName(), fbIntent.getComponent().getClassName());
        ActivityController<FBLoginActivity> controller = Robolectric.buildActivity(FBLoginActivity.class, fbIntent).setup();
        FBLoginActivity fb = controller.get();
        AppDriver.settle(200);
        ShadowActivity.IntentForResult login = shadowOf(fb).getNextStartedActivityForResult();
        assertNotNull(login);
        // The login launch is also queued as an ordinary started activity. Taking it here keeps
        // the peek below from seeing it instead of the screen opened after the result.
        shadowOf(fb).getNextStartedActivity();
        controller.pause();
        // RESULT_OK with no data is what makes the login count as accepted.
        shadowOf(fb).receiveResult(login.intent, Activity.RESULT_OK, null);
        controller.resume();
        // Polls for up to 20 s for FBLoginActivity to start the next screen after the server
        // sign-in.
        assertTrue(AppDriver.waitFor(() -> shadowOf(fb).peekNextStartedActivity() != null, 20000));
        Activity next = AppDriver.follow(fb);
        AppDriver.settle(500);
        return next;
    }
}
