/*
 * Adds an exposed id to APIResult for responses that also carry an id.
 */
package is.melvedor.android.lib.http;

import com.google.gson.annotations.Expose;

public class APIResultWithId extends APIResult {
    @Expose
    public Integer id;
}
