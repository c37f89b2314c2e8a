/*
 * Shows either the saved or the applied jobs in one paged list, chosen by the savedJobs argument,
 * loading 20 per request through JobMeta.savedJobs or JobMeta.appliedJobs. The fragment is
 * retained, so groupsListItems, the page counter and the loading flags outlive its views.
 * onCreateView rebuilds the adapter over the kept list and fetches page 1 only on first creation.
 * The scroll listener requests the next page a few rows before the end, and each request callback
 * updates isLoading, noMoreData and the result count. onAppliedOrSaved from JobTabActivity reloads
 * page 1, and onResume reports a screen view to GA under a name for each mode.
 */
package is.melvedor.android.UserJobs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import is.melvedor.android.CommonMethods;
import is.melvedor.android.JobTabActivity;
import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.view_libraries.LoadMoreListView;
import is.melvedor.android.resources.pojo.Job;
import is.melvedor.android.resources.pojo.JobMeta;
import is.melvedor.android.search.SearchJobsAdapter;

import java.util.ArrayList;

public class MyJobFragment extends Fragment implements JobTabActivity.JobStateChanged {
    /**
     * When this is false, the applied-jobs feed is used whatever appliedJobs holds; appliedJobs
     * only picks the empty message on recreation.
     */
    private boolean isSavedJobs;
    private boolean isAppliedJobs;

    private TextView noJobsView;
    private TextView noOfJobs;
    private SearchJobsAdapter searchJobsAdapter;
    private LoadMoreListView jobListView;
    /**
     * The list each adapter here is built over. It persists with the retained instance and is
     * cleared on a page-1 result.
     */
    private ArrayList<Job> groupsListItems;
    private View rootView;
    /**
     * Last page loaded. It is set only in displaySuccess and starts at 0, so a scroll fetch before
     * any success asks for page 1.
     */
    private int pageRequested = 0;
    private String loadingText = "";
    /**
     * True once a page returns fewer than 20 jobs; it blocks further scroll fetches until a full
     * page arrives.
     */
    private boolean noMoreData  = false;
    /**
     * Set in onBefore and cleared in onFinish of each request. The scroll listener checks it so
     * that onScroll, which fires repeatedly, does not start overlapping requests.
     */
    private boolean isLoading = false;

