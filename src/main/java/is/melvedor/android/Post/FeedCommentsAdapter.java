/*
 * Fills the rows of a post's comment list with the commenter's photo, name, relative time and
 * message. Each inflated row stores a ViewHolder in its tag so later calls skip the view lookups.
 * Tapping a row opens BevyUserActivity for the commenter.
 */
package is.melvedor.android.Post;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import is.melvedor.android.BevyFont;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.Util.RoundedTransformation;
import is.melvedor.android.lib.MyArrayAdapter;
import is.melvedor.android.resources.pojo.PostComment;
import is.melvedor.android.view.BevyUserActivity;

import java.util.List;

class FeedCommentsAdapter extends MyArrayAdapter<PostComment>
{

	/**
	 * Holds only the holder for the row being bound; every getView call resets it from the row's
	 * tag.
	 */
	private ViewHolder	viewHolder;

	public FeedCommentsAdapter(Context context, List<PostComment> objects)
	{
		// -1 is passed as the layout id because rows are inflated directly in getView.
		super(context, -1, objects);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.feed_comment_view_item, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.mImgFeedCommenterImage = (ImageView) convertView.findViewById(R.id.img_feedCommenterImage);
			viewHolder.mTxtFeedCommentCommenterName = (TextView) convertView.findViewById(R.id.txt_feedCommentCommenterName);
			viewHolder.mTxtFeedCommentDateTime = (TextView) convertView.findViewById(R.id.txt_feedCommentDateTime);
			viewHolder.mTxtFeedCommenterComment = (TextView) convertView.findViewById(R.id.txt_feedCommenterComment);

			convertView.setTag(viewHolder);
		}

		// Reading the holder back from the tag keeps it matched to this convertView, including
		// recycled rows created in earlier calls.
		viewHolder = (ViewHolder) convertView.getTag();

		final PostComment item = getItem(position);

		// The message is trimmed so leading or trailing whitespace does not show.
		viewHolder.mTxtFeedCommenterComment.setText(item.message.trim());
		viewHolder.mTxtFeedCommentDateTime.setText(CommonMethods.timeElapsedAsRelativeTime(item.createdAt));
		viewHolder.mTxtFeedCommentCommenterName.setText(item.from.name());
		viewHolder.mTxtFeedCommentCommenterName.setTypeface(BevyFont.getRobotoRegular());
		viewHolder.mTxtFeedCommenterComment.setTypeface(BevyFont.getRobotoRegular());
		viewHolder.mTxtFeedCommentDateTime.setTypeface(BevyFont.getRobotoThin());
		// The default image is set first so a recycled row does not show the previous commenter's
		// photo while the new one loads.
		viewHolder.mImgFeedCommenterImage.setImageDrawable(item.from.getDefaultImage());

		// Picasso replaces any earlier request on the same ImageView, scales the photo to 200 by
		// 200 before rounding it, and falls back to default_user on error.
		Picasso.with(getContext()).load(item.from.photo)
				.placeholder(R.drawable.default_user)
				.error(R.drawable.default_user)
				.resize(200, 200)
				.transform(new RoundedTransformation(200, 0))
				.into(viewHolder.mImgFeedCommenterImage);
		
		// Tapping a comment opens the commenter's profile
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The profile screen receives the commenter's id and first name as extras.
				Intent userProfileIntent = new Intent(getContext(),BevyUserActivity.class);
				userProfileIntent.putExtra("userId", item.from.id);
				userProfileIntent.putExtra("userName", item.from.firstName);
				getContext().startActivity(userProfileIntent);
				
			}
		});
		
		return convertView;

	}

	/**
	 * Caches the four child views found once when a row is inflated.
	 */
	static class ViewHolder
	{
		private ImageView	mImgFeedCommenterImage;
		private TextView	mTxtFeedCommentCommenterName;
		private TextView	mTxtFeedCommentDateTime;
		private TextView	mTxtFeedCommenterComment;
	}

}
