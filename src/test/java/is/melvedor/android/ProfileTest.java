/*
 * Robolectric tests that drive the profile screens end to end and check each result twice, once in
 * the rendered views and once in the server's JSON for the same user. Every test starts with
 * AppDriver.reset, seeds users, friend requests and profile fields through direct API calls, then
 * signs in through the UI. The helpers build on each other: user and profile wrap API calls and
 * Gson parsing, signIn, ownProfile, otherProfile and loaded reach a fully rendered
 * BevyUserActivity, and tap and find locate views by their text. Because Robolectric only records
 * started services and pickers, runServices, waitWithServices, Gallery, pickPicture and pickResume
 * play the system's part.
 */
package is.melvedor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import is.melvedor.android.messages.ChatActivity;
import is.melvedor.android.view.BevyUserActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Shared by every user these tests register; sign-ins and the current_password fields reuse
     * it, and the wrong-password case depends on "wrong-password" differing from it.
     */
    private static final String PASSWORD = "secret123";

    /** Registers a user with the replacement; answers {token, id}. */
    private static String[] user(String email, String first, String last) {
        String token = AppDriver.register(email, PASSWORD, first, last);
        // Index 0 is the token and index 1 the server's id for the new user, read back from
        // /users/me with that token; tests use them as me[0] and me[1] throughout.
        return new String[] {token, json(AppDriver.call("GET", "/api/v2/users/me", token, null)).get("id").getAsString()};
    }

    private static JsonObject json(String text) {
        // Gson's getAsJsonObject throws if the body is valid JSON but not an object, so an error
        // body that is an array or a string fails the test here.
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** The profile of user id as the holder of token sees it. */
    private static JsonObject profile(String token, String id) {
        // The answer depends on whose token is passed: profile(other[0], me[1]) gives the
        // is_friend value as the other user sees the relation with me.
        return json(AppDriver.call("GET", "/api/v2/users/" + id, token, null));
    }

    /** Signs in from the start, with the first-run photo prompt already seen. */
    private static Activity signIn(String email) {
        // Setting the flag before sign-in keeps the first-run photo prompt from covering the
        // dashboard; the first-run test calls AppDriver.signInFromStart directly so that the
        // prompt does appear. commit() writes synchronously, so the flag is stored before sign-in
        // starts.
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putBoolean("LOGGED_IN_FIRST_RUN", true).commit();
        return AppDriver.signInFromStart(email, PASSWORD);
    }

    /** Signs in from the start and opens the own profile from the side navigation header. */
    private static Activity ownProfile(String email) {
        Activity dashboard = signIn(email);
        // Gives the dashboard time to lay out the side navigation header before it is clicked.
        AppDriver.settle(500);
        dashboard.findViewById(R.id.sideNavUserDetails).performClick();
        // follow picks up the activity that the header click started.
        return loaded(AppDriver.follow(dashboard));
    }

    /** Waits until the profile screen has rendered its data. */
    private static Activity loaded(Activity profile) {
        assertEquals(BevyUserActivity.class, profile.getClass());
        // The profile counts as loaded once userProfileWholeContainer becomes visible, polled for
        // up to 10000 ms; the settle afterwards lets the remaining posted UI updates run.
        assertTrue(AppDriver.waitFor(() -> profile.findViewById(R.id.userProfileWholeContainer).getVisibility() == View.VISIBLE, 10000));
        AppDriver.settle(200);
        return profile;
    }

    /** Taps the row or view showing exactly that text. */
    private static void tap(Activity activity, String text) {
        // find returns the first TextView, depth first, whose trimmed text matches; the loop then
        // climbs to the nearest ancestor with a click listener, because a row's handler usually
        // sits on its container and not on its label.
        View view = find(activity.getWindow().getDecorView(), text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertTrue("no tappable view shows " + text, view != null);
        view.performClick();
    }

    private static View find(View view, String text) {
        // Trimming means labels padded with spaces still match; children are searched in index
        // order, so with duplicate texts the earliest one in the tree wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the services the app started (upload, reload), as the system would. */
    private static void runServices() {
        Intent next;
        // Each call pops one recorded service Intent, so services started while earlier ones run
        // are handled in the same loop, which stops only once the queue is empty.
        while ((next = AppDriver.app().getNextStartedService()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(next.getComponent().getClassName());
                // Builds the service from the class named in the Intent's component, then runs
                // onCreate and one onStartCommand with flags 0 and startId 1.
                Robolectric.buildService(type, next).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Drives the looper and the started services until the condition holds. */
    private static boolean waitWithServices(java.util.function.BooleanSupplier condition, long ms) {
        // runServices is called inside every poll, so an upload or reload that starts mid-wait
        // still finishes before the condition is checked again.
        return AppDriver.waitFor(() -> {
            runServices();
            return condition.getAsBoolean();
        }, ms);
    }

    private static String label(Activity profile, int id) {
        // The id must name a TextView or a subclass; any other view makes the cast fail.
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** Presses a button of the dialog shown last; its handler runs on the main looper. */
    private static void pressDialog(int which) {
        // which is one of the DialogInterface.BUTTON_* constants.
        press(ShadowAlertDialog.getLatestAlertDialog(), which);
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // The settle lets the click handler and whatever it posts run before the caller goes on.
        AppDriver.settle(100);
    }

    @Test
    public void ownProfileOpensFromTheSideNavigationWithWhatTheUserEntered() {
        AppDriver.reset();
        String[] me = user("own@example.com", "Grace", "Hopper");
        // The API only accepts profile changes together with current_password; the address, skype
        // and desc values sent here are the texts the test then expects on screen.
        AppDriver.call("PUT", "/api/v2/users/me/", me[0], "{\"current_password\":\"" + PASSWORD + "\",\"address\":\"Arlington\",\"skype\":\"ghopper\",\"desc\":\"Compilers\"}");
        AppDriver.call("POST", "/api/v2/users/" + me[1] + "/work_histories", me[0], "{\"title\":\"Rear Admiral\",\"company\":\"US Navy\",\"from_date\":\"1943-1-01\"}");
        Activity profile = ownProfile("own@example.com");
        assertEquals("Grace Hopper", label(profile, R.id.userProfileUserName));
        // "Hide Profile" is the toggle's label while the profile is visible, which it is by
        // default.
        assertTrue(AppDriver.texts(profile).containsAll(java.util.Arrays.asList("own@example.com", "Arlington", "ghopper", "Compilers", "Hide Profile")));
        // The check goes through the joined list of texts because the work-history title may share
        // a view with other text.
        assertTrue(AppDriver.texts(profile).toString().contains("Rear Admiral"));
        // The connect button is hidden on one's own profile.
        assertEquals(View.GONE, profile.findViewById(R.id.connectButton).getVisibility());
    }

    @Test
    public void anotherUsersProfileOpensFromTheFriendsBoxAndMessageOpensTheChat() {
        AppDriver.reset();
        String[] me = user("host@example.com", "Alan", "Turing");
        String[] friend = user("friend@example.com", "Joan", "Clarke");
        // The friend sends the request and this user accepts it, so the two are friends before the
        // UI opens.
        AppDriver.call("POST", "/api/v2/users/" + friend[1] + "/friends/" + me[1] + "/add", friend[0], null);
        AppDriver.call("POST", "/api/v2/users/" + me[1] + "/friends/" + friend[1] + "/accept", me[0], null);
        Activity own = ownProfile("host@example.com");
        // The friends box loads after the profile itself, so the test waits for the friend's first
        // name to appear before tapping it.
        assertTrue(AppDriver.waitFor(() -> find(own.getWindow().getDecorView(), "Joan") != null, 10000));
        tap(own, "Joan");
        Activity other = loaded(AppDriver.follow(own));
        assertEquals("Joan Clarke", label(other, R.id.userProfileUserName));
        // REMOVE is the connect button's label when the two users are already friends; the next
        // assertion checks that the other user's email is not shown.
        assertEquals("REMOVE", label(other, R.id.connectButton));
        assertFalse(AppDriver.texts(other).contains("friend@example.com"));

        other.findViewById(R.id.userProfileFriendsCount).performClick();
        Activity friends = AppDriver.follow(other);
        // The friends list receives the same userName extra that opened this profile.
        assertEquals("Joan", friends.getIntent().getStringExtra("userName"));
        AppDriver.settle(500);
        // After settling, the friends list is still open, so it did not close itself while
        // loading.
        assertFalse(friends.isFinishing());

        other.findViewById(R.id.messageBtn).performClick();
        // The chat Intent is only inspected, not launched; it carries the recipient's id and first
        // name under the keys checked below.
        Intent chat = shadowOf(other).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(friend[1], chat.getStringExtra("CHAT_RECIPENTS"));
        assertEquals("Joan", chat.getStringExtra("CHAT_RECIPENTS_NAME"));
    }

    @Test
    public void anUnknownUserIdShowsCouldNotLoadAndCloses() {
        AppDriver.reset();
        user("lost@example.com", "Ada", "Byron");
        Activity dashboard = signIn("lost@example.com");
        // The server is expected to have no user with this id, so the profile load fails.
        Intent intent = new Intent(dashboard, BevyUserActivity.class).putExtra("userId", "987654").putExtra("userName", "Nobody");
        Activity profile = AppDriver.launch(intent);
        assertTrue(AppDriver.waitFor(profile::isFinishing, 10000));
        // The toast text includes the userName extra of the Intent.
        assertEquals("Could not load Nobody profile", ShadowToast.getTextOfLatestToast());
    }
    /** Opens the profile of user id with the Intent the app's user rows build. */
    private static Activity otherProfile(Activity from, String id, String name) {
        // Launches the profile directly instead of tapping a row, then waits for it to render the
        // same way ownProfile does.
        return loaded(AppDriver.launch(new Intent(from, BevyUserActivity.class).putExtra("userId", id).putExtra("userName", name)));
    }

    @Test
    public void connectSendsARequestAndAReceivedOneIsAcceptedThenRemoved() {
        AppDriver.reset();
        String[] me = user("asker@example.com", "Marie", "Curie");
        String[] other = user("asked@example.com", "Pierre", "Curie");
        String[] from = user("asksme@example.com", "Paul", "Langevin");
        // A pending request toward this user, from a third user, sets up the "respond" state
        // checked later.
        AppDriver.call("POST", "/api/v2/users/" + from[1] + "/friends/" + me[1] + "/add", from[0], null);
        Activity dashboard = signIn("asker@example.com");
        Activity profile = otherProfile(dashboard, other[1], "Pierre");
        // With no relation either way the button reads CONNECT; after the click, the server shows
        // the request from the other user's side as requestReceived.
        assertEquals("CONNECT", label(profile, R.id.connectButton));
        profile.findViewById(R.id.connectButton).performClick();
        assertTrue(AppDriver.waitFor(() -> profile(other[0], me[1]).get("is_friend").getAsString().equals("requestReceived"), 10000));
        assertEquals("CANCEL REQUEST", label(profile, R.id.connectButton));

        Activity asker = otherProfile(dashboard, from[1], "Paul");
        // A request received from that user turns the label into RESPOND TO REQUEST, and the click
        // opens a dialog whose positive button accepts.
        assertEquals("RESPOND TO REQUEST", label(asker, R.id.connectButton));
        asker.findViewById(R.id.connectButton).performClick();
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppDriver.waitFor(() -> profile(from[0], me[1]).get("is_friend").getAsString().equals("yes"), 10000));
        assertEquals("REMOVE", label(asker, R.id.connectButton));
        assertEquals(View.VISIBLE, asker.findViewById(R.id.messageBtn).getVisibility());

        // On friends the same button removes the friend: the server goes back to "no", and after a
        // settle the label is CONNECT again and the message button is hidden.
        asker.findViewById(R.id.connectButton).performClick();
        assertTrue(AppDriver.waitFor(() -> profile(from[0], me[1]).get("is_friend").getAsString().equals("no"), 10000));
        AppDriver.settle(200);
        assertEquals("CONNECT", label(asker, R.id.connectButton));
        assertEquals(View.GONE, asker.findViewById(R.id.messageBtn).getVisibility());
    }

    @Test
    public void cancellingASentRequestAndRejectingAReceivedOneLeaveNoRequest() {
        AppDriver.reset();
        String[] me = user("decider@example.com", "Lise", "Meitner");
        String[] sent = user("sentto@example.com", "Otto", "Hahn");
        String[] from = user("askedme@example.com", "Otto", "Frisch");
        // One request this user sent and one it received, so both the cancel path and the reject
        // path start from a pending request.
        AppDriver.call("POST", "/api/v2/users/" + me[1] + "/friends/" + sent[1] + "/add", me[0], null);
        AppDriver.call("POST", "/api/v2/users/" + from[1] + "/friends/" + me[1] + "/add", from[0], null);
        Activity dashboard = signIn("decider@example.com");

        Activity sentProfile = otherProfile(dashboard, sent[1], "Otto");
        assertEquals("CANCEL REQUEST", label(sentProfile, R.id.connectButton));
        sentProfile.findViewById(R.id.connectButton).performClick();
        assertTrue(AppDriver.waitFor(() -> profile(me[0], sent[1]).get("is_friend").getAsString().equals("no"), 10000));
        AppDriver.settle(200);
        assertEquals("CONNECT", label(sentProfile, R.id.connectButton));

        // Both users share the first name in userName, so only the id extras tell the two profiles
        // apart.
        Activity fromProfile = otherProfile(dashboard, from[1], "Otto");
        fromProfile.findViewById(R.id.connectButton).performClick();
        // Rejecting, the dialog's negative button, also leaves no relation and returns the button
        // to CONNECT.
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AppDriver.waitFor(() -> profile(me[0], from[1]).get("is_friend").getAsString().equals("no"), 10000));
        AppDriver.settle(200);
        assertEquals("CONNECT", label(fromProfile, R.id.connectButton));
    }
    /** Opens the basic-details form from the own profile's personal info header. */
    private static Activity basicDetails(Activity profile) {
        // The personal-info header opens EditUserActivity; the test fails at once if the click
        // started anything else.
        profile.findViewById(R.id.editPersonalInfoTextView).performClick();
        Activity edit = AppDriver.follow(profile);
        assertEquals(is.melvedor.android.user.EditUserActivity.class, edit.getClass());
        return edit;
    }

    private static android.widget.EditText field(Activity activity, int id) {
        return (android.widget.EditText) activity.findViewById(id);
    }

    /**
     * The save control is the first child of the myActionBarRightButton container.
     */
    private static void save(Activity edit) {
        ((ViewGroup) edit.findViewById(R.id.myActionBarRightButton)).getChildAt(0).performClick();
    }

    @Test
    public void editedBasicDetailsAreSavedAndShownOnTheProfile() {
        AppDriver.reset();
        String[] me = user("basic@example.com", "Kathy", "Johnson");
        Activity profile = ownProfile("basic@example.com");
        Activity edit = basicDetails(profile);
        field(edit, R.id.txt_EditUserFirstName).setText("Katherine");
        field(edit, R.id.txt_EditUserPledgeYear).setText("2015");
        field(edit, R.id.txt_EditPhoneNumber).setText("9876543210");
        field(edit, R.id.txt_EditSkypeId).setText("kjohnson");
        // The form needs the current password to save, like current_password in the API.
        field(edit, R.id.txt_EditUserPassword).setText(PASSWORD);
        save(edit);
        // On success the form closes itself and shows the "Profile Updated" toast.
        assertTrue(AppDriver.waitFor(edit::isFinishing, 10000));
        assertEquals("Profile Updated", ShadowToast.getTextOfLatestToast());
        // The profile's refresh may come from a service the save started, so services are run
        // while waiting for the new name.
        assertTrue(waitWithServices(() -> label(profile, R.id.userProfileUserName).equals("Katherine Johnson"), 10000));
        // The ten digits typed are shown, and stored on the server, with a "+91" prefix, so the
        // app adds it before sending.
        assertTrue(AppDriver.texts(profile).containsAll(java.util.Arrays.asList("+919876543210", "kjohnson", "2015")));
        assertEquals("+919876543210", profile(me[0], me[1]).getAsJsonObject("detailed").get("phone").getAsString());
    }

    @Test
    public void basicDetailsRejectAShortFirstNameABadPhoneOrYearAndAMissingPassword() {
        AppDriver.reset();
        String[] me = user("checks@example.com", "Dorothy", "Vaughan");
        Activity edit = basicDetails(ownProfile("checks@example.com"));
        // All three bad values are entered at once, and one save sets an error on each field, so
        // validation checks every field, not only the first failure.
        field(edit, R.id.txt_EditUserFirstName).setText("Do");
        field(edit, R.id.txt_EditPhoneNumber).setText("12345");
        field(edit, R.id.txt_EditUserPledgeYear).setText("1900");
        field(edit, R.id.txt_EditUserPassword).setText(PASSWORD);
        save(edit);
        assertEquals(edit.getString(R.string.register_firstname_invalid), field(edit, R.id.txt_EditUserFirstName).getError().toString());
        assertEquals("Enter Phone Number in format +91-9876543210", field(edit, R.id.txt_EditPhoneNumber).getError().toString());
        assertEquals("Graduation year is invalid", field(edit, R.id.txt_EditUserPledgeYear).getError().toString());

        field(edit, R.id.txt_EditUserFirstName).setText("Dorothy");
        field(edit, R.id.txt_EditPhoneNumber).setText("+919876543210");
        field(edit, R.id.txt_EditUserPledgeYear).setText("2015");
        // An empty password gives a toast instead of a field error and sends nothing.
        field(edit, R.id.txt_EditUserPassword).setText("");
        save(edit);
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());

        field(edit, R.id.txt_EditUserPassword).setText("wrong-password");
        save(edit);
        // A wrong password gets past the client checks and is refused by the server; the form
        // stays open, and graduation_year on the server is still 0, so none of the attempts was
        // stored.
        assertTrue(AppDriver.waitFor(() -> "Failed to Update Profile".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(edit.isFinishing());
        assertEquals(0, profile(me[0], me[1]).get("graduation_year").getAsInt());
    }

    @Test
    public void aPhoneIsVerifiedWithTheCodeTheReplacementSentAfterAWrongOne() {
        AppDriver.reset();
        String[] me = user("phone@example.com", "Mary", "Jackson");
        // A stored phone number is what makes the verify button visible on the form.
        AppDriver.call("PUT", "/api/v2/users/me/", me[0], "{\"current_password\":\"" + PASSWORD + "\",\"phone\":\"+919812345678\"}");
        Activity edit = basicDetails(ownProfile("phone@example.com"));
        View verify = edit.findViewById(R.id.verifyPhone);
        assertEquals(View.VISIBLE, verify.getVisibility());
        verify.performClick();
        // The positive button confirms sending a code; the code entry then opens as a support
        // fragment tagged "PHONE VERIFY", which the test waits for and lets inflate.
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        android.support.v4.app.FragmentManager fragments = ((android.support.v4.app.FragmentActivity) edit).getSupportFragmentManager();
        assertTrue(AppDriver.waitFor(() -> fragments.findFragmentByTag("PHONE VERIFY") != null, 10000));
        AppDriver.settle(200);
        View dialog = fragments.findFragmentByTag("PHONE VERIFY").getView();
        // Reads the code the server issued for this number through AppDriver.server.
        String code = AppDriver.server.phoneCode("+919812345678");

        ((android.widget.EditText) dialog.findViewById(R.id.phoneVerifyCode)).setText(code.equals("000000") ? "111111" : "000000");
        dialog.findViewById(R.id.phoneVerifyButton).performClick();
        assertTrue(AppDriver.waitFor(() -> "Wrong Verifcation Code. Try again.".equals(ShadowToast.getTextOfLatestToast()), 10000));

        ((android.widget.EditText) dialog.findViewById(R.id.phoneVerifyCode)).setText(code);
        dialog.findViewById(R.id.phoneVerifyButton).performClick();
        assertTrue(AppDriver.waitFor(() -> "Verification Successful".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(profile(me[0], me[1]).getAsJsonObject("detailed").get("phone_verified").getAsBoolean());
    }
    /** A gallery answering a picked image's Uri with its file path, as the media provider does. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Set by pickPicture before the provider is queried; the picked Uri is resolved to this
         * path.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers every query, whatever the Uri or projection, with one row holding only the
            // DATA column, which is how the app turns the picked Uri into a file path.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {android.provider.MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // Every Uri is reported as PNG; the write methods below do nothing.
            return "image/png";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Answers the gallery request the activity started last with a picture of the gallery. */
    private static void pickPicture(Activity activity) throws java.io.IOException {
        // Writes a real 400 by 400 PNG to external storage, so the upload has an actual file to
        // read.
        java.io.File picture = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "me.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 90, out);
        }
        Gallery.path = picture.getAbsolutePath();
        // The authority matches the content Uri passed below, so queries on that Uri reach
        // Gallery.
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        // Pops the gallery Intent the activity started earlier and delivers RESULT_OK with the
        // picked Uri as the activity's result; callers must have started the pick first.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://test.gallery/images/1")));
    }

    @Test
    public void aProfilePhotoPickedFromTheGalleryIsUploadedAndBecomesTheUsersPhoto() throws Exception {
        AppDriver.reset();
        String[] me = user("photo@example.com", "Hedy", "Lamarr");
        Activity profile = ownProfile("photo@example.com");
        // The image button opens a dialog whose positive button starts the gallery request that
        // pickPicture answers.
        profile.findViewById(R.id.userProfileImageUpload).performClick();
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        pickPicture(profile);
        // Uploads run in a started service, so services are driven, and the limit is 20000 ms.
        assertTrue(waitWithServices(() -> "Profile Picture Upload Complete".equals(ShadowToast.getTextOfLatestToast()), 20000));
        String photo = profile(me[0], me[1]).get("photo").getAsString();
        // Waits until the app's own record of the photo matches the URL the server now holds, then
        // fetches the part from "/uploads/" onward, without a token, to check that the file exists
        // and is not empty.
        assertTrue(AppDriver.waitFor(() -> photo.equals(Bevy.me.defaultPhoto), 10000));
        assertTrue(AppDriver.call("GET", photo.substring(photo.indexOf("/uploads/")), null, null).length() > 0);
    }

    /** Puts a file where the picker starts, taps the resume button and picks the file there. */
    private static void pickResume(Activity profile, String name, String content) throws java.io.IOException {
        // The file goes in the external storage root, where the picker opens, so it appears in the
        // picker's list.
        java.nio.file.Files.write(new java.io.File(android.os.Environment.getExternalStorageDirectory(), name).toPath(), content.getBytes());
        profile.findViewById(R.id.resumeUploadButton).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        // Unlike the gallery, the picker activity really runs; its file list is the first child of
        // its content view.
        Activity picker = AppDriver.launch(pick);
        android.widget.ListView files = (android.widget.ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        int position = 0;
        // Linear search for the adapter item equal to the file name.
        while (!name.equals(files.getAdapter().getItem(position))) {
            position++;
        }
        // Clicking the item sets the picker's result, which is forwarded to the profile's
        // onActivityResult.
        files.performItemClick(null, position, position);
        shadowOf(profile).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void aPdfResumePickedInTheFilePickerIsUploaded() throws Exception {
        AppDriver.reset();
        String[] me = user("resume@example.com", "Barbara", "Liskov");
        Activity profile = ownProfile("resume@example.com");
        // The button reads "Upload Resume" until a resume has been stored and "Update Resume"
        // after.
        assertEquals("Upload Resume", label(profile, R.id.resumeUploadButton));
        pickResume(profile, "my cv.pdf", "%PDF-1.4 resume");
        assertTrue(waitWithServices(() -> "Resume Upload Complete".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals("Update Resume", label(profile, R.id.resumeUploadButton));
        String resume = profile(me[0], me[1]).getAsJsonObject("detailed").get("resume").getAsString();
        // The server returns exactly the bytes written, and the picked file is still on disk
        // afterwards.
        assertEquals("%PDF-1.4 resume", AppDriver.call("GET", resume.substring(resume.indexOf("/uploads/")), null, null));
        assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "my cv.pdf").exists());
    }

    @Test
    public void aResumeMustBeAPdfOrDocWithinThreeMegabytesAndThePickedFileIsKept() throws Exception {
        AppDriver.reset();
        String[] me = user("notes@example.com", "Frances", "Allen");
        Activity profile = ownProfile("notes@example.com");
        // A .txt file is refused by its type before any upload.
        pickResume(profile, "notes.txt", "plain text");
        assertEquals("Only PDF/DOC/DOCX format allowed", ShadowToast.getTextOfLatestToast());
        // 3 × 1024 × 1024 + 1 = 3145729 characters, one past the limit the toast names, so the
        // size check refuses it even though the extension is accepted.
        pickResume(profile, "big.doc", new String(new char[3 * 1024 * 1024 + 1]));
        assertEquals("Upload file with in 3 MB", ShadowToast.getTextOfLatestToast());
        // After both refusals the label is unchanged and the server has no resume field.
        assertEquals("Upload Resume", label(profile, R.id.resumeUploadButton));
        assertFalse(profile(me[0], me[1]).getAsJsonObject("detailed").has("resume"));

        // A .docx passes both checks and uploads, and the picked file is left in place.
        pickResume(profile, "cv.docx", "resume");
        assertTrue(waitWithServices(() -> "Resume Upload Complete".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "cv.docx").exists());
    }

    @Test
    public void aLinkedInImportShowsTheImportedDataOnTheProfile() {
        AppDriver.reset();
        String[] me = user("linked@example.com", "Rosalind", "Franklin");
        // Test values for the imported names; the dialog and profile are expected to show them
        // joined, and the finally block clears them so later tests see none.
        System.setProperty("linkedin.test.first_name", "Rosalind Elsie");
        System.setProperty("linkedin.test.last_name", "Franklin");
        try {
            Activity profile = ownProfile("linked@example.com");
            View linkedIn = profile.findViewById(R.id.linkedin);
            assertEquals(View.VISIBLE, linkedIn.getVisibility());
            linkedIn.performClick();
            // Waits for the confirmation dialog whose message shows the name that will be
            // imported.
            assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Rosalind Elsie Franklin"), 10000));
            pressDialog(DialogInterface.BUTTON_POSITIVE);
            assertTrue(waitWithServices(() -> label(profile, R.id.userProfileUserName).equals("Rosalind Elsie Franklin"), 10000));
            assertEquals("Import Successful", ShadowToast.getTextOfLatestToast());
            // After a successful import the import view is hidden and the server's detailed record
            // marks the import.
            assertEquals(View.GONE, linkedIn.getVisibility());
            assertTrue(profile(me[0], me[1]).getAsJsonObject("detailed").get("linkedin").getAsBoolean());
        } finally {
            System.clearProperty("linkedin.test.first_name");
            System.clearProperty("linkedin.test.last_name");
        }
    }

    @Test
    public void hidingAndShowingTheProfileFlipsTheLabelAndTheStatus() {
        AppDriver.reset();
        String[] me = user("hide@example.com", "Radia", "Perlman");
        Activity profile = ownProfile("hide@example.com");
        // Each tap toggles the status: the label flips between "Show Profile" and "Hide Profile"
        // and the server's visible field between "inactive" and "active".
        profile.findViewById(R.id.activate_deactivate).performClick();
        assertTrue(AppDriver.waitFor(() -> label(profile, R.id.activate_deactivate).equals("Show Profile"), 10000));
        assertEquals("inactive", profile(me[0], me[1]).get("visible").getAsString());
        profile.findViewById(R.id.activate_deactivate).performClick();
        assertTrue(AppDriver.waitFor(() -> label(profile, R.id.activate_deactivate).equals("Hide Profile"), 10000));
        assertEquals("active", profile(me[0], me[1]).get("visible").getAsString());
    }

    @Test
    public void theFirstRunPromptUploadsAPickedPhotoAndFailsWithoutOne() throws Exception {
        AppDriver.reset();
        String[] me = user("firstrun@example.com", "Shafi", "Goldwasser");
        // Skips signIn, so the first-run flag is left unset and the photo prompt appears once the
        // dashboard opens.
        Activity home = AppDriver.signInFromStart("firstrun@example.com", PASSWORD);
        home.findViewById(R.id.sideNavFeedMenu).performClick();
        Activity dashboard = AppDriver.follow(home);
        String title = dashboard.getString(R.string.upload_profile_pic_dialog_title);
        assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 10000));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the prompt with no photo picked fails at once with a toast.
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Profile Picture Upload Failed", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) prompt.findViewById(android.R.id.custom)).getChildAt(0).performClick();
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        pickPicture(dashboard);
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitWithServices(() -> "Profile Picture Upload Complete".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(profile(me[0], me[1]).has("photo"));
    }

    @Test
    public void numberVerifyActivityOpensAndDoneSaysNumberVerified() {
        AppDriver.reset();
        // Opened directly with no sign-in; the first child of myActionBarRightButton is its done
        // control.
        Activity screen = AppDriver.launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), is.melvedor.android.view.NumberVerifyActivity.class));
        ((ViewGroup) screen.findViewById(R.id.myActionBarRightButton)).getChildAt(0).performClick();
        assertEquals("Number Verified", ShadowToast.getTextOfLatestToast());
    }
}
