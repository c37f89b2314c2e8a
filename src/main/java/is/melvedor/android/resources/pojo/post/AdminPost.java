/*
 * Models an admin post read by Gson and carries out its like, unlike and comment actions against
 * the jobs API. Unless delta is false, each action first broadcasts a LIKE_CHANGE or
 * COMMENT_CHANGE delta through LocalBroadcastManager so listeners can update counts at once. It
 * then drops matching rows from the local cache table, calls onBefore on the ViewCallback and
 * starts the Retrofit request. On a non-null result it reports to the UI, asks BevyService to
 * reload likes or comments and logs an analytics event; on failure it broadcasts the opposite
 * delta to undo the early update. Each callback path ends with onFinish.
 */
package is.melvedor.android.resources.pojo.post;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import is.melvedor.android.Adapters.FeedAdapter;
import is.melvedor.android.Bevy;
import is.melvedor.android.Util.JobsApiInterface;
import is.melvedor.android.Util.ServiceGenerator;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.db.DB;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.resources.pojo.PostComment;
import is.melvedor.android.search.MiniUser;
import is.melvedor.android.service.BevyService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AdminPost extends GeneralPost {

        /**
         * Binding for the base admin row. The subclasses shown hold their own view field and
         * override all three view methods, so this one is used only where those overrides are
         * absent.
         */
        private final AdminAdapterView view = new AdminAdapterView(this);

        public static final int default_cache_timeout = 60 * 10;

        @Expose
        public String type;

        /**
         * The author arrives under the JSON key from.
         */
        @Expose
        @SerializedName("from")
        public MiniUser user;

        @Expose
        @SerializedName("comments_count")
        public int commentsCount;

        @Expose
        @SerializedName("likes_count")
        public int likesCount;

        @Expose
        public boolean liked;

        public boolean likeInProgress;


        /**
         * Adds one to the comment count through COMMENT_CHANGE before the request, so the UI
         * updates before the server answers; on failure, -1 is sent on the same Intent to cancel
         * it.
         */
        public void comment(PostComment comment,  final ViewCallback<APIResult> success) {


            Intent intent = new Intent("COMMENT_CHANGE");
            intent.putExtra("postId", this.id);
            intent.putExtra("change", 1);
            LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);

            // Clears cached responses for this post's comments and for every group URL, so the
            // next reads refetch them. sqlEscapeString quotes the pattern, and the % wildcards
            // match any prefix and any suffix after comments.
            DB.get().execSqlAsync("delete from cache where url like " + DatabaseUtils.sqlEscapeString("%/posts/" + this.id + "/comments%"));
            DB.get().execSqlAsync("delete from cache where url like '%/groups/%'");


            JobsApiInterface jobsService = ServiceGenerator.createService(JobsApiInterface.class);


              // Notify the UI before the request starts
              success.onBefore();
              // The result arrives in one of the two callbacks below, and each path ends with
              // onFinish, pairing it with the onBefore above.
              jobsService.getPostComment(this.id, comment, new Callback<APIResult>() {
                  @Override
                  public void success(APIResult apiResult, Response response) {
                      // A null body counts as neither success nor failure: no UI result is sent
                      // and only onFinish runs.
                      if (apiResult != null) {
                          BevyService.reloadNewComments(AdminPost.this.id);

                          Log.d("Post liked successfully", apiResult.toString());
                          success.sendSuccessToUI(apiResult);
                          GA.getInstance().sendEvent("bevydroid-user", "feed_post", "commented_on_post");
                        }
                      success.onFinish();
                  }

                  @Override
                  public void failure(RetrofitError retrofitError) {
                      Log.d("Success" , "Response : Failure "+retrofitError.getMessage());
                      // Reuses the Intent sent before the request, with change now -1, so
                      // listeners undo the early +1.
                      intent.putExtra("change", -1);
                      LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);

                      Log.d("Post like error", "");
                      success.sendFailureToUI(AdminPost.this.errors);

                      Log.d("Post unlike error", "");
                      success.sendFailureToUI(AdminPost.this.errors);
                       DB.get().execSqlAsync("delete from cache where url like " + DatabaseUtils.sqlEscapeString("%/posts/" + AdminPost.this.id + "/like%"));
                      success.onFinish();
                  }
              });


        }


        public void unlike(final ViewCallback<APIResult> success) {

            unlike(true, success);
        }

        /**
         * delta true broadcasts LIKE_CHANGE -1 now and +1 on failure to restore the count; false
         * sends neither. Unlike like, this clears only this post's like cache, not the group
         * pages.
         */
        public void unlike(boolean delta, final ViewCallback<APIResult> success)
        {

            if(delta) {
                Intent intent = new Intent("LIKE_CHANGE");
                intent.putExtra("postId", this.id);
                intent.putExtra("change", -1);
                LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);
            }



            // Clears cached like responses for this post, so the next read reflects the change.
            DB.get().execSqlAsync("delete from cache where url like " + DatabaseUtils.sqlEscapeString("%/posts/" + this.id + "/like%"));

            JobsApiInterface jobsService = ServiceGenerator.createService(JobsApiInterface.class);
            success.onBefore();
            jobsService.unLikePost(this.id,new Callback<APIResult>() {
                @Override
                public void success(APIResult apiResult, Response response) {
                    // With a non-null result, the UI is told first, then BevyService reloads this
                    // post's likes and the event is logged; a null result skips all three.
                    if (apiResult != null) {
                        success.sendSuccessToUI(apiResult);
                        BevyService.reloadNewLikes(AdminPost.this.id);
                        GA.getInstance().sendEvent("bevydroid-user", "feed_post", "unliked_post");
                    }
                    success.onFinish();
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Log.d("Success" , "Response : Failure "+retrofitError.getMessage());
                    if(delta) {
                        Intent intent = new Intent("LIKE_CHANGE");
                        intent.putExtra("postId", AdminPost.this.id);
                        intent.putExtra("change", 1);
                        LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);
                    }
                    Log.d("Post unlike error", "");
                    success.sendFailureToUI(AdminPost.this.errors);
                    // The like cache is cleared again after a failure, so any entry stored while
                    // the request was in flight is dropped as well.
                    DB.get().execSqlAsync("delete from cache where url like " + DatabaseUtils.sqlEscapeString("%/posts/" + AdminPost.this.id + "/like%"));
                    success.onFinish();
                }
            });


        }

        public void like(final ViewCallback<APIResult> success) {

            like(true, success); // by default send delta updates

        }

        /**
         * Mirror of unlike. delta true sends +1 before the request and -1 on failure, while false
         * leaves listeners alone. For example, a listener that adds each change to a count of 5
         * shows 6 at once, and 5 again if the request fails.
         */
        public void like(boolean delta, final ViewCallback<APIResult> success) {

            if(delta) { // if you should send delta updates
                Intent intent = new Intent("LIKE_CHANGE");
                intent.putExtra("postId", this.id);
                intent.putExtra("change", 1);
                LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);
            }

            DB.get().execSqlAsync("delete from cache where url like " + DatabaseUtils.sqlEscapeString("%/posts/" + this.id + "/like%"));
            // Unlike unlike, this also drops every cached group URL, as comment does.
            DB.get().execSqlAsync("delete from cache where url like '%/groups/%'");

            JobsApiInterface jobsService = ServiceGenerator.createService(JobsApiInterface.class);


                // Notify the UI before the request starts
                success.onBefore();
                jobsService.likePost(this.id, new Callback<APIResult>() {
                    @Override
                    public void success(APIResult apiResult, Response response) {
                        if (apiResult != null) {
                            Log.d("", "Response : Success " + apiResult.toString());
                            success.sendSuccessToUI(apiResult);
                            BevyService.reloadNewLikes(AdminPost.this.id);

                            GA.getInstance().sendEvent("bevydroid-user", "feed_post", "liked_post");
                        }
                        success.onFinish();
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Log.d("Success" , "Response : Failure "+retrofitError.getMessage());

                        if(delta) {
                            Intent intent = new Intent("LIKE_CHANGE");
                            intent.putExtra("postId", AdminPost.this.id);
                            intent.putExtra("change", -1);
                            LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);
                        }

                        Log.d("Post like error", "");
                        success.sendFailureToUI(AdminPost.this.errors);
                        DB.get().execSqlAsync("delete from cache where url like " + DatabaseUtils.sqlEscapeString("%/posts/" + AdminPost.this.id + "/like%"));
                        success.onFinish();
                    }
                });

        }

    /**
     * Inflates the base admin layout through AdminAdapterView's static factory; the subclasses
     * shown replace this with their own.
     */
    @Override
    public FeedAdapter.ViewHolder getViewHolder(Context context, ViewGroup parent) {
        return AdminAdapterView.getViewHolder(context, parent);
    }

    @Override
    public void bindView(FeedAdapter.ViewHolder holder, Context context) {
        view.bindView(holder, context);
    }

    @Override
    public void singlePostBindView(FeedAdapter.ViewHolder holder, Context context) {
        view.singlePostBindView(holder, context);
    }
}
