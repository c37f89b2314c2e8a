/*
 * Declares the Retrofit calls for job lists, company posts, post likes and comments, notifications
 * and reports. Each method returns void and delivers the parsed reply, or the failure, to its
 * final Callback. Paged lists send page and count as query parameters. Identifiers fill the {path}
 * segment with encode = false, so they are inserted without URL escaping.
 */
package is.melvedor.android.Util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.resources.Notifications.Notification;
import is.melvedor.android.resources.pojo.PostComment;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface JobsApiInterface {
    /**
     * page and count are appended as query values; page 2 with count 10 gives
     * /api/v2/jobs/suggestions?page=2&count=10.
     */
    @GET("/api/v2/jobs/suggestions")
    void recommendedJobs(@Query("page") int page, @Query("count") int count, Callback<JsonObject> result);

    @GET("/api/v2/jobs/saved")
    void savedJobs(@Query("page") int page, @Query("count") int count, Callback<JsonObject> result);

    @GET("/api/v2/jobs/applied")
    void appliedJobs(@Query("page") int page, @Query("count") int count, Callback<JsonObject> result);


    @GET("/api/v2/jobs")
    void searchJobs(@Query("keyword") String keyword, @Query("page") int page, @Query("count") int count, Callback<JsonObject> result);


    /**
     * Because encode = false, jobId is placed in the path unchanged; characters such as "/" or "?"
     * are not escaped.
     */
    @POST("/api/v2/jobs/{path}/save/")
    void saveJob(@Path(value = "path", encode = false) String jobId, Callback<APIResult> result);

    @POST("/api/v2/jobs/{path}/apply/")
    void applyJob(@Path(value = "path", encode = false) String jobId, Callback<APIResult> result);

    /**
     * The int company id is converted to text for the path, and page and count follow as query
     * values.
     */
    @GET("/api/v2/company/{path}/jobs")
    void jobsByCompany(@Path(value = "path", encode = false) int companyId, @Query("page") int page, @Query("count") int count, Callback<JsonObject> result);


    @GET("/api/v2/company/{path}/all_posts/")
    void getCompanyPost(@Path(value ="path", encode = false)int companyId , @Query("page") int page, @Query("count") int count,Callback<JsonObject> result);

    /**
     * The caller supplies everything after the host, unescaped, so the value can hold several
     * segments and its own query string.
     */
    @GET("/{path}")
    void searchJobFilter(@Path(value = "path", encode = false) String path, Callback<JsonObject> result);


    /**
     * The post id fills the path even though the parameter is named notification_id; unLikePost
     * differs only in its final segment.
     */
    @POST("/api/v2/posts/{path}/like/")
    void likePost(@Path(value = "path", encode = false) int notification_id, Callback<APIResult> result);

    @POST("/api/v2/posts/{path}/unlike/")
    void unLikePost(@Path(value = "path", encode = false) int notification_id, Callback<APIResult> result);

    @GET("/api/v2/posts/{path}/likers")
    void getAllLikes(@Path(value = "path", encode = false) int postId,@Query("page") int page, @Query("count") int count,Callback<JsonArray> allLikes);

    /**
     * Despite the get prefix, this POSTs a PostComment body to the post's comments path.
     */
    @POST("/api/v2/posts/{path}/comments")
    void getPostComment(@Path(value = "path", encode = false) int postId, @Body PostComment arguments, Callback<APIResult> postComment);

    /**
     * Uses the same path as getPostComment but with GET, and returns one page of comments as a
     * JSON array.
     */
    @GET("/api/v2/posts/{path}/comments")
    void getAllComments(@Path(value = "path", encode = false) int postId,@Query("page") int page, @Query("count") int count,Callback<JsonArray> allLikes);

    /**
     * Only the post id goes into the path; no comment id is sent.
     */
    @DELETE("/api/v2/posts/{path}/comments")
    void deletePostComment(@Path(value = "path", encode = false) int postID,Callback<APIResult> result);


    @DELETE("/api/v2/posts/{path}/")
    void deletePost(@Path(value = "path", encode = false) int postId,Callback<APIResult> result);

    /**
     * Sends a DELETE to the read path and parses the reply as a Notification.
     */
    @DELETE("/api/v2/notifications/{path}/read")
    void markAsRead(@Path(value = "path", encode = false) int postId, Callback<Notification> result);


    /**
     * The caller builds the JSON body with the report details.
     */
    @POST("/api/v2/reports/post/{path}/")
    void reportPost(@Path(value = "path", encode = false) int postId, @Body JsonObject request, Callback<APIResult> result);

}
