package is.melvedor.android.lib.http;

import com.koushikdutta.ion.Ion;

import is.melvedor.android.Bevy;

/**
 * Request sends every Ion call in the group of this class.
 */
public class MyHttp {

    /**
     * Cancels the Request calls still running. Uploads and Retrofit calls are not in the group.
     */
    public static void cancelAll() {
        Ion.getDefault(Bevy.context).cancelAll(MyHttp.class);
    }
}
