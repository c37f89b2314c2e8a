/*
 * Clears cached HTTP responses from a local `cache` table and, for some kinds of change, fetches
 * fresh data and tells screens through local broadcasts. Static helpers build an Intent whose
 * action is the decimal text of an action code, add ids as extras and start this service.
 * onHandleIntent parses the code back and sends it to one handler. Handlers queue `delete ...
 * where url like` statements through DB.get().execSqlAsync, and some then send a non-cached
 * Request or a Retrofit call and broadcast the result. All of them share the app-wide Bevy.context
 * and Bevy.LoggedInUserId.
 */
package is.melvedor.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.JsonArray;

import is.melvedor.android.Bevy;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.DashboardFragment;
import is.melvedor.android.Util.ServiceGenerator;
import is.melvedor.android.Util.UserApiInterface;
import is.melvedor.android.lib.db.DB;
import is.melvedor.android.lib.http.Callback;
import is.melvedor.android.lib.http.EndPoint;
import is.melvedor.android.lib.http.Request;
import is.melvedor.android.resources.pojo.Friend;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * As an IntentService, queued intents are handled one at a time on a worker thread, so the
 * handlers below run off the main thread.
 */
public class BevyService extends IntentService {

    public BevyService() {
        super("BevyService");
    }

    /**
     * These codes travel as the Intent action via String.valueOf and are read back with
     * Integer.parseInt, so each must be distinct and a new one needs both a helper and a switch
     * case.
     */
    private static final int
            ACTION_RELOAD_NOTIFICATION = 1,
            ACTION_RELOAD_COMMENTS = 2,
            ACTION_RELOAD_POSTS = 3,
            ACTION_RELOAD_LIKES = 4,
            ACTION_RELOAD_CONVERSATIONS = 5,
            ACTION_RELOAD_MESSAGE = 6,
            ACTION_RELOAD_PROFILE_DATA = 7,
            ACTION_RELOAD_AWARD_DATA = 8,
            ACTION_RELOAD_WORK_DATA = 9,
            ACTION_RELOAD_LANGUAGE_DATA = 10,
            ACTION_RELOAD_FRIENDS_CONNECTION_CHANGE = 11,
            ACTION_RELOAD_SKILLS = 12,
            ACTION_RELOAD_JOBS = 13,
    ACTION_RELOAD_GROUP = 14;


    public static final String
            LB_FEED_DELETE = "FEED_DELETE",
            LB_COMMENT_CHANGE = "COMMENT_CHANGE",
            LB_LIKE_CHANGE = "LIKE_CHANGE";

    private static final int
            PROFILE_PIC_UPDATE_FAILED = 1234;

    public static void
    reloadGroupChange()
    {
        // Uses the app-wide Bevy.context, so any class can call these helpers without holding a
        // Context of its own.
        Intent i = new Intent(Bevy.context, BevyService.class);
        i.setAction(String.valueOf(ACTION_RELOAD_GROUP));
        Bevy.context.startService(i);

    }
    public static void
    reloadNewNotifications()
    {
        Intent i = new Intent(Bevy.context, BevyService.class);
        i.setAction(String.valueOf(ACTION_RELOAD_NOTIFICATION));
        Bevy.context.startService(i);
    }
    public static void
    reloadJobs()
    {
        Intent i = new Intent(Bevy.context, BevyService.class);
        i.setAction(String.valueOf(ACTION_RELOAD_JOBS));
        Bevy.context.startService(i);
    }
    public static void
    reloadSkills() {
        Intent i = new Intent(Bevy.context, BevyService.class);
        i.setAction(String.valueOf(ACTION_RELOAD_SKILLS));
        // The handler clears skill entries and then refetches this user's profile, which here is
        // the logged-in user.
        i.putExtra("userId", Bevy.LoggedInUserId);
        Bevy.context.startService(i);
    }

    public static void
    reloadPosts() {
        Intent i = new Intent(Bevy.context, BevyService.class);
        i.setAction(String.valueOf(ACTION_RELOAD_POSTS));
        Bevy.context.startService(i);
    }

    public static void
    reloadProfileData(String user_id)
    {
        Intent i = new Intent(Bevy.context, BevyService.class);
        i.setAction(String.valueOf(ACTION_RELOAD_PROFILE_DATA));
        // The handler calls equalsIgnoreCase on this id, so it must not be null.
        i.putExtra("userId", user_id);
        Bevy.context.startService(i);
    }

