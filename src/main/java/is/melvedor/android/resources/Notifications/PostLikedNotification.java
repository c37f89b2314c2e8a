/*
 * Sets its type to POST_LIKED and opens the post through PostNotification; the message needs from
 * to be non-null.
 */
package is.melvedor.android.resources.Notifications;

public class PostLikedNotification extends PostNotification {


    public PostLikedNotification() {
        notification_type = NOTIFICATION_TYPE.POST_LIKED;
    }

    @Override
    public String getMessage() {
        return(from.firstName + " liked your post");
    }
}
