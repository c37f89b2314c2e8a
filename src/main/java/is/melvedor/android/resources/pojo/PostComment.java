/*
 * One comment on a post as mapped from JSON, with its author as a MiniUser and its creation time
 * kept as the server's string; delete removes it on the server by id.
 */
package is.melvedor.android.resources.pojo;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import is.melvedor.android.Util.JobsApiInterface;
import is.melvedor.android.Util.ServiceGenerator;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.search.MiniUser;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PostComment {


    @Expose
    public Integer id;
    @Expose
    public String message;
    @Expose
    @SerializedName("created_at")
    public String createdAt;
    @Expose
    public MiniUser from;

    /**
     * Deletes this comment through JobsApiInterface.deletePostComment using id, which must be set
     * first.
     */
    public void delete(final ViewCallback<APIResult> viewCallback) {
        JobsApiInterface jobsApiInterface = ServiceGenerator.createService(JobsApiInterface.class);

        viewCallback.onBefore();
        jobsApiInterface.deletePostComment(this.id, new Callback<APIResult>() {
            @Override
            public void success(APIResult apiResult, Response response) {
                if (apiResult != null) {
                    viewCallback.sendSuccessToUI(apiResult);
                }
                // Unlike the other API methods in these files, onFinish runs after a success even
                // when the response body is null, so the view's finish handling still happens.
                viewCallback.onFinish();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
                viewCallback.sendFailureToUI(error.toString());
                viewCallback.onFinish();
            }
        });
    }
}
