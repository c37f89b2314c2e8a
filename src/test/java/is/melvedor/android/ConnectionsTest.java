/*
 * Exercises connections. It covers the hub with its short connection list, recommended people and
 * name search, and full connection lists with paging, messaging and deleting. It also covers
 * friend requests answered from the pending list, from notifications, from a post's likers and
 * from a profile, as well as inviting device contacts, empty lists, which users offer a connect
 * control, and a recreated hub. Relations are set up on the local server with direct calls made
 * with each user's token. The server's view is then checked through relation, id and users/me. The
 * list helpers discount header and footer views and scroll rows into view before reading them.
 */
package is.melvedor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import is.melvedor.android.Post.PostLikersActivity;
import is.melvedor.android.UserFriends.InviteFriendsActivity;
import is.melvedor.android.UserFriends.MyFriendsActivity;
import is.melvedor.android.UserFriends.MyFriendsWithSearchActivity;
import is.melvedor.android.user.ContactsSyncActivity;
import is.melvedor.android.user.PendingFriends;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {

    @Test
    public void hubShowsFiveConnectionsRecommendedPeopleFindsATwoWordNameAndOpensInvite() {
        AppDriver.reset();
        String me = AppDriver.register("hub@example.com", "secret123", "Hub", "Owner");
        // Six connections, one more than the hub's list of 5 shows, so its see-more link must
        // appear.
        for (int i = 0; i < 6; i++) {
            connect(me, AppDriver.register("hubfriend" + i + "@example.com", "secret123", "Friend" + i, "Hubson"));
        }
        AppDriver.register("zorbalina@example.com", "secret123", "Zorbalina", "Quixwell");
        // Recommended must fill a first page of 20 and grow past it after scrolling. The users
        // registered here add to those already on the server, which keeps users across tests.
        for (int i = 0; i < 14; i++) {
            AppDriver.register("hubother" + i + "@example.com", "secret123", "Other" + i, "Hubson");
        }
        Activity dashboard = AppDriver.signInFromStart("hub@example.com", "secret123");
        dashboard.findViewById(R.id.sideNavConnectionsMenu).performClick();
        Activity hub = AppDriver.follow(dashboard);
        assertEquals(MyFriendsWithSearchActivity.class, hub.getClass());
        ListView connections = hub.findViewById(R.id.connectionsList);
        ListView recommended = hub.findViewById(R.id.recommendedConnectionsList);
        assertTrue(AppDriver.waitFor(() -> rows(connections) == 5 && rows(recommended) == 20, 10000));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.myFriendsSeeMore).getVisibility());
        ScrollView page = hub.findViewById(R.id.defaultConnectionsContainer);
        // Scrolling the page to the bottom of its content is what asks for the next page of
        // recommendations.
        page.scrollTo(0, page.getChildAt(0).getHeight());
        assertTrue(AppDriver.waitFor(() -> rows(recommended) > 20, 10000));

        ((EditText) hub.findViewById(R.id.userSearchNameText)).setText("zorbalina quixwell");
        // The lower-case two-word query typed above must still find exactly the one user with that
        // name.
        ListView results = hub.findViewById(R.id.userSearchResultList);
        assertTrue(AppDriver.waitFor(() -> rows(results) == 1, 20000));
        assertTrue(AppDriver.texts(hub).contains("Zorbalina Quixwell"));

        hub.findViewById(R.id.inviteFriends).performClick();
        // Only the started intent is checked; the invite screen itself is not built.
        assertEquals(InviteFriendsActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void friendsListsPagePastTwentyAndRowsDeleteAndOpenTheConversation() {
        AppDriver.reset();
        String me = AppDriver.register("list@example.com", "secret123", "List", "Owner");
        String pal = AppDriver.register("listpal@example.com", "secret123", "Pal", "Listson");
        connect(me, pal);
        // Each of the 20 becomes a connection of both this user and the pal, so both lists hold 21
        // and need a second page.
        for (int i = 0; i < 20; i++) {
            String f = AppDriver.register("listfriend" + i + "@example.com", "secret123", "Mate" + i, "Listson");
            connect(me, f);
            connect(pal, f);
        }
        // The pal starts a chat with this user. Its id is what the message button on the pal's row
        // must pass on as chatId.
        String chat = AppDriver.call("POST", "/api/v2/messages", pal, "{\"recipients\":\"" + id(me) + "\",\"content\":\"hello from pal\",\"subject\":\"Pal\"}");
        int chatId = JsonParser.parseString(chat).getAsJsonObject().get("id").getAsInt();
        Activity dashboard = AppDriver.signInFromStart("list@example.com", "secret123");
        dashboard.findViewById(R.id.sideNavConnectionsMenu).performClick();
        Activity hub = AppDriver.follow(dashboard);
        assertTrue(AppDriver.waitFor(() -> hub.findViewById(R.id.myFriendsSeeMore).getVisibility() == View.VISIBLE, 10000));
        hub.findViewById(R.id.myFriendsSeeMore).performClick();
        Activity mine = AppDriver.follow(hub);
        ListView list = mine.findViewById(R.id.myFriendsListView);
        assertEquals(21, pageThrough(list));

        // Row 0 must be the pal's, because its message button has to open the chat made above.
        row(list, 0).findViewById(R.id.myFriendsImageMessage).performClick();
        assertTrue(AppDriver.waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null, 10000));
        assertEquals(chatId, shadowOf(mine).peekNextStartedActivity().getIntExtra("chatId", -1));
        Activity conversation = AppDriver.follow(mine);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(conversation).contains("hello from pal"), 10000));

        // Deleting row 1 asks for confirmation first. After yes, both the list and the server's
        // friend_count drop from 21 to 20.
        row(list, 1).findViewById(R.id.myFriendsImageDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bevyDialogYes).performClick();
        assertTrue(AppDriver.waitFor(() -> rows(list) == 20, 10000));
        assertEquals(20, JsonParser.parseString(AppDriver.call("GET", "/api/v2/users/me", me, null)).getAsJsonObject()
                .getAsJsonObject("stats").get("friend_count").getAsInt());

        // The same screen opened for another user by userId. The pal's 21 connections are this
        // user and the 20 shared ones.
        Intent palsList = new Intent(RuntimeEnvironment.getApplication(), MyFriendsActivity.class);
        palsList.putExtra("userId", id(pal));
        palsList.putExtra("userName", "Pal");
        ListView others = AppDriver.launch(palsList).findViewById(R.id.myFriendsListView);
        assertEquals(21, pageThrough(others));
    }

    @Test
    public void friendRequestsAreAnsweredSentAndCancelledAndShowOnTheOtherSide() {
        AppDriver.reset();
        String me = AppDriver.register("req@example.com", "secret123", "Req", "Owner");
        String asker = AppDriver.register("reqasker@example.com", "secret123", "Asker", "Reqson");
        String rejected = AppDriver.register("reqrejected@example.com", "secret123", "Rejected", "Reqson");
        String noted = AppDriver.register("reqnoted@example.com", "secret123", "Noted", "Reqson");
        String liker = AppDriver.register("reqliker@example.com", "secret123", "Liker", "Reqson");
        // Three requests to this user: one to accept from the pending list, one to decline there
        // and one to accept from a notification.
        for (String other : new String[] {asker, rejected, noted}) {
            AppDriver.call("POST", "/api/v2/users/" + id(other) + "/friends/" + id(me) + "/add", other, null);
        }
        // The like makes the liker the single row on the post's likers screen, from which this
        // user sends a request.
        String post = AppDriver.call("POST", "/api/v2/posts/text", asker, "{\"message\":\"liked post\"}");
        int postId = JsonParser.parseString(post).getAsJsonObject().get("id").getAsInt();
        AppDriver.call("POST", "/api/v2/posts/" + postId + "/like", liker, null);
        Activity dashboard = AppDriver.signInFromStart("req@example.com", "secret123");

        ListView pending = AppDriver.launch(new Intent(dashboard, PendingFriends.class)).findViewById(R.id.contactListView);
        assertTrue(AppDriver.waitFor(() -> rows(pending) == 3, 10000));
        // Accepting must make the asker see a connection, hide the row's accept button and notify
        // the asker.
        row(pending, 0).findViewById(R.id.acceptButton).performClick();
        assertTrue(AppDriver.waitFor(() -> "yes".equals(relation(asker, me)), 10000));
        assertTrue(AppDriver.waitFor(() -> row(pending, 0).findViewById(R.id.acceptButton).getVisibility() == View.GONE, 5000));
        assertTrue(AppDriver.call("GET", "/api/v2/notifications", asker, null).contains("friend_accepted"));
        // Row 1 must hold the second request, and its disconnect button declines it.
        row(pending, 1).findViewById(R.id.btn_disConnectButton).performClick();
        assertTrue(AppDriver.waitFor(() -> "no".equals(relation(rejected, me)), 10000));

        dashboard.findViewById(R.id.sideNavNotificationLink).performClick();
        ListView notifications = AppDriver.follow(dashboard).findViewById(R.id.notificationsView);
        assertTrue(AppDriver.waitFor(() -> rows(notifications) > 0, 10000));
        // The remaining request also reaches this user as a notification, and accepting it there
        // connects the third asker.
        row(notifications, 0).findViewById(R.id.notifyacceptConnection).performClick();
        assertTrue(AppDriver.waitFor(() -> "yes".equals(relation(noted, me)), 10000));

        Intent likers = new Intent(dashboard, PostLikersActivity.class);
        likers.putExtra("post", postId);
        Activity likersScreen = AppDriver.launch(likers);
        ListView likersList = likersScreen.findViewById(R.id.postLikers);
        assertTrue(AppDriver.waitFor(() -> rows(likersList) == 1, 10000));
        row(likersList, 0).findViewById(R.id.addFriend).performClick();
        // The request goes from this user to the liker, so the liker sees requestReceived and gets
        // a friend_requested notification.
        assertTrue(AppDriver.waitFor(() -> "requestReceived".equals(relation(liker, me)), 10000));
        assertTrue(AppDriver.call("GET", "/api/v2/notifications", liker, null).contains("friend_requested"));

        row(likersList, 0).performClick();
        Activity profile = AppDriver.follow(likersScreen);
        TextView button = profile.findViewById(R.id.connectButton);
        // While the request is open, the profile's button offers to cancel it. The tap withdraws
        // the request, and the relation falls back to no.
        assertTrue(AppDriver.waitFor(() -> button.getText().toString().equals("CANCEL REQUEST"), 10000));
        button.performClick();
        assertTrue(AppDriver.waitFor(() -> "no".equals(relation(liker, me)), 10000));
    }

    @Test
    public void contactsAreListedAndInvitedByEmailAndByTextFromEveryEntry() {
        AppDriver.reset();
        // Registers Contacts under the contacts authority, so the app's contact queries answer
        // with its two rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        AppDriver.register("inviter@example.com", "secret123", "Inviter", "Owner");
        Activity dashboard = AppDriver.signInFromStart("inviter@example.com", "secret123");
        dashboard.findViewById(R.id.sideNavConnectionsMenu).performClick();
        Activity hub = AppDriver.follow(dashboard);
        assertTrue(AppDriver.waitFor(() -> hub.findViewById(R.id.inviteFriends).isShown(), 10000));
        hub.findViewById(R.id.inviteFriends).performClick();
        Activity invite = AppDriver.follow(hub);
        AppDriver.settle(300);
        assertTrue(AppDriver.texts(invite).containsAll(Arrays.asList("Ann Contact", "ann@contacts.example", "bob@contacts.example")));

        invite.findViewById(R.id.inviteAllByEmail).performClick();
        // Confirms the invite dialog, after which the server must record both contacts' addresses.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitFor(() -> "Invite Sent.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(AppDriver.server.invitedEmails().containsAll(Arrays.asList("ann@contacts.example", "bob@contacts.example")));

        invite.findViewById(R.id.inviteAllByText).performClick();
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        // The text invite is a chooser whose EXTRA_INTENT carries the ACTION_SEND with the
        // promotion text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(invite.getString(R.string.invit_by_text_promote_text), send.getStringExtra(Intent.EXTRA_TEXT));

        dashboard.findViewById(R.id.sideNavSettings).performClick();
        Activity settings = AppDriver.follow(dashboard);
        AppDriver.settle(300);
        // Settings and the sync screen must list the same device contacts.
        assertTrue(AppDriver.texts(settings).contains("ann@contacts.example"));
        Activity sync = AppDriver.launch(new Intent(dashboard, ContactsSyncActivity.class));
        AppDriver.settle(300);
        assertTrue(AppDriver.texts(sync).contains("bob@contacts.example"));
    }

    @Test
    public void emptyListsSayWhoseTheyAreAndFindPeopleOpensTheOwnHub() {
        AppDriver.reset();
        String me = AppDriver.register("lonely@example.com", "secret123", "Lonely", "Owner");
        String other = AppDriver.register("lonelyother@example.com", "secret123", "Lonelier", "Other");
        Activity dashboard = AppDriver.signInFromStart("lonely@example.com", "secret123");
        Intent othersList = new Intent(dashboard, MyFriendsActivity.class);
        othersList.putExtra("userId", id(other));
        othersList.putExtra("userName", "Lonelier");
        Activity others = AppDriver.launch(othersList);
        assertTrue(AppDriver.waitFor(() -> others.findViewById(R.id.noFriends).isShown(), 10000));
        // Another user's empty list gets a plain message with no link.
        assertEquals("No connections found for this user", ((TextView) others.findViewById(R.id.noFriends)).getText().toString());

        Intent ownList = new Intent(dashboard, MyFriendsActivity.class);
        ownList.putExtra("userId", id(me));
        Activity own = AppDriver.launch(ownList);
        TextView empty = own.findViewById(R.id.noFriends);
        assertTrue(AppDriver.waitFor(empty::isShown, 10000));
        Spanned text = (Spanned) empty.getText();
        // The own empty list's message ends in a clickable span. The text from the span's start to
        // the end must be the link wording.
        assertEquals("Find People Now", text.subSequence(text.getSpanStart(text.getSpans(0, text.length(), ClickableSpan.class)[0]), text.length()).toString());
        // Calling the span's onClick directly acts as a tap. It must open the own hub, which is
        // empty too, and show no toast.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(empty);
        Activity hub = AppDriver.follow(own);
        assertTrue(AppDriver.waitFor(() -> hub.findViewById(R.id.noFriends).isShown(), 10000));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyStrangersOfferConnectAndARequestWithdrawnMeanwhileCannotBeAccepted() {
        AppDriver.reset();
        String me = AppDriver.register("states@example.com", "secret123", "States", "Owner");
        // Four users share the last name: one connection, one who asked this user, one this user
        // asked and one stranger. Only the stranger's row may offer a connect control.
        connect(me, AppDriver.register("statefriend@example.com", "secret123", "Friend", "Statewell"));
        String asker = AppDriver.register("stateasker@example.com", "secret123", "Asker", "Statewell");
        String asked = AppDriver.register("stateasked@example.com", "secret123", "Asked", "Statewell");
        AppDriver.register("statestranger@example.com", "secret123", "Stranger", "Statewell");
        AppDriver.call("POST", "/api/v2/users/" + id(asker) + "/friends/" + id(me) + "/add", asker, null);
        AppDriver.call("POST", "/api/v2/users/" + id(me) + "/friends/" + id(asked) + "/add", me, null);
        Activity dashboard = AppDriver.signInFromStart("states@example.com", "secret123");
        dashboard.findViewById(R.id.sideNavConnectionsMenu).performClick();
        Activity hub = AppDriver.follow(dashboard);
        assertTrue(AppDriver.waitFor(() -> hub.findViewById(R.id.userSearchNameText).isShown(), 10000));
        ((EditText) hub.findViewById(R.id.userSearchNameText)).setText("Statewell");
        // The search typed above must return all four users sharing that last name.
        ListView results = hub.findViewById(R.id.userSearchResultList);
        assertTrue(AppDriver.waitFor(() -> rows(results) == 4, 20000));
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            View row = row(results, i);
            if (row.findViewById(R.id.addFriend).getVisibility() == View.VISIBLE) {
                offered.add(((TextView) row.findViewById(R.id.txt_feedLikerName)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("Stranger Statewell"), offered);

        ListView pending = AppDriver.launch(new Intent(dashboard, PendingFriends.class)).findViewById(R.id.contactListView);
        assertTrue(AppDriver.waitFor(() -> rows(pending) == 1, 10000));
        assertEquals("Asker Statewell", ((TextView) row(pending, 0).findViewById(R.id.txt_friendName)).getText().toString());
        // The asker withdraws the request after the pending list has loaded it, so the screen's
        // accept meets a request that no longer exists.
        AppDriver.call("POST", "/api/v2/users/" + id(asker) + "/friends/" + id(me) + "/remove", asker, null);
        row(pending, 0).findViewById(R.id.acceptButton).performClick();
        // A fixed wait, because nothing should change. Afterwards the relation must still be no,
        // and the accept button still shown.
        AppDriver.settle(2000);
        assertEquals("no", relation(asker, me));
        assertEquals(View.VISIBLE, row(pending, 0).findViewById(R.id.acceptButton).getVisibility());
    }

    @Test
    public void aRotatedHubKeepsItsRecommendedPeopleOnTheNewScreen() {
        AppDriver.reset();
        String me = AppDriver.register("rotate@example.com", "secret123", "Rotate", "Owner");
        AppDriver.register("rotateother@example.com", "secret123", "Rotated", "Other");
        Activity dashboard = AppDriver.signInFromStart("rotate@example.com", "secret123");
        Intent intent = new Intent(dashboard, MyFriendsWithSearchActivity.class);
        intent.putExtra("userId", id(me));
        // A controller is built directly so the same screen can be recreated, as on rotation.
        ActivityController<MyFriendsWithSearchActivity> controller = Robolectric.buildActivity(MyFriendsWithSearchActivity.class, intent).setup();
        assertTrue(AppDriver.waitFor(() -> rows(controller.get().findViewById(R.id.recommendedConnectionsList)) > 0, 10000));
        int shown = rows(controller.get().findViewById(R.id.recommendedConnectionsList));
        // recreate replaces the activity. The new hub must show as many recommended rows after a
        // short settle, and assertSame checks that the first row was inflated for the new
        // activity, not the old one.
        controller.recreate();
        Activity hub = controller.get();
        ListView recommended = hub.findViewById(R.id.recommendedConnectionsList);
        AppDriver.settle(300);
        assertEquals(shown, rows(recommended));
        assertSame(hub, row(recommended, 0).getContext());
    }

    /** The device's contacts: two people with e-mail addresses. */
    public static class Contacts extends DashboardTest.NoContacts {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query answers the same two rows, whatever its selection or order. MatrixCursor
            // needs one value per projection column in each row, so the app's projection must have
            // six columns.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {1, "Ann Contact", 0, "ann@contacts.example", "ann@contacts.example", 1});
            c.addRow(new Object[] {2, "Bob Contact", 0, "bob@contacts.example", "bob@contacts.example", 2});
            return c;
        }
    }

    /** How the user of token a sees the user of token b ("yes", "no", "requestSent", "requestReceived"). */
    private static String relation(String a, String b) {
        // Finds b by searching as a for b's first and last names joined with +, which a query
        // string reads as a space, then takes is_friend of the first result. The tests register
        // names that occur once, so that result is b.
        com.google.gson.JsonObject user = JsonParser.parseString(AppDriver.call("GET", "/api/v2/users/me", b, null)).getAsJsonObject();
        String name = user.get("first_name").getAsString() + "+" + user.get("last_name").getAsString();
        return JsonParser.parseString(AppDriver.call("GET", "/api/v2/users?name=" + name, a, null)).getAsJsonArray()
                .get(0).getAsJsonObject().get("is_friend").getAsString();
    }

    /** Scrolls the list to its end until no more rows come; answers the row count. */
    private static int pageThrough(ListView list) {
        // Selects the last row to load the next page and waits up to 3 s for more, stopping when a
        // wait brings none. With 21 connections: 20 show, selecting row 19 brings 21, selecting
        // row 20 brings nothing, and 21 is answered.
        assertTrue(AppDriver.waitFor(() -> rows(list) > 0, 10000));
        int count;
        do {
            count = rows(list);
            list.setSelection(count - 1);
            int before = count;
            AppDriver.waitFor(() -> rows(list) > before, 3000);
        } while (rows(list) > count);
        return count;
    }

    /** The shown view of the list's row at position (not counting a loading header). */
    private static View row(ListView list, int position) {
        // The selection counts the header too. The child index is then taken relative to the first
        // visible position, because a ListView only has children for shown rows.
        list.setSelection(position + list.getHeaderViewsCount());
        AppDriver.settle(200);
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** The list's rows, without its loading header and footer. */
    private static int rows(ListView list) {
        // A list with headers or footers reports an adapter count that includes them, so they are
        // subtracted.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The id of the token's user. */
    private static String id(String token) {
        return JsonParser.parseString(AppDriver.call("GET", "/api/v2/users/me", token, null)).getAsJsonObject().get("id").getAsString();
    }

    /** Makes the two users connections: b asks, a accepts. */
    private static void connect(String aToken, String bToken) {
        // b sends the request with b's token and a accepts with a's; each path names the acting
        // user first.
        String a = id(aToken), b = id(bToken);
        AppDriver.call("POST", "/api/v2/users/" + b + "/friends/" + a + "/add", bToken, null);
        AppDriver.call("POST", "/api/v2/users/" + a + "/friends/" + b + "/accept", aToken, null);
    }
}
