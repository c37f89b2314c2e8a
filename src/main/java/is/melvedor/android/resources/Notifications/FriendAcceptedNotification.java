/*
 * Sets its type to FRIEND_ACCECPTED on construction and builds its message from the sender's first
 * name, so from must be non-null.
 */
package is.melvedor.android.resources.Notifications;

public class FriendAcceptedNotification extends UserNotification {


    public FriendAcceptedNotification() {
        notification_type = NOTIFICATION_TYPE.FRIEND_ACCECPTED;
    }

    @Override
    public String getMessage() {
        return (from.firstName + " has accepted your connection request");
    }
}
