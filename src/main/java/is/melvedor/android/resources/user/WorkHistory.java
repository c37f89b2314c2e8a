/*
 * Holds one work history entry and syncs it with the server through the Retrofit interface
 * UserApiInterface rather than the Request class. Each method builds a service with
 * ServiceGenerator, calls the caller's onBefore itself, then issues the add, update or delete call
 * with a Retrofit Callback. On success it logs, broadcasts WORK_HISTORY_UPDATE locally, triggers a
 * BevyService reload, hands the result to the UI, sends analytics and then calls onFinish. On
 * failure it reports a null message and calls onFinish. Add reloads the whole profile, while
 * update and delete call reloadWorkData with the user id and this entry's id.
 */
package is.melvedor.android.resources.user;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import is.melvedor.android.Bevy;
import is.melvedor.android.Util.ServiceGenerator;
import is.melvedor.android.Util.UserApiInterface;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.http.APIResultWithId;
import is.melvedor.android.service.BevyService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WorkHistory extends APIResult {

	/**
	 * Action string of the local broadcast; receivers must filter on it to hear changes.
	 */
	public static final String WORK_HISTORY_UPDATE = "work_history";
	@Expose
	@SerializedName("from_date")
	public String fromDate;
	/**
	 * Converted to a path value with String.valueOf, so a null id becomes the text "null".
	 */
	@Expose
	@SerializedName("id")
	public Integer id;
    @Expose
    @SerializedName("title")
    public String title;
    @Expose
    @SerializedName("company")
    public String company;
    @Expose
    @SerializedName("to_date")
    public String toDate;
    @Expose
    public String desc;

	/**
	 * Posts this entry under the given userId; the reload afterwards uses Bevy.LoggedInUserId, not
	 * userId.
	 */
	public void add(String userId,final ViewCallback<APIResultWithId> callback)  {

        UserApiInterface apiService =  ServiceGenerator.createService(UserApiInterface.class);

        // Called here before the call is queued, because Retrofit's Callback has only success and
        // failure, with no start hook.
        callback.onBefore();
        apiService.addUserWorkHistory(userId, this, new Callback<APIResultWithId>() {
            @Override
            public void success(APIResultWithId workHistory, Response response) {
                // A null body skips this block, and with no else branch neither sendSuccessToUI
                // nor onFinish reaches the caller.
                if (workHistory != null) {
                    Log.d("","Response : Success "+workHistory.toString());
                    Intent intent = new Intent(WORK_HISTORY_UPDATE);
                    LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);
                    BevyService.reloadProfileData(Bevy.LoggedInUserId);
                    callback.sendSuccessToUI(workHistory);
                    GA.getInstance().sendEvent("bevydroid-user", "update_profile", "add_new_work_history");
                    callback.onFinish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success","Response : Failure "+error.getMessage());
                // The RetrofitError text goes only to the log; the UI always gets null here.
                callback.sendFailureToUI(null);
                callback.onFinish();
            }
        });
	}

	public void update(final ViewCallback<APIResultWithId> callback) {

        UserApiInterface apiService =  ServiceGenerator.createService(UserApiInterface.class);
        callback.onBefore();

        // The entry's own id is the path value, so for id 12 the update targets "12".
        apiService.updateUserWorkHistory(String.valueOf(id), this, new Callback<APIResultWithId>() {
            @Override
            public void success(APIResultWithId workHistory, Response response) {
                if (workHistory != null) {
                    Log.d("", "Response : Success " + workHistory.toString());
                    Intent intent = new Intent(WORK_HISTORY_UPDATE);
                    LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);
                    // Passes both the logged-in user id and this entry's id, as delete does,
                    // instead of the full profile reload used by add.
                    BevyService.reloadWorkData(Bevy.LoggedInUserId, String.valueOf(id));
                    callback.sendSuccessToUI(workHistory);
                    GA.getInstance().sendEvent("bevydroid-user", "update_profile", "update_work_history");
                    callback.onFinish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
                callback.sendFailureToUI(null);
                callback.onFinish();
            }
        });

	}

	public void delete(final ViewCallback<APIResult> callback) {

        UserApiInterface apiService =  ServiceGenerator.createService(UserApiInterface.class);
        callback.onBefore();
        apiService.deleteUserWorkHistory(String.valueOf(id), new Callback<APIResult>() {

            @Override
            public void success(APIResult apiResult, Response response) {
                // Unlike add and update, a null body (a delete answered with no content) still
                // counts as done, as an empty result.
                if (apiResult != null) {
                    Log.d("", "Response : Success " + apiResult.toString());
                    Intent intent = new Intent(WORK_HISTORY_UPDATE);
                    LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);
                    // Here the UI is told before reloadWorkData runs, the reverse of the order in
                    // add and update.
                    callback.sendSuccessToUI(apiResult);
                    BevyService.reloadWorkData(Bevy.LoggedInUserId, String.valueOf(id));

                    GA.getInstance().sendEvent("bevydroid-user", "update_profile", "delete_work_history");
                    callback.onFinish();
                } else {
                    // The repeated call gets a new non-null APIResult, so it takes the branch
                    // above once and does not recurse again.
                    success(new APIResult(), response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
                callback.sendFailureToUI(null);
                callback.onFinish();
            }
        });
	}
	
}
