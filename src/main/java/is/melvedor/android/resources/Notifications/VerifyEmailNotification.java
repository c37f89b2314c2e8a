/*
 * Sets its type to VERIFY_EMAIL and uses a fixed message. Tapping opens a profile through
 * UserNotification, which reads from.
 */
package is.melvedor.android.resources.Notifications;

public class VerifyEmailNotification extends UserNotification {


    public VerifyEmailNotification() {
        notification_type = NOTIFICATION_TYPE.VERIFY_EMAIL;
    }

    @Override
    public String getMessage() {

        return "Your email is not verified. Please Verify it.";

    }


}
