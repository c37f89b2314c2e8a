/*
 * Shows a JobWithSearchFragment in the saved-jobs layout and passes it the showActionbar intent
 * flag. That fragment gets the first chance to handle back presses. It is added under its
 * class-string tag so that onBackPressed can look it up again.
 */
package is.melvedor.android.UserJobs;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import is.melvedor.android.R;
import is.melvedor.android.lib.MyActivityBase;

public class MySavedJobsActivity extends MyActivityBase {
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_savedjobs);



        if (savedInstanceState == null) {

            Bundle args =  new Bundle();
            args.putBoolean("showActionbar",getIntent().getBooleanExtra("showActionbar",false));
            JobWithSearchFragment jobsFragment = new JobWithSearchFragment();
            jobsFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.savedJobsContainer, jobsFragment,JobWithSearchFragment.class.toString()).commit();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The up/home button closes the activity, and every item, handled or not, is reported
            // as consumed because the method returns true.
            case android.R.id.home:
                finish();
                break;


        }
        return true;
    }

    @Override
    public void onBackPressed() {
        try {

            JobWithSearchFragment fragment = ((JobWithSearchFragment) getSupportFragmentManager().findFragmentByTag(JobWithSearchFragment.class.toString()));
            // The fragment returns true when it handled the press itself, and only a false result
            // runs the default back behaviour. Any exception, for example when no fragment has
            // that tag, is printed and the press is not passed on.
            if (!fragment.onBackPressed()) {
                super.onBackPressed();
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
