/*
 * Sets its type to VIEWED_PROFILE and uses a fixed message that names no sender. Tapping still
 * opens the sender's profile.
 */
package is.melvedor.android.resources.Notifications;

public class ProfileViewNotification extends UserNotification {


    public ProfileViewNotification() {
        notification_type = NOTIFICATION_TYPE.VIEWED_PROFILE;
    }

    @Override
    public String getMessage() {

        return "Someone has viewed your profile.";

    }


}
