/*
 * Declares the Retrofit calls that obtain OAuth tokens by password, Facebook or LinkedIn sign-in,
 * or a refresh-token grant. Methods that take a Callback return at once and deliver the parsed
 * reply or the failure to it; the overload that returns Token blocks the calling thread instead.
 */
package is.melvedor.android.Util;

import com.google.gson.JsonObject;

import is.melvedor.android.lib.Auth.Token;
import is.melvedor.android.lib.FacebookLogin;
import is.melvedor.android.lib.LinkedInLogin;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface AuthApiInterface {

    /**
     * The map is serialized as the request body by the adapter's converter, so its entries become
     * the token request's fields.
     */
    @POST("/oauth/token/")
    void performNormalAuth(@Body HashMap<String, String> postData, Callback<Token> authToken);

    @POST("/api/v2/authorizations/")
    void performFacebookAuth(@Body FacebookLogin facebookLogin, Callback<JsonObject> token);

    /**
     * Uses the same path as performFacebookAuth; only the body type differs.
     */
    @POST("/api/v2/authorizations/")
    void performLinkedInAuth(@Body LinkedInLogin linkedInLogin, Callback<JsonObject> linkedInToken);

    /**
     * The four values travel as form fields rather than a body, and the reply reaches the
     * callback.
     */
    @FormUrlEncoded
    @POST("/oauth/token/")
    void performSilentAuth(@Field("grant_type") String grantType, @Field("refresh_token") String refreshToken, @Field("client_id") String clientId, @Field("client_secret") String antClientSecret, Callback<Token> error);

    /**
     * The same refresh grant, answered synchronously, so that TokenAuthenticator's retry carries
     * the new token.
     */
    @FormUrlEncoded
    @POST("/oauth/token/")
    Token performSilentAuth(@Field("grant_type") String grantType, @Field("refresh_token") String refreshToken, @Field("client_id") String clientId, @Field("client_secret") String antClientSecret);
}
