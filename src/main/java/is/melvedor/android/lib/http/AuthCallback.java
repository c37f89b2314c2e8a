/*
 * Receives the outcome of a sign-in attempt; a failure carries an integer reason.
 */
package is.melvedor.android.lib.http;

public interface AuthCallback {

    void signInSuccess();

    void signInFail(int reason);
}