    public static void
    reloadAwardData(String user_id, String award_id)
    {
        Intent i = new Intent(Bevy.context, BevyService.class);
        i.setAction(String.valueOf(ACTION_RELOAD_AWARD_DATA));
        i.putExtra("userId", user_id);
        // Both ids are needed: the award id narrows the delete and the user id drives the profile
        // refetch.
        i.putExtra("awardId", award_id);
        Bevy.context.startService(i);
    }

    public static void
    reloadLanguageData(String user_id, String language_id)
    {
        Intent i = new Intent(Bevy.context, BevyService.class);
        i.setAction(String.valueOf(ACTION_RELOAD_LANGUAGE_DATA));
        i.putExtra("userId", user_id);
        i.putExtra("languageId", language_id);
        Bevy.context.startService(i);
    }

    public static void
    connectChange(String id)
    {
        Intent i = new Intent(Bevy.context, BevyService.class);
        i.setAction(String.valueOf(ACTION_RELOAD_FRIENDS_CONNECTION_CHANGE));
        // Stored under "friendId", the key the connection-change case reads.
        i.putExtra("friendId", id);

        Bevy.context.startService(i);
    }

    public static void reloadWorkData(String user_id, String work_id)
    {
        Intent i = new Intent(Bevy.context, BevyService.class);
        i.setAction(String.valueOf(ACTION_RELOAD_WORK_DATA));
        i.putExtra("userId", user_id);
        i.putExtra("workId", work_id);
        Bevy.context.startService(i);
    }

    public static void reloadMessageWithId(int messageId) {
        Intent i = new Intent(Bevy.context, BevyService.class);
        i.setAction(String.valueOf(ACTION_RELOAD_MESSAGE));
        // Stored as an int and read back with getIntExtra, which gives -1 if the extra is absent.
        i.putExtra("msgId", messageId);
        Bevy.context.startService(i);
    }

    public static void reloadConversations() {
        Intent i = new Intent(Bevy.context, BevyService.class);
        i.setAction(String.valueOf(ACTION_RELOAD_CONVERSATIONS));
        Bevy.context.startService(i);
    }

    public static void reloadNewLikes(Integer post_id)
    {
        Intent i = new Intent(Bevy.context, BevyService.class);
        i.setAction(String.valueOf(ACTION_RELOAD_LIKES));
        // Read back with getIntExtra("postId", -1), so a missing id becomes -1 and the delete then
        // matches "/posts/-1/likers".
        i.putExtra("postId", post_id);
        Bevy.context.startService(i);
    }

    public static void reloadNewComments(Integer post_id)
    {
        Intent i = new Intent(Bevy.context, BevyService.class);
        i.setAction(String.valueOf(ACTION_RELOAD_COMMENTS));
        i.putExtra("postId", post_id);
        Bevy.context.startService(i);
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        intent.getClass();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // A null intent is ignored.
        if(intent!=null)
        {
            // The action must be the decimal text of one of the codes above; any other number
            // matches no case and does nothing.
            int action = Integer.parseInt(intent.getAction());
            switch (action)
            {
                case ACTION_RELOAD_NOTIFICATION:
                    handleReloadNotification();
                    break;
                case ACTION_RELOAD_COMMENTS:
                    // The -1 default is passed on, so the delete targets "/posts/-1/comments".
                    handleReloadComments(intent.getIntExtra("postId", -1));
                    break;
                case ACTION_RELOAD_POSTS:
                    handleReloadPosts();
                    break;
                case ACTION_RELOAD_LIKES:
                    handleReloadLikes(intent.getIntExtra("postId", -1));
                    break;
                case ACTION_RELOAD_CONVERSATIONS:
                    handleReloadConversations();
                    break;
                case ACTION_RELOAD_MESSAGE:
                    handleReloadMessageWithId(intent.getIntExtra("msgId", -1));
                    break;
                case ACTION_RELOAD_PROFILE_DATA:
                    handleReloadProfileWithId(intent.getStringExtra("userId"));
                    break;
                case ACTION_RELOAD_AWARD_DATA:
                    handleReloadAwardDataWithId(intent.getStringExtra("userId"), intent.getStringExtra("awardId"));
                    break;
                case ACTION_RELOAD_WORK_DATA:
                    handleReloadWorkDataWithId(intent.getStringExtra("userId"), intent.getStringExtra("workId"));
                    break;
                case ACTION_RELOAD_LANGUAGE_DATA:
                    handleReloadLanguageDataWithId(intent.getStringExtra("userId"), intent.getStringExtra("languageId"));
                    break;
                case ACTION_RELOAD_FRIENDS_CONNECTION_CHANGE:
                    handleReloadFriendConnectionChange(intent.getStringExtra("friendId"));
                    break;
                case ACTION_RELOAD_SKILLS:
                    handleReloadSkills(intent.getStringExtra("userId"));
                    break;
                case ACTION_RELOAD_JOBS:
                    handleReloadJobs();
                    break;
                case ACTION_RELOAD_GROUP:
                    handleReloadGroups();
                    break;

            }
        }
    }

