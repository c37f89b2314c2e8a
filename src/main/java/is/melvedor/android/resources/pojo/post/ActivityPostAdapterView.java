/*
 * Renders an ActivityPost as a feed row. getViewHolder inflates the friend-accepted layout and
 * caches its child views in a ViewHolder. bindView fills those views from the post held by the
 * PostAdapterView base. getActionText builds the sentence under the poster from the sender, the
 * receiver and the action string. Taps on the poster picture, the poster name and the receiver
 * block open BevyUserActivity when a user is present.
 */
package is.melvedor.android.resources.pojo.post;

import android.content.Context;
import android.content.Intent;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import is.melvedor.android.Adapters.FeedAdapter;
import is.melvedor.android.R;
import is.melvedor.android.Util.RoundedTransformation;
import is.melvedor.android.view.BevyUserActivity;

public class ActivityPostAdapterView extends PostAdapterView{



	/**
	 * Values compared case-insensitively with post.action; any other action yields an empty
	 * sentence.
	 */
	public static final String ACTION_FRIEND_ACCECPTED = "friend_accepted";
	public static final String ACTION_PROFILE_UPDATED = "profile_update";
	/**
	 * Caches the child views looked up once at inflation, so binding a recycled row does not
	 * search the view tree again.
	 */
	static class ViewHolder extends FeedAdapter.ViewHolder{
		public ViewHolder(View parent) {
			super(parent);
		}
		public ImageView activityFeedPosterImage;
		public TextView  activityFeedPosterName;
		public TextView  activityFeedPosterTime;
		public TextView  activityFeedContent;
		public ImageView activityFeedFriendPic;
		public TextView  activityFeedFriendName;
		public TextView  activityFeedFriendSubTitle;
		public LinearLayout activityFeedPostToContainer;
	}

	/**
	 * bindView casts the holder back to this ViewHolder, so only holders created here may be bound
	 * by this class.
	 */
	public static FeedAdapter.ViewHolder getViewHolder(Context context, ViewGroup parent){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View ret = inflater.inflate(R.layout.fragment_activity_feed_friend_accecpted, parent, false);
		ViewHolder retHolder = new ViewHolder(ret);
		retHolder.activityFeedPosterImage  = (ImageView)ret.findViewById(R.id.activityFeedPosterImage);
		retHolder.activityFeedPosterName   = (TextView) ret.findViewById(R.id.activityFeedPosterName);
		retHolder.activityFeedPosterTime   = (TextView) ret.findViewById(R.id.activityFeedPosterTime);
		retHolder.activityFeedContent      = (TextView) ret.findViewById(R.id.activityFeedContent);
		retHolder.activityFeedFriendPic    = (ImageView) ret.findViewById(R.id.activityFeedPostFriendPic);
		retHolder.activityFeedFriendName   = (TextView) ret.findViewById(R.id.activityFeedPostFriendName);
		retHolder.activityFeedFriendSubTitle = (TextView) ret.findViewById(R.id.activityFeedPostFriendSubTitle);
		retHolder.activityFeedPostToContainer = (LinearLayout) ret.findViewById(R.id.activityFeedPostToContainer);
		return retHolder;
	}


	public ActivityPostAdapterView(GeneralPost post) {
		super(post);
	}

	@Override
	public void bindView(FeedAdapter.ViewHolder holder, Context context) {
		bindView((ViewHolder) holder, context, true);
	}

	@Override
	public void singlePostBindView(FeedAdapter.ViewHolder holder, Context context) {
		bindView((ViewHolder) holder, context, false);
	}

