/*
 * Declares the Retrofit calls for the account and profile, other users, languages, work histories,
 * connections, notifications, messages and analytics. Every method returns void and hands its
 * result to the final Callback. Path values use encode = false and are inserted unescaped. Some
 * paths carry fixed query parameters in the annotation itself, and any @Query values are added
 * after them.
 */
package is.melvedor.android.Util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.http.APIResultWithId;
import is.melvedor.android.resources.pojo.NewUser;
import is.melvedor.android.resources.pojo.NewUserResult;
import is.melvedor.android.resources.pojo.UserViewProfile;
import is.melvedor.android.resources.user.UserProfileLanguages;
import is.melvedor.android.resources.user.WorkHistory;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface UserApiInterface {
    /**
     * The NewUser body is serialized by the adapter's converter, and the reply is parsed as
     * NewUserResult.
     */
    @POST("/api/v2/users/")
    void createUser(@Body NewUser newUser, Callback<NewUserResult> result);

    /**
     * No id is passed; the path names "me".
     */
    @DELETE("/api/v2/users/me/")
    void deleteUser(Callback<APIResult> result);

    /**
     * The fields list is fixed in the annotation, so this and loadUserById request the same four
     * groups; only the reply type differs.
     */
    @GET("/api/v2/users/me?fields=profile_photo,professional,detailed,stats")
    void loadUser(Callback<UserViewProfile> result);

    /**
     * userId replaces {path} unescaped, before the fixed query string.
     */
    @GET("/api/v2/users/{path}?fields=profile_photo,professional,detailed,stats")
    void loadUserById(@Path(value = "path", encode = false) String userId, Callback<JsonObject> result);

    /**
     * Sends the three passwords as form fields to the same PUT path that updateProfile uses with a
     * JSON body.
     */
    @FormUrlEncoded
    @PUT("/api/v2/users/me/")
    void updatePassword(@Field("current_password") String currentPassword, @Field("password") String newPassword, @Field("password_confirmation") String newPasswordConfirmation, Callback<APIResult> result);


    @PUT("/api/v2/users/me/")
    void updateProfile(@Body NewUser user, Callback<APIResult> result);

    @FormUrlEncoded
    @POST("/api/v2/users/forgot/")
    void resetPassword(@Field("email") String resetEmailHint, Callback<APIResult> result);

    /**
     * name=* and fields=detailed are fixed; page 1 with count 20 gives
     * ?name=*&fields=detailed&page=1&count=20.
     */
    @GET("/api/v2/users?name=*&fields=detailed")
    void getProfessionalsInNetwork(@Query("page") int page, @Query("count") int count, Callback<JsonArray> result);

    @GET("/api/v2/users/recommended")
    void getRecommendedUsers(@Query("page") int page, @Query("count") int count, Callback<JsonArray> result);


    /**
     * A form-encoded PUT, with id and status both sent as strings.
     */
    @PUT("/api/v2/change_user_status")
    @FormUrlEncoded
    void deactivateUser(@Field("id") String id, @Field("status") String status, Callback<JsonObject> result);


    /**
     * The caller builds the JSON body; sending a code and checking it use separate paths.
     */
    @POST("/api/v2/users/phone_send_code")
    void sendVerificationCode(@Body JsonObject request, Callback<APIResult> result);

    @POST("/api/v2/users/phone_verify_code")
    void validateVerificationCode(@Body JsonObject request, Callback<APIResult> result);

    /**
     * Sends name and count but no page.
     */
    @GET("/api/v2/languages")
    void searchLanguageList(@Query("name") String languageName, @Query("count") int count, Callback<JsonArray> result);

    /**
     * Sends name and page but no count.
     */
    @GET("/api/v2/users")
    void searchUser(@Query("name") String query, @Query("page") int page, Callback<JsonArray> result);

    @POST("/api/v2/reports/user/{path}/")
    void reportUser(@Path(value = "path", encode = false) int userId, @Body JsonObject request, Callback<APIResult> result);


    /**
     * The reply is parsed back into a UserProfileLanguages.
     */
    @POST("/api/v2/users/{path}/languages")
    void addUserLanguage(@Path(value = "path", encode = false) String userID, @Body UserProfileLanguages languages, Callback<UserProfileLanguages> result);

    /**
     * Language entries are addressed by their own id under /languages, not under the user.
     */
    @DELETE("/api/v2/languages/{path}")
    void deleteUserLanguage(@Path(value = "path", encode = false) String languageID, Callback<APIResult> result);

    @PUT("/api/v2/languages/{path}")
    void updateUserLanguage(@Path(value = "path", encode = false) String languageID, @Body UserProfileLanguages languages, Callback<APIResult> result);

    /**
     * The parameter named languageID fills the work_histories path.
     */
    @DELETE("/api/v2/work_histories/{path}")
    void deleteUserWorkHistory(@Path(value = "path", encode = false) String languageID, Callback<APIResult> result);

    /**
     * Replies with APIResultWithId, as addUserWorkHistory does.
     */
    @PUT("/api/v2/work_histories/{path}")
    void updateUserWorkHistory(@Path(value = "path", encode = false) String languageID, @Body WorkHistory workHistory, Callback<APIResultWithId> result);

    @POST("/api/v2/users/{path}/work_histories")
    void addUserWorkHistory(@Path(value = "path", encode = false) String userID, @Body WorkHistory workHistory, Callback<APIResultWithId> result);

    /**
     * The parameter named limit fills the page query and offset fills count.
     */
    @GET("/api/v2/users/{path}/friends")
    void getMyFriends(@Path(value = "path", encode = false) String userID, @Query("page") int limit, @Query("count") int offset, Callback<JsonArray> result);

    @GET("/api/v2/users/{path}/friends/pending/")
    void getPendingFriends(@Path(value = "path", encode = false) String userID, Callback<JsonArray> result);

    /**
     * Two path segments: user 5 and friendId 9 give /api/v2/users/5/friends/9/add.
     */
    @POST("/api/v2/users/{path}/friends/{friendId}/add")
    void connectWithUser(@Path(value = "path", encode = false) String userId, @Path(value = "friendId", encode = false) String userToConnectWithID, Callback<APIResult> result);

    /**
     * Same two-id layout as connectWithUser, ending in accept.
     */
    @POST("/api/v2/users/{path}/friends/{friendId}/accept")
    void acceptConnection(@Path(value = "path", encode = false) String userId, @Path(value = "friendId", encode = false) String userToConnectWithID, Callback<APIResult> result);


    @GET("/api/v2/notifications/")
    void getAllNotifications(Callback<JsonArray> result);

    @GET("/api/v2/messages")
    void getMessageConversation(@Query("page") int page, @Query("count") int count, Callback<JsonArray> result);

    /**
     * The recipient id goes into the path and page into the query; no count is sent.
     */
    @GET("/api/v2/messages/{path}/")
    void getMessageForChat(@Path(value = "path", encode = false) int receipent_id, @Query("page") int page, Callback<JsonArray> chats);


    /**
     * Deleting a conversation goes through the members path with the recipient id.
     */
    @POST("/api/v2/members/{path}/trash")
    void deleteMessage(@Path(value = "path", encode = false) int receipent_id, Callback<APIResult> result);


    @GET("/api/v2/members/{path}/")
    void getMemberForConversation(@Path(value = "path", encode = false) int member_id,  Callback<JsonArray> result);

    /**
     * The caller builds the JSON body with the LinkedIn data.
     */
    @POST("/api/v2/users/linkedin_import")
    void importProfileFromLinkedIn(@Body JsonObject request,Callback<APIResult> result);


    /**
     * Same two-id layout as connectWithUser, ending in remove.
     */
    @POST("/api/v2/users/{path}/friends/{friendId}/remove")
    void disconnectWithUser(@Path(value = "path", encode = false) String userId, @Path(value = "friendId", encode = false) String userToConnectWithID, Callback<APIResult> result);

    /**
     * The three analytics calls take no parameters and each returns a JSON object.
     */
    @GET("/api/v2/analytics/company_views")
    void userCompanyView(Callback<JsonObject> result);

    @GET("/api/v2/analytics/user_count")
    void userProfileCount(Callback<JsonObject> result);

    @GET("/api/v2/analytics/profile_score")
    void userProfileScore(Callback<JsonObject> result);





}
