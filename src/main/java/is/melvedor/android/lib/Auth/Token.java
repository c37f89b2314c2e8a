/*
 * Maps the JSON keys of a token response, such as access_token and refresh_token, onto public
 * fields; expiresIn is kept as a String, not a number.
 */
package is.melvedor.android.lib.Auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import is.melvedor.android.lib.http.HttpResult;

public class Token extends HttpResult {

    @Expose
    @SerializedName("access_token")
    public String accessToken;

    @Expose
    @SerializedName("token_type")
    public String tokenType;

    @Expose
    @SerializedName("expires_in")
    public String expiresIn;

    @Expose
    @SerializedName("refresh_token")
    public String refreshToken;

    @Expose
    public String message;

}