	/**
	 * Requires activityFrom, to and action to be non-null. A group source shows its name and the
	 * default picture, and tapping it opens nothing.
	 */
	public void bindView(ViewHolder holder, final Context context, boolean readMode) {
		// The post given to the constructor must be an ActivityPost, or this cast throws
		// ClassCastException.
		final ActivityPost post = (ActivityPost)this.post;
		// Uses the user's first name and falls back to the group's name, which throws
		// NullPointerException if the group is also null.
		holder.activityFeedPosterName.setText(post.activityFrom.user != null ? post.activityFrom.user.firstName : post.activityFrom.group.name);
		holder.activityFeedPosterTime.setText(post.createdAt);

		holder.activityFeedContent.setText(getActionText(post));

		// Only text matching the web URL pattern becomes a link, and "bevylink:" is prefixed to
		// matches that do not already start with it.
		Linkify.addLinks(holder.activityFeedContent, Patterns.WEB_URL, "bevylink:");

		// The extras userId, userName and isFriend are what the profile screen receives; the name
		// listener below repeats the same body.
		holder.activityFeedPosterImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (post.activityFrom.user == null)
					return;
				Intent intent = new Intent(context,BevyUserActivity.class);
				intent.putExtra("userId", post.activityFrom.user.id);
				intent.putExtra("userName", post.activityFrom.user.firstName);
				intent.putExtra("isFriend", post.activityFrom.user.isFriend);
				context.startActivity(intent);
			}
		});

		holder.activityFeedPosterName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (post.activityFrom.user == null)
					return;
				Intent intent = new Intent(context,BevyUserActivity.class);
				intent.putExtra("userId", post.activityFrom.user.id);
				intent.putExtra("userName", post.activityFrom.user.firstName);
				intent.putExtra("isFriend", post.activityFrom.user.isFriend);
				context.startActivity(intent);
			}
		});

		// Passing null as the path makes Picasso show the placeholder. Images are resized to 200
		// by 200 and passed through RoundedTransformation.
		Picasso.with(context)
				.load(post.activityFrom.user != null ? post.activityFrom.user.photo : null)
				.placeholder(R.drawable.default_user)
				.error(R.drawable.default_user)
				.resize(200, 200)
				.transform(new RoundedTransformation(200, 0))
				.into(holder.activityFeedPosterImage);
		// Rows are recycled, so every receiver view is set in both branches; without the else, a
		// reused row would keep the previous post's name, picture and click target.
		if (post.to.user != null) {
			holder.activityFeedFriendName.setText(post.to.user.firstName);
			// A missing course is shown as empty text, so the value from a previously bound post
			// does not remain.
			if (post.to.user.course == null) {
				holder.activityFeedFriendSubTitle.setText("");
			}
			else {
				holder.activityFeedFriendSubTitle.setText(post.to.user.course);
			}
			Picasso.with(context)
					.load(post.to.user.photo)
					.placeholder(R.drawable.default_user)
					.error(R.drawable.default_user)
					.resize(200, 200)
					.transform(new RoundedTransformation(200, 0))
					.into(holder.activityFeedFriendPic);

			holder.activityFeedPostToContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, BevyUserActivity.class);
					intent.putExtra("userId", post.to.user.id);
					intent.putExtra("userName", post.to.user.firstName);
					intent.putExtra("isFriend", post.to.user.isFriend);
					context.startActivity(intent);
				}
			});
		}
		else {
			holder.activityFeedFriendName.setText("");
			holder.activityFeedFriendSubTitle.setText("");
			// Cancelling first stops a pending load for an earlier post from overwriting the
			// default picture once it is set.
			Picasso.with(context).cancelRequest(holder.activityFeedFriendPic);
			holder.activityFeedFriendPic.setImageResource(R.drawable.default_user);
			holder.activityFeedPostToContainer.setOnClickListener(null);
		}

		// A profile update has no receiver, so the whole receiver block is hidden. Other actions
		// set it visible again, because a recycled row may have been hidden by an earlier bind.
		if (post.action.equalsIgnoreCase(ACTION_PROFILE_UPDATED)) {
			holder.activityFeedPostToContainer.setVisibility(View.GONE);
		}
		else {
			holder.activityFeedPostToContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each name falls back from user to group to an empty string, and action must be non-null.
	 * Example: sender X, receiver Y and action "FRIEND_ACCEPTED" give "X is now connected with Y".
	 * "profile_update" gives "X has updated their profile", and any other action gives "".
	 */
	private String getActionText(ActivityPost post) {
		String fromName = "";
		String toName = "";
		if (post.activityFrom.user != null)
			fromName = post.activityFrom.user.firstName;
		else if (post.activityFrom.group != null)
			fromName = post.activityFrom.group.name;
		
		if (post.to.user != null)
			toName = post.to.user.firstName;
		else if (post.to.group != null)
			toName = post.to.group.name;
		
		if (post.action.equalsIgnoreCase(ACTION_FRIEND_ACCECPTED)) {
			return fromName + " is now connected with " + toName;
		}
		else if (post.action.equalsIgnoreCase(ACTION_PROFILE_UPDATED)) {
			return fromName + " has updated their profile";
		}
		return "";
	}


}
