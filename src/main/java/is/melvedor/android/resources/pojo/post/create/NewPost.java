/*
 * Base request body for creating a post, plus the two methods that send it. postType, set by each
 * subclass constructor, picks the endpoint for either the main feed or a group; the object itself
 * is passed as the body, so subclasses add their own @Expose fields. Each Request callback
 * forwards onBefore and onFinish to the ViewCallback, reports errors, and on success sends a local
 * broadcast before calling sendSuccessToUI so listeners can refresh.
 */
package is.melvedor.android.resources.pojo.post.create;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import is.melvedor.android.Bevy;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.db.DB;
import is.melvedor.android.lib.http.Callback;
import is.melvedor.android.lib.http.EndPoint;
import is.melvedor.android.lib.http.Request;

public class NewPost {

    /**
     * Codes stored in postType; any value outside 1 to 3, including the default 0 of a bare
     * NewPost, is treated as a text post by both switches.
     */
    public static final int TEXT_POST = 0;
    public static final int PHOTO_POST = 1;
    public static final int VIDEO_POST = 2;
    public static final int LINK_POST = 3;

    @Expose
    public String message;

    public int postType;

    /**
     * Creates the post
     */
    public void create(final ViewCallback<JsonObject> callback){
        String createUrl;

        // Example: a NewVideoPost has postType 2, so it posts to CREATE_VIDEO_POST.
        switch(this.postType){
            case PHOTO_POST:
                createUrl = EndPoint.CREATE_PHOTO_POST;
                break;
            case VIDEO_POST:
                createUrl = EndPoint.CREATE_VIDEO_POST;
                break;
            case LINK_POST:
                createUrl = EndPoint.CREATE_LINK_POST;
                break;
            default:
                createUrl = EndPoint.CREATE_TEXT_POST;
                break;
        }

        Request<JsonObject> request = new Request<JsonObject>(Bevy.context, createUrl, this, JsonObject.class, new Callback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                Log.d("Post",result.toString());
                // Uses the callback's context for the broadcast manager, so the ViewCallback must
                // supply one.
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(callback.getContext());
                // Receivers registered for LB_FEED_UPDATED hear that the feed changed before the
                // UI hears of success.
                Intent groupPost = new Intent("LB_FEED_UPDATED");
                lbm.sendBroadcast(groupPost);
                callback.sendSuccessToUI(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.d("Post","Failed to create");
                callback.sendFailureToUI(message);

            }

            @Override
            public void onBefore() {
                callback.onBefore();
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

        });
        request.send("POST");
    }

    public void createInGroup(final Integer groupId, final ViewCallback<JsonObject> callback){
        String createUrl;
        // Runs asynchronously before the switch and whatever the request's outcome, removing
        // cached rows whose url contains /groups/ so later group reads are not served from that
        // cache.
        DB.get().execSqlAsync("delete from cache where url like '%/groups/%'");

        switch(this.postType){
            case PHOTO_POST:
                createUrl = EndPoint.groupCreatePhotoPost(groupId);
                break;
            case VIDEO_POST:
                createUrl = EndPoint.groupCreateVideoPost(groupId);
                break;
            case LINK_POST:
                createUrl = EndPoint.groupCreateLinkPost(groupId);
                break;
            default:
                createUrl = EndPoint.groupCreateTextPost(groupId);
                break;
        }

        Request<JsonObject> request = new Request<JsonObject>(Bevy.context, createUrl, this, JsonObject.class, new Callback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                // The extra lets receivers of GroupPost tell which group gained a post; groupId is
                // final so this callback can capture it.
                Intent groupPost = new Intent("GroupPost");
                groupPost.putExtra("groupId", groupId);
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(callback.getContext());
                lbm.sendBroadcast(groupPost);
                callback.sendSuccessToUI(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.d("Post","Failed to create");
                callback.sendFailureToUI(null);

            }

            @Override
            public void onBefore() {
                callback.onBefore();
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

        });
        request.send("POST");
    }
}
