/*
 * Hosts one MyJobFragment in myGroupsContainer and passes it the savedJobs and appliedJobs intent
 * flags as fragment arguments, each false when the intent lacks it.
 */
package is.melvedor.android.UserJobs;

import android.os.Bundle;

import is.melvedor.android.R;
import is.melvedor.android.lib.MyActivityBase;

public class MyJobsActivity  extends MyActivityBase{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mygroups);
        // Only on first creation: after a configuration change the fragment manager restores the
        // existing fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putBoolean("savedJobs",getIntent().getBooleanExtra("savedJobs",false));
            args.putBoolean("appliedJobs",getIntent().getBooleanExtra("appliedJobs",false));
            MyJobFragment fragment = new MyJobFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.myGroupsContainer, fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


    }
}
