/*
 * Response to account creation: the APIResult fields plus the new user's id.
 */
package is.melvedor.android.resources.pojo;

import com.google.gson.annotations.Expose;

import is.melvedor.android.lib.http.APIResult;

public class NewUserResult extends APIResult {
    @Expose
    public String id;
}
