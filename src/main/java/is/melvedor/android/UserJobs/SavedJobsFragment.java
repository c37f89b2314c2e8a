/*
 * Lists the user's saved jobs in pages of 20 in a LoadMoreListView. It loads more on scroll,
 * reloads on pull-to-refresh, and reloads again when JobTabActivity reports that a job was applied
 * to or saved. The fragment is retained, so the job list, page counter, loading flags and pending
 * loading text outlive a recreated view. onCreateView rebuilds the adapter over that same list and
 * restores the bottom spinner and the loading dialog. Every fetch goes through fetchSavedJobs,
 * whose callback updates the adapter, the status text, pageRequested and noMoreData.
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

public class SavedJobsFragment extends Fragment implements JobTabActivity.JobStateChanged{

    private View rootView;
    private SearchJobsAdapter savedJobsAdapter;
    private TextView noJobsView;
    private LoadMoreListView savedJobsListView;
    /**
     * Last page that loaded successfully; it is set in displaySuccess, not when a request starts.
     */
    private int pageRequested = 1;
    /**
     * Message from the adapter's loading callback; while it is non-empty, onCreateView shows the
     * loading dialog again after the view is recreated.
     */
    private String loadingText = "";
    /**
     * Set when a page returns fewer than 20 jobs, which stops scroll-triggered fetches.
     */
    private boolean noMoreData = false;
    private ArrayList<Job> savedJobsListItems;
    /**
     * True between a request's onBefore and onFinish; it keeps the scroll listener from starting
     * overlapping requests.
     */
    private boolean isLoading = false;
    private SwipeRefreshLayout swipeRefreshSavedJobs;
    public SavedJobsFragment()
    {
        // Keeps this instance, and so its fields, across configuration changes; only the views are
        // rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LayoutInflater layoutInflater = inflater;
        if (layoutInflater == null)
            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.fragment_saved_jobs, container, false);
        initialiseViews();
        // Null only on this instance's first view creation. Later creations reuse the retained
        // list and make no request.
        if (savedJobsListItems == null) {
            savedJobsListItems = new ArrayList<Job>();
            savedJobsAdapter = new SearchJobsAdapter(getActivity(), savedJobsListItems);
            savedJobsListView.setAdapter(savedJobsAdapter);
            fetchSavedJobs(1,true);
        } else {
            savedJobsAdapter = new SearchJobsAdapter(getActivity(), savedJobsListItems);
            // An empty retained list with no request in flight means nothing is held to show.
            if(savedJobsAdapter.getCount() == 0 && !isLoading){
                noJobsView.setText("You do not have any saved jobs");
                noJobsView.setVisibility(View.VISIBLE);
            }
            savedJobsListView.setAdapter(savedJobsAdapter);
        }
        if(isLoading){
            savedJobsListView.setLoadingBottom(true);
        }
        // Set again on every view creation because a new adapter is built each time.
        savedJobsAdapter.loadingCallback = new SearchJobsAdapter.AdapterCallback() {
            @Override
            public void loading(String s) {
                loadingText = s;
            }
        };
        if(!loadingText.isEmpty()){
            CommonMethods.showLoading(getActivity(),loadingText,false);
        }
        savedJobsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if(!isLoading && !noMoreData){
                    // Prefetches once the last visible row is within five of the end. With 15 rows
                    // and rows 5 to 10 shown, 5+6=11 is at least 15-5=10, so a fetch starts. An
                    // empty adapter restarts at page 1; otherwise the page after the last
                    // successful one is requested.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
                        fetchSavedJobs(savedJobsAdapter.getCount()==0 ? 1 : pageRequested + 1,true);
                    }

                }

            }
        });

        // Registers through JobTabActivity's static setter so that onAppliedOrSaved runs when a
        // job's state changes.
        JobTabActivity.setJobStateChangeListener(this);
        swipeRefreshSavedJobs.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Empties the list and adapter at once, then fetches page 1 bypassing the cache.
                // The swipe spinner stops immediately, and the list's bottom loader shows progress
                // instead.
                savedJobsListItems.clear();
                savedJobsAdapter.clear();
                pageRequested = 1;
                fetchSavedJobs(pageRequested,false);
                swipeRefreshSavedJobs.setRefreshing(false);
            }
        });
        return rootView;
    }

    private void initialiseViews() {
        noJobsView = (TextView) rootView.findViewById(R.id.noJobs);
        savedJobsListView = (LoadMoreListView) rootView.findViewById(R.id.mySavedJobsListView);
        swipeRefreshSavedJobs = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_saved_jobs);
    }

    @Override
    public void onAppliedOrSaved() {
        // Reloads page 1 without the cache; displaySuccess clears the adapter for page 1, so the
        // rows are replaced rather than appended.
        fetchSavedJobs(1,false);
    }

    private void fetchSavedJobs(final int pageNo, boolean cache){
        // When offline, only the no-internet text is shown; no request is made and the loading
        // state does not change.
        if(!Request.isNetworkAvailable(getActivity())){
            noJobsView.setText(R.string.no_internet_text);
            noJobsView.setVisibility(View.VISIBLE);
        }else{
            // Asks for 20 jobs per page; the same 20 is the size below which a page counts as the
            // last.
            JobMeta.savedJobs(cache, pageNo, 20, new ViewCallback<ArrayList<Job>>(getActivity()) {
                @Override
                public void onBefore() {
                    savedJobsListView.setLoadingBottom(true);
                    isLoading = true;
                }

                @Override
                public void onFinish() {
                    savedJobsAdapter.notifyDataSetChanged();
                    isLoading = false;
                }

                @Override
                public void displaySuccess(ArrayList<Job> data) {
                    // Page 1 replaces the current rows; later pages append.
                    if(pageNo == 1)
                        savedJobsAdapter.clear();
                    pageRequested = pageNo;
                    savedJobsListView.setLoadingBottom(false);
                    savedJobsAdapter.addAll(data);
                    if(savedJobsAdapter.getCount() == 0){
                        noJobsView.setText("You do not have any saved jobs");
                        noJobsView.setVisibility(View.VISIBLE);
                    }
                    else{
                        if(savedJobsAdapter.getCount() > 1)
                            noJobsView.setText("Found "+savedJobsAdapter.getCount()+" results");
                        else
                            noJobsView.setText("Found "+savedJobsAdapter.getCount()+" result");
                        savedJobsAdapter.notifyDataSetChanged();
                    }
                    // A short page ends paging, so 12 jobs on page 3 sets noMoreData. A full page
                    // of exactly 20 allows another fetch, even if that next page turns out empty.
                    if(data.size()<20){
                        noMoreData = true;
                    }
                    else{
                        noMoreData = false;
                    }
                }

                @Override
                public void displayFail(String errors) {
                    savedJobsListView.setLoadingBottom(false);
                    // The error text appears only while the fragment is attached and nothing was
                    // loaded before; rows already shown stay after a failure.
                    if(getActivity() != null){
                        if(savedJobsAdapter.getCount() == 0){
                            noJobsView.setText("Failed to retrieve saved jobs");
                            noJobsView.setVisibility(View.VISIBLE);
                        }


                    }
                }
            });
        }
    }
}
