package is.melvedor.android.notification;

import android.os.Bundle;

import is.melvedor.android.R;
import is.melvedor.android.lib.MyActivityBase;

/**
 * Shows NotificationFragment, which sets up its own toolbar.
 */
public class NotificationActivity extends MyActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // Only on first creation. On recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new NotificationFragment()).commit();
        }
    }
}
