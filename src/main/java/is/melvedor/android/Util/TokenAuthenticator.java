package is.melvedor.android.Util;

import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import is.melvedor.android.lib.Auth.Auth;

import java.io.IOException;
import java.net.Proxy;

public class TokenAuthenticator implements Authenticator {
    @Override
    public Request authenticate(Proxy proxy, Response response) throws IOException {
        Auth.getInstance().refreshAuthToken();

        return response.request().newBuilder()
                .addHeader("Authorization", "Bearer " + Auth.getInstance().ACCESS_TOKEN)
                .build();

    }

    @Override
    public Request authenticateProxy(Proxy proxy, Response response) throws IOException {
        return null;
    }
}
