package is.melvedor.android.Util;

import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import is.melvedor.android.lib.Auth.Auth;
import is.melvedor.android.lib.Auth.Token;

import java.io.IOException;
import java.net.Proxy;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public class TokenAuthenticator implements Authenticator {

    /**
     * The refresh grant of AuthApiInterface.performSilentAuth, answered synchronously so that the
     * retry below carries the new token.
     */
    interface TokenRefresh {
        @FormUrlEncoded
        @POST("/oauth/token/")
        Token refresh(@Field("grant_type") String grantType, @Field("refresh_token") String refreshToken, @Field("client_id") String clientId, @Field("client_secret") String clientSecret);
    }

    @Override
    public Request authenticate(Proxy proxy, Response response) throws IOException {
        // A call sent without a token (such as the password sign-in), or a retry that gets 401
        // again, ends with that 401.
        String sentAuthorization = response.request().header("Authorization");
        if (sentAuthorization == null || response.priorResponse() != null) {
            return null;
        }
        Auth auth = Auth.getInstance();
        synchronized (TokenAuthenticator.class) {
            // Refreshes only when no other call has replaced the token this request carried.
            if (sentAuthorization.equals("Bearer " + auth.ACCESS_TOKEN)) {
                Token token;
                try {
                    token = new RestAdapter.Builder().setEndpoint(Environment.PRODUCTION.getBaseUrl()).build()
                            .create(TokenRefresh.class)
                            .refresh(auth.GRANT_TYPE_REFRESH_TOKEN, auth.REFRESH_TOKEN, Auth.CLIENT_ID, auth.CLIENT_SECRET);
                } catch (RetrofitError e) {
                    return null;
                }
                if (token == null || token.accessToken == null) {
                    return null;
                }
                auth.ACCESS_TOKEN = token.accessToken;
                auth.REFRESH_TOKEN = token.refreshToken;
                auth.putAuthPreferences(token);
            }
        }

        return response.request().newBuilder()
                .header("Authorization", "Bearer " + auth.ACCESS_TOKEN)
                .build();

    }

    @Override
    public Request authenticateProxy(Proxy proxy, Response response) throws IOException {
        return null;
    }
}
