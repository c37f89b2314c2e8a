/*
 * Lists a user's friends with a round profile picture, first name and area of study, and opens
 * BevyUserActivity for a friend when their row is tapped. getView inflates a row only when no
 * recycled view is given, caching its child views in a ViewHolder stored as the row's tag. Each
 * later bind reads the holder back and rebinds the text, the click target and the image.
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
import is.melvedor.android.resources.pojo.Friend;
import is.melvedor.android.view.BevyUserActivity;

import java.util.List;

public class UserProfileFriendAdapter extends MyArrayAdapter<Friend> {

    private ViewHolder viewHolder;

    public UserProfileFriendAdapter(Context context, List<Friend> objects) {
        super(context, -1, objects);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.new_chat_friends_list, parent, false);
            // Lookups and typefaces happen once per inflated row; the typefaces persist when the
            // row is recycled.
            viewHolder = new ViewHolder();

            viewHolder.mFriendProfileImage = (ImageView) convertView.findViewById(R.id.newChatFriendsListProfilePic);
            viewHolder.mFriendName = (TextView) convertView.findViewById(R.id.newChatFriendsListName);
            viewHolder.mFriendCollegeName = (TextView) convertView.findViewById(R.id.newChatFriendsListCollegeName);

            viewHolder.mFriendName.setTypeface(BevyFont.getRobotoBold());
            viewHolder.mFriendCollegeName.setTypeface(BevyFont.getRobotoLight());

            convertView.setTag(viewHolder);
        }
        // Runs for new and recycled rows alike, so the holder always belongs to the row being
        // bound.
        viewHolder = (ViewHolder) convertView.getTag();

        // Set again on every bind so a recycled row opens the friend now at this position, passing
        // that friend's id and first name as extras.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), BevyUserActivity.class);
                i.putExtra("userId", getItem(position).id);
                i.putExtra("userName", getItem(position).firstName);
                getContext().startActivity(i);
            }
        });

        Friend item = getItem(position);

        viewHolder.mFriendName.setText(item.firstName);
        viewHolder.mFriendCollegeName.setText(item.areaOfStudy);

        // The item's default drawable is shown first so a recycled row does not keep the previous
        // friend's picture while Picasso loads.
        viewHolder.mFriendProfileImage.setImageDrawable(item.getDefaultImage());
        // Loading into the same ImageView cancels any earlier Picasso request for it. The
        // default_user drawable is shown while loading and on error, and the loaded image is
        // resized to 200 by 200 before the rounding transformation.
        Picasso.with(getContext()).load(item.defaultPhoto)
                .placeholder(R.drawable.default_user)
                .error(R.drawable.default_user)
                .resize(200, 200)
                .transform(new RoundedTransformation(200, 0))
                .into(viewHolder.mFriendProfileImage);

        return convertView;
    }

    static class ViewHolder {
        private TextView mFriendName;
        private TextView mFriendCollegeName;
        private ImageView mFriendProfileImage;
    }
}