    public MyJobFragment() {
        // Required empty public constructor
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
        rootView = inflaterLocal.inflate(R.layout.fragment_myjobs, container, false);

        // Both flags default to false when missing, which selects the applied-jobs mode.
        isSavedJobs = getArguments().getBoolean("savedJobs");
        isAppliedJobs = getArguments().getBoolean("appliedJobs");
        initialiseViews();
        // A null list means this is the first view creation and triggers the initial page-1
        // request; later creations show the kept jobs without a request.
        if(groupsListItems==null){
            groupsListItems = new ArrayList<Job>();
            searchJobsAdapter = new SearchJobsAdapter(getActivity(), groupsListItems);
            jobListView.setAdapter(searchJobsAdapter);
            if(isSavedJobs){
                fetchSavedJobs(1,true);
            }else{
                fetchAppliedJobs(1, true);
            }
        }else{
            // The rebuilt adapter wraps the kept list. With nothing kept, the empty message for
            // the current mode is shown right away, since this path makes no request.
            searchJobsAdapter = new SearchJobsAdapter(getActivity(), groupsListItems);
            if(searchJobsAdapter.getCount()==0){
                if(isSavedJobs){
                    noJobsView.setText("You don't have any jobs saved");
                }else if(isAppliedJobs){
                    noJobsView.setText("You don't have any jobs applied");
                }
                noJobsView.setVisibility(View.VISIBLE);
            }
            jobListView.setAdapter(searchJobsAdapter);
        }

        searchJobsAdapter.loadingCallback = new SearchJobsAdapter.AdapterCallback() {

            @Override
            public void loading(String loadingHandler) {
                loadingText = loadingHandler;

            }
        };

        // loadingText outlives the views in the retained instance, so a loading message the
        // adapter reported before the rebuild is shown again.
        if(!loadingText.isEmpty()){
            CommonMethods.showLoading(getActivity(), loadingText, false);
        }

        jobListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if(!isLoading && !noMoreData){
                    // Prefetch window of five rows. With 20 loaded, firstVisibleItem 11 and 5
                    // visible gives 16 >= 15, so the next page is requested before the end shows.
                    if((firstVisibleItem + visibleItemCount) >= (totalItemCount-5)){
                        if(isSavedJobs){
                            fetchSavedJobs(pageRequested+1, true);
                        }else{
                            fetchAppliedJobs(pageRequested+1, true);
                        }
                    }
                }
            }
        });
        JobTabActivity.setJobStateChangeListener(this);



        return rootView;
    }



    private void initialiseViews() {
        noJobsView = (TextView) rootView.findViewById(R.id.noJobs);
        noOfJobs = (TextView) rootView.findViewById(R.id.noOfJobs);
        jobListView = (LoadMoreListView) rootView.findViewById(R.id.myJobsListView);
    }

    private void fetchSavedJobs(final int pageNo, boolean cacheit) {
        JobMeta.savedJobs(cacheit, pageNo, 20,new ViewCallback<ArrayList<Job>>(
                getActivity()) {

            @Override
            public void onBefore() {
                jobListView.setLoadingBottom(true);
                isLoading = true;
            }

            @Override
            public void onFinish() {
                searchJobsAdapter.notifyDataSetChanged();
                isLoading = false;
            }

            @Override
            public void displaySuccess(final ArrayList<Job> meta) {
                // Written only on success, so after a failure the next scroll retries the same
                // page.
                MyJobFragment.this.pageRequested = pageNo;
                jobListView.setLoadingBottom(false);
                // A page-1 result replaces the list instead of adding to it, as after an
                // onAppliedOrSaved reload.
                if(pageNo == 1){
                    groupsListItems.clear();
                }
                searchJobsAdapter.addAll(meta);
                if(searchJobsAdapter.getCount()==0){
                    noJobsView.setText("No Saved Jobs Yet");
                    noJobsView.setVisibility(View.VISIBLE);
                    noOfJobs.setVisibility(View.GONE);
                }else{
                    noJobsView.setVisibility(View.GONE);
                    noOfJobs.setVisibility(View.VISIBLE);
                    // Exactly one job gets the singular word; zero is handled above, so every
                    // other count takes the plural.
                    if (searchJobsAdapter.getCount() == 1) {
                        noOfJobs.setText("Found "
                                + searchJobsAdapter.getCount() + " result");
                    } else {
                        noOfJobs.setText("Found "
                                + searchJobsAdapter.getCount() + " results");
                    }
                    searchJobsAdapter.notifyDataSetChanged();
                }
                // A short page ends paging: 20 jobs keep it open, 13 close it.
                if(meta.size()<20){
                    noMoreData  = true;
                }else{
                    noMoreData = false;
                }
            }

            @Override
            public void displayFail(final String message) {
                jobListView.setLoadingBottom(false);
                // The toast needs a Context, so it is skipped once the fragment has detached.
                if(getActivity()==null){
                }else{
                    Toast.makeText(getActivity(), "Failed to retervie saved jobs", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void fetchAppliedJobs(final int pageNo, boolean cacheit) {
        JobMeta.appliedJobs(cacheit, pageNo,20,new ViewCallback<ArrayList<Job>>(
                getActivity()) {

            @Override
            public void onBefore() {
                jobListView.setLoadingBottom(true);
                isLoading = true;
            }

            @Override
            public void onFinish() {
                searchJobsAdapter.notifyDataSetChanged();
                isLoading = false;
            }

            @Override
            public void displaySuccess(final ArrayList<Job> meta) {
                MyJobFragment.this.pageRequested = pageNo;
                jobListView.setLoadingBottom(false);
                // Same page-1 replacement and paging rules as fetchSavedJobs, with its own empty
                // and failure messages.
                if(pageNo == 1){
                    groupsListItems.clear();
                }
                searchJobsAdapter.addAll(meta);
                if(searchJobsAdapter.getCount()==0){
                    noJobsView.setText("No Applied Jobs Yet");
                    noJobsView.setVisibility(View.VISIBLE);
                }else{
                    noJobsView.setVisibility(View.GONE);
                    noOfJobs.setVisibility(View.VISIBLE);
                    if (searchJobsAdapter.getCount() == 1) {
                        noOfJobs.setText("Found "
                                + searchJobsAdapter.getCount() + " result");
                    } else {
                        noOfJobs.setText("Found "
                                + searchJobsAdapter.getCount() + " results");
                    }
                    searchJobsAdapter.notifyDataSetChanged();
                }
                if(meta.size()<20){
                    noMoreData  = true;
                }else{
                    noMoreData = false;
                }


            }

            @Override
            public void displayFail(final String message) {
                jobListView.setLoadingBottom(false);
                if(getActivity()!=null){
                    Toast.makeText(getActivity(), "Failed to retrieve applied jobs", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the adapter's callback so it stops writing loadingText into this destroyed
        // fragment.
        searchJobsAdapter.loadingCallback = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }



    @Override
    public void onResume() {
        super.onResume();
        if(isSavedJobs){
            GA.getInstance().sendScreen("saved_jobs_screen");
        }else{
            GA.getInstance().sendScreen("applied_jobs_screen");
        }
    }

    @Override
    public void onAppliedOrSaved() {
        // Reloads page 1 of the current mode with cacheit false when JobTabActivity reports that a
        // job was saved or applied for.
        if(isSavedJobs){
            fetchSavedJobs(1, false);
        }else{
            fetchAppliedJobs(1, false);
        }

    }
}
