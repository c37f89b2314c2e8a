/*
 * Binds chat members to list rows showing a round avatar, the full name and the course, and opens
 * the tapped member's profile. getView inflates a row only when no recycled view is given. It
 * caches the row's child views in a ViewHolder stored as the row tag, and getViewHolder sets their
 * fonts once per holder. Any exception while binding a row is swallowed, and an empty View is
 * returned in its place.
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
import is.melvedor.android.search.MiniUser;
import is.melvedor.android.view.BevyUserActivity;

import java.util.List;

public class ChatMemberListAdapter extends MyArrayAdapter<MiniUser> {

	Context context;

	public ChatMemberListAdapter(Context context, List<MiniUser> users) {
		super(context, -1, users);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v;
		try {
			ViewHolder viewHolder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater
						.inflate(R.layout.chat_member_list_row_item, parent,
								false);
				viewHolder = getViewHolder(convertView);
				convertView.setTag(viewHolder); // view lookup cache stored in
												// tag
			} else {
				// A recycled view without a tag gets a freshly built holder, and that holder is
				// not stored back as the tag.
				if (convertView.getTag() == null) {
					viewHolder = getViewHolder(convertView);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

			}
			// Set on every bind because a recycled row may now stand for another position. The
			// member is looked up from the captured position when the click happens.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					MiniUser user = getItem(position);
					Intent userProfileIntentFromName = new Intent(context,
							BevyUserActivity.class);
					userProfileIntentFromName.putExtra("userId", user.id);
					userProfileIntentFromName
							.putExtra("userName", user.firstName);
					context.startActivity(userProfileIntentFromName);
				}
			});
			MiniUser user = getItem(position);
			// Setting the default image first clears the previous member's avatar from a recycled
			// row before the new photo arrives.
			viewHolder.userImageView.setImageDrawable(user.getDefaultImage());
			// Loads the photo resized to 200 by 200 pixels and rounded by RoundedTransformation,
			// showing default_user while loading and when loading fails.
			Picasso.with(context).load(user.photo)
					.placeholder(R.drawable.default_user)
					.error(R.drawable.default_user).resize(200, 200)
					.transform(new RoundedTransformation(200, 0))
					.into(viewHolder.userImageView);
			// Example: firstName "Ann" with a null lastName gives "Ann", and with lastName "Lee"
			// gives "Ann Lee".
			viewHolder.userNameView.setText(user.firstName
					+ (user.lastName == null ? "" : " " + user.lastName));
			// A course equal to the text "null", in any letter case, is shown as an empty string.
			viewHolder.userCourse.setText(user.course.equalsIgnoreCase("null") ? "" : user.course);
			v = convertView;
		} catch (Exception e) {
			v = new View(getContext());
		}
		return v;
	}

	private ViewHolder getViewHolder(View convertView) {
		ViewHolder viewHolder;
		viewHolder = new ViewHolder();

		viewHolder.userImageView = (ImageView) convertView
				.findViewById(R.id.chatMembersListImg);
		viewHolder.userNameView = (TextView) convertView
				.findViewById(R.id.chatMembersListUserName);
		viewHolder.userCourse = (TextView) convertView
				.findViewById(R.id.chatMembersListSubtitle);

		viewHolder.userNameView.setTypeface(BevyFont.getRobotoRegular());
		viewHolder.userCourse.setTypeface(BevyFont.getRobotoLight());
		return viewHolder;
	}

	static class ViewHolder {

		TextView userNameView, userCourse;
		ImageView userImageView;
	}

}
