/*
 * Holds one activity entry of the feed as Gson-mapped fields and hands its display to an
 * ActivityPostAdapterView built around this same post. The feed adapter asks the post for a view
 * holder and then for a binding in feed or single-post mode. Each of those calls is forwarded to
 * the view object, which reads the fields back from this post.
 */
package is.melvedor.android.resources.pojo.post;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import is.melvedor.android.Adapters.FeedAdapter;
import is.melvedor.android.search.MiniUser;

public class ActivityPost extends GeneralPost{
	@Expose
	public String type;
	@Expose
	@SerializedName("from")
	public ActivityPostUser activityFrom;
	@Expose
	public ActivityPostUser to;
	@Expose
	public String action;


	/**
	 * Created together with the post and kept for its lifetime, so every bind reuses the same
	 * wrapper; getViewHolder does not need it because that method is static.
	 */
	private final ActivityPostAdapterView view = new ActivityPostAdapterView(this);
	@Override
	public FeedAdapter.ViewHolder getViewHolder(Context context, ViewGroup parent) {
		return ActivityPostAdapterView.getViewHolder(context, parent);
	}
	@Override
	public void bindView(FeedAdapter.ViewHolder holder, Context context) {
		view.bindView(holder, context);
	}
	@Override
	public void singlePostBindView(FeedAdapter.ViewHolder holder, Context context) {
		view.singlePostBindView(holder, context);
	}

	/**
	 * One side of an activity, either a user or a group; the view checks them in that order.
	 */
	public class ActivityPostUser {
		@Expose
		public MiniUser user;
		@Expose
		public ActivityPostGroup group;
		@Expose
		public String type;
	}

	public class ActivityPostGroup {
		@Expose
		@SerializedName("created_by")
		public Object createdBy;
		@Expose
		public String slug;
		@Expose
		public Integer id;
		@Expose
		public String message;
		@Expose
		public Object website;
		@Expose
		public Object industry;
		@Expose
		public String description;
		@Expose
		@SerializedName("post_count")
		public Integer postCount;
		@Expose
		public String name;
		@Expose
		@SerializedName("photo_url_medium")
		public String photoUrlMedium;
		@Expose
		@SerializedName("photo_url_original")
		public String photoUrlOriginal;
		@Expose
		public Object joined;
		@Expose
		@SerializedName("user_count")
		public Integer userCount;
		@Expose
		public String location;
		@Expose
		@SerializedName("is_admin")
		public Boolean isAdmin;
	}

	public static final int default_cache_timeout = 600;
}
