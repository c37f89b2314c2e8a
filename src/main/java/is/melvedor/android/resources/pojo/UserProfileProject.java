/*
 * Holds one project entry of a user profile as Gson-mapped fields, and creates, updates or deletes
 * it on the server. Each method builds a Request whose anonymous Callback forwards onBefore and
 * onFinish to the caller's ViewCallback. On success, each method broadcasts the PROJECT_UPDATE
 * action locally, triggers BevyService to reload the logged-in user's profile data, reports the
 * result to the UI, and then logs an analytics event. Create targets the owning user's projects
 * path, while update and delete target EndPoint.PROJECT plus this project's id.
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

public class UserProfileProject {

    /**
     * Intent action broadcast after any successful project change; listeners must register for
     * this same string to refresh.
     */
    public static final String PROJECT_UPDATE = "projects";

    @Expose
    public Integer id;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("start_date")
    public String startDate;

    @Expose
    @SerializedName("end_date")
    public String endDate;

    /**
     * The JSON key is desc, while the field is named description.
     */
    @Expose
    @SerializedName("desc")
    public String description;

    @Expose
    @SerializedName("link")
    public String link;

    /**
     * Holds the file URL as a plain string; nothing here fetches or checks it.
     */
    @Expose
    @SerializedName("file_url")
    public String fileUrl;

    /**
     * Creates a project under the given user. For example, userId "42" gives EndPoint.USER +
     * "42/projects".
     */
    public void addProject(final String userId, final ViewCallback<APIResultWithId> callback) {
        // A null userId is concatenated as the text "null", producing EndPoint.USER +
        // "null/projects".
        String url = EndPoint.USER + userId + "/projects";

        // This project is handed to the request alongside the URL, unlike deleteProject, which
        // passes only the id in the URL.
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

                        Intent localIntent = new Intent(PROJECT_UPDATE);
                        LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(localIntent);

                        // reload cache after successful update
                        BevyService.reloadProfileData(Bevy.LoggedInUserId);

                        // Success is delivered to the UI before the analytics event, so a failure
                        // in GA cannot block the view's result.
                        callback.sendSuccessToUI(data);
                        GA.getInstance().sendEvent("bevydroid-user","update_profile", "add_new_project");
                    }

                    @Override
                    public void onError(int responseMessage, String errors) {
                        // The server's error text is passed to the UI as is; the numeric response
                        // code is ignored.
                        callback.sendFailureToUI(errors);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }

                });

        req.send("POST");
    }

    // Update existing Project
    public void updateProject(final ViewCallback<APIResultWithId> callback) {
        // For example, id 12 gives EndPoint.PROJECT + "12"; a null id becomes the text "null" in
        // the URL.
        String url = EndPoint.PROJECT + this.id;

        // Same callback sequence as addProject; only the URL, the PUT method and the analytics
        // label differ.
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

                        Intent localIntent = new Intent(PROJECT_UPDATE);
                        LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(localIntent);

                        // reload cache after successful update
                        BevyService.reloadProfileData(Bevy.LoggedInUserId);

                        callback.sendSuccessToUI(data);
                        GA.getInstance().sendEvent("bevydroid-user","update_profile", "update_project");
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

    /**
     * Deletes this project by id, using the same URL form as updateProject.
     */
    public void deleteProject(final ViewCallback<APIResult> callback) {
        final String url = EndPoint.PROJECT + this.id;

        // No body object is passed here; the id embedded in the URL alone identifies the project.
        Request<APIResult> req = new Request<APIResult>(Bevy.context,
                url, APIResult.class,
                new Callback<APIResult>() {
                    @Override
                    public void onBefore() {
                        callback.onBefore();
                    }

                    @Override
                    public void onSuccess(APIResult data) {
                        // broadcast local information to views
                        Intent localIntent = new Intent(PROJECT_UPDATE);

                        LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(localIntent);
                        // Reloads data for the logged-in user, not for any user tied to this
                        // project.
                        BevyService.reloadProfileData(Bevy.LoggedInUserId);

                        callback.sendSuccessToUI(data);
                        // send google analytics event
                        GA.getInstance().sendEvent("bevydroid-user",
                                "update_profile",
                                "delete_project");
                    }

                    @Override
                    public void onError(int responseMessage, String errors) {
                        // Failure reaches the UI as null, so the server's error text is dropped,
                        // unlike in add and update.
                        callback.sendFailureToUI(null);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });

        req.send("DELETE");
    }
}