    private void handleReloadGroups() {
        // A group change also drops cached users/me responses, because those are cleared alongside
        // the group entries.
        DB.get().execSqlAsync("delete from cache where url like '%groups/%'");
        DB.get().execSqlAsync("delete from cache where url like '%users/me%'");

    }

    private void handleReloadSkills(String userId) {
        DB.get().execSqlAsync("delete from cache where url like '%skills/%'");
        handleReloadProfileWithId(userId);
    }

    private void handleReloadJobs() {
        DB.get().execSqlAsync("delete from cache where url like '%jobs/%'");
        // The JOB_REFRESH broadcast is sent right after the delete is queued, letting the
        // dashboard reload its job list.
        LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(new Intent(DashboardFragment.JOB_REFRESH));
    }

    private void handleReloadWorkDataWithId(String user_id, String work_id) {
        // The id is quoted, and the trailing slash ties the match to that id's path. For example,
        // work_id "7" matches ".../work_histories/7/..." but not ".../work_histories/71/...".
        DB.get().execSqlAsync("delete from cache where url like '%work_histories/"+quoteLikeValue(work_id)+"/%'");
        handleReloadProfileWithId(user_id);
    }

    private void handleReloadLanguageDataWithId(String user_id, String language_id) {
        DB.get().execSqlAsync("delete from cache where url like '%languages/"+quoteLikeValue(language_id)+"/%'");
        handleReloadProfileWithId(user_id);
    }

    private void handleReloadAwardDataWithId(String user_id, String award_id) {
        DB.get().execSqlAsync("delete from cache where url like '%awards/"+quoteLikeValue(award_id)+"/%'");
        handleReloadProfileWithId(user_id);
    }

