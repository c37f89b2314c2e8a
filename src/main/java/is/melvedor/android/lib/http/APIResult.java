/*
 * Generic API response; the JSON key error fills errors, and all three fields are exposed to
 * Deserializer and Serializer.
 */
package is.melvedor.android.lib.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APIResult {

    @SerializedName("error")
    @Expose
    public String errors;

    @SerializedName("status")
    @Expose
    public String status;

    @Expose
    public String message;

}
