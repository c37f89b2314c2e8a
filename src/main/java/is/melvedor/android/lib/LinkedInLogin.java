/*
 * Gson model of a LinkedIn login: the exposed uid and info keys map to id and userInfo, and
 * provider defaults to linkedin.
 */
package is.melvedor.android.lib;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LinkedInLogin
{
    @SerializedName("uid")
    @Expose
    public String id;
    @SerializedName("info")
    @Expose
    public UserInfo userInfo;
    @Expose
    public String provider="linkedin";

    public LinkedInLogin()
    {
        super();
    }

}
