/*
 * Holds one test score entry (id, date, name, score) and syncs it with the server by add (POST
 * under a user), update (PUT) and delete (DELETE). Each method wraps the caller's ViewCallback in
 * a Request Callback that forwards onBefore, onFinish and errors, and sends the request with its
 * verb. On success each method logs an analytics event, broadcasts UPDATE_TEST_SCORE locally,
 * reloads the logged-in user's profile through BevyService and then passes the result to the UI.
 * Update and delete address the entry by id under EndPoint.TEST, so id must be set before they are
 * called.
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

public class UserProfileTestScore {

    /**
     * Local broadcast action fired after each successful change; listeners must filter on this
     * exact string.
     */
    public static final String UPDATE_TEST_SCORE = "testscores";
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    public String date;
    @Expose
    public String name;
    @Expose
    public String score;

    public UserProfileTestScore() {
    }

    /**
     * The URL uses the loggedInUserId argument, while the reload on success uses
     * Bevy.LoggedInUserId.
     */
    public void addTestScore(String loggedInUserId, final ViewCallback<APIResultWithId> callback) {
        // For a user id "42" this is EndPoint.USER + "42/test_scores".
        String url = EndPoint.USER + loggedInUserId + "/test_scores";
        Request<APIResultWithId> request = new Request<APIResultWithId>(Bevy.context, url, this, APIResultWithId.class, new Callback<APIResultWithId>() {
            @Override
            public void onBefore() {
                callback.onBefore();
            }

            @Override
            public void onSuccess(APIResultWithId result) {
                GA.getInstance().sendEvent("bevydroid-user", "update_profile", "add_new_test_score");
                Intent intent = new Intent(UPDATE_TEST_SCORE);
                LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);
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

        request.send("POST");
    }

    /**
     * Sends no entry object, only the URL; the reply is parsed as a plain APIResult.
     */
    public void deleteTestScore(final ViewCallback<APIResult> callback) {

        String url = EndPoint.TEST + id;
        Request<APIResult> request = new Request<APIResult>(Bevy.context, url, APIResult.class, new Callback<APIResult>() {
            @Override
            public void onBefore() {
                callback.onBefore();
            }

            @Override
            public void onSuccess(APIResult result) {
                // Delete and update log under the category user_profile_screen, while add logs
                // under update_profile.
                GA.getInstance().sendEvent("bevydroid-user", "user_profile_screen", "delete_test_score");
                Intent intent = new Intent(UPDATE_TEST_SCORE);
                LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);
                BevyService.reloadProfileData(Bevy.LoggedInUserId);
                callback.sendSuccessToUI(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Failure passes null, not errorMessage, unlike add and update.
                callback.sendFailureToUI(null);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

        });

        request.send("DELETE");
    }

    public void updateTestScore(final ViewCallback<APIResultWithId> callback) {

        // For id "9" the PUT goes to EndPoint.TEST + "9"; a null id gives a URL ending in "null".
        String url = EndPoint.TEST + id;
        Request<APIResultWithId> request = new Request<APIResultWithId>(Bevy.context, url, this, APIResultWithId.class, new Callback<APIResultWithId>() {
            @Override
            public void onBefore() {
                callback.onBefore();
            }

            @Override
            public void onSuccess(APIResultWithId result) {
                GA.getInstance().sendEvent("bevydroid-user", "user_profile_screen", "update_test_score");
                Intent intent = new Intent(UPDATE_TEST_SCORE);
                LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);
                // Reloads the profile data, as add and delete do.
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
