/*
 * Fills one row of a conversation list: an avatar, a display name, the latest message body and its
 * relative time. A conversation with one other participant shows that sender's rounded photo and
 * first name. A group shows a group icon, and either its title or a comma-joined list of first
 * names.
 */
package is.melvedor.android.Adapters;

import android.content.Context;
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
import is.melvedor.android.lib.chat.pojo.Conversation;

import java.util.List;

/**
 * Conversation Adapter
 */
public class ConversationsAdapter extends MyArrayAdapter<Conversation> {

    public ConversationsAdapter(Context context, int resource,
                                List<Conversation> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A layout is inflated only when there is no recycled row. Otherwise every field below
        // overwrites what the previous item left.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.fragment_a_conversation_item, parent, false);
        }

        Conversation item = getItem(position);

        // When the participant list is empty, the avatar and name views are not touched on this
        // bind.
        if (item.from.size() > 0) {
            ImageView imgUser = (ImageView) convertView.findViewById(R.id.img_conversationUserImg);

            if (item.from.size() > 1) {
                // A recycled row may still have a photo load pending for a single user. Cancelling
                // it stops that photo from later replacing the group icon.
                Picasso.with(getContext()).cancelRequest(imgUser);
                imgUser.setImageDrawable(getContext().getResources().getDrawable(R.drawable.default_group));
            } else {
                imgUser.setImageDrawable(getContext().getResources().getDrawable(R.drawable.default_user));
            }

            // For a single participant, the photo is resized to 200x200 and then rounded, and
            // default_user is shown while loading and on error.
            if (item.from.size() == 1) Picasso.with(getContext())
                    .load(item.message.from.photo)
                    .placeholder(R.drawable.default_user)
                    .error(R.drawable.default_user)
                    .resize(200,200)
                    .transform(new RoundedTransformation(200, 0))
                    .into(imgUser);

            TextView txtUsername = (TextView) convertView.findViewById(R.id.txt_conversationUserName);
            String chatUserName = item.message.from.firstName;

            //getting user names
            if (item.from.size() > 1) {
                // Only conversations with this exact title get a generated name. For example,
                // participants Ann, Bob and Cy show as "Ann, Bob, Cy". Any other group shows its
                // own title.
                if (item.title.equals("B-Chat Message")) {
                    chatUserName = item.from.get(0).firstName;
                    for (int i = 1; i < item.from.size(); i++) {
                        chatUserName += ", " + item.from.get(i).firstName;
                    }
                } else {
                    chatUserName = item.title;
                }
            } else {
                chatUserName = item.message.from.firstName;
            }

            // Newlines are stripped so that a multi-line title or name stays on one line in the
            // row.
            txtUsername.setText(chatUserName.replace("\n", ""));
            txtUsername.setTypeface(BevyFont.getRobotoRegular());
        }

        TextView txtLastMsg = (TextView) convertView.findViewById(R.id.conversationRecentMsg);
        txtLastMsg.setText(item.message.body);

        TextView txtLastMsgDate = (TextView) convertView.findViewById(R.id.conversationRecentMsgDate);
        // The timestamp is shown as time elapsed relative to now, not as an absolute date.
        txtLastMsgDate.setText(CommonMethods.timeElapsedAsRelativeTime(item.message.createdAt));

        txtLastMsg.setTypeface(BevyFont.getRobotoLight());
        txtLastMsgDate.setTypeface(BevyFont.getRobotoLight());

        return convertView;
    }
}
