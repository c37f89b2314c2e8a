/*
 * Notification for an incoming message. Unlike the user and post kinds, it extends Notification
 * directly and opens ChatActivity rather than a profile or a post, building its message from the
 * sender's first name.
 */
package is.melvedor.android.resources.Notifications;

import android.content.Context;
import android.content.Intent;

import is.melvedor.android.messages.ChatActivity;

/**
 *  Notification for any user messaged you
 */
public class UserMessagedNotification extends Notification {


    public UserMessagedNotification() {
        notification_type = NOTIFICATION_TYPE.USER_MESSAGED;
    }

    @Override
    public String getMessage() {
        return (from.firstName + " has messaged you.");
    }

    @Override
    public void navigateToActivity(Context context) {
            // Passes target_id as chatId, along with the sender's name, course and graduation year
            // as strings. String.valueOf turns a null value into "null", and the member count is
            // fixed at 1.
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtra("chatId", targetId);
            intent.putExtra("chatName", String.valueOf(from.firstName));
            intent.putExtra("chatCourse", String.valueOf(from.course));
            intent.putExtra("chatGradYear", String.valueOf(from.graduationYear));
            intent.putExtra("CHAT_MEMBER_COUNT", 1);
            context.startActivity(intent);

    }


}
