/*
 * Shows the user's applied jobs in a paged list that loads 20 jobs per request through
 * JobMeta.appliedJobs and adds each page to the adapter. The fragment is retained, so the job
 * list, the page counter and the loading flags outlive its views. onCreateView rebuilds the
 * adapter over the kept list and fetches page 1 only when no list exists yet. After that, the
 * scroll listener requests further pages, while a swipe refresh or an onAppliedOrSaved call from
 * JobTabActivity reloads page 1.
 */
package is.melvedor.android.UserJobs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import is.melvedor.android.CommonMethods;
import is.melvedor.android.JobTabActivity;
import is.melvedor.android.R;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.Request;
import is.melvedor.android.lib.view_libraries.LoadMoreListView;
import is.melvedor.android.resources.pojo.Job;
import is.melvedor.android.resources.pojo.JobMeta;
import is.melvedor.android.search.SearchJobsAdapter;

import java.util.ArrayList;

public class AppliedJobsFragment extends Fragment implements JobTabActivity.JobStateChanged {
	private ArrayList<Job> appliedListItems;
	private TextView noJobsView;
	private SwipeRefreshLayout swipeRefreshAppliedJobs;
	private SearchJobsAdapter appliedJobsAdapter;
	private LoadMoreListView appliedJobsListView;
	/**
	 * Last page that loaded successfully. It is set only in displaySuccess, so a failed request is
	 * retried with the same page number.
	 */
	private int pageRequested = 1;
	private View rootView;
	/**
	 * Text most recently passed to the adapter's loading callback. When it is non-empty,
	 * onCreateView shows it again through CommonMethods.showLoading after the views are rebuilt.
	 */
	private String loadingText = "";
	private boolean noMoreData  = false;
	private boolean isLoading = false;

	public AppliedJobsFragment() {
		// Keeping the instance across configuration changes is what lets the fields above survive
		// and sends onCreateView down its else branch.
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
		rootView = inflaterLocal.inflate(R.layout.fragment_applied_jobs, container, false);
		
		initialiseViews();
		
		// A null list means this is the first view creation, so the page-1 request is issued here;
		// later creations reuse the kept jobs without a network call.
		if (appliedListItems == null) {
			appliedListItems = new ArrayList<Job>();
			appliedJobsAdapter = new SearchJobsAdapter(getActivity(), appliedListItems);
			appliedJobsListView.setAdapter(appliedJobsAdapter);
			fetchAppliedJobs(1, true);
		} else {
			appliedJobsAdapter = new SearchJobsAdapter(getActivity(), appliedListItems);
			if(appliedJobsAdapter.getCount()==0 && !isLoading){
				noJobsView.setText("You do not have any applied jobs");
				noJobsView.setVisibility(View.VISIBLE);
			}
			appliedJobsListView.setAdapter(appliedJobsAdapter);
		}
		
		if(isLoading){
			appliedJobsListView.setLoadingBottom(true);
		}
		
		appliedJobsAdapter.loadingCallback = new SearchJobsAdapter.AdapterCallback() {

			@Override
			public void loading(String loadingHandler) {
				loadingText = loadingHandler;

			}
		};

		if (!loadingText.isEmpty()) {
			CommonMethods.showLoading(getActivity(), loadingText, false);
		}

		
		appliedJobsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(!isLoading && !noMoreData){
					// Prefetch window of five rows. With 20 rows loaded, 12 scrolled past and 4 on
					// screen, 16 >= 15, so the next page is requested before the end shows. An
					// empty adapter restarts from page 1.
					if((firstVisibleItem + visibleItemCount) >= (totalItemCount-5)){
						fetchAppliedJobs(appliedJobsAdapter.getCount()==0 ? 1 : pageRequested+1, true);
					}
				}
			}
		});
		

		
		JobTabActivity.setJobStateChangeListener(this);
		
		swipeRefreshAppliedJobs.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				appliedListItems.clear();
				appliedJobsAdapter.clear();
				pageRequested = 1;
				// cacheit is false, so the refresh asks for uncached data. The spinner is hidden
				// at once, leaving the bottom loader set in onBefore as the progress cue.
				fetchAppliedJobs(pageRequested,false);
				swipeRefreshAppliedJobs.setRefreshing(false);
				
			}
		});
		
		
		return rootView;
	}
	
	private void initialiseViews() {
		noJobsView = (TextView)rootView.findViewById(R.id.noJobs);
		appliedJobsListView = (LoadMoreListView)rootView.findViewById(R.id.myAppliedJobsListView);
		swipeRefreshAppliedJobs = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_applied_jobs);
		
	}
	
	private void fetchAppliedJobs(final int pageNo, boolean cacheit) {
		
		// Without a network no request is made, so isLoading stays unchanged and only the message
		// is shown.
		if(!Request.isNetworkAvailable(getActivity())){
			noJobsView.setText(R.string.no_internet_text);
			noJobsView.setVisibility(View.VISIBLE);
		}else{
			
			JobMeta.appliedJobs(cacheit, pageNo,20, new ViewCallback<ArrayList<Job>>(
					getActivity()) {
				
				@Override
				public void onBefore() {
					
					appliedJobsListView.setLoadingBottom(true);
					isLoading = true;
				}
				
				@Override
				public void onFinish() {
					appliedJobsAdapter.notifyDataSetChanged();
					isLoading = false;
				}

				@Override
				public void displaySuccess(final ArrayList<Job> meta) {
					pageRequested = pageNo;
					if(pageNo == 1){
						appliedJobsAdapter.clear();
					}
					appliedJobsListView.setLoadingBottom(false);
					appliedJobsAdapter.addAll(meta);
					if(appliedJobsAdapter.getCount()==0){
						noJobsView.setText("You do not have any applied jobs");
						noJobsView.setVisibility(View.VISIBLE);
					}else{
						if (appliedJobsAdapter.getCount() > 1) {
							noJobsView.setText("Found "
									+ appliedJobsAdapter.getCount() + " results");
						} else {
							noJobsView.setText("Found "
									+ appliedJobsAdapter.getCount() + " result");
						}
						appliedJobsAdapter.notifyDataSetChanged();
					}
					// A short page is taken as the last one: 20 jobs keep paging open, 7 jobs
					// close it.
					if(meta.size()<20){
						noMoreData  = true;
					}else{
						noMoreData = false;
					}
					
					
				}

				@Override
				public void displayFail(final String message) {
					appliedJobsListView.setLoadingBottom(false);
					// The failure message appears only while attached and with nothing listed, so
					// jobs already loaded stay on screen.
					if(getActivity()!=null && appliedJobsAdapter.getCount()==0){
						noJobsView.setText("Failed to retrieve applied jobs");
						noJobsView.setVisibility(View.VISIBLE);
					}
				}
				
			});
		}
		
		
	}


	@Override
	public void onAppliedOrSaved() {
		// Reloads page 1 without cache when JobTabActivity reports that a job was applied for or
		// saved.
		fetchAppliedJobs(1, false);
		return;
		
	}
}
