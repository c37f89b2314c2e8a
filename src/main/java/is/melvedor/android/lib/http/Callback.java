/*
 * Listener for a request: start, success with a result, error with a status code, and finish.
 */
package is.melvedor.android.lib.http;

public interface Callback<responseType> {
    void onSuccess(responseType result);
    void onBefore();
    void onFinish();
    void onError(int statusCode, String errMsg);
}
