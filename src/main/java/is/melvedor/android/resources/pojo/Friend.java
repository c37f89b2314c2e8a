/*
 * Friend models another user as seen by the logged-in user and holds the calls that change the
 * connection between them, plus two static helpers for email invites and for reading device
 * contacts. connectWithUser, disConnectWithUser and acceptConnectionWithUser share one flow: they
 * queue deletes on the local HTTP cache so later reads refetch, call onBefore, and send the
 * Retrofit request for Bevy.LoggedInUserId and this.id. Each then reports success or failure and
 * ends with onFinish on every path. Connect and disconnect also broadcast a REQUESTING state to
 * the feed first, then a final or rolled-back state when the response arrives.
 */
package is.melvedor.android.resources.pojo;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import is.melvedor.android.Bevy;
import is.melvedor.android.Post.FeedFragment;
import is.melvedor.android.Util.ServiceGenerator;
import is.melvedor.android.Util.UserApiInterface;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.db.DB;
import is.melvedor.android.lib.handlers.json.Deserializer;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.http.EndPoint;
import is.melvedor.android.lib.http.Request;
import is.melvedor.android.service.BevyService;

import java.util.ArrayList;
import java.util.HashSet;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Friend extends UserViewProfile {
    @Expose
    public String name;
    /**
     * Kept as the raw string from the "is_friend" key.
     */
    @Expose
    @SerializedName("is_friend")
    public String isFriend;
	@Expose
	@SerializedName("friendStatus")
	public boolean friendStatus;
	
    public Friend() {
    }

    /**
     * Only the id is set, which is all the connection calls send for the other user.
     */
    public Friend(String id) {
        this.id = id;
    }

    /**
     * Builds a quoted SQL LIKE literal for cache rows whose url contains users/<id>. For id 42 it
     * returns '%users/42%' with the single quotes included, and any quote inside the id is doubled
     * by sqlEscapeString, so the result can be appended directly after like.
     */
    private String userCacheUrlPattern() {
        return DatabaseUtils.sqlEscapeString("%users/" + this.id + "%");
    }

    /**
     * Rebuilds a Friend by reading one string from the parcel and deserializing it as JSON, so the
     * parcel must hold the whole object as one JSON string at its current position.
     */
    public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
        public Friend createFromParcel(Parcel in) {
            return (Friend) Deserializer.jsonToObj(in.readString(), Friend.class);
        }

        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };

    /**
     * Tells the feed this user's connection state. Listeners match on FRIEND_ID.
     */
    private void postFeedUpdate(FeedFragment.FRIEND_STATUS status) {
        Intent intent = new Intent(FeedFragment.LB_FEED_UPDATED);
        intent.putExtra("FRIEND_ID", id);
        intent.putExtra("FRIEND_STATUS", status.toString());
        intent.putExtra("UPDATE_TYPE", FeedFragment.FRIEND_UPDATED);
        // Sent through LocalBroadcastManager, so only receivers registered in this app's process
        // get it.
        LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);
    }

    /**
     * Asks the server to connect the logged-in user with this user. The callback sees onBefore,
     * then either sendSuccessToUI or sendFailureToUI(null), then onFinish. The feed sees
     * REQUESTING first, then CONNECTED on success, or DISCONNECTED when the body is null or the
     * request fails.
     */
    public void connectWithUser(final ViewCallback<APIResult> viewCallback) {

        //mark as requesting in lb
        // Sent before the cache is cleared and the request starts, so the feed shows the pending
        // state at once.
        postFeedUpdate(FeedFragment.FRIEND_STATUS.REQUESTING);

        //clear caches
        DB.get().execSqlAsync("delete from cache where url like " + userCacheUrlPattern());
        // Friend-list responses are dropped as well, since a new connection changes them. The
        // deletes are queued asynchronously and the request does not wait for them.
        DB.get().execSqlAsync("delete from cache where url like '%friends/%'");

        UserApiInterface usersApiInterface = ServiceGenerator.createService(UserApiInterface.class);

        viewCallback.onBefore();

        usersApiInterface.connectWithUser(Bevy.LoggedInUserId, this.id, new retrofit.Callback<APIResult>() {

            @Override
            public void success(APIResult apiResultData, Response response) {

                // A null body is reported to the UI as a failure and the feed state is rolled
                // back.
                if (apiResultData != null) {

                    GA.getInstance().sendEvent("bevydroid-user", "list_friends_screen", "connect_with_friend");

                    viewCallback.sendSuccessToUI(apiResultData);

                    // Tells the background service about the change after the UI has the result.
                    // Friend.this is needed because a bare this here is the Retrofit callback.
                    BevyService.connectChange(Friend.this.id);

                    //post update to lb
                    postFeedUpdate(FeedFragment.FRIEND_STATUS.CONNECTED);

                    viewCallback.onFinish();
                } else {
                    viewCallback.sendFailureToUI(null);

                    postFeedUpdate(FeedFragment.FRIEND_STATUS.DISCONNECTED);

                    viewCallback.onFinish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The error detail is only logged; the UI gets a null failure value.
                Log.d("Success", "Response : Failure " + error.getMessage());

                viewCallback.sendFailureToUI(null);

                //revert lb
                postFeedUpdate(FeedFragment.FRIEND_STATUS.DISCONNECTED);

                viewCallback.onFinish();
            }
        });
    }

    /**
     * Works like connectWithUser but removes the connection. The feed gets REQUESTING first, then
     * DISCONNECTED on success, or CONNECTED to restore the earlier state when the body is null or
     * the call fails. It also clears cached notifications, which the connect path leaves alone.
     */
    public void disConnectWithUser(final ViewCallback<APIResult> viewCallback) {

        //mark as requesting in lb
        postFeedUpdate(FeedFragment.FRIEND_STATUS.REQUESTING);

        //clear caches
        DB.get().execSqlAsync("delete from cache where url like " + userCacheUrlPattern());
        DB.get().execSqlAsync("delete from cache where url like '%friends/%'");
        DB.get().execSqlAsync("delete from cache where url like '%notifications/%'");

        UserApiInterface usersApiInterface = ServiceGenerator.createService(UserApiInterface.class);

        viewCallback.onBefore();

        usersApiInterface.disconnectWithUser(Bevy.LoggedInUserId, this.id, new retrofit.Callback<APIResult>() {

            @Override
            public void success(APIResult apiResultData, Response response) {

                if (apiResultData != null) {

                    viewCallback.sendSuccessToUI(apiResultData);

                    BevyService.connectChange(Friend.this.id);

                    GA.getInstance().sendEvent("bevydroid-user", "list_friends_screen", "disconnect_with_friend");

                    //post update to lb
                    postFeedUpdate(FeedFragment.FRIEND_STATUS.DISCONNECTED);

                    viewCallback.onFinish();
                } else {
                    viewCallback.sendFailureToUI(null);

                    postFeedUpdate(FeedFragment.FRIEND_STATUS.CONNECTED);

                    viewCallback.onFinish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());

                viewCallback.sendFailureToUI(null);

                //revert lb
                postFeedUpdate(FeedFragment.FRIEND_STATUS.CONNECTED);

                viewCallback.onFinish();
            }
        });
    }

    /**
     * Accepts a pending request from this user. Unlike connect and disconnect, it sends no feed
     * broadcast and does not notify BevyService. It only clears the user, friends and
     * notifications caches and reports through the callback in the same order: onBefore, then
     * success or failure, then onFinish.
     */
    public void acceptConnectionWithUser(final ViewCallback<APIResult> viewCallback) {

        //clear caches
        DB.get().execSqlAsync("delete from cache where url like " + userCacheUrlPattern());
        DB.get().execSqlAsync("delete from cache where url like '%friends/%'");
        DB.get().execSqlAsync("delete from cache where url like '%notifications/%'");

        UserApiInterface usersApiInterface = ServiceGenerator.createService(UserApiInterface.class);

        viewCallback.onBefore();

        usersApiInterface.acceptConnection(Bevy.LoggedInUserId, this.id, new retrofit.Callback<APIResult>() {

            @Override
            public void success(APIResult apiResultData, Response response) {

                if (apiResultData != null) {

                    GA.getInstance().sendEvent("bevydroid-user", "list_friends_screen", "accept_connection");

                    viewCallback.sendSuccessToUI(apiResultData);

                    viewCallback.onFinish();
                } else {
                    viewCallback.sendFailureToUI(null);

                    viewCallback.onFinish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());

                viewCallback.sendFailureToUI(null);

                viewCallback.onFinish();
            }
        });
    }

    /**
     * Posts the emailsToInvite string unchanged as the "email" property of a JSON body to
     * EMAIL_INVITE. It is not split or checked here, so several addresses arrive comma-separated
     * in one string. Callback hooks are forwarded one to one, and errors reach the UI as a null
     * failure.
     */
    public static void sendInvite(final String emailsToInvite, final ViewCallback<APIResult> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("email", emailsToInvite);

        new Request<APIResult>(Bevy.context, EndPoint.EMAIL_INVITE, data, APIResult.class, new is.melvedor.android.lib.http.Callback<APIResult>() {
            @Override
            public void onBefore() {
                callback.onBefore();
            }

            @Override
            public void onSuccess(APIResult data) {
                callback.sendSuccessToUI(data);

                // Counts commas to choose the analytics label. "a@x,b@y" has one comma and is
                // logged as a single invite, while "a@x,b@y,c@z" has two and is logged as the
                // invite-all event.
                int counter = 0;
                for (int i = 0; i < emailsToInvite.length(); i++) {
                    if (emailsToInvite.charAt(i) == ',') {
                        counter++;
                    }
                }
                if (counter > 1) {
                    GA.getInstance().sendEvent("bevydroid-user", "invite_friends_screen", "invite_friends_all_by_email");
                } else {
                    GA.getInstance().sendEvent("bevydroid-user", "invite_friends_screen", "invite_friends_by_email");
                }
            }

            @Override
            public void onError(int statusCode, String error) {
                callback.sendFailureToUI(null);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        }).send("POST");
    }
    
    /**
     * Reads email rows from the device contacts provider and returns one ContactsSync(name,
     * address) per distinct address, or an empty list when no row matches. Querying the provider
     * needs the contacts read permission at runtime.
     */
    public static ArrayList<ContactsSync> getNameEmailDetails() 
    {
    	 ArrayList<ContactsSync> contactData = new ArrayList<ContactsSync>();
         HashSet<String> emlRecsHS = new HashSet<String>();
         ContentResolver cr = Bevy.context.getContentResolver();

         String PROJECTION[] ={
        		 ContactsContract.CommonDataKinds.Email._ID,
        		 ContactsContract.Contacts.DISPLAY_NAME,
        		 ContactsContract.CommonDataKinds.Email.PHOTO_ID,
        		 ContactsContract.CommonDataKinds.Email.DATA,
        		 ContactsContract.CommonDataKinds.Email.DATA,
        		 ContactsContract.CommonDataKinds.Email.CONTACT_ID,
        		 };

         String order = "CASE WHEN " 
                 + ContactsContract.Contacts.DISPLAY_NAME 
                 + " NOT LIKE '%@%' THEN 1 ELSE 2 END, " 
                 + ContactsContract.Contacts.DISPLAY_NAME 
                 + ", " 
                 + ContactsContract.CommonDataKinds.Email.DATA
                 + " COLLATE NOCASE";
         // Rows whose address is the empty string are left out of the query.
         String filter = ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''";
         Cursor cur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, filter, null, order);
         
         if (cur.moveToFirst()) {
             do {
                     // Indexes follow PROJECTION: 1 is the display name and 3 is the address.
                     String name = cur.getString(1);
                     String emlAddr = cur.getString(3);
                     cur.getString(4);

                     // Add the contact to the ArrayList
                     if (emlRecsHS.add(emlAddr.toLowerCase())) 
                     {
                    	 ContactsSync contactsSync = new ContactsSync(name, emlAddr);
                    	 contactData.add(contactsSync);
                     }
             } while (cur.moveToNext());
         }
         // Closed after the loop, so the cursor is released even when it held no rows.
         cur.close();    
         return contactData;
    }
}
