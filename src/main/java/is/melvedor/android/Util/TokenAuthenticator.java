/*
 * Lets OkHttp retry a 401 once, with a refreshed bearer token. Locking on the class lets only one
 * thread refresh at a time, and threads that waited find the token already replaced and reuse it.
 * The refresh is a blocking call through a new RestAdapter built with no client of its own, so
 * that call does not pass through this authenticator. The new tokens are written to the shared
 * Auth instance and then passed to putAuthPreferences.
 */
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

public class TokenAuthenticator implements Authenticator {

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
                    // A network or HTTP failure surfaces as RetrofitError, and the original 401 is
                    // then returned unchanged.
                    token = new RestAdapter.Builder().setEndpoint(Environment.PRODUCTION.getBaseUrl()).build()
                            .create(AuthApiInterface.class)
                            .performSilentAuth(auth.GRANT_TYPE_REFRESH_TOKEN, auth.REFRESH_TOKEN, Auth.CLIENT_ID, auth.CLIENT_SECRET);
                } catch (RetrofitError e) {
                    return null;
                }
                // A reply without an access token leaves the stored tokens untouched and ends with
                // the 401.
                if (token == null || token.accessToken == null) {
                    return null;
                }
                auth.ACCESS_TOKEN = token.accessToken;
                auth.REFRESH_TOKEN = token.refreshToken;
                auth.putAuthPreferences(token);
            }
        }

        // Threads that found the token already changed also reach this point, and they resend with
        // the current token.
        return response.request().newBuilder()
                .header("Authorization", "Bearer " + auth.ACCESS_TOKEN)
                .build();

    }

    @Override
    public Request authenticateProxy(Proxy proxy, Response response) throws IOException {
        // Proxy challenges are never answered, so a 407 ends the call.
        return null;
    }
}
