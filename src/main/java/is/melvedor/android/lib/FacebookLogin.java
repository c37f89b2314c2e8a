/*
 * Login payload passed to Auth.performFBLogin; Gson names id as uid and userInfo as info, and
 * provider defaults to facebook.
 */
package is.melvedor.android.lib;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FacebookLogin {
    @SerializedName("uid")
    @Expose
    public String id;
    @SerializedName("info")
    @Expose
    public UserInfo userInfo;
    @Expose
    public String provider="facebook";
}
