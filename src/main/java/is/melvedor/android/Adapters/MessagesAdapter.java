/*
 * Shows chat messages as two kinds of row, messages the logged-in user sent and messages received,
 * so ListView recycles each kind only into its own kind. The row's margin, font and holder are set
 * once when the row is inflated. The content, sender name, picture, background and date colour are
 * reset on every bind. Group mode, settable after construction, shows the sender's first name on
 * each row.
 */
package is.melvedor.android.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import is.melvedor.android.Bevy;
import is.melvedor.android.BevyFont;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.Util.RoundedTransformation;
import is.melvedor.android.lib.MyArrayAdapter;
import is.melvedor.android.lib.chat.pojo.Message;

import java.util.ArrayList;

public class MessagesAdapter extends MyArrayAdapter<Message> {
    /**
     * Read on every bind, so after setGroupMessage the change shows once rows are redrawn.
     */
    private boolean groupMessage = false;

    /**
     * Must equal the number of distinct values getItemViewType returns: SENT_MESSAGE and
     * RECEIVED_MESSAGE.
     */
    private static final int VIEW_COUNT = 2;
    private static final int SENT_MESSAGE = 0;
    private static final int RECEIVED_MESSAGE = 1;

    public MessagesAdapter(Context context, int resource,
                           ArrayList<Message> messages, boolean isGroupMessage) {
        super(context, resource, messages);
        this.groupMessage = isGroupMessage;
    }

    public void setGroupMessage(boolean groupMessage) {
        this.groupMessage = groupMessage;
    }

    @Override
    public int getItemViewType(int position) {
        Message message = getItem(position);
        // A message counts as sent when its sender id equals the logged-in user's id. A null
        // sender id throws here.
        return (message.from.id.equals(Bevy.LoggedInUserId)) ? SENT_MESSAGE : RECEIVED_MESSAGE;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_COUNT;
    }

    /**
     * custom view for adapters
     *
     * @param position     view position
     * @param convertView  previous generated view
     * @param parent       parent
     * @return view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Message currentMessage = getItem(position);

        ViewHolder holder;
        // Views are looked up once per inflated row and cached in a ViewHolder stored as the row's
        // tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.chat_single_message, parent, false);

            holder = new ViewHolder();
            holder.chatContent =
                    (TextView) convertView.findViewById(R.id.chatSingleMessageContent);

            holder.chatDate =
                    (TextView) convertView.findViewById(R.id.chatSingleMessageDate);

            holder.profilePointer =
                    (RelativeLayout) convertView.findViewById(R.id.chatSingleMessageProfilePointer);

            holder.chatProfilePic =
                    (ImageView) convertView.findViewById(R.id.chatSingleMessageProfilePic);

            holder.chatSingleSenderName =
                    (TextView) convertView.findViewById(R.id.chatSingleSenderName);

            holder.singleMessageContainer =
                    (LinearLayout) convertView.findViewById(R.id.chatSingleMessageWrapper);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.singleMessageContainer.getLayoutParams();
            // Sent messages are indented from the left, received ones from the right

            if (getItemViewType(position)== SENT_MESSAGE) {
                // The margin is applied only at inflation. That is enough because a recycled row
                // always comes from the pool for its own view type. The values are in pixels.
                params.setMargins(50, 0, 0, 0);
            } else {
                params.setMargins(0, 0, 50, 0);
            }

            holder.singleMessageContainer.setLayoutParams(params);

            holder.chatContent.setTypeface(BevyFont.getRobotoRegular());
            holder.chatDate.setTypeface(BevyFont.getRobotoLight());

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.chatContent.setText(currentMessage.message);
        holder.chatDate.setText(CommonMethods.timeElapsedAsRelativeTime(currentMessage.createdAt));

        // Every row first gets the sender's default image. Received rows then hide the picture,
        // and sent rows replace it.
        holder.chatProfilePic.setImageDrawable(currentMessage.from.getDefaultImage());

        // Sender-name visibility is set on every bind, so rows already built follow
        // setGroupMessage.
        if (groupMessage) {
            holder.chatSingleSenderName.setVisibility(View.VISIBLE);
            holder.chatSingleSenderName.setTypeface(BevyFont.getRobotoRegular());
            holder.chatSingleSenderName.setText(currentMessage.from.firstName);
        } else {
            holder.chatSingleSenderName.setVisibility(View.GONE);
        }

        // Messages from others show no profile picture and no background
        if (!currentMessage.from.id.equals(Bevy.LoggedInUserId)) {

            holder.chatProfilePic.setVisibility(View.GONE);
            holder.profilePointer.setVisibility(View.GONE);

            // API levels above 16 use setBackground; older ones fall back to
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT > 16) {
                holder.singleMessageContainer.setBackground(null);
            } else  {
                holder.singleMessageContainer.setBackgroundDrawable(null);
            }

            holder.chatDate.setTextColor(Color.LTGRAY);

        } else {
            // Own messages show the profile picture and the chat background

            holder.chatProfilePic.setVisibility(View.VISIBLE);
            holder.profilePointer.setVisibility(View.VISIBLE);
            holder.chatDate.setTextColor(getContext().getResources().getColor(R.color.msgReplyTimeBlue));

            if (Build.VERSION.SDK_INT > 16) {
                holder.singleMessageContainer.setBackground(getContext().getResources().getDrawable(R.drawable.messages_chat_background));
            } else  {
                holder.singleMessageContainer.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.messages_chat_background));
            }


            // Own messages always show the logged-in user's photo, taken from Bevy.me rather than
            // from the message's sender.
            holder.chatProfilePic.setImageDrawable(Bevy.me.getDefaultImage());

            // The photo is resized to 200x200 and rounded. default_user shows while it loads and
            // if it fails.
            Picasso.with(getContext())
                    .load(Bevy.me.defaultPhoto)
                    .placeholder(R.drawable.default_user)
                    .error(R.drawable.default_user)
                    .resize(200,200)
                    .transform(new RoundedTransformation(200, 0))
                    .into(holder.chatProfilePic);
        }

        return convertView;
    }

    // holder class for adaptor
    static class ViewHolder {
        LinearLayout singleMessageContainer;

        RelativeLayout profilePointer;
        TextView chatContent;
        TextView chatSingleSenderName;
        TextView chatDate;
        ImageView chatProfilePic;

    }
}
