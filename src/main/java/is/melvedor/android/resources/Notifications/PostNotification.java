/*
 * Base for post notifications, which tapping opens in SinglePostActivity using target_id as the
 * post id. PostLikedNotification and PostCommentedNotification inherit this.
 */
package is.melvedor.android.resources.Notifications;

import android.content.Context;
import android.content.Intent;

import is.melvedor.android.Post.SinglePostActivity;

/**
 *  Base class for POST based Notification
 */
public class PostNotification extends Notification {

    public void navigateToActivity(Context context) {
        Intent singlePostIntent = new Intent(context, SinglePostActivity.class);
        singlePostIntent.putExtra("postId", targetId);
        context.startActivity(singlePostIntent);
    }
}
