/*
 * Lists the jobs of one company, passed in as the companyId and companyName arguments, 20 per
 * request through JobMeta.jobsByCompany. The fragment is retained, so the job list and page
 * counter outlive its views. onCreateView rebuilds the adapter over the kept list and fetches page
 * 1 only on first creation. The scroll listener asks for the next page, and the request callbacks
 * flip isloading and noMoreData to stop repeats and requests past the last page. When the layout
 * has a toolbar, it becomes the activity's action bar, titled with the company name.
 */
package is.melvedor.android.UserJobs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.view_libraries.LoadMoreListView;
import is.melvedor.android.resources.pojo.Job;
import is.melvedor.android.resources.pojo.JobMeta;
import is.melvedor.android.search.SearchJobsAdapter;

import java.util.ArrayList;

public class CompanyJobsFragment extends Fragment {

	private LoadMoreListView companyJobsListView;
	private ArrayList<Job> companyJobsList;
	private SearchJobsAdapter companyJobsAdapter;
	/**
	 * Last page loaded. It starts at 0, so a scroll fetch before any success asks for page 1.
	 */
	private int pageNo = 0;
	private TextView noCompanyJobsAvailable;
	private boolean isloading = false;
	private int companyId;
	private ActionBar supportActionBar;
	private String companyName;
	private boolean noMoreData = false;
	private String loadingText = "";
	
	public CompanyJobsFragment() {
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		LayoutInflater inflaterLocal = inflater;
		if (inflaterLocal == null) {
			inflaterLocal = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		View rootView = inflaterLocal.inflate(R.layout.fragment_company_jobs,
				container, false);
		companyId = getArguments().getInt("companyId");
		companyName = getArguments().getString("companyName");
		
		companyJobsListView = (LoadMoreListView) rootView
				.findViewById(R.id.companyJobsList);
		noCompanyJobsAvailable = (TextView) rootView
				.findViewById(R.id.noCompanyJobsAvailable);
		
		
		
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.materialToolbar);

		// Only a layout that includes a toolbar gets the custom action bar; otherwise the
		// activity's own bar is left as it is.
		if (toolbar != null) {

			((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

			supportActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
			supportActionBar.setTitle(companyName + " Jobs");
			supportActionBar.setBackgroundDrawable(CommonMethods.actionBarTopDrawable);
			supportActionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.action_bar_up_button));
			supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
					| ActionBar.DISPLAY_SHOW_TITLE);
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			
		}

		// A null list marks the first view creation; on later ones the kept jobs are shown again
		// without a request.
		if (companyJobsList == null) {
			companyJobsList = new ArrayList<Job>();
			companyJobsAdapter = new SearchJobsAdapter(getActivity(),
					companyJobsList);
			companyJobsListView.setAdapter(companyJobsAdapter);
			fetchCompanyJobs(1);
		} else {
			companyJobsAdapter = new SearchJobsAdapter(getActivity(),
					companyJobsList);
			companyJobsListView.setAdapter(companyJobsAdapter);
		}
		
		companyJobsAdapter.loadingCallback = new SearchJobsAdapter.AdapterCallback() {
			
			@Override
			public void loading(String loadingHandler) {
				loadingText = loadingHandler;
				
			}
		};

		// loadingText survives in this retained instance, so a loading message the adapter
		// reported before the views were rebuilt is shown again.
		if(!loadingText.isEmpty()){
			CommonMethods.showLoading(getActivity(), loadingText, false);
		}

		// A request still running from before the rebuild shows its loader on the new list.
		if (isloading) {
			companyJobsListView.setLoadingBottom(true);
		}
		companyJobsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The next page is fetched only once the end of the list is visible. onScroll
				// fires repeatedly, so it is isloading, set in onBefore, that keeps out
				// duplicate page requests.
				if (!isloading && !noMoreData
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					fetchCompanyJobs(pageNo + 1);
				}
			}
		});


		
		return rootView;
	}

	private void fetchCompanyJobs(final int pageNo) {
		JobMeta.jobsByCompany(companyId,pageNo, 20,
				new ViewCallback<ArrayList<Job>>(getActivity()) {

					@Override
					public void onBefore() {
						isloading = true;
						companyJobsListView.setLoadingBottom(true);
					}

					@Override
					public void onFinish() {
						isloading = false;
						companyJobsAdapter.notifyDataSetChanged();
					}

					@Override
					public void displaySuccess(ArrayList<Job> meta) {
						// The page counter moves only on success, so after a failure the next
						// scroll retries the same page.
						CompanyJobsFragment.this.pageNo = pageNo;
						companyJobsListView.setLoadingBottom(false);
						companyJobsAdapter.addAll(meta);
						// Fewer than 20 jobs marks the last page: 12 jobs end paging, while 20
						// leave it open.
						if (meta.size()>=20) {
							noCompanyJobsAvailable.setVisibility(View.VISIBLE);
						}else{
							noMoreData = true;
						}
						if(companyJobsAdapter.getCount()==0){
							noCompanyJobsAvailable.setVisibility(View.VISIBLE);
						}else{
							noCompanyJobsAvailable.setVisibility(View.GONE);
						}
					}

					@Override
					public void displayFail(final String message) {
						companyJobsListView.setLoadingBottom(false);
						noCompanyJobsAvailable.setVisibility(View.VISIBLE);
					}
				});
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			return true;
		}
		// Unhandled items return false so other handlers can still process them.
		return false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the adapter's callback so it no longer writes loadingText into this destroyed
		// fragment.
		companyJobsAdapter.loadingCallback = null;
	}
	
}
