/*
 * Holds three profile counters mapped by Gson from friend_count, group_count and profile_progress;
 * because they are primitive ints, absent keys leave them at 0.
 */
package is.melvedor.android.resources.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserProfileStats {

    @Expose
    @SerializedName("friend_count")
    public int friendCount;

    @Expose
    @SerializedName("group_count")
    public int groupCount;

    @Expose
    @SerializedName("profile_progress")
    public int profileProgress;
}
