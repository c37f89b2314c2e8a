/*
 * Base for user notifications, which tapping opens in BevyUserActivity with the sender's id and
 * first name. Because of this, from must be non-null.
 */
package is.melvedor.android.resources.Notifications;

import android.content.Context;
import android.content.Intent;

import is.melvedor.android.view.BevyUserActivity;

/**
 *  Base Class for all User based Notification
 */
public class UserNotification extends Notification {

    public void navigateToActivity(Context context) {
        Intent userProfileIntentFromName = new Intent(context, BevyUserActivity.class);
        userProfileIntentFromName.putExtra("userId", from.id);
        userProfileIntentFromName.putExtra("userName", from.firstName);
        context.startActivity(userProfileIntentFromName);
    }


}
