/*
 * One like on a post: who voted, by voter type and id, and when, kept as the server's timestamp
 * string.
 */
package is.melvedor.android.resources.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostLike {
    @Expose
    public Integer id;
    @Expose
    @SerializedName("voter_type")
    public String voterType;
    @Expose
    @SerializedName("voter_id")
    public String voterId;
    @Expose
    @SerializedName("created_at")
    public String createdAt;
}
