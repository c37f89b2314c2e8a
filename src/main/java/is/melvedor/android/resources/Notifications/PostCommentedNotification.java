/*
 * Sets its type to POST_COMMENTED and opens the post through PostNotification; the message needs
 * from to be non-null.
 */
package is.melvedor.android.resources.Notifications;

public class PostCommentedNotification extends PostNotification {


    public PostCommentedNotification() {
        notification_type = NOTIFICATION_TYPE.POST_COMMENTED;
    }

    @Override
    public String getMessage() {
        return (from.firstName + " has commented on your post");
    }
}
