/*
 * Hosts the jobs screen: a ViewPager of four tabs from JobsTabAdapter under a sliding tab strip,
 * with a search box. Typing non-blank text jumps to the search tab and forwards the change to a
 * single static SearchTextChanged listener. A local broadcast with action JOB_APPLIED_OR_SAVED is
 * received only between onResume and onPause. Each such broadcast is passed to every
 * JobStateChanged listener in a static list. That list outlives any one activity, so onDestroy
 * removes the fragments that belong to the closing instance.
 */
package is.melvedor.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;

import is.melvedor.android.lib.MyActivityBase;
import is.melvedor.android.lib.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class JobTabActivity extends MyActivityBase {
	private SlidingTabLayout slidingTabs;
	private JobsTabAdapter tabsPagerAdapter;
	private ViewPager tabsPager;
	private BroadcastReceiver userJobsActionReceiver;
	private EditText searchKeyword;
	/**
	 * Static and single: each call to setSearchTextChangedListener replaces the previous listener.
	 * It must be set before text is typed, because the watcher calls it without a null check.
	 */
	private static SearchTextChanged searchTextChangedListener;
	/**
	 * Static, so it outlives any single activity instance. Entries are added through
	 * setJobStateChangeListener and fragment entries are removed when their activity is destroyed.
	 */
	private static ArrayList<JobStateChanged> jobStateChangedListeners = new ArrayList<JobStateChanged>();
	/**
	 * Local broadcast action. Sending it makes every registered JobStateChanged listener run
	 * onAppliedOrSaved, as long as this activity is resumed.
	 */
	public static final String JOB_APPLIED_OR_SAVED = "job_applied_or_saved";
	/**
	 * Boolean intent extra. When it is true, the activity opens on the search tab with the soft
	 * keyboard shown.
	 */
	public static final String OPEN_SEARCH_TAB = "open_search_tab";
	private Toolbar toolBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_tab);
		setUpActionBar();
		this.initializeViews();
		tabsPagerAdapter = new JobsTabAdapter(getSupportFragmentManager(), this);
		tabsPager.setAdapter(tabsPagerAdapter);
		slidingTabs.setViewPager(tabsPager);
		slidingTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

			@Override
			public int getIndicatorColor(int position) {
				return getResources().getColor(R.color.white);
			}
		});
		this.bindEventsToSearch();
		boolean gotoSearch = getIntent().getBooleanExtra(OPEN_SEARCH_TAB, false);
		if (gotoSearch) {
			// Index 3 is the search tab in JobsTabAdapter's order. Any change to the tab order
			// there must be mirrored here and in the search watcher.
			this.tabsPager.setCurrentItem(3);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	private void registerUserActionReceiver() {
		// Notifies all job state listeners when a job is applied to or saved
		userJobsActionReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				for (JobStateChanged listener : JobTabActivity.jobStateChangedListeners) {
					listener.onAppliedOrSaved();
				}
			}
		};

		LocalBroadcastManager.getInstance(this).registerReceiver(userJobsActionReceiver,
				new IntentFilter(JOB_APPLIED_OR_SAVED));

	}

	@Override
	protected void onResume() {
		super.onResume();
		registerUserActionReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(userJobsActionReceiver);
	}

	@Override
	protected void onDestroy() {
		// Drops listeners that are fragments of this activity so they do not outlive it.
		Iterator<JobStateChanged> iterator = JobTabActivity.jobStateChangedListeners.iterator();
		while (iterator.hasNext()) {
			JobStateChanged listener = iterator.next();
			// Only fragments whose activity is this instance are dropped; listeners of any other
			// kind stay in the list.
			if (listener instanceof Fragment && ((Fragment) listener).getActivity() == this) {
				iterator.remove();
			}
		}
		super.onDestroy();
	}

	private void bindEventsToSearch() {
		searchKeyword = (EditText) findViewById(R.id.searchKeywordText);
		searchKeyword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Blank or whitespace-only text is ignored, so clearing the box neither switches
				// tabs nor notifies the listener.
				if (!s.toString().trim().equals("")){
					// Scrolls smoothly to the search tab before forwarding, so that tab is on
					// screen while the text is passed on.
					JobTabActivity.this.tabsPager.setCurrentItem(3, true);
					JobTabActivity.searchTextChangedListener.onSearchTextChanged(s, start, before,
							count);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!s.toString().trim().equals("")) {
					JobTabActivity.searchTextChangedListener.afterSearchTextChanged(s);
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void initializeViews() {
		slidingTabs = (SlidingTabLayout) findViewById(R.id.jobs_tab_layout);
		// Tabs share the strip's width equally.
		slidingTabs.setDistributeEvenly(true);
		tabsPager = (ViewPager) findViewById(R.id.job_tab_view_pager);
	}

	private void setUpActionBar() {
		toolBar = (Toolbar) findViewById(R.id.materialToolbar);
		setSupportActionBar(toolBar);
		// Shows the home icon as an up arrow. Pressing it is handled in onOptionsItemSelected as a
		// back press.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
	}

	/**
	 * Adds a listener notified when a job is applied to or saved.
	 */
	public static void setJobStateChangeListener(JobStateChanged listener) {
		// Duplicates are not checked, so a listener registered twice runs twice for each
		// broadcast.
		JobTabActivity.jobStateChangedListeners.add(listener);
	}

	/**
	 * Sets listener for when search input text in search tab changes
	 */
	public static void setSearchTextChangedListener(SearchTextChanged listener) {
		JobTabActivity.searchTextChangedListener = listener;
	}

	/**
	 * Listener for callbacks when search input text in search tab changes
	 * 
	 */
	public interface SearchTextChanged {
		public abstract void onSearchTextChanged(CharSequence s, int start, int before, int count);

		public abstract void beforeSearchTextChanged(CharSequence s, int start, int count, int after);

		public abstract void afterSearchTextChanged(Editable s);
	}

	/**
	 * Listener for callbacks when job state changes
	 * 
	 */
	public interface JobStateChanged {
		public abstract void onAppliedOrSaved();
	}
}
