/*
 * Post models a user feed post and holds the static code that fetches posts and turns server JSON
 * into typed post objects. The fetch methods (findById, the dashboard, new-post and company
 * loaders) pass each JSON element to createPostFromJson. That method asks getType for a type code
 * built from the "type" and "from_type" fields, deserializes into the matching class, and
 * normalizes names, message and creation time. Elements that fail to parse become null and are
 * dropped from lists. The instance actions (like, unlike, comment, delete) first send a local
 * broadcast and clear matching rows from the cache table, then call the retrofit API; like, unlike
 * and comment send an opposite broadcast if the call fails. The retrofit-based methods call
 * onBefore before sending and onFinish at the end of both result branches.
 */
package is.melvedor.android.resources.pojo.post;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import is.melvedor.android.Adapters.FeedAdapter;
import is.melvedor.android.Bevy;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.Util.JobsApiInterface;
import is.melvedor.android.Util.ServiceGenerator;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.db.DB;
import is.melvedor.android.lib.handlers.json.Deserializer;
import is.melvedor.android.lib.handlers.json.ObjectMapper;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.http.Callback;
import is.melvedor.android.lib.http.EndPoint;
import is.melvedor.android.lib.http.Request;
import is.melvedor.android.resources.pojo.PostComment;
import is.melvedor.android.search.MiniUser;
import is.melvedor.android.service.BevyService;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Adds to GeneralPost the counts, author and like state read from JSON, plus a per-instance view
 * binder. It also hosts the static parsing and fetching used for every post kind.
 */
public class Post extends GeneralPost
{
    /**
     * Codes that getType returns and createPostFromJson stores in detectedPostType; the switch
     * there picks a class by these numbers. For example, from_type "Company" with type "Photo"
     * gives COMPANY_PHOTO_POST_TYPE, 5.
     */
    public static final int TEXT_POST_TYPE = 0, PHOTO_POST_TYPE = 1, VIDEO_POST_TYPE = 2, LINK_POST_TYPE = 3, ACTIVITY_POST_TYPE =
            4, COMPANY_PHOTO_POST_TYPE = 5, COMPANY_VIDEO_POST_TYPE = 6, COMPANY_LINK_POST_TYPE = 7, COMPANY_TEXT_POST_TYPE = 8,
            USER_STAT_POST_TYPE = 9, JOB_STAT_POST_TYPE = 10, FRIEND_STAT_POST_TYPE = 11, ADMIN_PHOTO_POST_TYPE = 12, ADMIN_VIDEO_POST_TYPE
            =13, ADMIN_LINK_POST_TYPE=14, ADMIN_TEXT_POST_TYPE = 15, LOAD_MORE_TYPE = 16, TOTAL_POST_TYPE = 16;
    /**
     * Passed to setCacheTimeout by each Request-based fetch in this class (the new-posts loader,
     * getPostsAsJsonObject, getPosts, findById excepted).
     */
    public static final int default_cache_timeout = 600;

    /**
     * Matched case-insensitively against the JSON "type" field, except COMPANY_TEXT_POST, which
     * getType compares with "from_type" to detect company posts.
     */
    public static final String USER_TEXT_POST = "Text", USER_PHOTO_POST = "Photo", USER_VIDEO_POST = "Video", USER_LINK_POST = "Link",
            ACTIVITY_POST = "Activity", COMPANY_TEXT_POST = "Company";
    /**
     * Used only inside getType. The admin names are compared against "type" and the three stat
     * names against "from_type", all ignoring case, so the lowercase "photo" still matches
     * "Photo".
     */
    private static final String ADMIN_PHOTO_POST = "photo", ADMIN_VIDEO_POST = "Video", ADMIN_LINK_POST = "Link", ADMIN_TEXT_POST = "Text",
            USER_STAT_POST = "UserStatPost", JOB_STAT_POST = "JobStatPost", FRIEND_STAT_POST = "FriendStatPost";
    @Expose
    @SerializedName("comments_count")
    public int commentsCount;
    /**
     * Read from the JSON key likes_count.
     */
    @Expose
    @SerializedName("likes_count")
    public int likesCount;
    /**
     * Raw "type" string as sent by the server. Parsing reads the type from the JSON directly
     * rather than from this field.
     */
    @Expose
    public String type;
    /**
     * Author of the post. setUserPostValues capitalizes its first and last names and derives
     * isMyFriend from isFriend.
     */
    @Expose
    public MiniUser from;
    /**
     * Like flag as delivered in the JSON. like and unlike in this class do not change it.
     */
    @Expose
    public boolean liked;
    public boolean likeInProgress;

