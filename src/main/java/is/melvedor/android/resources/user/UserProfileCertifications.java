/*
 * Models one certification on the user's profile and syncs it with the server through three
 * Request calls: POST to add, PUT to update, DELETE to remove. Each wraps the caller's
 * ViewCallback and forwards onBefore and onFinish. On success each logs an analytics event,
 * broadcasts a local "certifications" intent and reloads the logged-in user's profile through
 * BevyService. Unlike the award calls, no status field of the reply is checked, so any reply that
 * reaches onSuccess counts. update and delete address the certification by id.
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

/**
 * Does not extend APIResult; add and update read their reply as APIResultWithId instead.
 */
public class UserProfileCertifications {
    /**
     * Action string for the local broadcast sent after each successful change.
     */
    public static final String UPDATE_CERTIFICATIONS = "certifications";

    /**
     * Has no SerializedName, so Gson maps it to the JSON key "name" from the field name.
     */
    @Expose
    public String  name;

    /**
     * Sent and read under the JSON key "number".
     */
    @Expose
    @SerializedName("number")
    public String  registerNumber;

    @Expose
    @SerializedName("date")
    public String  date;

    @Expose
    @SerializedName("id")
    public String  id;


    @Expose
    @SerializedName("link")
    public String  link;


    /**
     * loggedInUserId only builds the URL; the profile reload after success uses
     * Bevy.LoggedInUserId regardless.
     */
    public void addCertification(String loggedInUserId, final ViewCallback<APIResultWithId> viewCallback) {
        // With user "42", the URL is EndPoint.USER + "42/certifications".
        String url =EndPoint.USER+ loggedInUserId+"/certifications";
        Request<APIResultWithId> request = new Request<>(Bevy.context,url,this,APIResultWithId.class,new Callback<APIResultWithId>() {
            @Override
            public void onBefore() {
                viewCallback.onBefore();
            }

            @Override
            public void onSuccess(APIResultWithId data) {

                GA.getInstance().sendEvent("bevydroid-user", "update_profile", "add_new_certification");
                Intent intent = new Intent(UPDATE_CERTIFICATIONS);
                LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);
                BevyService.reloadProfileData(Bevy.LoggedInUserId);
                viewCallback.sendSuccessToUI(data);
            }

            @Override
            public void onError(int responseMessage, String errors) {
                // Add and update pass the error text to the UI; delete passes null instead.
                viewCallback.sendFailureToUI(errors);
            }

            @Override
            public void onFinish() {
                viewCallback.onFinish();
            }
        });
        request.send("POST");
    }

    /**
     * id must be set. The request has no body.
     */
    public void deleteCertification(final ViewCallback<APIResult> viewCallback) {
        String url =EndPoint.CERTIFICATION + id;
        Request<APIResult> request = new Request<>(Bevy.context,url, APIResult.class, new Callback<APIResult>() {

            @Override
            public void onBefore() {
                viewCallback.onBefore();
            }

            @Override
            public void onSuccess(APIResult data) {

                // Delete replies are read as a plain APIResult, so there is no id to return to the
                // UI.
                GA.getInstance().sendEvent("bevydroid-user", "update_profile", "delete_certification");
                Intent intent = new Intent(UPDATE_CERTIFICATIONS);
                LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);
                BevyService.reloadProfileData(Bevy.LoggedInUserId);
                viewCallback.sendSuccessToUI(data);
            }

            @Override
            public void onError(int responseMessage, String errors) {
                viewCallback.sendFailureToUI(null);
            }

            @Override
            public void onFinish() {
                viewCallback.onFinish();
            }
        });
        request.send("DELETE");
    }


    public void updateCertification(final ViewCallback<APIResultWithId> viewCallback) {

        String url = EndPoint.CERTIFICATION + id;

        // Passing this makes the certification the PUT body, sent to the same URL that delete
        // uses.
        Request<APIResultWithId> request = new Request<>(Bevy.context, url, this, APIResultWithId.class, new Callback<APIResultWithId>() {

            @Override
            public void onBefore() {
                viewCallback.onBefore();
            }

            @Override
            public void onSuccess(APIResultWithId data) {

                GA.getInstance().sendEvent("bevydroid-user", "update_profile", "update_certification");
                Intent intent = new Intent(UPDATE_CERTIFICATIONS);
                LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);
                // The whole profile is reloaded, not a single entry as the award and language
                // updates do.
                BevyService.reloadProfileData(Bevy.LoggedInUserId);
                viewCallback.sendSuccessToUI(data);
            }

            @Override
            public void onError(int responseMessage, String errors) {
                viewCallback.sendFailureToUI(errors);
            }

            @Override
            public void onFinish() {
                viewCallback.onFinish();
            }
        });

        request.send("PUT");
    }
}
