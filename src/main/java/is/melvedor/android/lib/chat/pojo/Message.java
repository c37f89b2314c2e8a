/*
 * Holds one chat message parsed from JSON, with "photo" mapped to attachmentPhoto and the
 * timestamp kept as an unparsed string; it extends APIResult.
 */
package is.melvedor.android.lib.chat.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.search.MiniUser;

public class Message extends APIResult {

    @Expose
    @SerializedName("created_at")
    public String createdAt;

    @Expose
    @SerializedName("photo")
    public String attachmentPhoto;

    @Expose
    public MiniUser from;

    @Expose
    public String title;

}
