package is.melvedor.android.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A follower of a company, from the company followers list: the user's fields plus the id of the
 * follower's user profile, which is what opens that profile.
 */
public class CompanyFollower extends MiniUser {

	@Expose
	@SerializedName("bevy_user_id")
	public String bevyUserId;
}
