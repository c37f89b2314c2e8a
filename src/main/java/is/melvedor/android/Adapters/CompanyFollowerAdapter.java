/*
 * Lists a company's followers by reusing the notification row layout, showing avatar, full name
 * and course. The notification's accept, reject and time views are hidden. getView inflates a row
 * only when no recycled view is supplied, and keeps the child views in a ViewHolder stored as the
 * row tag. loadViewWithNotificationData then fills the row for the given position. Tapping a row
 * opens that follower's profile in BevyUserActivity.
 */
package is.melvedor.android.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import is.melvedor.android.BevyFont;
import is.melvedor.android.R;
import is.melvedor.android.Util.RoundedTransformation;
import is.melvedor.android.lib.MyArrayAdapter;
import is.melvedor.android.search.CompanyFollower;
import is.melvedor.android.view.BevyUserActivity;

import java.util.List;

public class CompanyFollowerAdapter extends MyArrayAdapter<CompanyFollower> {

	Context context;

	public CompanyFollowerAdapter(Context context, List<CompanyFollower> users) {
		super(context, -1, users);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.fragment_notification_item, parent,
					false);
			viewHolder = getViewHolder(convertView);
			convertView.setTag(viewHolder); // view lookup cache stored in
											// tag
		} else {
			// A recycled view without a tag gets a new holder that is not saved back as the tag,
			// so the view lookups run again on its next bind.
			if (convertView.getTag() == null) {
				viewHolder = getViewHolder(convertView);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

		}
		// Replaced on every bind, since a recycled row may now stand for another position. The
		// follower is read when the click happens.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CompanyFollower user = getItem(position);
				Intent userProfileIntentFromName = new Intent(context,
						BevyUserActivity.class);
				// The profile screen receives bevyUserId under the same "userId" key that the chat
				// member list uses for its member id.
				userProfileIntentFromName.putExtra("userId", user.bevyUserId);
				userProfileIntentFromName.putExtra("userName", user.firstName);
				context.startActivity(userProfileIntentFromName);
			}
		});
		loadViewWithNotificationData(viewHolder, position);
		// Hidden on every bind because the shared notification layout carries accept and reject
		// buttons that this list does not use.
		viewHolder.acceptConnectionImageView.setVisibility(ImageView.GONE);
		viewHolder.rejectConnectionImageView.setVisibility(ImageView.GONE);
		return convertView;
	}

	private void loadViewWithNotificationData(ViewHolder viewHolder,
			int position) {
		CompanyFollower user = getItem(position);
		// Loads the photo resized to 200 by 200 pixels and rounded, showing default_user while
		// loading and when loading fails.
		Picasso.with(context).load(user.photo)
				.placeholder(R.drawable.default_user)
				.error(R.drawable.default_user).resize(200, 200)
				.transform(new RoundedTransformation(200, 0))
				.into(viewHolder.userImageView);
		// Example: "Ann" with a null lastName shows "Ann", and with lastName "Lee" shows "Ann
		// Lee".
		viewHolder.userNameView.setText(user.firstName
				+ (user.lastName == null ? "" : " " + user.lastName));
		// The course goes into the view that holds notification text in the shared layout.
		viewHolder.userCourse.setText(user.course);
		// The notification time view is hidden because this adapter shows no timestamp.
		viewHolder.timeView.setVisibility(TextView.GONE);
	}

	private ViewHolder getViewHolder(View convertView) {
		ViewHolder viewHolder;
		viewHolder = new ViewHolder();

		viewHolder.userImageView = (ImageView) convertView
				.findViewById(R.id.img_NotificationImage);
		viewHolder.acceptConnectionImageView = (ImageView) convertView
				.findViewById(R.id.acceptConnection);
		viewHolder.rejectConnectionImageView = (ImageView) convertView
				.findViewById(R.id.rejectConnection);
		viewHolder.userNameView = (TextView) convertView
				.findViewById(R.id.userName);
		viewHolder.userCourse = (TextView) convertView
				.findViewById(R.id.notificationContent);
		viewHolder.timeView = (TextView) convertView
				.findViewById(R.id.notificationTime);

		// The name uses the bold font here and the course the light one.
		viewHolder.userNameView.setTypeface(BevyFont.getRobotoBold());
		viewHolder.userCourse.setTypeface(BevyFont.getRobotoLight());
		return viewHolder;
	}

	static class ViewHolder {

		TextView userNameView, userCourse, timeView;
		ImageView userImageView, acceptConnectionImageView,
				rejectConnectionImageView;
	}

}