    /**
     * Each post owns a binder built with a reference back to this post; bindView and
     * singlePostBindView delegate to it.
     */
    public PostAdapterView view = new PostAdapterView(this);

    /**
     * No-argument constructor, available for deserializers that build the object before filling
     * its fields.
     */
    public Post(){

    }
    /**
     * Builds a post that carries only its id, enough for the instance actions, which send nothing
     * but this.id to the API.
     */
    public Post(Integer id) {
        this.id = id;
    }

    /**
     * Fetches one post through Request and routes it through createPostFromJson, so it comes back
     * as the subclass that matches its type.
     */
    public static void findById(int postId, final ViewCallback<GeneralPost> viewCallback) {
        Request<JsonObject> request = new Request<JsonObject>(viewCallback.getContext(), EndPoint.postForId(postId), JsonObject.class, new Callback<JsonObject>() {
            @Override
            public void onBefore() {
                viewCallback.onBefore();
            }

            @Override
            public void onSuccess(JsonObject data) {
                GeneralPost postObject = createPostFromJson(data);
                // createPostFromJson returns null for any post it cannot parse; that case is
                // reported as a failure with an empty message rather than as a success.
                if (postObject != null)
                    viewCallback.sendSuccessToUI(postObject);
                else {
                    viewCallback.sendFailureToUI("");
                }
            }

            @Override
            public void onError(int status, String errors) {
                viewCallback.sendFailureToUI(errors);

            }

            @Override
            public void onFinish() {
                viewCallback.onFinish();
            }
        });
        request.send();
    }

    /**
     * The comment count is raised in the UI through the broadcast before the server answers. The
     * failure branch reverses it by sending the same intent with the change set to -1.
     */
    public void comment(final PostComment postComment, final ViewCallback<APIResult> viewCallback){
        // Declared final so the failure callback can reuse this intent, with its postId extra
        // already set.
        final Intent intent = new Intent("COMMENT_CHANGE");
        intent.putExtra("postId",this.id);
        intent.putExtra("change",1);
        LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);
        // The LIKE pattern matches any cached url containing the path. For post 42 it is
        // '%/posts/42/comments%', which also covers paged comment urls with query strings. Group
        // urls are all cleared as well.
        DB.get().execSqlAsync("delete from cache where url like '%/posts/"+this.id+"/comments%'");
        DB.get().execSqlAsync("delete from cache where url like '%/groups/%'");
        JobsApiInterface jobsApiInterface = ServiceGenerator.createService(JobsApiInterface.class);

