/*
 * Holds the logged-in user's four email subscription flags and moves them to and from the server's
 * subscription endpoint. getEmailPreferences is static and builds a fresh instance from the GET
 * response. updateEmailPreferences sends an existing instance as the PUT body. Both resolve the
 * URL from Bevy.LoggedInUserId at call time, so a user must be logged in first, and both hand the
 * result to a ViewCallback on the UI side.
 */
package is.melvedor.android.resources.user;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import is.melvedor.android.Bevy;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.http.Callback;
import is.melvedor.android.lib.http.EndPoint;
import is.melvedor.android.lib.http.Request;

public class EmailPreferences extends APIResult {

    /**
     * Class.toString() prefixes "class ", so log tags read "class
     * is.melvedor.android.resources.user.EmailPreferences".
     */
    public static final String LOG_TAG = EmailPreferences.class.toString();

    @Expose
    @SerializedName("daily")
    public boolean daily;

    @Expose
    @SerializedName("weekly")
    public boolean weekly;

    @Expose
    @SerializedName("friend_requests")
    public boolean friendRequests;

    @Expose
    @SerializedName("group_invites")
    public boolean groupInvites;

    /**
     * Carries no Expose or SerializedName annotation, unlike the four flags.
     */
    public int id;


    /**
     * Sends these four flags as the JSON body of a PUT to the logged-in user's subscription
     * endpoint. getEmailPreferences reads the same endpoint with GET.
     */
    public void updateEmailPreferences(final ViewCallback<EmailPreferences> callback) {

        Request<EmailPreferences> request = new Request<>(Bevy.context, EndPoint.UserSubscription(Bevy.LoggedInUserId), this, EmailPreferences.class, new Callback<EmailPreferences>() {

            // onBefore and onFinish are empty here and in the getter, so neither method ever calls
            // the ViewCallback's own onBefore or onFinish.
            @Override
            public void onBefore() {
            }

            @Override
            public void onSuccess(EmailPreferences data) {
                Log.d(LOG_TAG, "update Email Preferences   Succeed");
                callback.sendSuccessToUI(data);
            }

            @Override
            public void onError(int responseMessage, String errors) {
                Log.d(LOG_TAG, "update Email Preferences   Failed");
                // The status code and error text are dropped; the UI only learns that the call
                // failed.
                callback.sendFailureToUI(null);
            }

            @Override
            public void onFinish() {
            }
        });

        request.send("PUT");

    }

    public static void getEmailPreferences(final ViewCallback<EmailPreferences> callback) {

        // No body argument is given, unlike the PUT; the response alone fills the returned
        // instance.
        Request<EmailPreferences> request = new Request<>(Bevy.context, EndPoint.UserSubscription(Bevy.LoggedInUserId), EmailPreferences.class, new Callback<EmailPreferences>() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(EmailPreferences data) {

                Log.d(LOG_TAG, "get Email Preferences   Succeed");
                callback.sendSuccessToUI(data);
            }

            @Override
            public void onError(int responseMessage, String errors) {

                Log.d(LOG_TAG, "get Email Preferences   Failed");
                callback.sendFailureToUI(null);
            }

            @Override
            public void onFinish() {
            }

        });

        request.send("GET");
    }


}
