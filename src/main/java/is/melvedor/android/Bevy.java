/*
 * Application subclass that stores the application context in a static field at startup,
 * configures the default Ion client's logging, applies default colors, and cancels pending
 * requests on teardown; its static user and sign-in fields are shared with screens such as the
 * password change.
 */
package is.melvedor.android;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.koushikdutta.ion.Ion;

import is.melvedor.android.lib.Auth.Auth;
import is.melvedor.android.lib.http.MyHttp;
import is.melvedor.android.resources.pojo.UserViewProfile;

public class Bevy extends Application {
    public static final String NOTIFICATION_COUNT = "notification_count";
    public static final String LAST_NOTIFICATION_REFRESH_TIME = "NOTIFICATION_REFRESH_COUNT";

    public static final int API16 = 16;

    public static String LoggedInUserId;

    public static UserViewProfile me = null;

    public static String visible;

    public static Context context;

    /**
     * Depends on the static context, which stays null until onCreate has run.
     */
    public static boolean isSignedIn() { return Auth.getInstance().isSignedIn(context); }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Ion ion = Ion.getDefault(getApplicationContext());
        ion.configure().setLogging("MyHttp", Log.VERBOSE);

        // Force default colors.
        CommonMethods.setDefaultColors();
    }

    public static void restartApp(Context context)
    {
        // Only cancels the default Ion client's requests; the parameter shadows the static context
        // field.
        Ion.getDefault(context).cancelAll();
    }
    @Override
    public void onTerminate() {
        super.onTerminate();
        MyHttp.cancelAll();
    }

}
