/*
 * Hosts CompanyJobsFragment, copying the companyId (default -1) and companyName extras from the
 * launching intent into its arguments.
 */
package is.melvedor.android.UserJobs;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import is.melvedor.android.R;
import is.melvedor.android.lib.MyActivityBase;

public class CompanyJobsActivity extends MyActivityBase {
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_savedjobs);
		
		// This runs only on first creation. After recreation the fragment manager restores the
		// fragment with its arguments, so adding it again would stack a second copy.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putInt("companyId",
					getIntent().getIntExtra("companyId", -1));
			args.putString("companyName",
					getIntent().getStringExtra("companyName"));
			
			CompanyJobsFragment companyJobsFragment = new CompanyJobsFragment();
			companyJobsFragment.setArguments(args);
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager
					.beginTransaction()
					.add(R.id.savedJobsContainer, companyJobsFragment,
							CompanyJobsFragment.class.toString()).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Every item is reported as handled; only home acts, by closing the screen.
		return true;
	}
}
