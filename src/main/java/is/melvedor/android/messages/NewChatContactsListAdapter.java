/*
 * Binds each Friend to a row showing first name, area of study and a rounded profile picture
 * loaded with Picasso. A row is inflated from new_chat_friends_list only when no view is offered
 * for reuse, and its child views are kept in a ViewHolder stored in the view's tag.
 */
package is.melvedor.android.messages;

import android.content.Context;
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

import java.util.List;

public class NewChatContactsListAdapter extends MyArrayAdapter<Friend> {
    public NewChatContactsListAdapter(Context context, List<Friend> objects) {
        // The resource id -1 is not used for inflation, because getView inflates its own layout.
        super(context,-1, objects);
    }
    /**
     * Shared across calls but reassigned from the row's tag on every getView, so it holds only the
     * holder of the row being bound.
     */
    private ViewHolder viewHolder;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.new_chat_friends_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mFriendProfileImage = (ImageView) convertView.findViewById(R.id.newChatFriendsListProfilePic);
            viewHolder.mFriendName = (TextView) convertView.findViewById(R.id.newChatFriendsListName);
            viewHolder.mFriendCollegeName = (TextView) convertView.findViewById(R.id.newChatFriendsListCollegeName);
            // Typefaces are set only when a row is first inflated; recycled rows keep them.
            viewHolder.mFriendName.setTypeface(BevyFont.getRobotoBold());
            viewHolder.mFriendCollegeName.setTypeface(BevyFont.getRobotoRegular());
            convertView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) convertView.getTag();

        Friend friend = this.getItem(position);
        viewHolder.mFriendName.setText(friend.firstName);
        viewHolder.mFriendCollegeName.setText(friend.areaOfStudy);

        // The friend's default drawable is set before Picasso starts; Picasso then fetches
        // defaultPhoto, resizes it to 200 by 200 and rounds it, falling back to default_user on
        // error.
        viewHolder.mFriendProfileImage.setImageDrawable(friend.getDefaultImage());
        Picasso.with(getContext()).load(friend.defaultPhoto)
                .placeholder(R.drawable.default_user)
                .error(R.drawable.default_user)
                .resize(200, 200)
                .transform(new RoundedTransformation(200, 0))
                .into(viewHolder.mFriendProfileImage);
        return convertView;
    }

    static class ViewHolder {
        private ImageView mFriendProfileImage;
        private TextView mFriendName, mFriendCollegeName;
    }

}
