/*
 * Checks the account's e-mail flags and account deletion against the local server, using the app's
 * model classes once the user is signed in. Each test first registers a user on the server
 * directly and signs in through the intro form. It then starts a model call with a Got callback
 * and lets AppDriver.waitFor run the main looper until that callback reports done, for at most 20
 * seconds.
 */
package is.melvedor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.resources.user.EmailPreferences;
import is.melvedor.android.resources.user.User;

/** The account's e-mail preferences and deleting the account, through the app's models. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void emailPreferencesAreTheUsersOwnFlags() {
        AppDriver.reset();
        // The token is only for the direct server call below. The app gets its own session from
        // the sign-in that follows, which also sets the Bevy.LoggedInUserId used in that call's
        // path.
        String token = AppDriver.register("prefs@example.com", "secret123", "Pia", "Ferns");
        Activity dashboard = AppDriver.signInFromStart("prefs@example.com", "secret123");
        // The user turns the weekly mail off elsewhere (another client of the same account).
        AppDriver.call("PUT", "/api/v2/users/" + Bevy.LoggedInUserId + "/email", token, "{\"weekly\":false}");

        Got<EmailPreferences> got = new Got<>(dashboard);
        EmailPreferences.getEmailPreferences(got);
        assertTrue(AppDriver.waitFor(() -> got.done, 20000));
        assertNotNull(got.value);
        // Only weekly was turned off by the direct call, so the other three flags must still hold
        // the value a new account starts with, true.
        assertTrue(got.value.daily);
        assertFalse(got.value.weekly);
        assertTrue(got.value.friendRequests);
        assertTrue(got.value.groupInvites);

        // Two flags changed and sent: the answer and a later read both hold them.
        got.value.weekly = true;
        got.value.friendRequests = false;
        Got<EmailPreferences> updated = new Got<>(dashboard);
        // The edited object itself is sent. Its answer is checked first, then a fresh read shows
        // the server stored both changes rather than only echoing them.
        got.value.updateEmailPreferences(updated);
        assertTrue(AppDriver.waitFor(() -> updated.done, 20000));
        assertNotNull(updated.value);
        assertTrue(updated.value.weekly);
        assertFalse(updated.value.friendRequests);
        assertTrue(updated.value.daily);
        assertTrue(updated.value.groupInvites);
        Got<EmailPreferences> reread = new Got<>(dashboard);
        EmailPreferences.getEmailPreferences(reread);
        assertTrue(AppDriver.waitFor(() -> reread.done, 20000));
        assertTrue(reread.value.weekly);
        assertFalse(reread.value.friendRequests);
    }

    @Test
    public void deletedAccountCannotSignInAgain() {
        AppDriver.reset();
        AppDriver.register("gone@example.com", "secret123", "Gus", "Gone");
        Activity dashboard = AppDriver.signInFromStart("gone@example.com", "secret123");
        Got<APIResult> deleted = new Got<>(dashboard);
        // The User carries nothing set here, so the test relies on delete acting on the signed-in
        // account.
        new User().delete(deleted);
        assertTrue(AppDriver.waitFor(() -> deleted.done, 20000));
        assertNotNull(deleted.value);

        dashboard.findViewById(R.id.sideNavLogout).performClick();
        // The intro screen is two starts away from the logout tap, so follow is applied twice.
        Activity intro = AppDriver.follow(AppDriver.follow(dashboard));
        AppDriver.submitSignIn(intro, "gone@example.com", "secret123");
        assertTrue(AppDriver.waitFor(() -> ShadowToast.getLatestToast() != null, 20000));
        assertEquals("Sign in failed. Check your e-mail and password.", ShadowToast.getTextOfLatestToast());
        // No next activity means the failed sign-in stayed on the intro screen.
        assertEquals(null, shadowOf(intro).getNextStartedActivity());
        assertFalse(Bevy.isSignedIn());
    }

    /** Keeps what a model call delivers: the value on success, null on failure. */
    private static class Got<T> extends ViewCallback<T> {
        /**
         * Set by the callbacks below and read by waitFor's condition. done marks either outcome,
         * value only a success.
         */
        volatile boolean done;
        volatile T value;

        Got(Activity activity) {
            super(activity);
        }

        @Override
        public void onBefore() {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void displaySuccess(T data) {
            value = data;
            done = true;
        }

        @Override
        public void displayFail(String errors) {
            // A failure leaves value null, so assertNotNull after the wait tells a failed call
            // from a successful one.
            done = true;
        }
    }
}
