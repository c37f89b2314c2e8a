/*
 * Robolectric tests for the settings screen: password change through three fields, with
 * client-side checks and a server check of the current password, and the about pages that swap
 * between a list and one page's text. Each test resets through AppDriver, registers and signs in
 * one user, then reaches settings through openSettings, which installs an empty contacts provider
 * first. Password outcomes are confirmed against /oauth/token as well as through the UI.
 */
package is.melvedor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import is.melvedor.android.view.AboutBevyActivity;
import is.melvedor.android.view.intro.IntroActivity;

/** Settings: change of password and the about pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void changedPasswordSignsInAfterwards() {
        AppDriver.reset();
        AppDriver.register("set1@example.com", "secret123", "Sami", "Hart");
        Activity dashboard = AppDriver.signInFromStart("set1@example.com", "secret123");
        Activity settings = openSettings(dashboard);
        // The new password is entered with a trailing space, yet the later sign-in uses it without
        // one, so the app trims it before sending.
        submit(settings, "secret123", "newpass456 ", "newpass456 ");
        assertTrue(AppDriver.waitFor(settings::isFinishing, 5000));
        assertEquals("Password updated", ShadowToast.getTextOfLatestToast());

        dashboard.findViewById(R.id.sideNavLogout).performClick();
        // Logout goes through two started activities before reaching the intro screen; after that
        // the old password gets an error from the token endpoint and the new one signs in.
        assertEquals(IntroActivity.class, AppDriver.follow(AppDriver.follow(dashboard)).getClass());
        assertTrue(AppDriver.call("POST", "/oauth/token/", null,
                "{\"grant_type\":\"password\",\"username\":\"set1@example.com\",\"password\":\"secret123\"}").contains("error"));
        assertEquals(DashboardActivity.class, AppDriver.signInFromStart("set1@example.com", "newpass456").getClass());
    }

    @Test
    public void shortMismatchedOrWrongPasswordsAreRefused() {
        AppDriver.reset();
        AppDriver.register("set2@example.com", "secret123", "Sami", "Hart");
        Activity settings = openSettings(AppDriver.signInFromStart("set2@example.com", "secret123"));

        submit(settings, "secret123", "short", "short");
        // A too-short new password flags both new fields and leaves the current-password field
        // without an error.
        assertEquals("Password is too short", error(settings, R.id.settingsNewPassword));
        assertEquals("Password is too short", error(settings, R.id.settingsRepeatPassword));
        assertNull(error(settings, R.id.settingsCurrentPassword));

        submit(settings, "secret123", "newpass456", "newpass789");
        assertEquals("Passwords do not match", error(settings, R.id.settingsNewPassword));
        assertEquals("Passwords do not match", error(settings, R.id.settingsRepeatPassword));

        // A wrong current password passes the client checks; the server refuses it, a toast is
        // shown and the screen stays open.
        submit(settings, "wrongpass1", "newpass456", "newpass456");
        assertTrue(AppDriver.waitFor(() -> "Password could not be updated".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(settings.isFinishing());
        // None of the three changed the password.
        assertFalse(AppDriver.call("POST", "/oauth/token/", null,
                "{\"grant_type\":\"password\",\"username\":\"set2@example.com\",\"password\":\"secret123\"}").contains("error"));
    }

    @Test
    public void aboutShowsBothPagesAndBackReturnsToTheList() {
        AppDriver.reset();
        AppDriver.register("set3@example.com", "secret123", "Sami", "Hart");
        Activity settings = openSettings(AppDriver.signInFromStart("set3@example.com", "secret123"));
        settings.findViewById(R.id.aboutBevy).performClick();
        Activity about = AppDriver.follow(settings);
        assertEquals(AboutBevyActivity.class, about.getClass());
        AppDriver.settle(300);
        ListView list = about.findViewById(R.id.companyPagesListView);
        TextView content = about.findViewById(R.id.companyPagesContent);
        assertTrue(AppDriver.texts(about).containsAll(Arrays.asList("Statement of Rights & Responsibilities", "Privacy")));

        // The expected opening of each page, in list order; the loop assumes the list shows
        // exactly these two rows.
        String[] starts = {"This Agreement was last modified", "Does Bevy use cookies?"};
        for (int i = 0; i < 2; i++) {
            list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            assertEquals(View.VISIBLE, content.getVisibility());
            assertEquals(View.GONE, list.getVisibility());
            assertTrue(content.getText().toString().trim().startsWith(starts[i]));
            // The paragraphs stay apart.
            assertTrue(content.getText().toString().contains(".\n\n"));
            // The first back press only returns from a page to the list; the final one, after the
            // loop, closes the screen.
            about.onBackPressed();
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(View.GONE, content.getVisibility());
            AppDriver.settle(100);
        }
        about.onBackPressed();
        assertTrue(about.isFinishing());
    }

    /** The side navigation's "Settings"; its second tab reads the device's contacts, here none. */
    private static Activity openSettings(Activity dashboard) {
        // Registered before settings opens because its second tab queries the device contacts;
        // this provider supplies none.
        Robolectric.setupContentProvider(DashboardTest.NoContacts.class, ContactsContract.AUTHORITY);
        dashboard.findViewById(R.id.sideNavSettings).performClick();
        Activity settings = AppDriver.follow(dashboard);
        assertEquals(SettingsActivity.class, settings.getClass());
        AppDriver.settle(300);
        return settings;
    }

    /**
     * Fills all three fields, then presses the change button; the error messages and toasts
     * checked afterwards come from that press.
     */
    private static void submit(Activity settings, String current, String password, String repeat) {
        ((EditText) settings.findViewById(R.id.settingsCurrentPassword)).setText(current);
        ((EditText) settings.findViewById(R.id.settingsNewPassword)).setText(password);
        ((EditText) settings.findViewById(R.id.settingsRepeatPassword)).setText(repeat);
        settings.findViewById(R.id.buttonChangePassword).performClick();
    }

    private static String error(Activity settings, int id) {
        CharSequence e = ((EditText) settings.findViewById(id)).getError();
        // null when the field has no error, which the tests assert with assertNull.
        return e == null ? null : e.toString();
    }
}