        // onBefore runs before the request is queued, so it always comes before either callback
        // branch.
        viewCallback.onBefore();
        jobsApiInterface.getPostComment(this.id, postComment, new retrofit.Callback<APIResult>() {
            @Override
            public void success(APIResult apiResult, Response response) {
                // A null result sends no success and no failure, only onFinish, so callers must
                // cope with a finish that carries neither.
                if(apiResult!=null){
                    // Asks the service to reload comments for this post only after the server has
                    // accepted the new one.
                    BevyService.reloadNewComments(id);
                    Log.d("Post liked successfully", apiResult.toString());
                    viewCallback.sendSuccessToUI(apiResult);
                    GA.getInstance().sendEvent("bevydroid-user", "feed_post", "commented_on_post");
                }
                viewCallback.onFinish();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
                // Overwrites the +1 extra on the shared intent so that this second broadcast
                // cancels the first; listeners see a net change of 0.
                intent.putExtra("change",-1);
                LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);

                Log.d("Post like error", "");
                viewCallback.sendFailureToUI(errors);
                DB.get().execSqlAsync("delete from cache where url like '%/posts/"+id+"/like%'");
                viewCallback.onFinish();
            }
        });

    }
    /**
     * Convenience form that always broadcasts the optimistic change.
     */
    public void unlike(final ViewCallback<APIResult> viewCallback){
        this.unlike(true,viewCallback);
    }
    /**
     * With sendBroadcast false, neither the optimistic -1 nor the rollback +1 is sent, so
     * broadcasts always come in matched pairs or not at all. Callers that already updated their
     * own counters can use this form.
     */
    public void unlike(final boolean sendBroadcast, final ViewCallback<APIResult> viewCallback){
        if(sendBroadcast) {
            final Intent intent = new Intent("LIKE_CHANGE");
            intent.putExtra("postId", this.id);
            intent.putExtra("change", -1);
            LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);
        }
        // Cached like data for this post is cleared before the request, so the next like fetch
        // misses the stale count.
        DB.get().execSqlAsync("delete from cache where url like '%/posts/"+this.id+"/like%'");
        JobsApiInterface jobsApiInterface = ServiceGenerator.createService(JobsApiInterface.class);

        viewCallback.onBefore();
        jobsApiInterface.unLikePost(this.id, new retrofit.Callback<APIResult>() {
            @Override
            public void success(APIResult apiResult, Response response) {
                // The likes reload is only triggered when the server returned a result.
                if(apiResult!=null){
                    viewCallback.sendSuccessToUI(apiResult);
                    BevyService.reloadNewLikes(id);
                    GA.getInstance().sendEvent("bevydroid-user", "feed_post", "unliked_post");
                }
                viewCallback.onFinish();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
                // Rollback broadcast with +1 restores the count lowered before the request, but
                // only if the first broadcast was sent.
                if(sendBroadcast) {
                    final Intent intent = new Intent("LIKE_CHANGE");
                    intent.putExtra("postId", Post.this.id);
                    intent.putExtra("change", 1);
                    LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);
                }
                Log.d("Post unlike error", "");
                viewCallback.sendFailureToUI(errors);
                // The like cache is cleared again here, so on either outcome no cached like data
                // for this post survives.
                DB.get().execSqlAsync("delete from cache where url like '%/posts/"+id+"/like%'");
                viewCallback.onFinish();
            }
        });
    }
    /**
     * Convenience form that always broadcasts the optimistic change.
     */
    public void like(final ViewCallback<APIResult> viewCallback){
        this.like(true,viewCallback);
    }
    /**
     * Mirrors unlike with the signs swapped: +1 before the request, -1 if it fails.
     */
    public void like(final boolean sendBroadcast,final ViewCallback<APIResult> viewCallback){
        if(sendBroadcast) {
            final Intent intent = new Intent("LIKE_CHANGE");
            intent.putExtra("postId", this.id);
            intent.putExtra("change", 1);
            LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);
        }
        DB.get().execSqlAsync("delete from cache where url like '%/posts/"+this.id+"/like%'");
        // Unlike unlike, liking also clears every cached group url.
        DB.get().execSqlAsync("delete from cache where url like '%/groups/%'");
        JobsApiInterface jobsApiInterface = ServiceGenerator.createService(JobsApiInterface.class);

        viewCallback.onBefore();
        jobsApiInterface.likePost(this.id, new retrofit.Callback<APIResult>() {
            @Override
            public void success(APIResult apiResult, Response response) {
                if(apiResult != null){
                    Log.d("", "Response : Success " + apiResult.toString());
                    viewCallback.sendSuccessToUI(apiResult);
                    BevyService.reloadNewLikes(id);
                    GA.getInstance().sendEvent("bevydroid-user", "feed_post", "liked_post");
                }
                viewCallback.onFinish();
            }
            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
                if(sendBroadcast) {
                    final Intent intent = new Intent("LIKE_CHANGE");
                    intent.putExtra("postId", Post.this.id);
                    intent.putExtra("change", -1);
                    LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);
                }
                Log.d("Post like error", "");
                viewCallback.sendFailureToUI(errors);
                DB.get().execSqlAsync("delete from cache where url like '%/posts/"+id+"/like%'");
                viewCallback.onFinish();
            }
        });
    }

    /**
     * FEED_DELETE is broadcast before the server replies, so listeners can remove the post at
     * once. The comment and like caches for this id are cleared up front.
     */
    public void delete(final ViewCallback<APIResult> viewCallback) {
        final Intent intent = new Intent("FEED_DELETE");
        intent.putExtra("postId", Post.this.id);
        LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);
        DB.get().execSqlAsync("delete from cache where url like '%/posts/"+this.id+"/comments%'");
        DB.get().execSqlAsync("delete from cache where url like '%/posts/"+this.id+"/like%'");
        JobsApiInterface jobsApiInterface = ServiceGenerator.createService(JobsApiInterface.class);

        viewCallback.onBefore();
        jobsApiInterface.deletePost(this.id, new retrofit.Callback<APIResult>() {
            @Override
            public void success(APIResult apiResult, Response response) {
                if(apiResult != null){
                    Log.d("", "Response : Success " + apiResult.toString());
                    viewCallback.sendSuccessToUI(apiResult);
                    GA.getInstance().sendEvent("bevydroid-user", "feed_post", "deleted_post");
                }
                viewCallback.onFinish();
            }
            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
                viewCallback.sendFailureToUI(errors);
                // There is no rollback broadcast for a failed delete; the posts are reloaded
                // through the service instead, so the feed is refetched from the server.
                BevyService.reloadPosts();
                viewCallback.onFinish();
            }
        });
    }

    /**
     * Fetches one page of comments; page_no and count go to the API as given. Each array element
     * is deserialized separately, so an empty array yields an empty list that is still sent as a
     * success.
     */
    public void getAllComments(Integer page_no, Integer count, final ViewCallback<ArrayList<PostComment>> viewCallback) {

        JobsApiInterface jobsApiInterface = ServiceGenerator.createService(JobsApiInterface.class);

        viewCallback.onBefore();
        jobsApiInterface.getAllComments(this.id,page_no,count, new retrofit.Callback<JsonArray>() {
            @Override
            public void success(JsonArray json, Response response) {
                // A null body skips the success call and only finishes.
                if(json != null) {
                    Log.d("", "Response : Success " + json.toString());
                    ArrayList<PostComment> posts = new ArrayList<>();
                    for(JsonElement jsonObject : json) {
                        // The deserializer returns Object, so the result is cast to PostComment
                        // before it is collected.
                        PostComment postComment = (PostComment) Deserializer.jsonToObj(jsonObject, PostComment.class);
                        posts.add(postComment);
                    }
                    viewCallback.sendSuccessToUI(posts);
                }
                viewCallback.onFinish();
            }
            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
                viewCallback.sendFailureToUI(errors);
                viewCallback.onFinish();
            }
        });
    }

    /**
     * Fetches one page of users who liked the post and returns them as MiniUser objects.
     */
    public void getAllLikes(Integer page_no, Integer count, final ViewCallback<ArrayList<MiniUser>> viewCallback) {

        JobsApiInterface jobsApiInterface = ServiceGenerator.createService(JobsApiInterface.class);

        viewCallback.onBefore();
        jobsApiInterface.getAllLikes(this.id,page_no,count, new retrofit.Callback<JsonArray>() {
            @Override
            public void success(JsonArray json, Response response) {
                if(json != null) {
                    ArrayList<MiniUser> posts = new ArrayList<>();
                    // ObjectMapper.objectFor maps the whole array at once; its elements are cast
                    // back to MiniUser one by one.
                    for(Object user : ObjectMapper.objectFor(json,MiniUser.class)) {
                        MiniUser miniUser = (MiniUser) user;
                        // A missing last name becomes an empty string, so consumers get "" rather
                        // than null.
                        if(miniUser.lastName==null)
                            miniUser.lastName = "";
                        posts.add(miniUser);
                    }
                    Log.d("Likers", "Success");
                    viewCallback.sendSuccessToUI(posts);
                }
                viewCallback.onFinish();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
                viewCallback.sendFailureToUI(errors);
                viewCallback.onFinish();
            }
        });
    }

    /**
     * Dashboard pages are always requested with a page size of 30. The response is read as
     * {"user":{"data":[...]}} by getPostsAsJsonObject.
     */
    public static void getAllDashboardPosts(int page_no, boolean cache, final ViewCallback<ArrayList<GeneralPost>> viewCallback) {
        String url = EndPoint.getDashboardPost(page_no,30);
        getPostsAsJsonObject(cache, viewCallback, url);
    }

    /*
    Loads the new posts for a page; the first page clears the cached posts first.
     */
    public static void getAllNewDashboardPosts(final int page_no, final boolean cache, final ViewCallback<ArrayList<GeneralPost>> viewCallback) {
        if(page_no == 1)
            DB.get().execSqlAsync("delete from cache where url like '%/posts/%'");
        Request<JsonObject> request = new Request<JsonObject>(viewCallback.getContext(), EndPoint.newPostsForPage(page_no), JsonObject.class, new Callback<JsonObject>() {
            @Override
            public void onBefore() {
                viewCallback.onBefore();
            }

            @Override
            public void onSuccess(JsonObject data) {
                // The new-posts endpoint puts the list directly under "data", unlike the dashboard
                // endpoint, which nests it under "user".
                JsonArray postsJson = data.getAsJsonArray("data");
                // Entries that fail to parse are left out, so the list can be shorter than the
                // array the server sent.
                ArrayList<GeneralPost> posts = identifyNewPostTypeAndAdd(postsJson);
                viewCallback.sendSuccessToUI(posts);
            }

            @Override
            public void onError(int status, String errors) {
                Log.d("User retrieval failed!", "");
                // Status and error text are not passed on; the UI always gets a null message here.
                viewCallback.sendFailureToUI(null);
            }

            @Override
            public void onFinish() {
                viewCallback.onFinish();
            }
        });
        request.setCacheTimeout(default_cache_timeout);
        // The delete above runs on its own thread, so page 1 skips the cache rather than race it.
        request.cache = cache && page_no != 1;
        request.send();
    }

    /**
     * Same filtering as identifyPostTypeAndAdd, with a log line before and after each element.
     */
    private static ArrayList<GeneralPost> identifyNewPostTypeAndAdd(JsonArray data) {

        ArrayList<GeneralPost> posts = new ArrayList<>();
        for(JsonElement jsonObject : data){

            Log.d("Post Process", "Processing "+jsonObject.toString());
            GeneralPost postObject = createPostFromJson(jsonObject);
            Log.d("Post Process", "Processing Done");
            if(postObject!=null)
                posts.add(postObject);

        }
        return posts;
    }

    /**
     * Uses the retrofit interface rather than Request, so setCacheTimeout and the cache flag are
     * not applied on this path.
     */
    public static void getAllCompanyPosts(Integer companyID, int page_no, int perPage, boolean cache, final ViewCallback<ArrayList<GeneralPost>> viewCallback) {
        JobsApiInterface jobsApiInterface = ServiceGenerator.createService(JobsApiInterface.class);

        viewCallback.onBefore();
        jobsApiInterface.getCompanyPost(companyID, page_no, perPage, new retrofit.Callback<JsonObject>() {
            @Override
            public void success(JsonObject json, Response response) {
                if(json != null) {
                    Log.d("", "Response : Success " + json.toString());
                    // Company posts arrive under "data" and pass through the same per-element
                    // parse and null filter as the other feeds.
                    ArrayList<GeneralPost> posts = identifyPostTypeAndAdd(json.getAsJsonArray("data"));
                    viewCallback.sendSuccessToUI(posts);
                }
                viewCallback.onFinish();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
                // The failure text is the string form of the RetrofitError.
                viewCallback.sendFailureToUI(error.toString());
                viewCallback.onFinish();
            }
        });
    }

    /**
     * Builds the list in server order, keeping only elements for which createPostFromJson returned
     * a post.
     */
    private static  ArrayList<GeneralPost> identifyPostTypeAndAdd(JsonArray data) {

        ArrayList<GeneralPost> posts = new ArrayList<>();
        for(JsonElement jsonObject : data) {
            GeneralPost generalPost = createPostFromJson(jsonObject);
            if(generalPost != null) {
                posts.add(generalPost);
            }
        }
        return posts;
    }

    /**
     * Central parser for every post kind. getType picks the class from "type" and "from_type", the
     * JSON is deserialized into that class, and kind-specific cleanup follows. For example,
     * {"type":"Link","from_type":"Admin"} maps to 14 and an AdminLinkPost. Any exception turns
     * into a null result.
     */
    public static GeneralPost createPostFromJson(JsonElement jsonObject) {
        try {
            GeneralPost postObject = null;
            // "type" must be present: if it is absent, get returns null and the resulting
            // exception is caught below, so the post is dropped.
            String postType = jsonObject.getAsJsonObject().get("type").getAsString();
            // An absent from_type becomes null, which getType treats as a user post. An explicit
            // JSON null is returned as JsonNull, and getAsString on it throws, so such a post is
            // dropped by the catch.
            String postPosterType = jsonObject.getAsJsonObject().get("from_type")==null?null:jsonObject.getAsJsonObject().get("from_type").getAsString();
            switch (getType(postType, postPosterType)) {
                case TEXT_POST_TYPE:
                    postObject = (GeneralPost) Deserializer.jsonToObj(jsonObject, Post.class);
                    postObject.detectedPostType = TEXT_POST_TYPE;

                    // User text, photo, video and link posts have their author names and message
                    // normalized here.
                    setUserPostValues((Post) postObject);

                    break;
                case PHOTO_POST_TYPE:
                    postObject = (GeneralPost) Deserializer.jsonToObj(jsonObject, PhotoPost.class);
                    postObject.detectedPostType = PHOTO_POST_TYPE;

                    setUserPostValues((Post) postObject);

                    break;
                case VIDEO_POST_TYPE:
                    postObject = (GeneralPost) Deserializer.jsonToObj(jsonObject, VideoPost.class);
                    postObject.detectedPostType = VIDEO_POST_TYPE;

                    setUserPostValues((Post) postObject);

                    break;
                case LINK_POST_TYPE:
                    postObject = (GeneralPost) Deserializer.jsonToObj(jsonObject, LinkPost.class);
                    postObject.detectedPostType = LINK_POST_TYPE;

                    setUserPostValues((Post) postObject);

                    break;
                case ACTIVITY_POST_TYPE:
                    postObject = (GeneralPost) Deserializer.jsonToObj(jsonObject, ActivityPost.class);
                    postObject.detectedPostType = ACTIVITY_POST_TYPE;

                    ActivityPost activityPost = (ActivityPost) postObject;
                    // An activity post with neither a target user nor a target group is dropped by
                    // returning null. A missing "to" object throws, which the catch also turns
                    // into null.
                    if(activityPost.to.user == null && activityPost.to.group == null)
                        return null;

                    break;
                // Admin posts are stored as deserialized, with no name or message cleanup.
                case ADMIN_PHOTO_POST_TYPE:
                    postObject = (GeneralPost) Deserializer.jsonToObj(jsonObject, AdminPhotoPost.class);
                    postObject.detectedPostType = ADMIN_PHOTO_POST_TYPE;

                    break;
                case ADMIN_VIDEO_POST_TYPE:
                    postObject = (GeneralPost) Deserializer.jsonToObj(jsonObject, AdminVideoPost.class);
                    postObject.detectedPostType = ADMIN_VIDEO_POST_TYPE;

                    break;
                case ADMIN_LINK_POST_TYPE:
                    postObject = (GeneralPost) Deserializer.jsonToObj(jsonObject, AdminLinkPost.class);
                    postObject.detectedPostType = ADMIN_LINK_POST_TYPE;
                    break;
                case ADMIN_TEXT_POST_TYPE:
                    postObject = (GeneralPost) Deserializer.jsonToObj(jsonObject, AdminPost.class);
                    postObject.detectedPostType = ADMIN_TEXT_POST_TYPE;

                    break;
                case COMPANY_TEXT_POST_TYPE:
                    postObject = (GeneralPost) Deserializer.jsonToObj(jsonObject, is.melvedor.android.resources.pojo.post.CompanyPost.class);
                    postObject.detectedPostType = COMPANY_TEXT_POST_TYPE;

                    // Company posts get their company name capitalized and a null message replaced
                    // by an empty string.
                    setCompanyPostValues(postObject);

                    break;
                case COMPANY_PHOTO_POST_TYPE:
                    postObject = (GeneralPost) Deserializer.jsonToObj(jsonObject, CompanyPhotoPost.class);
                    postObject.detectedPostType = COMPANY_PHOTO_POST_TYPE;

                    setCompanyPostValues(postObject);

                    break;
                case COMPANY_VIDEO_POST_TYPE:
                    postObject = (GeneralPost) Deserializer.jsonToObj(jsonObject, CompanyVideoPost.class);
                    postObject.detectedPostType = COMPANY_VIDEO_POST_TYPE;

                    setCompanyPostValues(postObject);

                    break;
                case COMPANY_LINK_POST_TYPE:
                    postObject = (GeneralPost) Deserializer.jsonToObj(jsonObject, CompanyLinkPost.class);
                    postObject.detectedPostType = COMPANY_LINK_POST_TYPE;

                    setCompanyPostValues(postObject);

                    break;
                case USER_STAT_POST_TYPE:
                    // All three stat kinds deserialize into UserStatPost and differ only in
                    // detectedPostType.
                    postObject = (GeneralPost) Deserializer.jsonToObj(jsonObject, UserStatPost.class);
                    postObject.detectedPostType = USER_STAT_POST_TYPE;

                    break;
                case JOB_STAT_POST_TYPE:
                    postObject = (GeneralPost) Deserializer.jsonToObj(jsonObject, UserStatPost.class);
                    postObject.detectedPostType = JOB_STAT_POST_TYPE;

                    break;
                case FRIEND_STAT_POST_TYPE:
                    postObject = (GeneralPost) Deserializer.jsonToObj(jsonObject, UserStatPost.class);
                    postObject.detectedPostType = FRIEND_STAT_POST_TYPE;

                    break;
            }
            // getType only returns codes that this switch handles, so postObject is set here
            // unless the deserializer gave null, in which case the exception leads to the catch.
            // createdAt is replaced in place by its relative-time form.
            postObject.createdAt = CommonMethods.timeElapsedAsRelativeTime(postObject.createdAt);
            return postObject;
        }catch (Exception ex){
            Log.d("MYHTTP", "Exception in creating post"+ex.getMessage());
            return null;
        }

    }

    /**
     * The cast assumes one of the company classes. A post without a company object throws here,
     * which createPostFromJson catches, so that post is dropped.
     */
    private static void setCompanyPostValues(GeneralPost postObject) {
        CompanyPost p = (CompanyPost) postObject;
        // getFirstLetterCapitalized yields a char array, which String.copyValueOf turns back into
        // a String.
        p.company.name = String.copyValueOf(CommonMethods.getFirstLetterCapitalized(p.company.name));
        if (p.message == null) {
            p.message = "";
        }
    }

    /**
     * A post with no "from" author throws on the first line, and createPostFromJson catches it and
     * drops the post.
     */
    private static void setUserPostValues(Post postObject) {
        postObject.from.firstName = String.copyValueOf(CommonMethods.getFirstLetterCapitalized(postObject.from.firstName));
        postObject.from.lastName = String.copyValueOf(CommonMethods.getFirstLetterCapitalized(postObject.from.lastName));

        if (postObject.message == null) {
            postObject.message = "";
        }
        // A null isFriend leaves isMyFriend false. Otherwise it is the case-insensitive comparison
        // of isFriend with "yes".
        postObject.from.isMyFriend = (postObject.from.isFriend==null)?false:postObject.from.isFriend.equalsIgnoreCase("yes");
    }

    /**
     * Request-based list fetch for responses shaped {"user":{"data":[...]}}. The cache flag is
     * passed through unchanged, together with the default timeout.
     */
    private static void getPostsAsJsonObject(boolean cache, final ViewCallback<ArrayList<GeneralPost>> viewCallback, String url) {

        Request<JsonObject> request = new Request<JsonObject>(viewCallback.getContext(), url, JsonObject.class, new Callback<JsonObject>() {
            @Override
            public void onBefore() {
                viewCallback.onBefore();
            }

            @Override
            public void onSuccess(JsonObject data) {
                JsonArray postsJson = data.getAsJsonObject("user").getAsJsonArray("data");
                Log.d("Retrieving for User", data.toString());
                ArrayList<GeneralPost> posts = identifyPostTypeAndAdd(postsJson);
                viewCallback.sendSuccessToUI(posts);
            }

            @Override
            public void onError(int status, String errors) {

                Log.d("User retrieval failed!", "");
                // As in the other Request loaders, failures reach the UI with a null message.
                viewCallback.sendFailureToUI(null);
            }

            @Override
            public void onFinish() {
                viewCallback.onFinish();
            }
        });
        request.setCacheTimeout(default_cache_timeout);
        request.cache = cache;
        request.send();
    }

    /**
     * Same as getPostsAsJsonObject, but for endpoints whose body is the post array itself.
     */
    private static void getPosts(boolean cache, final ViewCallback<ArrayList<GeneralPost>> viewCallback, String url) {

        Request<JsonArray> request = new Request<JsonArray>(viewCallback.getContext(), url, JsonArray.class, new Callback<JsonArray>() {
            @Override
            public void onBefore() {
                viewCallback.onBefore();
            }

            @Override
            public void onSuccess(JsonArray data) {
                Log.d("Retrieving for User", data.toString());
                ArrayList<GeneralPost> posts = identifyPostTypeAndAdd(data);
                viewCallback.sendSuccessToUI(posts);
            }

            @Override
            public void onError(int status,String errors) {

                Log.d("User retrieval failed!", "");
                viewCallback.sendFailureToUI(null);
            }

            @Override
            public void onFinish() {
                viewCallback.onFinish();
            }
        });
        request.setCacheTimeout(default_cache_timeout);
        request.cache = cache;
        request.send();
    }

    /**
     * from_type is checked before type. "Company" and "Admin" split further by type, and the three
     * stat names win whatever type says. Only after that is type alone used, with text as the
     * fallback. For example, from_type "FriendStatPost" gives 11; no from_type with type "Poll"
     * gives 0. type must be non-null unless from_type is a stat name.
     */
    public static int getType(String type, String postPosterType) {
        if (postPosterType != null && postPosterType.equalsIgnoreCase(COMPANY_TEXT_POST))
            if (type.equalsIgnoreCase(USER_PHOTO_POST))
                return COMPANY_PHOTO_POST_TYPE;
            else if (type.equalsIgnoreCase(USER_VIDEO_POST))
                return COMPANY_VIDEO_POST_TYPE;
            else if (type.equalsIgnoreCase(USER_LINK_POST))
                return COMPANY_LINK_POST_TYPE;
            else
                return COMPANY_TEXT_POST_TYPE;
        else if(postPosterType != null && postPosterType.equalsIgnoreCase("Admin")){
            // Admin posts that are not photo, video or link fall back to admin text, just as
            // company posts fall back to company text.
            if (type.equalsIgnoreCase(ADMIN_PHOTO_POST))
                return ADMIN_PHOTO_POST_TYPE;
            else if (type.equalsIgnoreCase(ADMIN_VIDEO_POST))
                return ADMIN_VIDEO_POST_TYPE;
            else if (type.equalsIgnoreCase(ADMIN_LINK_POST))
                return ADMIN_LINK_POST_TYPE;
            else
                return ADMIN_TEXT_POST_TYPE;
        }
        else if(postPosterType != null && postPosterType.equalsIgnoreCase(USER_STAT_POST)){
            return USER_STAT_POST_TYPE;
        }
        else if(postPosterType != null && postPosterType.equalsIgnoreCase(JOB_STAT_POST)){
            return JOB_STAT_POST_TYPE;
        }
        else if(postPosterType != null && postPosterType.equalsIgnoreCase(FRIEND_STAT_POST)){
            return FRIEND_STAT_POST_TYPE;
        }
        else if (type.equalsIgnoreCase(USER_PHOTO_POST))
            return PHOTO_POST_TYPE;
        else if (type.equalsIgnoreCase(USER_VIDEO_POST))
            return VIDEO_POST_TYPE;
        else if (type.equalsIgnoreCase(USER_LINK_POST))
            return LINK_POST_TYPE;
        else if (type.equalsIgnoreCase(ACTIVITY_POST))
            return ACTIVITY_POST_TYPE;
        else
            return TEXT_POST_TYPE;
    }

    /**
     * Static, so it takes the post id explicitly and needs no loaded Post. The reason is sent as
     * the "message" property of a JSON body.
     */
    public static void report(String selectedAbuse, int id, final ViewCallback<APIResult> viewCallback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message", selectedAbuse);
        JobsApiInterface jobsApiInterface = ServiceGenerator.createService(JobsApiInterface.class);
        viewCallback.onBefore();
        jobsApiInterface.reportPost(id, jsonObject, new retrofit.Callback<APIResult>() {
            @Override
            public void success(APIResult json, Response response) {
                if(json != null) {
                    Log.d("", "Response : Success " + json.toString());
                    viewCallback.sendSuccessToUI(json);
                }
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

    /**
     * Delegates to the static PostAdapterView factory; holder creation does not depend on this
     * post's data.
     */
    @Override
    public FeedAdapter.ViewHolder getViewHolder(Context context, ViewGroup container) {
        return PostAdapterView.getViewHolder(context, container);
    }

    /**
     * Fills a feed row through this post's own binder.
     */
    @Override
    public void bindView(FeedAdapter.ViewHolder holder, Context context) {
        view.bindView(holder, context);
    }

    /**
     * Fills the single-post screen through the same binder.
     */
    @Override
    public void singlePostBindView(FeedAdapter.ViewHolder holder, Context context) {
        view.singlePostBindView(holder, context);
    }
    public static enum News_Feed_Sort {ALL, MY_SCHOOL, currentSort, FRIENDS_POST};
}
