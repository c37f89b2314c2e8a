/*
 * Supplies the four job tabs in the order Matches, Saved, Applied and Search, giving each position
 * a new fragment, a title and a left icon. getCount and the three switch statements must keep that
 * same order, and JobTabActivity also opens index 3 as the search tab. Positions outside 0 to 3
 * give a null fragment, an empty title and a null icon.
 */
package is.melvedor.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import is.melvedor.android.Adapters.MyFragmentAdapter;
import is.melvedor.android.UserJobs.AppliedJobsFragment;
import is.melvedor.android.UserJobs.SavedJobsFragment;
import is.melvedor.android.UserJobs.SuggestedJobsFragment;
import is.melvedor.android.search.JobSearchFragment;

class JobsTabAdapter extends MyFragmentAdapter {

	public JobsTabAdapter(FragmentManager fm, Context context) {
		super(fm, context);
	}

	@Override
	public Fragment getItem(int fragmentPosition) {
		Fragment fragment = null;
		switch (fragmentPosition) {
		case 0:// first tab
			fragment = new SuggestedJobsFragment();
			break;
		case 1:// second tab
			fragment = new SavedJobsFragment();
			break;
		case 2:// third tab
			fragment = new AppliedJobsFragment();
			break;
		case 3:
			fragment = new JobSearchFragment();
			break;
		default:
			break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		// Must match the number of cases handled in getItem, getPageTitle and getLeftDrawable.
		return 4;
	}

	@Override
	public CharSequence getPageTitle(int fragmentPosition) {
		String title = "";
		switch (fragmentPosition) {
		case 0:// first tab
			title = "Matches";
			break;
		case 1:// second tab
			title = "Saved";
			break;
		case 2:// third tab
			title = "Applied";
			break;
		case 3:
			title = "Search";
			break;
		default:
			break;
		}
		return title;
	}

	@Override
	public Drawable getLeftDrawable(int position) {
		Drawable d = null;
		switch (position) {
		case 0:
			// Only the first tab has its own icon; the other three share job_star.
			d =  ContextCompat.getDrawable(getContext(),
					R.drawable.dashboard_newsfeed_icon);
			break;
		case 1:
			d = ContextCompat.getDrawable(getContext(),
					R.drawable.job_star);
			break;
		case 2:
			d = ContextCompat.getDrawable(getContext(),
					R.drawable.job_star);
			break;
		case 3:
			d = ContextCompat.getDrawable(getContext(),
					R.drawable.job_star);
			break;
		default:
			break;
		}
		return d;
	}
}
