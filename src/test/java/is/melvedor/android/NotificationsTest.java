/*
 * Drives the app's notifications screen end to end under Robolectric. Each test resets the
 * backend, registers users and makes one user act on another through API calls. It then signs the
 * other user in and opens the list from the side navigation. openList waits until the expected
 * rows exist, and contents and row read only the laid-out child views, so the 800dp screen height
 * set on the class keeps every expected row on screen. A tap is checked by the intent it starts,
 * and read state by the row count after a reopen or a wait.
 */
package is.melvedor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import is.melvedor.android.Post.SinglePostActivity;
import is.melvedor.android.messages.ChatActivity;
import is.melvedor.android.view.BevyUserActivity;

/** The notifications list: what other users do shows up, opens its target and is marked read. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class NotificationsTest {

    @Test
    public void friendRequestAndLikeShowTapMarksReadAndAcceptWorks() {
        // Each test starts from an empty backend with its own addresses, so notifications from
        // other tests cannot leak in.
        AppDriver.reset();
        String tokenA = AppDriver.register("note1a@example.com", "secret123", "Nora", "Quill");
        String tokenB = AppDriver.register("note1b@example.com", "secret123", "Bea", "Stone");
        String a = id(tokenA), b = id(tokenB);
        // Nora needs a post of her own so that Bea has something to like.
        int post = post(tokenA);
        // Bea, with her own token, asks to connect with Nora; the path names the sender first and
        // the addressee second.
        AppDriver.call("POST", "/api/v2/users/" + b + "/friends/" + a + "/add", tokenB, null);
        AppDriver.call("POST", "/api/v2/posts/" + post + "/like/", tokenB, null);

        Activity dashboard = AppDriver.signInFromStart("note1a@example.com", "secret123");
        Activity list = openList(dashboard, 2);
        // The like came after the request and is listed first, so the list is expected newest
        // first.
        assertEquals(Arrays.asList("Bea liked your post", "Bea has requested to connect with you."), contents(list));

        row(list, "Bea liked your post").performClick();
        Intent target = shadowOf(list).getNextStartedActivity();
        assertEquals(SinglePostActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(post, target.getIntExtra("postId", -1));
        // Opening the like marks it read: after the list refreshes that row is gone and only the
        // request is left.
        assertTrue(AppDriver.waitFor(() -> contents(list).size() == 1, 5000));
        // The tapped row's view now shows the request; it is usable again.
        assertTrue(row(list, "Bea has requested").isEnabled());
        // Tapping the request opens Bea's profile, but the notification stays, as the reopened
        // list below shows.
        assertEquals(BevyUserActivity.class.getName(), tap(list, "Bea has requested").getComponent().getClassName());
        // The intent captured from the tap is launched by hand to check that the post screen loads
        // the post text.
        Activity single = AppDriver.launch(target);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(single).contains("My first post"), 5000));

        Activity reloaded = openList(dashboard, 1);
        assertEquals(Arrays.asList("Bea has requested to connect with you."), contents(reloaded));
        // Accept is a button inside the row rather than a tap on the row itself.
        row(reloaded, "Bea has requested").findViewById(R.id.notifyacceptConnection).performClick();
        // The profile screen starts only after accepting completes, so the test polls with peek,
        // which leaves the intent queued, before taking it.
        assertTrue(AppDriver.waitFor(() -> shadowOf(reloaded).peekNextStartedActivity() != null, 5000));
        Intent profile = shadowOf(reloaded).getNextStartedActivity();
        assertEquals(BevyUserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(b, profile.getStringExtra("userId"));
        Activity requester = AppDriver.launch(profile);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(requester).contains("Bea Stone"), 5000));
        // The server must now list Bea among Nora's friends.
        assertTrue(AppDriver.call("GET", "/api/v2/users/" + a + "/friends", tokenA, null).contains("\"Bea\""));

        // With nothing left, openList waits for the empty-state view instead of rows.
        Activity empty = openList(dashboard, 0);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noNotifications).getVisibility());
    }

    @Test
    public void eachEventTypeShowsItsTextAndOpensItsTarget() {
        AppDriver.reset();
        String tokenA = AppDriver.register("note2a@example.com", "secret123", "Nora", "Quill");
        String tokenB = AppDriver.register("note2b@example.com", "secret123", "Cal", "Reed");
        String a = id(tokenA), b = id(tokenB);
        int post = post(tokenA);
        // Cal comments on the post, messages Nora, reads her profile photo and accepts her
        // request, giving one notification of each kind.
        AppDriver.call("POST", "/api/v2/posts/" + post + "/comments", tokenB, "{\"message\":\"Nice\"}");
        int chat = JsonParser.parseString(AppDriver.call("POST", "/api/v2/messages", tokenB,
                "{\"recipients\":\"" + a + "\",\"subject\":\"Hi\",\"content\":\"Hello Nora\"}")).getAsJsonObject().get("id").getAsInt();
        // Fetching another user's profile fields counts as a profile view.
        AppDriver.call("GET", "/api/v2/users/" + a + "?fields=profile_photo", tokenB, null);
        // Nora sends the request and Cal accepts it, so only the acceptance reaches Nora; her own
        // request adds no row, as the count of four shows.
        AppDriver.call("POST", "/api/v2/users/" + a + "/friends/" + b + "/add", tokenA, null);
        AppDriver.call("POST", "/api/v2/users/" + b + "/friends/" + a + "/accept", tokenB, null);

        Activity list = openList(AppDriver.signInFromStart("note2a@example.com", "secret123"), 4);
        // The rows are the four events in reverse order, and the profile view is shown without a
        // name.
        assertEquals(Arrays.asList("Cal has accepted your connection request", "Someone has viewed your profile.",
                "Cal has messaged you.", "Cal has commented on your post"), contents(list));

        Intent commented = tap(list, "Cal has commented");
        assertEquals(SinglePostActivity.class.getName(), commented.getComponent().getClassName());
        assertEquals(post, commented.getIntExtra("postId", -1));
        Intent messaged = tap(list, "Cal has messaged");
        assertEquals(ChatActivity.class.getName(), messaged.getComponent().getClassName());
        assertEquals(chat, messaged.getIntExtra("chatId", -1));
        // The chat screen gets the sender's first name as its title extra.
        assertEquals("Cal", messaged.getStringExtra("chatName"));
        // The anonymous view and the acceptance both open Cal's profile, identified by his id.
        for (String user : new String[] {"Someone has viewed", "Cal has accepted"}) {
            Intent profile = tap(list, user);
            assertEquals(BevyUserActivity.class.getName(), profile.getComponent().getClassName());
            assertEquals(b, profile.getStringExtra("userId"));
        }
        // Every tapped notification is read, so the list ends up empty.
        assertTrue(AppDriver.waitFor(() -> contents(list).isEmpty(), 5000));
    }

    @Test
    public void aFriendRequestStaysWhenTappedAndGoesWhenRejected() {
        AppDriver.reset();
        String tokenA = AppDriver.register("note3a@example.com", "secret123", "Nora", "Quill");
        String tokenB = AppDriver.register("note3b@example.com", "secret123", "Dev", "Moss");
        String a = id(tokenA), b = id(tokenB);
        AppDriver.call("POST", "/api/v2/users/" + b + "/friends/" + a + "/add", tokenB, null);

        Activity dashboard = AppDriver.signInFromStart("note3a@example.com", "secret123");
        Activity list = openList(dashboard, 1);
        // Tapping the request row only opens the profile; reopening the list still shows one row.
        assertEquals(BevyUserActivity.class.getName(), tap(list, "Dev has requested").getComponent().getClassName());
        Activity again = openList(dashboard, 1);
        // Reject, like accept, leads to the requester's profile, but it leaves the two users
        // unconnected and clears the notification.
        row(again, "Dev has requested").findViewById(R.id.notifyrejectConnection).performClick();
        assertTrue(AppDriver.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null, 5000));
        assertEquals(BevyUserActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppDriver.call("GET", "/api/v2/users/" + a + "/friends", tokenA, null).contains("\"Dev\""));
        assertEquals(View.VISIBLE, openList(dashboard, 0).findViewById(R.id.noNotifications).getVisibility());
    }

    /** Taps the side navigation's bell and waits for the list to show count rows. */
    static Activity openList(Activity dashboard, int count) {
        // The list screen is whatever the dashboard started after the bell tap.
        dashboard.findViewById(R.id.sideNavNotificationLink).performClick();
        Activity list = AppDriver.follow(dashboard);
        ListView view = list.findViewById(R.id.notificationsView);
        // A count of zero means the empty-state view. Otherwise the adapter must hold count items
        // and at least that many child views must be laid out, since contents and row see only
        // children.
        assertTrue(AppDriver.waitFor(() -> count == 0
                ? list.findViewById(R.id.noNotifications).getVisibility() == View.VISIBLE
                : view.getAdapter().getCount() == count && view.getChildCount() >= count, 5000));
        return list;
    }

    private static Intent tap(Activity list, String text) {
        row(list, text).performClick();
        // Taking the started intent off the queue means the next tap's intent is the next one
        // returned.
        return shadowOf(list).getNextStartedActivity();
    }

    private static List<String> contents(Activity list) {
        // A short settle lets a pending adapter refresh redraw the children before they are read
        // top to bottom.
        AppDriver.settle(100);
        ListView view = list.findViewById(R.id.notificationsView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            out.add(((TextView) view.getChildAt(i).findViewById(R.id.notifynotificationContent)).getText().toString());
        }
        return out;
    }

    /**
     * Matches on a prefix of the row text and returns the first match; if no row matches, the test
     * fails and names the prefix.
     */
    private static View row(Activity list, String start) {
        ListView view = list.findViewById(R.id.notificationsView);
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            if (((TextView) row.findViewById(R.id.notifynotificationContent)).getText().toString().startsWith(start)) {
                return row;
            }
        }
        throw new AssertionError("no row " + start);
    }

    static String id(String token) {
        // Returns the user's id as a string, read from the profile that the token belongs to.
        return JsonParser.parseString(AppDriver.call("GET", "/api/v2/users/me", token, null)).getAsJsonObject().get("id").getAsString();
    }

    static int post(String token) {
        // Creates the text post "My first post" as the token's user and returns its id.
        return JsonParser.parseString(AppDriver.call("POST", "/api/v2/posts/text", token, "{\"message\":\"My first post\"}"))
                .getAsJsonObject().get("id").getAsInt();
    }
}
