/*
 * Error body read from the keys error and error_description. These fields lack @Expose, so
 * Deserializer and Serializer skip them.
 */
package is.melvedor.android.lib.http;

import com.google.gson.annotations.SerializedName;

public class HttpResult {
    @SerializedName("error")
    public String errorMsg;

    @SerializedName("error_description")
    public String errorDesc;
}
