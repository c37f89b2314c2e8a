/*
 * Sets its type to FRIEND_REQUESTED on construction and builds its message from the sender's first
 * name, so from must be non-null.
 */
package is.melvedor.android.resources.Notifications;

public class FriendRequestedNotification extends UserNotification {


    public FriendRequestedNotification() {
        notification_type = NOTIFICATION_TYPE.FRIEND_REQUESTED;
    }

    @Override
    public String getMessage() {
        return (from.firstName + " has requested to connect with you.");
    }

}
