/*
 * Hosts ContactsSyncFragment in the container. The fragment is added only on first creation,
 * because after recreation the fragment manager restores the existing one.
 */
package is.melvedor.android.user;

import android.os.Bundle;

import is.melvedor.android.R;
import is.melvedor.android.lib.MyActivityBase;

public class ContactsSyncActivity extends MyActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pending_friends);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new ContactsSyncFragment())
                    .commit();
        }
    }
}
