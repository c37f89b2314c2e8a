/*
 * Robolectric tests drive the app's chat screens against a backend reached through AppDriver. Each
 * test resets that backend, registers users and seeds conversations, replies and friendships over
 * the HTTP API, then signs in through the UI. It checks both what the screens show and what the
 * API returns afterwards. The private helpers at the end navigate from sign-in to the conversation
 * list, a chat or the contact picker, send messages, and look up user ids from tokens.
 */
package is.melvedor.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

import is.melvedor.android.Adapters.ConversationsAdapter;
import is.melvedor.android.Adapters.MessagesAdapter;
import is.melvedor.android.lib.chat.Emoticon.Emoticons;
import is.melvedor.android.resources.pojo.Friend;
import is.melvedor.android.search.MiniUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void conversationListShowsNewestFirstLoadsMoreRefreshesAndDeletes() throws Exception {
        // Resetting first keeps the row counts below (10, then 11) free of data left by other
        // tests.
        AppDriver.reset();
        String ann = AppDriver.register("list-ann@example.com", "secret123", "Ann", "Ames");
        String bob = AppDriver.register("list-bob@example.com", "secret123", "Bob", "Best");
        // Eleven separate conversations from Bob to Ann, one more than the first load of 10 rows
        // shows, so a second load is needed to see them all.
        for (int i = 1; i <= 11; i++) {
            startChat(bob, id(ann), "Ann", "note " + i);
        }
        Activity chat = openConversations("list-ann@example.com");
        ListView list = chat.findViewById(R.id.listView_conversationsList);
        ConversationsAdapter rows = adapter(list);
        assertTrue(AppDriver.waitFor(() -> rows.getCount() == 10, 10000));
        // The fourth text on screen is the newest note, so the list is ordered newest first.
        assertEquals("note 11", AppDriver.texts(chat).get(3));
        // scrolling to the end of the first page loads the next one
        list.setSelection(9);
        // Selecting row 9, the last of the first page, triggers the next load, and the single
        // remaining row (the oldest note) is appended at index 10.
        assertTrue(AppDriver.waitFor(() -> rows.getCount() == 11, 10000));
        assertEquals("note 1", rows.getItem(10).message.body);

        // The new conversation is not shown until a refresh, which then puts it at the top.
        startChat(bob, id(ann), "Ann", "note 12");
        pullToRefresh(chat.findViewById(R.id.conversationScrollView));
        assertTrue(AppDriver.waitFor(() -> "note 12".equals(rows.getItem(0).message.body), 10000));

        // The id is taken before deleting because row 0 is replaced afterwards.
        int deleted = rows.getItem(0).id;
        // A long press on the first row opens a menu dialog; its item at index 1 deletes the
        // conversation, as the toast below confirms.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(1);
        assertTrue(AppDriver.waitFor(() -> "Conversation Deleted".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("note 11", rows.getItem(0).message.body);
        // The trailing comma keeps a short id from matching a longer one; for example, with
        // deleted id 1, "id":12, would not match "id":1,.
        assertFalse(AppDriver.call("GET", "/api/v2/messages?page=1&count=20", ann, null).contains("\"id\":" + deleted + ","));

        // A group chat with the default title is named after each other participant.
        String cy = AppDriver.register("list-cy@example.com", "secret123", "Cy", "Cole");
        // Recipients are sent as one comma-joined id string.
        startChat(bob, id(ann) + "," + id(cy), "B-Chat Message", "group note");
        pullToRefresh(chat.findViewById(R.id.conversationScrollView));
        assertTrue(AppDriver.waitFor(() -> "group note".equals(rows.getItem(0).message.body), 10000));
        // Scrolling back to the top and settling lets the first row's views bind before their
        // texts are read.
        list.setSelection(0);
        AppDriver.settle(200);
        assertEquals("Bob, Cy", AppDriver.texts(chat).get(2));
    }

    @Test
    public void chatShowsMessagesLoadsOlderSendsTextWithEmoticonAndListsMembers() {
        AppDriver.reset();
        String ann = AppDriver.register("chat-ann@example.com", "secret123", "Ann", "Ames");
        String bob = AppDriver.register("chat-bob@example.com", "secret123", "Bob", "Best");
        String cid = AppDriver.register("chat-cid@example.com", "secret123", "Cid", "Cole");
        // The recipients string ends in a comma, yet the member list checked at the end still
        // holds exactly Bob and Cid.
        int trip = startChat(bob, id(ann) + "," + id(cid) + ",", "Trip", "msg 1");
        for (int i = 2; i <= 25; i++) {
            reply(bob, trip, "msg " + i);
        }
        Activity chat = openChat("chat-ann@example.com");
        // The list wraps its adapter in a HeaderViewListAdapter, so the MessagesAdapter is reached
        // through getWrappedAdapter.
        MessagesAdapter messages = (MessagesAdapter) ((HeaderViewListAdapter) ((ListView) chat.findViewById(R.id.list_chatList)).getAdapter()).getWrappedAdapter();
        assertTrue(AppDriver.waitFor(() -> messages.getCount() == 20, 10000));
        // The first load holds the latest 20 of 25 messages, oldest first: 25 - 20 + 1 gives "msg
        // 6" at index 0.
        assertEquals("msg 6", messages.getItem(0).message);
        assertEquals("msg 25", messages.getItem(19).message);

        ListView list = chat.findViewById(R.id.list_chatList);
        // "Load More..." is only clickable once the top of the list is shown, hence the scroll and
        // the settle before clickText.
        list.setSelection(0);
        AppDriver.settle(200);
        clickText(chat, "Load More...");
        // The five older messages are put in front: 20 + 5 = 25, with "msg 1" now at index 0.
        assertTrue(AppDriver.waitFor(() -> messages.getCount() == 25, 10000));
        assertEquals("msg 1", messages.getItem(0).message);
        assertEquals("msg 25", messages.getItem(24).message);
        list.setSelection(list.getCount() - 1);
        AppDriver.settle(200);

        EditText text = chat.findViewById(R.id.chatMessageText);
        text.setText("Hi all ");
        // The emoticon button opens a popup window whose grid holds the emoticons; an ACTION_DOWN
        // on the first cell appends its text to the message field.
        chat.findViewById(R.id.btnChatEmoticons).performClick();
        GridView emoticons = AppDriver.app().getLatestPopupWindow().getContentView().findViewById(R.id.emoticons_grid);
        View first = emoticons.getAdapter().getView(0, null, emoticons);
        first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("Hi all " + Emoticons.getInstance().emoticons.get(0), text.getText().toString());
        chat.findViewById(R.id.btn_sendChat).performClick();
        // This is checked before the "Message sent" toast arrives, so the sent message is added to
        // the adapter at once, at index 25 after the 25 loaded ones.
        assertEquals("Hi all " + Emoticons.getInstance().emoticons.get(0), messages.getItem(25).message);
        assertTrue(AppDriver.waitFor(() -> "Message sent".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The API returns Bob's view of the conversation with the newest message last.
        JsonArray seenByBob = JsonParser.parseString(AppDriver.call("GET", "/api/v2/messages/" + trip + "/?page=1", bob, null)).getAsJsonArray();
        JsonObject last = seenByBob.get(seenByBob.size() - 1).getAsJsonObject();
        assertEquals("Hi all " + Emoticons.getInstance().emoticons.get(0), last.get("message").getAsString());
        assertEquals("Ann", last.getAsJsonObject("from").get("first_name").getAsString());

        shadowOf(chat).clickMenuItem(R.id.menuChatMembers);
        ListView members = ShadowAlertDialog.getLatestDialog().findViewById(R.id.chatMembersListViewPopup);
        // The members dialog lists the other participants only, without Ann, in the order Bob then
        // Cid.
        assertEquals(2, members.getAdapter().getCount());
        assertEquals("Bob", ((MiniUser) members.getAdapter().getItem(0)).firstName);
        assertEquals("Cid", ((MiniUser) members.getAdapter().getItem(1)).firstName);
    }

    @Test
    public void emptyMessageIsRefusedAndAPhotoMessageCarriesItsPhoto() throws Exception {
        AppDriver.reset();
        String ann = AppDriver.register("photo-ann@example.com", "secret123", "Ann", "Ames");
        String bob = AppDriver.register("photo-bob@example.com", "secret123", "Bob", "Best");
        int talk = startChat(bob, id(ann), "Ann", "send me a picture");
        Activity chat = openChat("photo-ann@example.com");
        // The settle lets the chat finish loading before send is pressed with an empty field.
        AppDriver.settle(1000);
        chat.findViewById(R.id.btn_sendChat).performClick();
        assertEquals("At-least type 1 characters to send a message", ShadowToast.getTextOfLatestToast());

        // the gallery answers with a picture whose file path its provider knows
        File picture = File.createTempFile("picture", ".png");
        // A tiny 4x4 PNG is written to a temp file so its bytes can be compared after the upload.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(picture.toPath(), png.toByteArray());
        Uri uri = Uri.parse("content://gallery.example/images/7");
        // The content resolver answers a query for this uri with mediaRow, from which the app
        // reads the picture's file path.
        shadowOf(chat.getContentResolver()).setCursor(uri, mediaRow(picture.getPath()));
        shadowOf(chat).clickMenuItem(R.id.menuChatAttachGallery);
        // Choosing the gallery item starts an activity for result; the reply carries the uri set
        // up above.
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chatAttachmentPic).getVisibility());
        // Send is pressed with an empty text field but an attached photo, and this time it
        // succeeds.
        chat.findViewById(R.id.btn_sendChat).performClick();
        assertTrue(AppDriver.waitFor(() -> "Message sent".equals(ShadowToast.getTextOfLatestToast()), 10000));
        JsonArray seenByBob = JsonParser.parseString(AppDriver.call("GET", "/api/v2/messages/" + talk + "/?page=1", bob, null)).getAsJsonArray();
        // Index 1 is the photo message, after the opening text at index 0.
        String photo = seenByBob.get(1).getAsJsonObject().get("photo").getAsString();
        // The uploaded photo is fetched from its URL and must match the PNG byte for byte.
        try (InputStream in = new URL(photo).openStream()) {
            assertArrayEquals(png.toByteArray(), in.readAllBytes());
        }
    }

    @Test
    public void newChatWithOneContactThenTwoWithASubject() {
        AppDriver.reset();
        String ann = AppDriver.register("new-ann@example.com", "secret123", "Ann", "Ames");
        String bob = AppDriver.register("new-bob@example.com", "secret123", "Bob", "Best");
        String cid = AppDriver.register("new-cid@example.com", "secret123", "Cid", "Cole");
        // Befriending both contacts makes the picker list exactly two friends, which openContacts
        // waits for.
        befriend(ann, bob);
        befriend(ann, cid);
        Activity conversations = openConversations("new-ann@example.com");

        Activity picker = openContacts(conversations);
        ListView contacts = picker.findViewById(R.id.newChatFriendsList);
        // With no long press, one tap on a contact opens a chat with that person directly.
        shadowOf(contacts).performItemClick(row(contacts, "Bob"));
        Activity chat = AppDriver.follow(picker);
        AppDriver.settle(1000);
        send(chat, "hello Bob");
        send(chat, "are you there?");
        // Two messages to Bob stay in one conversation: each side lists one conversation, and its
        // latest message is the second one sent.
        JsonArray bobs = JsonParser.parseString(AppDriver.call("GET", "/api/v2/messages?page=1&count=10", bob, null)).getAsJsonArray();
        assertEquals(1, bobs.size());
        assertEquals("are you there?", bobs.get(0).getAsJsonObject().getAsJsonObject("message").get("message").getAsString());
        assertEquals(1, JsonParser.parseString(AppDriver.call("GET", "/api/v2/messages?page=1&count=10", ann, null)).getAsJsonArray().size());

        picker = openContacts(conversations);
        contacts = picker.findViewById(R.id.newChatFriendsList);
        // After the long press, taps toggle a contact instead of opening a chat; two taps on Bob
        // leave no one selected, which the send button refuses with a toast.
        contacts.getOnItemLongClickListener().onItemLongClick(contacts, null, row(contacts, "Bob"), 0);
        shadowOf(contacts).performItemClick(row(contacts, "Bob"));
        shadowOf(contacts).performItemClick(row(contacts, "Bob"));
        View sendButton = picker.findViewById(R.id.newChatFriendsListSendMsg);
        sendButton.performClick();
        assertEquals("Select at least one Contact", ShadowToast.getTextOfLatestToast());
        shadowOf(contacts).performItemClick(row(contacts, "Bob"));
        shadowOf(contacts).performItemClick(row(contacts, "Cid"));
        sendButton.performClick();
        chat = AppDriver.follow(picker);
        // With two contacts picked, a subject dialog appears whose view is the EditText for the
        // title.
        AlertDialog subject = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(subject).getView()).setText("Study group");
        subject.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(1000);
        send(chat, "hi both");
        JsonObject group = JsonParser.parseString(AppDriver.call("GET", "/api/v2/messages?page=1&count=10", cid, null)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Study group", group.get("title").getAsString());
        // The conversation counts two members, and Bob now sees two conversations: the direct one
        // and the group.
        assertEquals(2, group.get("member_count").getAsInt());
        assertEquals(2, JsonParser.parseString(AppDriver.call("GET", "/api/v2/messages?page=1&count=10", bob, null)).getAsJsonArray().size());
    }

    /** Taps "New chat" and waits for the friends to list. */
    private static Activity openContacts(Activity conversations) {
        conversations.findViewById(R.id.conversationNewChat).performClick();
        Activity picker = AppDriver.follow(conversations);
        ListView contacts = picker.findViewById(R.id.newChatFriendsList);
        // The adapter may still be null right after the activity starts, so it is checked before
        // its count.
        assertTrue(AppDriver.waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 2, 10000));
        return picker;
    }

    /**
     * Linear search by first name, returning the first match; a missing name fails the test with
     * an AssertionError naming it.
     */
    private static int row(ListView contacts, String firstName) {
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            if (firstName.equals(((Friend) contacts.getAdapter().getItem(i)).firstName)) {
                return i;
            }
        }
        throw new AssertionError(firstName + " is not listed");
    }

    private static void send(Activity chat, String text) {
        // Clearing the toasts first stops an earlier "Message sent" from satisfying the wait
        // below.
        ShadowToast.reset();
        ((EditText) chat.findViewById(R.id.chatMessageText)).setText(text);
        chat.findViewById(R.id.btn_sendChat).performClick();
        assertTrue(AppDriver.waitFor(() -> "Message sent".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /**
     * The first user sends the request with their own token, and the second accepts it with
     * theirs.
     */
    private static void befriend(String token, String friendToken) {
        AppDriver.call("POST", "/api/v2/users/" + id(token) + "/friends/" + id(friendToken) + "/add", token, null);
        AppDriver.call("POST", "/api/v2/users/" + id(friendToken) + "/friends/" + id(token) + "/accept", friendToken, null);
    }

    /** Signs in, opens the conversation list from the side navigation and taps the first row. */
    private static Activity openChat(String email) {
        Activity conversations = openConversations(email);
        ListView list = conversations.findViewById(R.id.listView_conversationsList);
        // Waiting for at least one row keeps performItemClick(0) from running on an empty list.
        assertTrue(AppDriver.waitFor(() -> adapter(list).getCount() > 0, 10000));
        shadowOf(list).performItemClick(0);
        return AppDriver.follow(conversations);
    }

    /** The gallery provider's row for a picture: its file path. */
    private static BaseCursor mediaRow(String path) {
        // The fake cursor has a single row: moveToFirst always succeeds, every column name maps to
        // index 0 and getString returns the path for any column, so whatever the app's query asks
        // for yields the file path. close does nothing.
        return new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public String getString(int column) {
                return path;
            }

            @Override
            public void close() {
            }
        };
    }

    private static void clickText(Activity activity, String text) {
        // The assertion fails if no shown view carries the text or its click does nothing.
        assertTrue(clickText(activity.getWindow().getDecorView(), text));
    }

    /**
     * Depth-first search for a shown TextView whose text equals the given one, clicking the first
     * such view and stopping there; hidden matches are skipped.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A reply carries only the content; the conversation id goes in the path.
     */
    private static void reply(String token, int conversation, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("content", text);
        AppDriver.call("POST", "/api/v2/messages/" + conversation + "/reply/", token, m.toString());
    }

    private static Activity openConversations(String email) {
        // Every test user shares the password "secret123", so only the email is passed.
        Activity dashboard = AppDriver.signInFromStart(email, "secret123");
        dashboard.findViewById(R.id.sideNavChatLink).performClick();
        return AppDriver.follow(dashboard);
    }

    private static ConversationsAdapter adapter(ListView list) {
        // Like the chat list, the conversation list wraps its adapter in a HeaderViewListAdapter.
        return (ConversationsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** What the pull gesture does once it is released far enough. */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // The refresh listener is read from SwipeRefreshLayout's private field and called
        // directly, skipping the drag; if the field were renamed, getDeclaredField would throw
        // NoSuchFieldException.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static String id(String token) {
        // Each call makes a fresh request to /api/v2/users/me with the token and returns the id as
        // a string.
        return json(AppDriver.call("GET", "/api/v2/users/me", token, null)).get("id").getAsString();
    }

    /** Starts a conversation as the token's user; answers its id. */
    private static int startChat(String token, String recipients, String subject, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("content", text);
        m.addProperty("recipients", recipients);
        m.addProperty("subject", subject);
        // The request body holds content, recipients and subject, and the id is read from the JSON
        // response.
        return json(AppDriver.call("POST", "/api/v2/messages/", token, m.toString())).get("id").getAsInt();
    }

    private static JsonObject json(String s) {
        // getAsJsonObject throws if the response is not a JSON object, for example an array.
        return JsonParser.parseString(s).getAsJsonObject();
    }
}
