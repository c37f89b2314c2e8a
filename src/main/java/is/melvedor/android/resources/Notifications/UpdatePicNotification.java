/*
 * Sets its type to PROFILE_PHOTO and uses a fixed message. Tapping opens a profile through
 * UserNotification, which reads from.
 */
package is.melvedor.android.resources.Notifications;

public class UpdatePicNotification extends UserNotification {



    public UpdatePicNotification() {
        notification_type = NOTIFICATION_TYPE.PROFILE_PHOTO;
    }

    @Override
    public String getMessage() {

        return "You have not uploaded your Photo. Update Now.";

    }

}
