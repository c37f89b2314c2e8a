package is.melvedor.android.Util;

import com.squareup.okhttp.OkHttpClient;

import is.melvedor.android.lib.Auth.Auth;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

/**
 * Builds the Retrofit interfaces on the production base URL. Each request carries the current
 * access token as a bearer header (none before sign-in), and a 401 goes to TokenAuthenticator.
 */
public class ServiceGenerator {

    public static <S> S createService(Class<S> serviceClass) {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setAuthenticator(new TokenAuthenticator());

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(new BevyApiEndPoint(Environment.PRODUCTION.getBaseUrl()))
                .setClient(new OkClient(okHttpClient))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Read for each request, so a refreshed token is used at once.
                        String accessToken = Auth.getInstance().ACCESS_TOKEN;
                        if (accessToken != null) {
                            request.addHeader("Authorization", "Bearer " + accessToken);
                        }
                    }
                })
                .build();
        return restAdapter.create(serviceClass);
    }
}
