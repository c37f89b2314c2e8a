/*
 * Robolectric tests that drive the signed-in dashboard against the server AppDriver talks to. Each
 * test resets that server, registers users through its HTTP API, signs in from the start screen
 * and then compares what the views show with what the same API answers. The expected numbers are
 * read back from the server rather than written into the test, so the checks follow whatever the
 * seed data holds. The private helpers open, drawn and text are shared by the tests. NoContacts is
 * registered for the contacts authority before sign-in so that a contacts query from a later
 * screen gets an empty cursor.
 */
package is.melvedor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import is.melvedor.android.UserFriends.MyFriendsWithSearchActivity;
import is.melvedor.android.messages.ChatActivity;
import is.melvedor.android.notification.NotificationActivity;
import is.melvedor.android.resources.Notifications.Notification;
import is.melvedor.android.view.BevyUserActivity;
import is.melvedor.android.view.intro.IntroActivity;

/** The dashboard after sign-in and its side navigation. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void dashboardShowsScoreCountsAndPagesTheSuggestedJobs() {
        // Each test starts from a reset server and registers its own users, so tests do not depend
        // on each other's data.
        AppDriver.reset();
        String token = AppDriver.register("dash1@example.com", "secret123", "Dana", "Shore");
        Activity dashboard = AppDriver.signInFromStart("dash1@example.com", "secret123");
        TextView found = dashboard.findViewById(R.id.featuredJobsCount);
        // Asks for a single item of page one only to read meta.total_count, the number the
        // dashboard's heading and counters should quote.
        int total = JsonParser.parseString(AppDriver.call("GET", "/api/v2/jobs/suggestions?page=1&count=1", token, null))
                .getAsJsonObject().getAsJsonObject("meta").get("total_count").getAsInt();
        // Polls for up to 5000 ms because the suggestions arrive after the screen is shown; with a
        // total of 3 the heading must read "Found 3 Job Matches".
        assertTrue(AppDriver.waitFor(() -> found.getText().toString().equals("Found " + total + " Job Matches"), 5000));
        // Extra time for the other dashboard requests (user count, company views) to finish, since
        // their views are then read directly without waiting.
        AppDriver.settle(1500);
        int users = JsonParser.parseString(AppDriver.call("GET", "/api/v2/analytics/user_count", token, null))
                .getAsJsonObject().get("count").getAsInt();
        // The user count comes from the analytics count field, while company views come from
        // meta.total_count like the job total.
        assertEquals(String.valueOf(users), text(dashboard, R.id.usersCountTv));
        int views = JsonParser.parseString(AppDriver.call("GET", "/api/v2/analytics/company_views", token, null))
                .getAsJsonObject().getAsJsonObject("meta").get("total_count").getAsInt();
        assertEquals(String.valueOf(views), text(dashboard, R.id.companyViewsTv));
        assertEquals(String.valueOf(total), text(dashboard, R.id.suggestedJobsCountTv));
        // A new profile with only its university filled in scores 10 of 100.
        assertEquals(10, (int) ReflectionHelpers.getField(dashboard.findViewById(R.id.userProfileCompletionImage), "progress"));
        ListView jobs = dashboard.findViewById(R.id.featuredJobsList);
        // The first page already holds every suggested job, which is why the next page asked for
        // below comes back empty.
        assertEquals(total, jobs.getAdapter().getCount());

        // Scrolling to the bottom asks for the next page; it is empty, and the list keeps its jobs.
        ScrollView scroll = dashboard.findViewById(R.id.dashBoardScrollView);
        // An offset far past any content height clamps to the bottom of the scroll view, and
        // reaching the bottom is what asks for the next page.
        scroll.scrollTo(0, 100000);
        AppDriver.settle(1500);
        DashboardFragment fragment = (DashboardFragment) ((DashboardActivity) dashboard).getSupportFragmentManager()
                .findFragmentById(R.id.dashBoardContainer);
        // The fragment's private paging state is read by reflection: a page number of 2 shows it
        // moved on from page 1, and noMoreData shows page 2 came back empty.
        assertEquals(2, (int) ReflectionHelpers.getField(fragment, "recommendedPageNo"));
        assertTrue(ReflectionHelpers.getField(fragment, "noMoreData"));
        // The empty page must not clear or shrink the jobs already listed.
        assertEquals(total, jobs.getAdapter().getCount());
    }

    @Test
    public void sideNavigationOpensEachScreenSharesAndLogsOut() {
        AppDriver.reset();
        AppDriver.register("dash2@example.com", "secret123", "Nadia", "Vale");
        // Registered before sign-in so that any screen opened through the drawer that queries the
        // contacts authority finds this provider.
        Robolectric.setupContentProvider(NoContacts.class, ContactsContract.AUTHORITY);
        Activity dashboard = AppDriver.signInFromStart("dash2@example.com", "secret123");
        AppDriver.settle(1000);
        // The drawer header shows the first name given at registration.
        assertEquals("Nadia", text(dashboard, R.id.sideNavUserName));
        // Every item's label gets the menu font, "Connections" included.
        assertEquals(BevyFont.getRobotoRegular(), ((TextView) dashboard.findViewById(R.id.sideNavConnectionsMenuTextView)).getTypeface());

        // Chat, notifications and the user-details header start their screens without extras; only
        // the connections entry passes the signed-in user's id as "userId".
        Intent chat = open(dashboard, R.id.sideNavChatLink, ChatActivity.class);
        assertNull(chat.getExtras());
        assertNull(open(dashboard, R.id.sideNavNotificationLink, NotificationActivity.class).getExtras());
        assertNull(open(dashboard, R.id.sideNavUserDetails, BevyUserActivity.class).getExtras());
        assertEquals(Bevy.LoggedInUserId, open(dashboard, R.id.sideNavConnectionsMenu, MyFriendsWithSearchActivity.class)
                .getStringExtra("userId"));
        // Job search and settings are checked only for the screen they start and that it stays
        // open.
        open(dashboard, R.id.sideNavJobSearchMenu, JobTabActivity.class);
        open(dashboard, R.id.sideNavSettings, SettingsActivity.class);

        // The share entry is not opened through the open helper, because it starts a chooser-style
        // send intent rather than one of the app's screens.
        dashboard.findViewById(R.id.share).performClick();
        Intent share = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the store link prefix is checked; the package id after "id=" is left unchecked.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));

        // Logging out finishes the dashboard; following its intent leads to a splash screen, which
        // in turn leads to the intro, and the app then reports no signed-in user.
        dashboard.findViewById(R.id.sideNavLogout).performClick();
        assertTrue(dashboard.isFinishing());
        Activity splash = AppDriver.follow(dashboard);
        assertEquals(IntroActivity.class, AppDriver.follow(splash).getClass());
        assertFalse(Bevy.isSignedIn());
    }

    @Test
    public void theActionBarBellCarriesTheUnreadCountAndOpensTheList() {
        AppDriver.reset();
        // Two users: B adds A as a friend and likes A's post, which gives A the two unread
        // notifications the list is opened with below.
        String tokenA = AppDriver.register("dash3a@example.com", "secret123", "Nora", "Quill");
        String tokenB = AppDriver.register("dash3b@example.com", "secret123", "Bea", "Stone");
        String a = NotificationsTest.id(tokenA), b = NotificationsTest.id(tokenB);
        int post = NotificationsTest.post(tokenA);
        AppDriver.call("POST", "/api/v2/users/" + b + "/friends/" + a + "/add", tokenB, null);
        AppDriver.call("POST", "/api/v2/posts/" + post + "/like/", tokenB, null);

        Activity dashboard = AppDriver.signInFromStart("dash3a@example.com", "secret123");
        Menu menu = ((Toolbar) dashboard.findViewById(R.id.materialToolbar)).getMenu();
        MenuItem bell = menu.findItem(R.id.menuDashboardNotifications);
        // The icon as first drawn, before any count is known; later icons are compared with this
        // object and its bitmap.
        Drawable plain = bell.getIcon();
        // The list, opened from the side navigation's bell and closed, stores and sends the count.
        NotificationsTest.openList(dashboard, 2).finish();
        AppDriver.settle(300);
        // The bell with the count drawn on it (legacy graphics here hold no pixels to read it from).
        assertNotSame(plain, bell.getIcon());
        // The count is kept in Notification's stored value, which is what the bell is redrawn
        // from.
        assertEquals(2, Notification.getNotificationStoredCount());

        // Runs the bell's menu action as a tap would, then checks the started screen by class name
        // before launching it.
        menu.performIdentifierAction(R.id.menuDashboardNotifications, 0);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
        Activity again = AppDriver.launch(intent);
        ListView view = again.findViewById(R.id.notificationsView);
        // The list must show exactly the two unread notifications.
        assertTrue(AppDriver.waitFor(() -> view.getAdapter() != null && view.getChildCount() == 2, 5000));
        AppDriver.settle(300);
        // Reading a row lowers the count and redraws the icon.
        Drawable before = bell.getIcon();
        view.getChildAt(0).performClick();
        // The wait ends only when the stored count has dropped from 2 to 1 and the item holds a
        // different icon object than before the tap.
        assertTrue(AppDriver.waitFor(() -> Notification.getNotificationStoredCount() == 1 && bell.getIcon() != before, 5000));
        // Opening and closing the side navigation rebuilds the menu; the new item keeps the drawn count.
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        // Animation is turned off so the open and close complete without animation time.
        drawer.openDrawer(Gravity.LEFT, false);
        drawer.closeDrawer(Gravity.LEFT, false);
        AppDriver.settle(300);
        // After the drawer cycle the rebuilt menu item must still carry a bitmap other than the
        // plain bell's.
        assertTrue(drawn(dashboard, plain));
        // So does a dashboard started anew.
        assertTrue(drawn(AppDriver.launch(new Intent(dashboard, DashboardActivity.class)), plain));
    }

    /** Whether the action bar item shows another bitmap than the plain bell's. */
    private static boolean drawn(Activity dashboard, Drawable plain) {
        Menu menu = ((Toolbar) dashboard.findViewById(R.id.materialToolbar)).getMenu();
        Drawable icon = menu.findItem(R.id.menuDashboardNotifications).getIcon();
        // Compares bitmap references, not pixels; an icon that is not a BitmapDrawable makes the
        // cast throw ClassCastException.
        return ((BitmapDrawable) icon).getBitmap() != ((BitmapDrawable) plain).getBitmap();
    }

    /** Taps the drawer view, checks the screen it starts and opens it as the system would. */
    private static Intent open(Activity dashboard, int viewId, Class<? extends Activity> screen) {
        dashboard.findViewById(viewId).performClick();
        // peek reads the started intent without taking it out of the queue, so it is still there
        // when follow runs.
        Intent intent = shadowOf(dashboard).peekNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity opened = AppDriver.follow(dashboard);
        AppDriver.settle(800);
        // The opened screen must still be running after its start-up and 800 ms of work, i.e. it
        // did not finish itself on some error.
        assertFalse(opened.isFinishing());
        return intent;
    }

    /**
     * Reads a view's text as a String; an id that is not a TextView fails with ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The device's contacts, empty (the settings' second tab reads them). */
    public static class NoContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded, so the framework keeps it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // An empty cursor with exactly the requested columns, so callers that look up columns
            // by name still find them and simply see no rows.
            return new MatrixCursor(projection);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing: insert gives back no Uri, and delete and update report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
