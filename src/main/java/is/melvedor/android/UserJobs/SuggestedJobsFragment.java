/*
 * Lists recommended jobs in pages of 40 with infinite scroll and pull-to-refresh. When the list is
 * empty or loading fails, it shows a tappable prompt that opens BevyUserActivity. The fragment is
 * retained, so the list, page number, loading flag and pending loading text outlive a recreated
 * view, and onCreateView rebuilds the adapter over the same list. bindEvents must run after
 * initialiseViews because its listeners attach to the views looked up there. Every fetch requests
 * recommendedPageNo.
 */
package is.melvedor.android.UserJobs;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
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
import is.melvedor.android.view.BevyUserActivity;

import java.util.ArrayList;

public class SuggestedJobsFragment extends Fragment {
    private View rootView;
    private SearchJobsAdapter featuredJobsAdapter;
    private TextView noFeaturedJobs;
    private static final int RECOMMENDED_JOB_COUNT_TO_LOAD = 40;

    private LoadMoreListView featuredJobsListView;

    private ArrayList<Job> featuredJobListItems;
    /**
     * True from a request's onBefore to its onFinish; it keeps the scroll listener from starting
     * overlapping requests.
     */
    private boolean isRecommendedListLoading = false;
    /**
     * Page to request next; it is raised before each scroll fetch and reset to 1 on refresh.
     */
    private int recommendedPageNo = 1;
    /**
     * Set only when a page comes back empty, and cleared again by pull-to-refresh.
     */
    private boolean noMoreData = false;
    private String loadingText = "";
    private SwipeRefreshLayout swipeRefreshSuggestedJobs;

    public SuggestedJobsFragment()
    {
        // Keeps the fields across configuration changes so the list is not fetched again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_suggested_jobs, container, false);

        initialiseViews();
        if (featuredJobListItems == null) {
            featuredJobListItems = new ArrayList<Job>();

            featuredJobsAdapter = new SearchJobsAdapter(getActivity(), featuredJobListItems);
            featuredJobsListView.setAdapter(featuredJobsAdapter);
            fetchRecommended(true);

        } else {
            featuredJobsAdapter = new SearchJobsAdapter(getActivity(), featuredJobListItems);
            featuredJobsListView.setAdapter(featuredJobsAdapter);
            // A retained but empty list shows the prompt without fetching again.
            if(featuredJobsAdapter.getCount() == 0){
                noFeaturedJobs.setVisibility(View.VISIBLE);
            }

        }
        if(isRecommendedListLoading){
            featuredJobsListView.setLoadingBottom(true);
        }
        featuredJobsAdapter.loadingCallback = new SearchJobsAdapter.AdapterCallback() {
            @Override
            public void loading(String s) {
                loadingText = s;
            }
        };
        if(!loadingText.isEmpty()){
            CommonMethods.showLoading(getActivity(),loadingText,false);
        }

        bindEvents();
        return rootView;


    }
    private void bindEvents() {
        featuredJobsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Scroll paging stays off while the list is empty, so an empty or failed first
                // load is not retried by scrolling. After page 1 (40 rows), showing rows 30 to 37
                // gives 30+8=38, which is at least 35, so page 2 is requested.
                if(!noMoreData && !isRecommendedListLoading && !featuredJobsAdapter.isEmpty()){
                    if (firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
                        recommendedPageNo++;
                        fetchRecommended(true);
                    }

                }
            }
        });

        // The empty-state text also works as a link to BevyUserActivity.
        noFeaturedJobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BevyUserActivity.class));
            }
        });

        swipeRefreshSuggestedJobs.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts at page 1 without the cache; displaySuccess then clears the adapter
                // because the page is 1.
                recommendedPageNo = 1;
                noMoreData = false;
                fetchRecommended(false);
                swipeRefreshSuggestedJobs.setRefreshing(false);
            }
        });
    }
    private void fetchRecommended(boolean cache)
    {
        JobMeta.recommendations(cache,recommendedPageNo, RECOMMENDED_JOB_COUNT_TO_LOAD, new ViewCallback<ArrayList<Job>>(getActivity()) {
            @Override
            public void onBefore() {
                isRecommendedListLoading = true;
                featuredJobsListView.setLoadingBottom(true);
            }

            @Override
            public void onFinish() {
                isRecommendedListLoading = false;
                featuredJobsAdapter.notifyDataSetChanged();
            }

            @Override
            public void displaySuccess(ArrayList<Job> data) {
                featuredJobsListView.setLoadingBottom(false);
                if (recommendedPageNo == 1) {
                    featuredJobsAdapter.clear();
                }

                // Only an empty page ends paging, so a page shorter than 40 still allows one more
                // request.
                if(data.size() == 0)
                    noMoreData = true;

                featuredJobsAdapter.addAll(data);
                if(featuredJobsAdapter.getCount()==0){
                    noFeaturedJobs.setVisibility(View.VISIBLE);
                    noFeaturedJobs.setText(getString(R.string.noFeaturedJobs));

                }
                else{

                    noFeaturedJobs.setVisibility(View.GONE);
                }


            }

            @Override
            public void displayFail(String errors) {
                featuredJobsListView.setLoadingBottom(false);
                // A failure on any page empties the whole list and shows the prompt.
                featuredJobsAdapter.clear();
                featuredJobsAdapter.notifyDataSetChanged();
                noFeaturedJobs.setVisibility(View.VISIBLE);
            }
        });
    }
    private void initialiseViews() {
        featuredJobsListView = (LoadMoreListView) rootView.findViewById(R.id.suggested_jobs_list);
        noFeaturedJobs = (TextView) rootView.findViewById(R.id.update_profile_suggestion_text);
        swipeRefreshSuggestedJobs = (SwipeRefreshLayout) rootView.findViewById(R.id.suggested_jobs_swipe_refresh);

    }
}
