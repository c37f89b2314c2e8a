/*
 * A company-authored feed post, filled from JSON through its @Expose fields. It can like or unlike
 * itself on the server and fetch a page of its likers, and it hands row rendering to a
 * CompanyAdapterView made in the constructor. like and unlike first broadcast a local
 * "LIKE_CHANGE" intent with the post id and a +1 or -1 change, then drop cached rows for this
 * post's like path, then POST to the company endpoint. On error they broadcast the opposite
 * change, so listeners go back to the old count. Results reach the caller through its
 * ViewCallback, and success also reloads likes in BevyService and logs an analytics event.
 */
package is.melvedor.android.resources.pojo.post;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import is.melvedor.android.Adapters.FeedAdapter;
import is.melvedor.android.Bevy;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.db.DB;
import is.melvedor.android.lib.handlers.json.ObjectMapper;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.http.Callback;
import is.melvedor.android.lib.http.EndPoint;
import is.melvedor.android.lib.http.Request;
import is.melvedor.android.search.MiniUser;
import is.melvedor.android.service.BevyService;

import java.util.ArrayList;

public class CompanyPost extends GeneralPost {
    @Expose
    @SerializedName("from")
    public MiniCompany company;

    @Expose
    @SerializedName("likes_count")
    public int likesCount;

    @Expose
    public boolean liked;

    @Expose
    public String type;

    /**
     * 60 * 10 gives 600, the value passed to setCacheTimeout for the likers request in
     * getAllLikes, in whatever unit Request uses.
     */
    public static final int default_cache_timeout = 60 * 10;

    public boolean likeInProgress;

    /**
     * One view per post, bound to this instance, so when it binds it reads this post's fields;
     * bindView and singlePostBindView only forward to it.
     */
    CompanyAdapterView view;

    public CompanyPost() {
        view = new CompanyAdapterView(this);
    }

    /**
     * Shorthand that always broadcasts, so listeners see the count drop at once and rise again if
     * the request fails.
     */
    public void unlike(ViewCallback<APIResult> viewCallback) {
        unlike(true, viewCallback);
    }

    /**
     * Passing false skips both the early broadcast and the reversal in onError, so any count on
     * screen is then left to the caller.
     */
    public void unlike(final boolean broadcast, final ViewCallback<APIResult> viewCallback) {
        // Update the like count optimistically; reverted if the request fails
        if(broadcast) {
            Intent logoutIntent = new Intent("LIKE_CHANGE");
            logoutIntent.putExtra("postId", id);
            logoutIntent.putExtra("change", -1);
            LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(logoutIntent);
        }

        // The pattern uses SQL LIKE wildcards around the id: for id 42 it is '%/posts/42/like%',
        // which matches URLs containing /posts/42/like or /posts/42/likes but not /posts/420/like.
        DB.get().execSqlAsync("delete from cache where url like '%/posts/" + id + "/like%'");
        // company must be set, since its id builds the endpoint; a post whose "from" object is
        // missing fails here before any request is made. The explicit null argument precedes the
        // result class, unlike the call in like.
        new Request<APIResult>(viewCallback.getContext(), EndPoint.companyPostUnLikeLinkFor(company.id, id), null, APIResult.class, new Callback<APIResult>() {
            @Override
            public void onBefore() {
                viewCallback.onBefore();
            }

            @Override
            public void onSuccess(APIResult data) {
                viewCallback.sendSuccessToUI(data);
                // Likes are reloaded only after the server confirms, not on the optimistic path.
                BevyService.reloadNewLikes(id);
                GA.getInstance().sendEvent("bevydroid-user", "feed_post", "unliked_post");
            }

            @Override
            public void onError(int errorType, String errors) {
                // Sends +1 to undo the -1 sent before the request, so the net change after a
                // failure is zero.
                if(broadcast) {
                    Intent logoutIntent = new Intent("LIKE_CHANGE");
                    logoutIntent.putExtra("postId", id);
                    logoutIntent.putExtra("change", 1);
                    LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(logoutIntent);
                }
                Log.d("Post unlike error", "");
                viewCallback.sendFailureToUI(errors);
            }

            @Override
            public void onFinish() {
                viewCallback.onFinish();
            }
        }).send("POST");
    }

