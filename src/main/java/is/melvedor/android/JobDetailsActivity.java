/*
 * Hosts JobDetailsFragment and passes it the job JSON from the launching Intent. The activity
 * closes at once with a toast when that extra is missing or empty, and the toolbar's home button
 * also closes it.
 */
package is.melvedor.android;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import is.melvedor.android.lib.MyActivityBase;

public class JobDetailsActivity extends MyActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobdetails);

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            JobDetailsFragment jobDetailsFragment = new JobDetailsFragment();

            String jobJson = getIntent().getStringExtra(JobDetailsFragment.JOB_JSON);
            if (jobJson == null || jobJson.isEmpty()) {
                //Cant Proceed without job
                Toast.makeText(this, "Cannot load job", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString(JobDetailsFragment.JOB_JSON, jobJson);

            jobDetailsFragment.setArguments(bundle);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.jobDetailsContainer, jobDetailsFragment)
                    .commit();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        // android.R.id.home is the action bar's up button.
        if(item.getItemId() == android.R.id.home) {
            this.finish();
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

}
