/*
 * Common base for notifications decoded from API JSON, holding the sender, target id, raw type
 * string, read flag and creation time. Subclasses set notification_type in their constructors and
 * override getMessage, and the user, post and message kinds override navigateToActivity.
 * getNotificationType maps the server's type string to the matching enum value, or null for an
 * unrecognised string. markAsRead purges cached notification responses and asks the server to mark
 * this id read. On success it decrements the unread count kept in shared preferences, broadcasts
 * the change and asks BevyService to reload. The default getters read through from, so they need a
 * sender to be present.
 */
package is.melvedor.android.resources.Notifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import is.melvedor.android.Bevy;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.Util.JobsApiInterface;
import is.melvedor.android.Util.ServiceGenerator;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.db.DB;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.search.MiniUser;
import is.melvedor.android.service.BevyService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 *  Base Class for both Post & User Notifications
 */
public class Notification extends APIResult {
    public static final int DEFAULT_CACHE_TIMEOUT = 2;

    @Expose
    Integer id;
    @SerializedName("target_id")
    @Expose
    Integer targetId;

    @Expose
    @SerializedName("from")
    public MiniUser from ;

    @Expose
    String type;

    @Expose
    Boolean read;

    @SerializedName("created_at")
    @Expose
    String createdAt;

    /**
     * Stays UNKNOWN unless a subclass constructor overwrites it; the JSON type string is kept
     * separately in type.
     */
    public  NOTIFICATION_TYPE notification_type = NOTIFICATION_TYPE.UNKNOWN;

    public static enum  NOTIFICATION_TYPE {
        FRIEND_REQUESTED,   POST_LIKED, USER_MESSAGED ,
        FRIEND_ACCECPTED, POST_COMMENTED, VERIFY_EMAIL,
        VIEWED_PROFILE,PROFILE_PHOTO,   UNKNOWN
    }


    /**
     * Reports to the callback in order: onBefore, then sendSuccessToUI or sendFailureToUI, then
     * onFinish. onFinish fires on every response, and a null body sends neither success nor
     * failure.
     */
    public  void markAsRead(final ViewCallback<Notification> callback) {
        // Clear cache
        DB.get().execSqlAsync("delete from cache where url like '%/notifications%' ");

        JobsApiInterface jobsApiInterface = ServiceGenerator.createService(JobsApiInterface.class);

        callback.onBefore();

        jobsApiInterface.markAsRead(this.id, new Callback<Notification>() {
            @Override
            public void success(Notification data, Response response) {
                if(data!=null)
                {
                    callback.sendSuccessToUI(data);
                    SharedPreferences prefs = Bevy.context.getSharedPreferences("BEVY-PREF", Context.MODE_PRIVATE);
                    // Reads the stored count and writes it back one lower, so 5 becomes 4. commit
                    // writes synchronously, so the value is saved before the broadcast below goes
                    // out.
                    prefs.edit().putInt("notification_count", Notification.getNotificationStoredCount() - 1).commit();
                    // This local broadcast uses the notificaiton_count action and is sent only
                    // after the new count is committed.
                    LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(new Intent("notificaiton_count"));
                    BevyService.reloadNewNotifications();
                }
                callback.onFinish();
            }

            @Override
            public void failure(RetrofitError error) {

                Log.d("Success", "Response : Failure " + error.getMessage());

                // Failure passes null as the error detail; the Retrofit message is only logged.
                callback.sendFailureToUI(null);
                callback.onFinish();
            }
        });
    }

    /**
     * Returns 0 when no count has been stored yet.
     */
    public static int getNotificationStoredCount() {

        SharedPreferences prefs = Bevy.context.getSharedPreferences("BEVY-PREF", Context.MODE_PRIVATE);

        return prefs.getInt("notification_count", 0);
    }

    /**
     * Matches the server type string case-insensitively, so "Liked" gives POST_LIKED. Any other
     * string gives null, and a null argument throws. Every branch returns a value of the same
     * nested enum, reached only through a subclass name.
     */
    public static Notification.NOTIFICATION_TYPE getNotificationType(String type) {
        if (type.equalsIgnoreCase("liked"))
            return PostLikedNotification.NOTIFICATION_TYPE.POST_LIKED;
        else if (type.equalsIgnoreCase("messaged"))
            return UserMessagedNotification.NOTIFICATION_TYPE.USER_MESSAGED;
        else if (type.equalsIgnoreCase("commented"))
            return PostCommentedNotification.NOTIFICATION_TYPE.POST_COMMENTED;
        else if (type.equalsIgnoreCase("friend_accepted"))
            return FriendAcceptedNotification.NOTIFICATION_TYPE.FRIEND_ACCECPTED;
        else if (type.equalsIgnoreCase("friend_requested"))
            return FriendRequestedNotification.NOTIFICATION_TYPE.FRIEND_REQUESTED;
        else if (type.equalsIgnoreCase("viewed_profile"))
            return ProfileViewNotification.NOTIFICATION_TYPE.VIEWED_PROFILE;
        else if (type.equalsIgnoreCase("verify_email"))
            return VerifyEmailNotification.NOTIFICATION_TYPE.VERIFY_EMAIL;
        else if (type.equalsIgnoreCase("have_profile_photo"))
            return UpdatePicNotification.NOTIFICATION_TYPE.PROFILE_PHOTO;
        else
            return null;
    }


    public String getRelativeTime()
    {
       // Formatting of the raw created_at string is delegated to CommonMethods.
       return  CommonMethods.timeElapsedAsRelativeTime(this.createdAt);
    }
    /**
     * Returns an empty string here; each concrete notification class overrides it with its own
     * wording.
     */
    public String getMessage()
    {
        return "";
    }

    /**
     * This getter and the two below read from, so they throw a NullPointerException if the JSON
     * had no from object.
     */
    public String  getName() {
        return from.firstName;
    }

    public String getImageUrl() {
        return from.photo;
    }

    public Drawable getDefaultImage() {
        return from.getDefaultImage();
    }


    /**
     *  This method will navigate to particular UI on the basis of item type
     * @param context
     */
    public void navigateToActivity(Context context) {

    }
}