    public void like(ViewCallback<APIResult> viewCallback) {
        like(true, viewCallback);
    }

    /**
     * Mirror of unlike: +1 up front, the likes endpoint instead of the unlike one, and -1 on
     * error.
     */
    public void like(final boolean broadcast, final ViewCallback<APIResult> viewCallback) {
        // Update the like count optimistically; reverted if the request fails
        if(broadcast) {
            Intent logoutIntent = new Intent("LIKE_CHANGE");
            logoutIntent.putExtra("postId", id);
            logoutIntent.putExtra("change", 1);
            LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(logoutIntent);
        }

        // The cache rows dropped here are those matching this post's like path.
        DB.get().execSqlAsync("delete from cache where url like '%/posts/" + id + "/like%'");
        new Request<APIResult>(viewCallback.getContext(), EndPoint.companyPostlikesLinkFor(company.id, id), APIResult.class, new Callback<APIResult>() {

            @Override
            public void onBefore() {
                viewCallback.onBefore();
            }

            @Override
            public void onSuccess(APIResult data) {
                Log.d("Post liked successfully", data.toString());
                viewCallback.sendSuccessToUI(data);
                BevyService.reloadNewLikes(id);
                GA.getInstance().sendEvent("bevydroid-user", "feed_post", "liked_post");
            }

            @Override
            public void onError(int errorType, String errors) {
                if(broadcast) {
                    Intent logoutIntent = new Intent("LIKE_CHANGE");
                    logoutIntent.putExtra("postId", id);
                    // Reverses the +1 sent before the request.
                    logoutIntent.putExtra("change", -1);
                    LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(logoutIntent);
                }
                Log.d("Post like error", "");
                viewCallback.sendFailureToUI(errors);
            }

            @Override
            public void onFinish() {
                viewCallback.onFinish();
            }
        }).send("POST");
    }

    /**
     * pageNo goes straight into the likers endpoint. The JSON array is mapped to MiniUser objects,
     * and the request result is cached for default_cache_timeout.
     */
    public void getAllLikes(Integer pageNo, final ViewCallback<ArrayList<MiniUser>> callback) {
        Request<JsonArray> request = new Request<>(callback.getContext(), EndPoint.companyPostLikersFor(company.id, id, pageNo), JsonArray.class, new Callback<JsonArray>() {
            @Override
            public void onBefore() {
                callback.onBefore();
            }

            @Override
            public void onSuccess(JsonArray data) {
                ArrayList<MiniUser> likes = new ArrayList<>();
                // ObjectMapper returns untyped objects, so each is cast to MiniUser; an empty
                // array yields an empty list rather than null.
                for (Object postUser :
                        ObjectMapper.objectFor(data, MiniUser.class)) {
                    likes.add((MiniUser) postUser);
                }
                Log.d("Likers", "Success");
                callback.sendSuccessToUI(likes);
            }

            @Override
            public void onError(int errorType, String errors) {
                // The error text is dropped: the UI always gets null as the failure message.
                callback.sendFailureToUI(null);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
        // The timeout is set before send so it applies to this request.
        request.setCacheTimeout(default_cache_timeout);
        request.send();
    }

    @Override
    public FeedAdapter.ViewHolder getViewHolder(Context context, ViewGroup parent) {
        return CompanyAdapterView.getViewHolder(context, parent);
    }

    @Override
    public void bindView(FeedAdapter.ViewHolder holder, Context context) {
        view.bindView(holder, context);
    }

    @Override
    public void singlePostBindView(FeedAdapter.ViewHolder holder, Context context) {
        view.singlePostBindView(holder, context);
    }

    /**
     * The nested "from" object; its id is the company id that every endpoint in this class is
     * built from.
     */
    public class MiniCompany {
        @Expose
        public Integer id;

        @Expose
        public String name;

        @Expose
        public String location;

        @Expose
        public String photo;
    }
}
