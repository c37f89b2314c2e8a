package is.melvedor.android.lib.http;

/**
 * How Auth.performSilentAuthentication reports back to the request that got a 401 whether the
 * new token was fetched.
 */
public interface Response {
    void silentAuthSuccess();
    void silentAuthFail();
}
