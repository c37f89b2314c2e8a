/*
 * Declares two LinkedIn calls, both asynchronous: one posts a string body to the linkedin path,
 * and the other sends a single form field named linkedin to check_user.
 */
package is.melvedor.android.Util;

import com.google.gson.JsonElement;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface LinkedInSignIn {
    @POST("/api/v2/linkedin")
    void linkedSignUp(@Body String request, Callback<JSONObject> result);

    @FormUrlEncoded
    @POST("/api/v2/linkedin/check_user")
    void checkLinkedUser(@Field("linkedin") String request, Callback<JsonElement> result);


}
