/*
 * Holds a company list result and the requests that fill it. Each method builds a Request on the
 * callback's context for an EndPoint URL and turns the JSON reply into a new Company (meta plus a
 * list of CompanyDetails) or a GeneralPost. It relays onBefore, success or failure, and onFinish
 * to the ViewCallback. Every request is given the same cache timeout. searchCompany is the only
 * stateful call: it remembers its callback so that a newer search can cancel the one before it.
 * findById is static and builds its result with Post.createPostFromJson instead of the generic
 * deserializer.
 */
package is.melvedor.android.resources.pojo;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.handlers.json.Deserializer;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.http.Callback;
import is.melvedor.android.lib.http.EndPoint;
import is.melvedor.android.lib.http.Request;
import is.melvedor.android.resources.pojo.post.GeneralPost;
import is.melvedor.android.resources.pojo.post.Post;

import java.util.ArrayList;
import java.util.List;

public class Company extends APIResult {

    /**
     * Holds the callback of the most recent searchCompany call. It is used to cancel that search
     * when another starts, and it is read by the search's callbacks when they fire.
     */
    private ViewCallback viewCallbackReference;
    /**
     * Every request here passes this value to Request.setCacheTimeout.
     */
    private static final int DEFAULT_CACHE_TIMEOUT = 600;

   @Expose
   @SerializedName("meta")
   public CompaniesMeta companyMeta;

    /**
     * Starts as an empty list, so a Company built without JSON holds no companies rather than
     * null.
     */
    @SerializedName("data")
    @Expose
    public List<CompanyDetails> companyData = new ArrayList<>();


    public void searchCompany(int pageNo, String keyWord, ViewCallback<Company> viewCallback) {

        // The previous search is asked to cancel before the new callback replaces it; on the first
        // search the field is null and nothing is cancelled.
        if (viewCallbackReference != null)
            viewCallbackReference.cancelPreviousRequest();

        this.viewCallbackReference = viewCallback;
        // Unlike the other methods, the callbacks below read the field rather than the parameter,
        // so they report to whichever callback is current when they fire.
        Request<JsonObject> request = new Request<JsonObject>(viewCallback.getContext(),
                EndPoint.searchCompany(keyWord, pageNo),
                JsonObject.class, new Callback<JsonObject>() {
            @Override
            public void onBefore() {
                viewCallbackReference.onBefore();
            }

            @Override
            public void onSuccess(JsonObject data) {
                Log.d("success", data.toString());
                // Deserializes the whole body into a fresh Company; this instance is not filled.
                Company company = (Company) Deserializer.jsonToObj(data, Company.class);

                // Only searches send an analytics event; the followed and recommended lists do
                // not.
                GA.getInstance().sendEvent("bevydroid-user", "company", "company_search");

                viewCallbackReference.sendSuccessToUI(company);
            }

            @Override
            public void onError(int errorType, String errors) {
                viewCallbackReference.sendFailureToUI(errors);
            }

            @Override
            public void onFinish() {

                viewCallbackReference.onFinish();

            }
        });

        request.setCacheTimeout(DEFAULT_CACHE_TIMEOUT);
        request.send();
    }

    /**
     * Fetch the companies which user is following
     *
     * @param page
     * @param count
     * @param viewCallback
     */
    public void getFollowingCompanies(int page, int count, final ViewCallback<Company> viewCallback) {

        // Follows the same flow as searchCompany but uses the parameter callback with no
        // cancellation, so overlapping calls each report.
        Request<JsonObject> request = new Request<JsonObject>(viewCallback.getContext(),
                EndPoint.followedCompanies(page, count),
                JsonObject.class, new Callback<JsonObject>() {
            @Override
            public void onBefore() {

                viewCallback.onBefore();

            }

            @Override
            public void onSuccess(JsonObject data) {
                Log.d("success", data.toString());
                Company company = (Company) Deserializer.jsonToObj(data, Company.class);
                viewCallback.sendSuccessToUI(company);
            }

            @Override
            public void onError(int errorType, String errors) {
                viewCallback.sendFailureToUI(errors);
            }

            @Override
            public void onFinish() {

                viewCallback.onFinish();
            }
        });
        request.setCacheTimeout(DEFAULT_CACHE_TIMEOUT);
        request.send();

    }

    /**
     * Fetch the companies which user might follow
     *
     * @param page
     * @param count
     * @param viewCallback
     */
    public void getRecommendedCompany(int page, int count, final ViewCallback<Company> viewCallback) {

        // Decodes the reply the same way as getFollowingCompanies, against the suggestions
        // endpoint.
        Request<JsonObject> request = new Request<JsonObject>(viewCallback.getContext(),
                EndPoint.suggestionsForCompany(page, count),
                JsonObject.class, new Callback<JsonObject>() {
            @Override
            public void onBefore() {

                viewCallback.onBefore();

            }

            @Override
            public void onSuccess(JsonObject data) {
                Log.d("success", data.toString());

                Company company = (Company) Deserializer.jsonToObj(data, Company.class);
                viewCallback.sendSuccessToUI(company);
            }

            @Override
            public void onError(int errorType, String errors) {
                viewCallback.sendFailureToUI(errors);
            }

            @Override
            public void onFinish() {

                viewCallback.onFinish();
            }
        });

        request.setCacheTimeout(DEFAULT_CACHE_TIMEOUT);
        request.send();

    }



    /**
     * to find company notification post
     *
     * @param companyId
     * @param postId
     * @param viewCallback
     */
    public static void findById(int companyId, int postId, final ViewCallback<GeneralPost> viewCallback) {

        // This method is static and needs no Company instance; the reply is turned into a post by
        // Post.createPostFromJson.
        Request<JsonObject> request = new Request<JsonObject>(viewCallback.getContext(),
                EndPoint.companyPostForId(companyId, postId),
                JsonObject.class, new Callback<JsonObject>() {
            @Override
            public void onBefore() {
                viewCallback.onBefore();
            }

            @Override
            public void onSuccess(JsonObject data) {
                GeneralPost post = Post.createPostFromJson(data);
                // If createPostFromJson returns null, the failure is reported with an empty
                // message, before onFinish.
                if (post != null)
                    viewCallback.sendSuccessToUI(post);
                else
                    viewCallback.sendFailureToUI("");
            }

            @Override
            public void onError(int errorType, String errors) {
                viewCallback.sendFailureToUI(errors);
            }
            @Override
            public void onFinish() {
                viewCallback.onFinish();
            }
        });

        request.setCacheTimeout(DEFAULT_CACHE_TIMEOUT);
        request.send();
    }

}
