package is.melvedor.android.lib;

import android.support.v7.app.AppCompatActivity;

import is.melvedor.android.Bevy;
import is.melvedor.android.CommonMethods;

public class MyActivityBase extends AppCompatActivity {
    public MyActivityBase() {
        if (null == Bevy.me) {
            CommonMethods.initUserAfterResume();
        }
        if (null == CommonMethods.actionBarTopDrawable) {
            // Reads Bevy.me, so it must come after the user check above, which can leave it null.
            CommonMethods.initializeAppColor(Bevy.me == null ? null : Bevy.me.status);
        }
    }
}
