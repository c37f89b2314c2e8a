/*
 * Holds one publication entry of a user profile (id, title, date, file URL) and creates, changes
 * or removes it on the server. Each method builds a URL from EndPoint and gives a Request a
 * Callback that forwards onBefore, onFinish and errors to the caller's ViewCallback, then sends it
 * with its HTTP verb. On success each method broadcasts UPDATE_PUBLICATION locally, asks
 * BevyService to reload the logged-in user's profile and then passes the result to the UI. Update
 * and delete build their URL from id, so id must be set before they are called.
 */
package is.melvedor.android.resources.user;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import is.melvedor.android.Bevy;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.http.APIResultWithId;
import is.melvedor.android.lib.http.Callback;
import is.melvedor.android.lib.http.EndPoint;
import is.melvedor.android.lib.http.Request;
import is.melvedor.android.service.BevyService;

public class UserProfilePublication {

    /**
     * Action of the local broadcast sent after each successful add, update or delete; receivers
     * must register an IntentFilter for this exact string to hear it.
     */
    public static final String UPDATE_PUBLICATION = "publications";
    /**
     * Appended to EndPoint.PUBLICATION by update and delete; Java string concatenation turns a
     * null id into the text "null" in those URLs.
     */
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("title")
    public String title;
    @Expose
    @SerializedName("date")
    public String date;
    @Expose
    @SerializedName("file_url")
    public String fileUrl;

    public UserProfilePublication() {
    }

    /**
     * The URL uses the loggedInUserId argument, while the reload on success uses
     * Bevy.LoggedInUserId, so the two refer to the same user only when the caller passes that id.
     */
    public void addPublication(String loggedInUserId, final ViewCallback<APIResultWithId> callback) {
        // For a user id "42" this is EndPoint.USER + "42/papers".
        String url = EndPoint.USER + loggedInUserId + "/papers";
        // Passing this gives the Request the entry itself, and the reply is read as
        // APIResultWithId.
        Request<APIResultWithId> request = new Request<APIResultWithId>(Bevy.context, url, this, APIResultWithId.class, new Callback<APIResultWithId>() {
            @Override
            public void onBefore() {
                callback.onBefore();
            }

            @Override
            public void onSuccess(APIResultWithId result) {
                // The broadcast carries no extras, so receivers learn only that publications
                // changed, not which one.
                Intent intent = new Intent(UPDATE_PUBLICATION);
                LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);
                BevyService.reloadProfileData(Bevy.LoggedInUserId);
                callback.sendSuccessToUI(result);

                // Analytics is sent after the UI callback here, while update and delete send it
                // first.
                GA.getInstance().sendEvent("bevydroid-user", "update_profile", "add_new_publication");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.sendFailureToUI(errorMessage);
            }

            @Override
            public void onFinish() {
                callback.onFinish();

            }

        });

        request.send("POST");
    }

    /**
     * Unlike add and update, the Request gets no entry object, only the URL and APIResult as the
     * reply type.
     */
    public void deletePublication(final ViewCallback<APIResult> callback) {

        String url = EndPoint.PUBLICATION + id;
        Request<APIResult> request = new Request<APIResult>(Bevy.context, url, APIResult.class, new Callback<APIResult>() {
            @Override
            public void onBefore() {
                callback.onBefore();
            }

            @Override
            public void onSuccess(APIResult result) {
                GA.getInstance().sendEvent("bevydroid-user", "update_profile", "delete_publication");
                Intent intent = new Intent(UPDATE_PUBLICATION);
                LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);
                BevyService.reloadProfileData(Bevy.LoggedInUserId);
                callback.sendSuccessToUI(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A failed delete reports null rather than errorMessage, so the UI gets no server
                // text for it.
                callback.sendFailureToUI(null);
            }

            @Override
            public void onFinish() {
                callback.onFinish();

            }

        });

        request.send("DELETE");
    }

    /**
     * Sends the current field values with PUT; for id "7" the URL is EndPoint.PUBLICATION + "7".
     */
    public void updatePublication(final ViewCallback<APIResultWithId> callback) {

        String url = EndPoint.PUBLICATION + id;
        Request<APIResultWithId> request = new Request<APIResultWithId>(Bevy.context, url, this, APIResultWithId.class, new Callback<APIResultWithId>() {
            @Override
            public void onBefore() {
                callback.onBefore();
            }

            @Override
            public void onSuccess(APIResultWithId result) {
                GA.getInstance().sendEvent("bevydroid-user", "update_profile", "update_publication");
                Intent intent = new Intent(UPDATE_PUBLICATION);
                LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);
                // The reload uses the global Bevy.LoggedInUserId.
                BevyService.reloadProfileData(Bevy.LoggedInUserId);
                callback.sendSuccessToUI(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.sendFailureToUI(errorMessage);
            }

            @Override
            public void onFinish() {
                callback.onFinish();

            }

        });

        request.send("PUT");
    }
}
