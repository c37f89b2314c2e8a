/*
 * Builds or refills one list row for a MiniUser. When no row view is supplied it inflates
 * single_post_liker, keeping the row's child views in a ViewHolder stored as its tag. It then
 * fills the photo, name and course/year, and wires the add-friend icon to send a connection
 * request with the icon hidden in advance. A click on the whole row opens the user's profile.
 */
package is.melvedor.android.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import is.melvedor.android.BevyFont;
import is.melvedor.android.R;
import is.melvedor.android.Util.RoundedTransformation;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.resources.pojo.Friend;
import is.melvedor.android.view.BevyUserActivity;

public class MiniUserView {
	private Context context;
	private MiniUser user;
	/**
	 * The recycled row passed in, or null to inflate a new one; getView returns whichever is used.
	 */
	private View miniUserView;

	public MiniUserView(Context context, View miniUserView, MiniUser user) {
		this.context = context;
		this.user = user;
		this.miniUserView = miniUserView;
	}

	/**
	 * A passed-in view must carry the ViewHolder tag set by an earlier getView, since its children
	 * are reached only through that tag.
	 */
	public View getView() {

		ViewHolder viewHolder = null;

		if (miniUserView == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			miniUserView = inflater.inflate(R.layout.single_post_liker, null);

			// setting the view holder so that the views don't have to be looked
			// up and changed all the time

			viewHolder = getViewHolder();
			miniUserView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) miniUserView.getTag();

		}

		viewHolder.likerName.setTypeface(BevyFont.getRobotoRegular());
		viewHolder.areaOfStudyAndYear.setTypeface(BevyFont.getRobotoLight());

		loadViewsWithLikerData(viewHolder);

		bindEvents(viewHolder.likerPhoto, viewHolder.addFriend,
				viewHolder.likerName, user);

		return miniUserView;
	}

	private void loadViewsWithLikerData(ViewHolder viewHolder) {

		// The default avatar shows at once. Picasso then swaps in the photo, resized to 200 by 200
		// and rounded, and falls back to default_user on error.
		viewHolder.likerPhoto.setImageDrawable(user.getDefaultImage());

		// load the image using picasso
		Picasso.with(context).load(user.photo)
				.placeholder(R.drawable.default_user)
				.error(R.drawable.default_user).resize(200, 200)
				.transform(new RoundedTransformation(200, 0))
				.into(viewHolder.likerPhoto);

		// load the texts to the views
		viewHolder.likerName.setText(user.lastName == null ? user.firstName
				: user.firstName + " " + user.lastName);

		// Joins course and year with a comma only when both exist: "Biology" and 2019 give
		// "Biology,2019". A year of 0 counts as missing.
		String designationToDisplay = "";

		if (user.course != null)
			designationToDisplay += user.course;

		if (user.course != null && user.graduationYear != 0)
			designationToDisplay += ",";

		if (user.graduationYear != 0)
			designationToDisplay += user.graduationYear;

		viewHolder.areaOfStudyAndYear.setText(designationToDisplay);

		// offer to add the user as a friend
		if (user.isFriend == null) {
			// Only an isFriend of "no" (any letter case) shows the icon; null, "yes",
			// "requestSent" and every other value hide it.
			viewHolder.addFriend.setVisibility(View.GONE);
		} else if (user.isFriend.equalsIgnoreCase("no")) {
			viewHolder.addFriend.setVisibility(View.VISIBLE);
		} else {
			viewHolder.addFriend.setVisibility(View.GONE);
		}

	}

	/**
	 * Cached child views of one row, stored as the row's tag.
	 */
	static class ViewHolder {
		ImageView likerPhoto;
		ImageView addFriend;
		TextView likerName;
		TextView areaOfStudyAndYear;
	}

	/**
	 * Needs miniUserView already set, since it looks up the children inside it.
	 */
	public ViewHolder getViewHolder() {

		ViewHolder viewHolder = new ViewHolder();

		viewHolder.likerPhoto = (ImageView) miniUserView
				.findViewById(R.id.img_feedLikerImage);

		viewHolder.addFriend = (ImageView) miniUserView
				.findViewById(R.id.addFriend);

		viewHolder.likerName = (TextView) miniUserView
				.findViewById(R.id.txt_feedLikerName);

		viewHolder.areaOfStudyAndYear = (TextView) miniUserView
				.findViewById(R.id.likerAreaOfStudyAndYear);

		viewHolder.likerName.setTypeface(BevyFont.getRobotoRegular());
		viewHolder.areaOfStudyAndYear.setTypeface(BevyFont.getRobotoLight());

		return viewHolder;
	}

	private void bindEvents(ImageView likerPhoto, ImageView addFriend,
			TextView likerName, final MiniUser liker) {
		bindEventToAddFriend(addFriend, liker);

		miniUserView.setOnClickListener(getClickListenerForOpenUserProfile(liker));
	}

	private void bindEventToAddFriend(final ImageView addFriend, final MiniUser liker) {
		// The tag records which user this icon currently belongs to; the failure callback compares
		// against it before showing the icon again.
		addFriend.setTag(liker);
		addFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				addLikerAsFriend(liker, addFriend);
			}
		});
	}

	private void addLikerAsFriend(final MiniUser user, final ImageView addFriend) {

		Friend friend = new Friend(user.id);
		// Casts context to Activity, so this view must be built with an Activity context.
		friend.connectWithUser(new ViewCallback<APIResult>((Activity) context) {

			@Override
			public void onBefore() {
				Toast.makeText(context, "Connecting with " + user.firstName,
						Toast.LENGTH_SHORT).show();

				// Hides the icon and marks the request as sent before any response, so rebinding
				// this user keeps the icon hidden, since only "no" shows it.
				addFriend.setVisibility(View.GONE);
				
				user.isFriend = "requestSent";
			}

			@Override
			public void displaySuccess(APIResult connect) {

				user.isMyFriend = true;

				addFriend.setVisibility(View.GONE);

				Toast.makeText(context, "Connection request sent",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void displayFail(String errors) {

				// Identity check: if the row has meanwhile been rebound to another user, that
				// binding's icon state is left alone. The user is still reset to "no", so a later
				// bind offers the request again.
				if (addFriend.getTag() == user)
					addFriend.setVisibility(View.VISIBLE);
				
				user.isFriend = "no";
			}

			@Override
			public void onFinish() {

			}
		});
	}

	private View.OnClickListener getClickListenerForOpenUserProfile(
			final MiniUser liker) {

		View.OnClickListener listner = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// open the user's profile
				Intent userProfileIntent = new Intent(context,
						BevyUserActivity.class);
				// The profile screen receives the id and the first name under userId and userName.
				userProfileIntent.putExtra("userId", liker.id);
				userProfileIntent.putExtra("userName", liker.firstName);
				context.startActivity(userProfileIntent);
			}
		};

		return listner;
	}
}
