/*
 * Robolectric tests that drive the app's sign-in, register, forgot-password, sign-out and
 * token-refresh screens through their views. They check both what the screen shows and what the
 * server holds, which they read back over HTTP with the current access token. Each test starts
 * with AppDriver.reset() and seeds its own accounts with AppDriver.register. It reaches the intro
 * by starting SplashActivity and following the activity that starts next. The private helpers open
 * a form only when its first field is missing, fill fields by resource id, tap the action bar's
 * right-hand control and let AppDriver.settle run briefly. Waits on server results use
 * AppDriver.waitFor with a timeout in milliseconds, and every such wait is asserted true.
 */
package is.melvedor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import is.melvedor.android.lib.Auth.Auth;
import is.melvedor.android.lib.http.Callback;
import is.melvedor.android.lib.http.EndPoint;
import is.melvedor.android.lib.http.Request;
import is.melvedor.android.resources.pojo.Friend;
import is.melvedor.android.view.intro.IntroActivity;
import is.melvedor.android.view.intro.SplashActivity;

/** Sign-in, register, forgot password, sign-out and token refresh, run from SplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signingInOpensTheDashboardWithTheUsersName() {
        AppDriver.reset();
        AppDriver.register("ada@example.com", "secret123", "Ada", "Lovelace");
        Activity dashboard = AppDriver.signInFromStart("ada@example.com", "secret123");
        assertEquals(DashboardActivity.class, dashboard.getClass());
        // The user's name is read only after a one-second settle, the same wait this class uses
        // before each sideNavName check.
        AppDriver.settle(1000);
        assertEquals("Ada", sideNavName(dashboard));
    }

    @Test
    public void aWrongPasswordLeavesTheUserOnTheFormWithTheFailureShown() {
        AppDriver.reset();
        AppDriver.register("wrongpw@example.com", "secret123", "Wren", "Gray");
        Activity intro = startIntro();
        AppDriver.submitSignIn(intro, "wrongpw@example.com", "not-the-password");
        // The toast comes from a server round trip, so the test polls for up to 10 s rather than
        // reading it at once.
        assertTrue(AppDriver.waitFor(() -> ShadowToast.getLatestToast() != null, 10000));
        assertEquals("Sign in failed. Check your e-mail and password.", ShadowToast.getTextOfLatestToast());
        // A null next activity, a screen that is not finishing and a visible form together show
        // that the failed attempt left the user where they were.
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertFalse(intro.isFinishing());
        assertTrue(intro.findViewById(R.id.signInForm).isShown());
        assertFalse(Bevy.isSignedIn());
        // Another try with the right password from the same form gets in.
        ((EditText) intro.findViewById(R.id.signInPassword)).setText("secret123");
        intro.findViewById(R.id.signInSubmit).performClick();
        // peekNextStartedActivity, unlike getNextStartedActivity, leaves the intent in the
        // shadow's queue, so AppDriver.follow can still take it.
        assertTrue(AppDriver.waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null, 10000));
        Activity dashboard = AppDriver.follow(intro);
        AppDriver.settle(1000);
        assertEquals("Wren", sideNavName(dashboard));
    }

    @Test
    public void registeringThroughBothPagesSignsInAndOpensTheDashboard() {
        AppDriver.reset();
        Activity intro = startIntro();
        // The intro starts with no register form, so fillPage1 first taps the register button and
        // then fills page 1.
        fillPage1(intro, "grace@example.com", "longpass1", "Grace", "Hopper");
        fillPage2AndJoin(intro, "Lakeside Institute of Technology");
        assertTrue(AppDriver.waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null, 10000));
        Activity dashboard = AppDriver.follow(intro);
        assertEquals(DashboardActivity.class, dashboard.getClass());
        AppDriver.settle(1000);
        assertEquals("Grace", sideNavName(dashboard));
        // Page 2's choices reached the server with the new account.
        JsonObject me = me(Auth.getInstance().ACCESS_TOKEN);
        JsonObject detailed = me.getAsJsonObject("detailed");
        assertEquals("Lakeside Institute of Technology", detailed.get("university").getAsString());
        assertEquals("Student", detailed.get("status").getAsString());
        assertTrue(detailed.get("looking_for_job").getAsBoolean());
        // fillPage2AndJoin never touches the year spinner, so this only checks that the default
        // selection sent some year after 2000.
        assertTrue(me.get("graduation_year").getAsInt() > 2000);
    }

    @Test
    public void registeringATakenEmailShowsTheServersError() {
        AppDriver.reset();
        AppDriver.register("taken@example.com", "secret123", "Tak", "En");
        Activity intro = startIntro();
        fillPage1(intro, "taken@example.com", "longpass1", "Other", "Person");
        fillPage2AndJoin(intro, "Northfield University");
        // The wait matches the exact server message rather than any toast, so a toast shown
        // earlier cannot satisfy it.
        assertTrue(AppDriver.waitFor(() -> "Email has already been taken".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertFalse(Bevy.isSignedIn());
    }

    /** The process died on register page 2 while the camera was open; the system restarts the screen and answers. */
    @Test
    public void registerPage2RestartedAfterTheProcessDiedLeadsBackToPage1() {
        AppDriver.reset();
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        fillPage1(intro.get(), "ok@example.com", "1234567", "Ann", "B");
        // The college field exists only once page 2 is showing, so this confirms that Continue
        // moved past page 1.
        assertNotNull(intro.get().findViewById(R.id.txt_EditCollegeName));
        IntroActivity restored = AppDriver.restartAfterTheProcessDied(intro, IntroActivity.class);
        // Delivers to the restored fragment in introContainer the result that the system would
        // pass back after the restart, using request code 102 and RESULT_OK with an empty intent.
        restored.getSupportFragmentManager().findFragmentById(R.id.introContainer).onActivityResult(102, Activity.RESULT_OK, new Intent());
        // Back from the restored page 2 must land on page 1, and the next assertion requires the
        // e-mail typed before the process died to still be there.
        restored.onBackPressed();
        AppDriver.settle(300);
        assertEquals("ok@example.com", ((EditText) restored.findViewById(R.id.txt_EditUserEmail)).getText().toString());
    }

    @Test
    public void registerPagesRejectIncompleteInput() {
        AppDriver.reset();
        Activity intro = startIntro();
        // Page 1: every failing field shows its error at once, and page 2 does not open.
        fillPage1(intro, "not-an-email", "short", "Al", "");
        assertEquals(intro.getString(R.string.register_email_invalid), error(intro, R.id.txt_EditUserEmail));
        assertEquals(intro.getString(R.string.register_password_invalid), error(intro, R.id.txt_EditUserPassword));
        assertEquals(intro.getString(R.string.register_firstname_invalid), error(intro, R.id.txt_EditUserFirstName));
        assertEquals(intro.getString(R.string.register_lastname_invalid), error(intro, R.id.txt_EditUserLastName));
        // Page 2 was never opened, so its college field is not in the view tree.
        assertNull(intro.findViewById(R.id.txt_EditCollegeName));
        // Boundaries: a 3-letter first name, a 1-letter last name and a 7-character password pass.
        fillPage1(intro, "ok@example.com", "1234567", "Ann", "B");
        assertNotNull(intro.findViewById(R.id.txt_EditCollegeName));
        // Page 2's checks below need the college list loaded first. Otherwise a refusal could come
        // from an empty list rather than from the missing choice being tested.
        waitForUniversities(intro);

        // Page 2: no student/alumni choice, then no college, then the year hint are each refused.
        join(intro);
        // The first Join has nothing chosen on page 2 and is refused for the missing student or
        // alumni choice.
        assertEquals(intro.getString(R.string.register_page2_student_or_alumini), ShadowToast.getTextOfLatestToast());
        intro.findViewById(R.id.signUpProfessionAlumini).performClick();
        join(intro);
        assertEquals(intro.getString(R.string.register_page2_invalid_college_selection), ShadowToast.getTextOfLatestToast());
        ((AutoCompleteTextView) intro.findViewById(R.id.txt_EditCollegeName)).setText("Northfield University");
        ((Spinner) intro.findViewById(R.id.editUserPledgeYear)).setSelection(0);
        join(intro);
        // This refusal text is a literal, not a string resource, so it is compared as written.
        assertEquals("Select a valid year?", ShadowToast.getTextOfLatestToast());
        AppDriver.settle(500);
        // After a short settle no activity has started, so none of the three refused Joins signed
        // the user in.
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordWithAValidEmailShowsTheCheckMailDialogThenReturnsToTheIntro() {
        AppDriver.reset();
        AppDriver.register("forgetful@example.com", "secret123", "Fo", "Getful");
        Activity intro = startIntro();
        sendForgotPassword(intro, "forgetful@example.com");
        // dialogTexts gathers every TextView in the latest showing dialog, so this waits up to 10
        // s for a dialog whose title reads CHECK MAIL.
        assertTrue(AppDriver.waitFor(() -> dialogTexts().contains("CHECK MAIL"), 10000));
        assertTrue(dialogTexts().contains(intro.getString(R.string.forgotPasswordAcknowledgement)));
        // Besides the dialog, the server must have recorded a reset mail for this address.
        assertTrue(AppDriver.server.passwordResetMails().contains("forgetful@example.com"));
        // Closing the dialog returns to the intro, whose sign-in then works.
        ShadowDialog.getLatestDialog().cancel();
        AppDriver.settle(300);
        assertFalse(intro.isFinishing());
        // Visible introHome means the intro's home view is showing again after the dialog closed.
        assertEquals(View.VISIBLE, intro.findViewById(R.id.introHome).getVisibility());
        AppDriver.submitSignIn(intro, "forgetful@example.com", "secret123");
        assertTrue(AppDriver.waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null, 10000));
        assertEquals(DashboardActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordRefusesAnInvalidOrUnknownEmail() {
        AppDriver.reset();
        Activity intro = startIntro();
        // Takes the current count as a baseline, so the final assertion shows that neither attempt
        // added a reset mail, whatever the list held before.
        int resets = AppDriver.server.passwordResetMails().size();
        sendForgotPassword(intro, "no email here");
        // A malformed address is refused at once with no waiting, so the check happens before
        // anything is sent.
        assertEquals("Enter a valid Email", ShadowToast.getTextOfLatestToast());
        // A well-formed address the server does not know gets the failure toast, no dialog.
        sendForgotPassword(intro, "nobody-registered@example.com");
        assertTrue(AppDriver.waitFor(() -> "Cant Send Instructions".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // dialogTexts returns an empty list when no dialog is showing, so this also passes when no
        // dialog ever opened.
        assertFalse(dialogTexts().contains("CHECK MAIL"));
        assertEquals(resets, AppDriver.server.passwordResetMails().size());
    }

    @Test
    public void signingOutReturnsToTheIntroAndTheNextSignInShowsTheOtherUser() {
        AppDriver.reset();
        AppDriver.register("first@example.com", "secret123", "Firsty", "One");
        AppDriver.register("second@example.com", "secret123", "Secondo", "Two");
        Activity dashboard = AppDriver.signInFromStart("first@example.com", "secret123");
        AppDriver.settle(500);
        // Kept so the assertion below can show that the second sign-in received a different token.
        String firstToken = Auth.getInstance().ACCESS_TOKEN;

        dashboard.findViewById(R.id.sideNavLogout).performClick();
        // The logout tap must finish the dashboard itself, not only start the next screen.
        assertTrue(dashboard.isFinishing());
        Intent toSplash = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        // A new task replaces the signed-in screens, so Back cannot reach them.
        int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags checks that both are set. If only NEW_TASK were set, the AND
        // would give NEW_TASK alone and the comparison would fail.
        assertEquals(clear, toSplash.getFlags() & clear);
        // The logout intent is launched as a fresh SplashActivity, which for a signed-out user
        // hands over to the intro.
        Activity intro = AppDriver.follow(AppDriver.launch(toSplash));
        assertEquals(IntroActivity.class, intro.getClass());

        AppDriver.submitSignIn(intro, "second@example.com", "secret123");
        assertTrue(AppDriver.waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null, 10000));
        Activity second = AppDriver.follow(intro);
        AppDriver.settle(1000);
        assertEquals("Secondo", sideNavName(second));
        assertNotEquals(firstToken, Auth.getInstance().ACCESS_TOKEN);
        // The server confirms that the new token belongs to the second user, not just that the
        // screen shows that name.
        assertEquals("Secondo", me(Auth.getInstance().ACCESS_TOKEN).get("first_name").getAsString());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheDashboardStillShowsItsData() {
        AppDriver.reset();
        AppDriver.register("expiring@example.com", "secret123", "Exp", "Iring");
        AppDriver.signInFromStart("expiring@example.com", "secret123");
        AppDriver.settle(500);
        String oldToken = Auth.getInstance().ACCESS_TOKEN;
        // Every access token held so far stops working, so the session stored on the device is now
        // stale.
        AppDriver.server.expireAccessTokens();

        // The app starts again with the stored session; its calls get 401 and are retried.
        Activity dashboard = AppDriver.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(DashboardActivity.class, dashboard.getClass());
        TextView userCount = (TextView) dashboard.findViewById(R.id.usersCountTv);
        // The regex accepts only digits. A label such as "42" passes, while an empty or
        // placeholder label keeps the wait going until the refreshed call has filled it.
        assertTrue(AppDriver.waitFor(() -> userCount.getText().toString().matches("\\d+"), 10000));
        String newToken = Auth.getInstance().ACCESS_TOKEN;
        assertNotEquals(oldToken, newToken);
        // The count is read from the server with the new token, so it should equal what the
        // dashboard shows.
        String count = AppDriver.call("GET", "/api/v2/analytics/user_count", newToken, null);
        assertEquals(JsonParser.parseString(count).getAsJsonObject().get("count").getAsString(), userCount.getText().toString());
        assertEquals("Exp", me(Auth.getInstance().ACCESS_TOKEN).get("first_name").getAsString());
    }

    @Test
    public void aRequestAnswered401IsSentAgainWithTheSilentlyRefreshedToken() {
        AppDriver.reset();
        AppDriver.register("silent@example.com", "secret123", "Silas", "Ent");
        AppDriver.signInFromStart("silent@example.com", "secret123");
        AppDriver.settle(500);
        String oldToken = Auth.getInstance().ACCESS_TOKEN;
        AppDriver.server.expireAccessTokens();

        // As BevyService reloads a profile through Request.
        Friend[] got = new Friend[1];
        int[] failed = {0};
        // The request is built with the profile endpoint for the signed-in user id and sent while
        // the token is expired, so it first gets 401.
        new Request<>(Bevy.context, EndPoint.userFullProfile(Bevy.LoggedInUserId), Friend.class, new Callback<Friend>() {
            public void onBefore() { }
            public void onSuccess(Friend data) { got[0] = data; }
            public void onError(int status, String message) { failed[0] = status; }
            public void onFinish() { }
        }).send();
        // Waits for whichever callback comes first: got[0] is set on success, and failed[0] holds
        // a status on error.
        assertTrue(AppDriver.waitFor(() -> got[0] != null || failed[0] != 0, 10000));
        // failed[0] still 0 means onError was never called with a status, so the retry succeeded
        // without reporting the 401.
        assertEquals(0, failed[0]);
        assertEquals("Silas", got[0].firstName);
        assertNotEquals(oldToken, Auth.getInstance().ACCESS_TOKEN);
        assertEquals("Silas", me(Auth.getInstance().ACCESS_TOKEN).get("first_name").getAsString());
    }

    /**
     * Starts from SplashActivity and asserts that it hands over to IntroActivity, which holds only
     * while no one is signed in.
     */
    private static Activity startIntro() {
        Activity intro = AppDriver.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(IntroActivity.class, intro.getClass());
        return intro;
    }

    /** Opens register page 1 if needed, fills it and taps Continue. */
    private static void fillPage1(Activity intro, String email, String password, String first, String last) {
        // Taps register only when the form is missing. A second call while page 1 is open, as in
        // the incomplete-input test, refills the same form.
        if (intro.findViewById(R.id.txt_EditUserEmail) == null) {
            intro.findViewById(R.id.introRegisterButton).performClick();
            AppDriver.settle(100);
        }
        ((EditText) intro.findViewById(R.id.txt_EditUserEmail)).setText(email);
        ((EditText) intro.findViewById(R.id.txt_EditUserPassword)).setText(password);
        ((EditText) intro.findViewById(R.id.txt_EditUserFirstName)).setText(first);
        ((EditText) intro.findViewById(R.id.txt_EditUserLastName)).setText(last);
        actionBarRight(intro).performClick();
        AppDriver.settle(100);
    }

    /** Chooses Student, the college (from the loaded list), looking for a job, then Join. */
    private static void fillPage2AndJoin(Activity intro, String college) {
        AutoCompleteTextView collegeName = waitForUniversities(intro);
        intro.findViewById(R.id.signUpProfessionStudent).performClick();
        boolean listed = false;
        // The |= keeps listed true once any adapter item equals the college, so the assertion
        // requires the name to be among the loaded choices.
        for (int i = 0; i < collegeName.getAdapter().getCount(); i++) {
            listed |= college.equals(collegeName.getAdapter().getItem(i));
        }
        assertTrue(listed);
        collegeName.setText(college);
        intro.findViewById(R.id.editUserJobSeeker).performClick();
        join(intro);
    }

    /**
     * Waits up to 10 s until the college adapter holds more than one entry, then returns the field
     * for the caller to fill.
     */
    private static AutoCompleteTextView waitForUniversities(Activity intro) {
        AutoCompleteTextView collegeName = (AutoCompleteTextView) intro.findViewById(R.id.txt_EditCollegeName);
        assertTrue(AppDriver.waitFor(() -> collegeName.getAdapter().getCount() > 1, 10000));
        return collegeName;
    }

    /**
     * Join is the same right-hand action bar control as Continue on page 1.
     */
    private static void join(Activity intro) {
        actionBarRight(intro).performClick();
        AppDriver.settle(100);
    }

    private static void sendForgotPassword(Activity intro, String email) {
        // Opens the forgot-password form only when its e-mail field is missing, so repeated calls
        // reuse the open form.
        if (intro.findViewById(R.id.forgotUserEmail) == null) {
            intro.findViewById(R.id.introForgotPasswordButton).performClick();
            AppDriver.settle(100);
        }
        ((EditText) intro.findViewById(R.id.forgotUserEmail)).setText(email);
        actionBarRight(intro).performClick();
        AppDriver.settle(100);
    }

    private static TextView actionBarRight(Activity activity) {
        // The submit control is the first child of the right-hand action bar layout, cast to
        // TextView.
        return (TextView) ((LinearLayout) activity.findViewById(R.id.myActionBarRightButton)).getChildAt(0);
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // Returns null when the field has no error set, so an assertEquals against an error string
        // fails on a field that passed.
        return error == null ? null : error.toString();
    }

    private static String sideNavName(Activity dashboard) {
        return ((TextView) dashboard.findViewById(R.id.sideNavUserName)).getText().toString();
    }

    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> out = new ArrayList<>();
        // With no dialog, or one that is no longer showing, the list stays empty.
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    /**
     * Walks the view tree depth first, adding each TextView's text, including that of subclasses
     * such as buttons, before descending into any children.
     */
    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static JsonObject me(String token) {
        // Fetches /api/v2/users/me with the given token and parses the reply, so a test can read
        // the server's record of whoever holds that token.
        return JsonParser.parseString(AppDriver.call("GET", "/api/v2/users/me", token, null)).getAsJsonObject();
    }
}
