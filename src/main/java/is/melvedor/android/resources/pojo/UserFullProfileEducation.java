/*
 * Holds one education entry of a user profile as Gson-mapped fields, and sends it to the server to
 * delete, create or update it. Each method builds a Request with an anonymous Callback that
 * forwards onBefore and onFinish to the caller's ViewCallback. On success, each method broadcasts
 * the EDUCATION_UPDATE action through LocalBroadcastManager. It then asks BevyService to reload
 * the logged-in user's profile data, hands the result to the UI, and finally logs an analytics
 * event. Delete and update address the entry by its id, while create addresses the owning user.
 */
package is.melvedor.android.resources.pojo;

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

public class UserFullProfileEducation {

    /**
     * Used as the Intent action of the local broadcast sent after every successful change, so
     * receivers must register for this exact string.
     */
    public static final String EDUCATION_UPDATE = "educations";

    @Expose
    public String school;

    @Expose
    public String activities;

    /**
     * Start and end dates are kept as raw strings; no date parsing or validation happens in this
     * class.
     */
    @Expose
    @SerializedName("start_date")
    public String startDate;

    @Expose
    @SerializedName("end_date")
    public String endDate;

    /**
     * Appended to EndPoint.EDUCATION to build the delete and update URLs; a null id is
     * concatenated as the text "null".
     */
    @Expose
    public Integer id;

    @Expose
    public String course;

    @Expose
    public String degree;

    /**
     * Removes this entry on the server by id. For example, id 7 targets EndPoint.EDUCATION + "7".
     * The callback is a raw type, so the APIResult reaches the UI without a generic type check.
     */
    public void deleteEducation(final ViewCallback callback) {
        String url = EndPoint.EDUCATION + this.id;

        // Unlike add and update, this entry is not handed to the request; only the id in the URL
        // identifies what to delete.
        Request<APIResult> req = new Request<APIResult>(Bevy.context,
                url,
                APIResult.class,
                new Callback<APIResult>() {
                    @Override
                    public void onBefore() {
                        callback.onBefore();
                    }

                    @Override
                    public void onSuccess(APIResult data) {

                        // broadcast local information to views
                        Intent localIntent = new Intent(EDUCATION_UPDATE);

                        LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(localIntent);
                        // Reloads data for the logged-in user, whatever user this entry was shown
                        // for.
                        BevyService.reloadProfileData(Bevy.LoggedInUserId);

                        callback.sendSuccessToUI(data);
                        // send google analytics event
                        GA.getInstance().sendEvent("bevydroid-user",
                                "update_profile",
                                "delete_education");
                    }

                    @Override
                    public void onError(int responseMessage, String errors) {
                        // Failure reaches the UI as null, so the server's error text is discarded
                        // here, whereas add and update pass it on.
                        callback.sendFailureToUI(null);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });

        req.send("DELETE");
    }

    // Create new Education
    public void addEducation(final String userId, final ViewCallback<APIResultWithId> callback) {
        // For example, userId "42" gives EndPoint.USER + "42/educations".
        String url = EndPoint.USER + userId + "/educations";

        // This entry itself is handed to the request alongside the URL, which the delete path does
        // not do.
        Request<APIResultWithId> req  = new Request<>(Bevy.context,
                url,
                this,
                APIResultWithId.class,
                new Callback<APIResultWithId>() {

                    @Override
                    public void onBefore() {
                        callback.onBefore();
                    }

                    @Override
                    public void onSuccess(APIResultWithId data) {

                        Intent localIntent = new Intent(EDUCATION_UPDATE);
                        LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(localIntent);

                        // reload cache after successful update
                        BevyService.reloadProfileData(Bevy.LoggedInUserId);

                        // The UI is told of success before the analytics call, so an exception
                        // from GA cannot keep the result from the view.
                        callback.sendSuccessToUI(data);
                        GA.getInstance().sendEvent("bevydroid-user","update_profile", "add_new_education");
                    }

                    @Override
                    public void onError(int responseMessage, String errors) {
                        // The server's error text is forwarded unchanged; the numeric response
                        // code is not passed on.
                        callback.sendFailureToUI(errors);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }

                });

        req.send("POST");
    }

    // Update existing Education
    public void updateEducation(final ViewCallback<APIResultWithId> callback) {
        // Same URL form as delete: id 7 gives EndPoint.EDUCATION + "7". As in addEducation, the
        // entry itself is passed to the request for the PUT.
        String url = EndPoint.EDUCATION + this.id;

        Request<APIResultWithId> req  = new Request<>(Bevy.context,
                url,
                this,
                APIResultWithId.class,
                new Callback<APIResultWithId>() {

                    @Override
                    public void onBefore() {
                        callback.onBefore();
                    }

                    @Override
                    public void onSuccess(APIResultWithId data) {

                        Intent localIntent = new Intent(EDUCATION_UPDATE);
                        LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(localIntent);

                        // reload cache after successful update
                        BevyService.reloadProfileData(Bevy.LoggedInUserId);

                        callback.sendSuccessToUI(data);
                        GA.getInstance().sendEvent("bevydroid-user", "update_profile", "update_education");
                    }

                    @Override
                    public void onError(int responseMessage, String errors) {
                        callback.sendFailureToUI(errors);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }

                });

        req.send("PUT");
    }
}