    private void
    handleReloadProfileWithId(String userId)
    {
        // Clears every cached URL that contains "users/<id>". For the logged-in user, the
        // users/me/ entries are cleared as well, since the same profile is also cached under "me".
        DB.get().execSqlAsync("delete from cache where url like '%users/"+quoteLikeValue(userId)+"%'");
        if(userId.equalsIgnoreCase(Bevy.LoggedInUserId))
            DB.get().execSqlAsync("delete from cache where url like '%users/me/%'");

        // On success, the returned profile replaces the stored current user if the ids match.
        // Every success broadcasts LB_DATA_UPDATED with the user id so open screens can refresh.
        Request<Friend> req = new Request<>(Bevy.context, EndPoint.userFullProfile(userId), Friend.class, new Callback<Friend>() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(Friend data) {
                if(data.id.equals(Bevy.LoggedInUserId))
                    CommonMethods.updateCurrentUser(data);

                Intent intent = new Intent("LB_DATA_UPDATED");
                intent.putExtra("userId", data.id);
                LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);

            }

            @Override
            public void onError(int errorType, String errors) {

            }

            @Override
            public void onFinish() {

            }
        });
        // With caching turned off, the response comes from the server rather than from rows the
        // delete above may not have removed yet.
        req.cache = false;
        req.send();

    }

    private void
    handleReloadPosts()
    {
        DB.get().execSqlAsync("delete from cache where url like '%/posts/%'");
    }

    private void
    handleReloadNotification()
    {
        DB.get().execSqlAsync("delete from cache where url like '%notifications/%'");
        DB.get().execSqlAsync("delete from cache where url like '%friends/pending/%'");
    }

    private void
    handleReloadFriend(String friendId)
    {
        // Clears cached friend-list pages and pending requests, then every cached URL that
        // contains "/users/<friendId>".
        DB.get().execSqlAsync("delete from cache where url like '%/friends/?page=%' or url like '%/friends/pending/%' ");
        DB.get().execSqlAsync("delete from cache where url like '%/users/"+quoteLikeValue(friendId)+"%'");

        // Refetch the profile without callbacks so the cache is refilled
        Request<String> req = new Request<>(Bevy.context, EndPoint.userFullProfile(friendId), String.class, null);
        req.cache = false;
        // With a null callback, noCallbacks is set so the request just runs without reporting
        // back.
        req.noCallbacks = true;
        req.send();


    }

    private static String quoteLikeValue(String value)
    {
        // Doubles each single quote so the value can sit inside a SQL string literal; for example,
        // "o'k" becomes "o''k". String.valueOf turns null into the text "null".
        return String.valueOf(value).replace("'", "''");
    }

    private void clearCommonCache()
    {
        DB.get().execSqlAsync("delete from cache where url ");
    }

    private void
    handleReloadFriendConnectionChange(final String friendId)
    {
        // A connection change touches friend lists, every cached users/ entry and, through
        // handleReloadNotification, the notification and pending-friend entries.
        DB.get().execSqlAsync("delete from cache where url like '%/friends/?page=%' or url like '%/friends/pending/%' ");
        DB.get().execSqlAsync("delete from cache where url like '%users/%' ");

        handleReloadNotification();

        // Fetches page 1 (20 per page) of the logged-in user's friends with caching off. Only on
        // success does it clear posts, refetch the friend's profile and broadcast FRIENDS_CHANGE.
        // Errors do nothing.
        Request<String> req = new Request<>(Bevy.context, EndPoint.getFriendsOf(Bevy.LoggedInUserId, 1, 20), String.class, new Callback<String>() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(String data)
            {
                handleReloadPosts();
                handleReloadFriend(friendId);
                LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(new Intent("FRIENDS_CHANGE"));
            }

            @Override
            public void onError(int errorType, String errors) {

            }

            @Override
            public void onFinish() {

            }
        });
        req.cache = false;
        req.send();
    }

    private void
    handleReloadConversations()
    {

        // Clears cached conversation-list pages, whatever the page number.
        DB.get().execSqlAsync("delete from cache where url like '%/messages/?page=%'");

        UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);
        // The Retrofit 1 call runs asynchronously with page 1 and size 20. Success broadcasts
        // "ReloadMessage" so the message screens reload, and failure is only logged.
        userApiInterface.getMessageConversation(1, 20, new retrofit.Callback<JsonArray>() {
            @Override
            public void success(JsonArray conversation, Response response) {
                LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(new Intent("ReloadMessage"));

            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());

            }
        });
    }

    private void
    handleReloadMessageWithId(int messageId)
    {
        // messageId is an int, so it is placed in the pattern without quoting; the trailing slash
        // limits the match to this message's paths.
        DB.get().execSqlAsync("delete from cache where url like '%/messages/" + messageId + "/%'");

        UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);
        // Fetches page 1 of this chat only to log the result. The conversation list is then
        // reloaded as well, since a new message changes it too.
        userApiInterface.getMessageForChat(messageId, 1, new retrofit.Callback<JsonArray>() {
            @Override
            public void success(JsonArray conversation, Response response)
            {
                Log.d("Success", "Response : Success " + conversation.toString());

            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
            }
        });
        handleReloadConversations();
    }

    private void handleReloadLikes(Integer post_id)
    {
        // Clears the cached likers list of one post; any URL that starts with
        // ".../posts/<id>/likers" matches, including paged variants.
        DB.get().execSqlAsync("delete from cache where url like '%/posts/"+post_id+"/likers%'");
    }

    private void
    handleReloadComments(Integer post_id)
    {
        // Clears cached comments of one post, matching every URL that starts with
        // ".../posts/<id>/comments".
        DB.get().execSqlAsync("delete from cache where url like '%/posts/"+post_id+"/comments%'");
    }

}
