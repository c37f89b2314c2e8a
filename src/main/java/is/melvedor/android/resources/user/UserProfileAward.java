/*
 * Models one award on the user's profile and sends it to the server to add, change or remove it.
 * Each call wraps a Request whose Callback forwards onBefore and onFinish to the caller's
 * ViewCallback. On a reply whose status reads success in any letter case, it broadcasts a local
 * "awards" intent and asks BevyService to refresh cached data. Any other status hands the server's
 * errors to the UI, and onError sends null. updateAward and deleteAward build their URL from id,
 * so id must already be set.
 */
package is.melvedor.android.resources.user;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import is.melvedor.android.Bevy;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.http.Callback;
import is.melvedor.android.lib.http.EndPoint;
import is.melvedor.android.lib.http.Request;
import is.melvedor.android.service.BevyService;

public class UserProfileAward extends APIResult {

    /**
     * Used as the action of the local broadcast, so receivers listening for "awards" learn that
     * the list changed.
     */
    public static final String UPDATE_AWARD = "awards";

    @Expose
    @SerializedName("date")
    public String  date;

    @Expose
    @SerializedName("desc")
    public String  desc;

    @Expose
    @SerializedName("id")
    public String  id;

    @Expose
    @SerializedName("title")
    public String  title;


    /**
     * Posts this award as the body to EndPoint.USER plus the logged-in user id plus "/awards"; the
     * context is used for the request, while the broadcast uses Bevy.context.
     */
    public void addAward(final Context context, final ViewCallback<UserProfileAward> callback){

        String url = EndPoint.USER + Bevy.LoggedInUserId + "/awards";

        Request<UserProfileAward> request = new Request<>(context,url, this,UserProfileAward.class, new Callback<UserProfileAward>() {
            @Override
            public void onBefore() {
                callback.onBefore();
            }

            @Override
            public void onSuccess(UserProfileAward data) {
                GA.getInstance().sendEvent("bevydroid-user", "update_award", "add_new_award");
                // equalsIgnoreCase lets "SUCCESS" or "Success" pass as well; any other word goes
                // to the else branch.
                if (data.status.equalsIgnoreCase("success")) {
                    Intent intent = new Intent(UPDATE_AWARD);
                    LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);
                    // Reloads the whole profile, where update and delete reload a single award by
                    // id.
                    BevyService.reloadProfileData(Bevy.LoggedInUserId);
                    callback.sendSuccessToUI(data);
                } else {
                    callback.sendFailureToUI(data.errors);
                }
            }

            @Override
            public void onError(int responseMessage, String errors) {
                callback.sendFailureToUI(null);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
        request.send("POST");
    }

    /**
     * Sends this award as the PUT body to EndPoint.AWARD plus id.
     */
    public void updateAward(final Context context, final ViewCallback<UserProfileAward> callback){

        String url = EndPoint.AWARD + id;

        Request<UserProfileAward> request = new Request<>(context,url, this,UserProfileAward.class, new Callback<UserProfileAward>() {

            @Override
            public void onBefore() {
                callback.onBefore();
            }

            @Override
            public void onSuccess(UserProfileAward data) {

                GA.getInstance().sendEvent("bevydroid-user", "update_profile", "update_award");

                if (data.status.equalsIgnoreCase("success")) {
                    Intent intent = new Intent(UPDATE_AWARD);
                    LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);
                    // UserProfileAward.this.id is the id of the award that was sent, not of the
                    // reply object data.
                    BevyService.reloadAwardData(Bevy.LoggedInUserId, UserProfileAward.this.id);
                    callback.sendSuccessToUI(data);
                } else {
                    callback.sendFailureToUI(data.errors);
                }
            }

            @Override
            public void onError(int responseMessage, String errors) {
                callback.sendFailureToUI(null);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });

        request.send("PUT");
    }

    public void deleteAward(final ViewCallback<APIResult> callback){

        String url = EndPoint.AWARD + id;

        // No body is passed; the award to delete is named only by the id in the URL, and the reply
        // is read as a plain APIResult.
        Request<APIResult> request = new Request<>(Bevy.context,url, APIResult.class, new Callback<APIResult>() {

            @Override
            public void onBefore() {
                callback.onBefore();
            }

            @Override
            public void onSuccess(APIResult data) {

                if (data.status.equalsIgnoreCase("success")) {
                    Intent intent = new Intent(UPDATE_AWARD);
                    LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);
                    callback.sendSuccessToUI(data);
                    BevyService.reloadAwardData(Bevy.LoggedInUserId,UserProfileAward.this.id);
                } else {
                    callback.sendFailureToUI(data.errors);
                }
                // This analytics event is sent whether or not the status was success, unlike add
                // and update, which send theirs first.
                GA.getInstance().sendEvent("bevydroid-user", "update_profile", "delete_award");
            }

            @Override
            public void onError(int responseMessage, String errors) {
                callback.sendFailureToUI(null);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
        request.send("DELETE");
    }
}
