/*
 * Shows a paged list of recommended jobs and, when the user types in the search field, swaps it
 * for a paged list of keyword search results that can be narrowed with a filter dialog. Typing is
 * debounced by a Timer, each request goes through a JobMeta call with a ViewCallback, and UI
 * updates are posted back with runOnUiThread. Scrolling near the end of either list requests the
 * next page. Shared flags (isSearching, isSearchRequestSent, isRecommendedListLoading) and page
 * counters keep requests from overlapping. Because the instance is retained, the lists and flags
 * outlive the views, and onCreateView rebuilds the adapters and visibility from them.
 */
package is.melvedor.android.UserJobs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import is.melvedor.android.CommonMethods;
import is.melvedor.android.DashboardFragment;
import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.view_libraries.FullHeightListView;
import is.melvedor.android.lib.view_libraries.LoadMoreListView;
import is.melvedor.android.lib.view_libraries.ObservableScrollView;
import is.melvedor.android.lib.view_libraries.ScrollViewListener;
import is.melvedor.android.resources.pojo.Job;
import is.melvedor.android.resources.pojo.JobMeta;
import is.melvedor.android.resources.pojo.Meta;
import is.melvedor.android.search.AddJobSearchFilter;
import is.melvedor.android.search.JobSearchFragment;
import is.melvedor.android.search.SearchJobsAdapter;
import is.melvedor.android.view.BevyUserActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment that switches between the default recommended-jobs container and the search-results
 * container, with the back and up actions leading from search mode back to the default view.
 */
@SuppressWarnings("deprecation")
public class JobWithSearchFragment extends Fragment{

    /**
     * Backing lists for the two adapters; they are kept across view recreation so onCreateView can
     * rebind them without reloading.
     */
    private ArrayList<Job> featuredJobListItems;
    private ArrayList<Job> searchJobListItems;

    /**
     * Recreated in every onCreateView around the same lists, so each adapter is bound to the
     * current activity.
     */
    private SearchJobsAdapter featuredJobsAdapter;
    private SearchJobsAdapter searchJobsAdapter;

    private TextView savedJobsCountView;
    private TextView noSearchResultsText;
    private TextView noFeaturedJobs;
    private EditText searchText;
    private TextView searchResultTitle;
    /**
     * True once a new non-empty keyword is typed; it enables next-page loading on scroll and
     * restores the search view in initialiseView. Back and up reset it to false.
     */
    private boolean isSearching = false;
    /**
     * True while a search or filter request is pending; onScroll checks it so only one next-page
     * request is sent at a time.
     */
    private boolean isSearchRequestSent = false;
    /**
     * Set in onBefore and cleared in onFinish of fetchRecommended, so the scroll listener does not
     * queue a second page while one is loading.
     */
    private boolean isRecommendedListLoading = false;
    /**
     * One-based page of recommendations; the scroll listener increments it, a failed later page
     * decrements it, and refresh resets it to 1.
     */
    private int recommendedPageNo = 1;
    private LinearLayout myJobSearchFilter;
    /**
     * Callback given to both adapters; it stores their loading text so a recreated view can show
     * the loading dialog again.
     */
    private SearchJobsAdapter.AdapterCallback loadinCallback;
    private String loadingText = "";

    /**
     * Records that the fragment was hidden, so the screen event is sent only on a return to
     * visibility.
     */
    private boolean previouslyHidden = false;
    private LinearLayout searchJobsContainer;
    private LinearLayout featuredJobsSeeMore;
    private String previousEnteredKeyword = "";
    /**
     * setRetainInstance(true) keeps this instance, and so every field below, across configuration
     * changes while the views are rebuilt.
     */
    public JobWithSearchFragment() {
        this.setRetainInstance(true);
    }

    private LoadMoreListView jobSearchResultListView;
    private FullHeightListView featuredJobsListView;
    private ObservableScrollView defaultJobsContainer;
    private View rootView;
    /**
     * Untrimmed text last typed. After a filter is applied it holds "Results for keyword,filters",
     * which the filter-search titles strip back down.
     */
    private String searchedText;
    /**
     * Facets from the last keyword search response, handed to the filter dialog; cleared whenever
     * a new keyword is typed.
     */
    private Meta.Facets searchFacets;
    /**
     * Null means paging uses plain keyword search. Otherwise it holds URL-encoded filter values
     * plus the keyword, and paging repeats the filter search.
     */
    private Map<String,String> filters;
    /**
     * Last search page that loaded successfully; the next page requested on scroll is this plus
     * one.
     */
    private int searchLoadedPageNo = 1;
    /**
     * Replaced with a new Timer on each new keyword, because a cancelled Timer cannot schedule
     * tasks again.
     */
    private Timer searchTimer = new Timer();
    /**
     * Page size sent with every recommendations request.
     */
    private static final int RECOMMENDED_JOB_COUNT_TO_LOAD = 40;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to the activity's inflater service when none is passed in.
        if (inflater == null) {
            inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        rootView = inflater.inflate(R.layout.fragment_savedjobs, container,
                false);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.materialToolbar);
        // The toolbar is optional in the layout; without it the activity's action bar is left
        // alone here.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setTitle(("Suggested Jobs"));
            actionBar.setBackgroundDrawable(CommonMethods.actionBarTopDrawable);
            Drawable upArrow = getResources().getDrawable(
                    R.drawable.action_bar_up_button);
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setDisplayHomeAsUpEnabled(true);
            CommonMethods.setUpButtonToBack(toolbar, getActivity());
        }

        // Any JOB_REFRESH broadcast reloads recommendations from page 1. A recreated view first
        // drops the earlier registration, and onDestroy unregisters this receiver.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshListener);
        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(refreshListener,new IntentFilter(DashboardFragment.JOB_REFRESH));

        // initialiseView must run first: bindEvents and the adapter setup below use the views it
        // looks up.
        initialiseView();
        bindEvents();
        // When the showActionbar argument is set, this runs after the toolbar setup, so its "JOBS"
        // title replaces "Suggested Jobs".
        if (getArguments() != null && getArguments().getBoolean("showActionbar"))
            setUpActionBar();
        loadinCallback = new SearchJobsAdapter.AdapterCallback() {
            @Override
            public void loading(String loadingText) {
                JobWithSearchFragment.this.loadingText = loadingText;
            }
        };



        // On the first view the list is new and page 1 is fetched. A recreated view reuses the
        // retained list with a fresh adapter and only shows the empty message if nothing is
        // loaded.
        if (featuredJobListItems == null) {
            featuredJobListItems = new ArrayList<>();
            featuredJobsAdapter = new SearchJobsAdapter(getActivity(),
                    featuredJobListItems);
            featuredJobsListView.setAdapter(featuredJobsAdapter);
            fetchRecommended(true);


        } else {
            featuredJobsAdapter = new SearchJobsAdapter(getActivity(),
                    featuredJobListItems);
            featuredJobsListView.setAdapter(featuredJobsAdapter);
            if(featuredJobsAdapter.getCount() == 0)
                noFeaturedJobs.setVisibility(View.VISIBLE);
        }
        // A retained search list is rebound without a new request. The empty-results text returns
        // only when not searching and the results container is visible.
        if (searchJobListItems == null) {
            searchJobListItems = new ArrayList<>();
            searchJobsAdapter = new SearchJobsAdapter(getActivity(),
                    searchJobListItems);

        } else {
            searchJobsAdapter = new SearchJobsAdapter(getActivity(),
                    searchJobListItems);
            if(searchJobListItems.size() == 0
                    && !isSearching && searchJobsContainer.getVisibility() == View.VISIBLE)
                noSearchResultsText.setVisibility(View.VISIBLE);
        }

        jobSearchResultListView.setAdapter(searchJobsAdapter);
        jobSearchResultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Loads the next search page when the last visible row is within five of the end.
                // Example: totalItemCount 20, firstVisibleItem 7, visibleItemCount 8 gives 15 >=
                // 15, so page searchLoadedPageNo+1 is requested.
                if (!isSearchRequestSent && !searchJobsAdapter.isEmpty() && firstVisibleItem + visibleItemCount >= totalItemCount-5 && isSearching){
                    final String searchingFor = searchText.getText().toString().trim();
                    // Paging keeps the mode of the first page: keyword search while filters is
                    // null, otherwise the same filter map again.
                    if(filters==null)
                        searchJob(searchingFor,searchLoadedPageNo+1);
                    else
                        searchWithFilter(filters,searchLoadedPageNo +1);
                }
            }
        });
        // Both adapters report loading text through the same callback, so the last one to report
        // wins.
        featuredJobsAdapter.loadingCallback = loadinCallback;
        searchJobsAdapter.loadingCallback = loadinCallback;

        // Shows the loading dialog again if an adapter reported loading text before the view was
        // recreated.
        if(!loadingText.isEmpty())
            CommonMethods.showLoading(getActivity(), loadingText, false);


        // Infinite scroll for recommendations. It works only once five or more jobs are loaded,
        // and the flag check blocks a new page while one is pending.
        defaultJobsContainer.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView observableScrollView, int x, int y, int oldx, int oldy) {
                if(featuredJobsAdapter==null)return;
                if(featuredJobsAdapter.getCount()<5)return;
                View view = observableScrollView.getChildAt(observableScrollView.getChildCount() - 1);
                // Pixels between the bottom of the last child and the bottom of the visible area.
                // Example: child bottom 3000, height 1200, scrollY 1750 gives 50, which is under
                // 100, so the next page loads.
                int diff = (view.getBottom() - (observableScrollView.getHeight() + observableScrollView.getScrollY()));
                if (diff < 100 && !isRecommendedListLoading) {
                    // Incremented before the call because fetchRecommended reads the page number
                    // from this field.
                    recommendedPageNo++;
                    fetchRecommended(true);
                }

            }
        });

        return rootView;
    }

    /**
     * Reloads recommendations from page 1 without the loading indicator; displaySuccess clears the
     * old list because the page is 1.
     */
    public void refresh(){
        recommendedPageNo = 1;
        fetchRecommended(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Up leaves search mode when results are showing and otherwise finishes the activity.
            // Either way the item counts as consumed.
            case android.R.id.home:

                if (searchJobsContainer.getVisibility() == View.VISIBLE) {
                    // Clearing the text goes through afterTextChanged's empty branch, which
                    // cancels any pending debounced search.
                    searchText.setText("");
                    searchJobsContainer.setVisibility(View.GONE);
                    myJobSearchFilter.setVisibility(View.GONE);
                    defaultJobsContainer.setVisibility(View.VISIBLE);
                    CommonMethods.previousSearchText = "";
                    isSearching = false;
                    // Above SDK 16, relative (start/end) compound drawables are used; otherwise
                    // left/right. Only the search icon is set, so the clear icon is removed.
                    if(Build.VERSION.SDK_INT > 16){
                        searchText.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.search_grey),null,null,null);
                    }
                    else
                        searchText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.search_grey),null,null,null);

                } else {
                    getActivity().finish();
                }

                return true;
        }
        return false;
    }

    /**
     * Applies the "JOBS" title and up-arrow styling to whatever support action bar the activity
     * currently has.
     */
    private void setUpActionBar() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(("JOBS"));
        actionBar.setBackgroundDrawable(CommonMethods.actionBarTopDrawable);
        Drawable upArrow = getResources().getDrawable(
                R.drawable.action_bar_up_button);

        actionBar.setHomeAsUpIndicator(upArrow);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    private void bindEvents() {
        bindEventToSearchText();
        bindEventToUpdateSkillText();
    }

    private void bindEventToUpdateSkillText() {
        // Tapping the no-recommendations message opens BevyUserActivity.
        noFeaturedJobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(getActivity(),
                        BevyUserActivity.class));
            }
        });
    }

    private void bindEventToSearchText() {

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @SuppressWarnings("ResourceType")
            @Override
            public void afterTextChanged(Editable s) {

                // Kept untrimmed for restoring the title after view recreation; the trimmed form
                // decides whether to search.
                JobWithSearchFragment.this.searchedText = s.toString();
                final String enteredKeyword = s.toString().trim();
                // Empty input cancels any pending search, so clearing the field (by back, up or the
                // clear icon) starts no search. A keyword equal to CommonMethods.previousSearchText is also
                // skipped. New keywords drop any facets and filters, so paging falls back to plain
                // keyword search.
                if (!enteredKeyword.equals("") && !enteredKeyword.equals(CommonMethods.previousSearchText)) {

                    searchFacets = null;
                    filters = null;
                    isSearching = true;
                    if(Build.VERSION.SDK_INT > 16){
                        searchText.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.search_grey),null,getResources().getDrawable(R.drawable.cancel_grey),null);
                    }
                    else
                        searchText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.search_grey),null,getResources().getDrawable(R.drawable.cancel_grey),null);


                    // Stored before the search runs, so an edit that trims to the same text is
                    // skipped. Example: "java" followed by "java " does not reschedule.
                    CommonMethods.previousSearchText = enteredKeyword;

                    // Debounce: only search once typing has paused
                    searchTimer.cancel();
                    // A cancelled Timer cannot take new tasks, so each accepted keyword gets a
                    // fresh one.
                    searchTimer = new Timer();
                    TimerTask searchTask = new TimerTask() {
                        @Override
                        public void run() {
                            CommonMethods.hideKeyboard(getView());
                            searchJob(enteredKeyword, 1);
                        }
                    };
                    // The task runs 1500 ms later on the Timer's background thread. Typing "ja"
                    // then "jav" within that time cancels the first task, and only "jav" is
                    // searched.
                    searchTimer.schedule(searchTask, 1500L);

                    // Logs each accepted keyword under an empty tag.
                    Log.i("",enteredKeyword);
                } else if (enteredKeyword.equals("")) {
                    // Empty input only cancels the pending task and resets previousSearchText, so
                    // retyping the same keyword searches again. It does not leave search mode.
                    searchTimer.cancel();
                    CommonMethods.previousSearchText = "";
                }

            }
        });

    }

    /**
     * While a search request is in flight, only a first page (a new keyword) is sent. Page 1 clears
     * the results first; later pages append. A reply for a keyword no longer in the box is dropped.
     */
    private void searchJob(final String keyword,final int page){
        if(!isSearchRequestSent || page == 1) {
            // An analytics event is sent for every request that passes the guard, later pages
            // included.
            GA.getInstance().sendEvent("bevydroid-user", "job_search", "searched_job");
            final JobMeta jobMeta = new JobMeta();
            // Requests 20 results per page.
            jobMeta.search(keyword, 20, page, new ViewCallback<JobMeta>(getActivity()) {
                @Override
                public void onBefore() {
                    getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Set on the UI thread, the same thread on which onScroll reads it.
                            isSearchRequestSent = true;

                            if (page == 1) {
                                searchJobsAdapter.clear();
                                searchJobsAdapter.notifyDataSetChanged();
                            }
                            jobSearchResultListView.setLoadingBottom(true);
                            // The default list fades out only if it is still showing, so later
                            // pages do not animate it again.
                            if (defaultJobsContainer.getVisibility() == View.VISIBLE) {
                                defaultJobsContainer.setVisibility(View.GONE);
                                defaultJobsContainer.startAnimation(CommonMethods.fadeOutAnimation);
                            }
                            searchJobsContainer.setVisibility(View.VISIBLE);
                             searchJobsContainer.startAnimation(CommonMethods.fadeInAnimation);
                            noSearchResultsText.setVisibility(View.GONE);
                            // The filter button stays hidden until results arrive, because facets
                            // come with the response.
                            myJobSearchFilter.setVisibility(View.GONE);
                            searchResultTitle.setText(("Searching for " + keyword));

                        }
                    });


                }

                @Override
                public void displaySuccess(final JobMeta jobs) {
                    // Drops a reply if search mode was closed or the box now holds a different
                    // keyword.
                    if(searchJobsContainer.getVisibility() != View.VISIBLE || !keyword.equals(searchText.getText().toString().trim())){
                        return;
                    }
                    // Recorded before the UI update, so the next scroll asks for the page after
                    // this one.
                    searchLoadedPageNo = page;
                    getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            jobSearchResultListView.setLoadingBottom(false);
                            // A response without meta leaves the previous facets in place.
                            if (jobs.meta != null)searchFacets = jobs.meta.facets;
                            myJobSearchFilter.setVisibility(View.VISIBLE);
                            searchJobsAdapter.addAll(jobs.data);
                            searchJobsAdapter.notifyDataSetChanged();
                            searchResultTitle.setText(("Result for " + keyword));
                            // The empty message depends on the total count across all loaded
                            // pages, not on this page alone.
                            if (searchJobsAdapter.getCount() == 0) {
                                noSearchResultsText.setVisibility(View.VISIBLE);
                            } else
                                noSearchResultsText.setVisibility(View.GONE);
                            searchJobsContainer.startAnimation(CommonMethods.fadeInAnimation);
                        }
                    });
                }

                @Override
                public void displayFail(String message) {
                    // Only a failure for the current keyword is shown; it clears every page loaded
                    // so far and hides the whole results container.
                    if (!keyword.equals(searchText.getText().toString().trim())) {
                        return;
                    }
                    getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            jobSearchResultListView.setLoadingBottom(false);
                            searchJobsAdapter.clear();
                            searchJobsAdapter.notifyDataSetChanged();
                            searchJobsContainer.setVisibility(View.GONE);
                            myJobSearchFilter.setVisibility(View.GONE);
                            searchResultTitle.setText(("Search failed for " + keyword));
                        }
                    });
                }

                @Override
                public void onFinish() {
                    // Clearing the flag lets onScroll request further pages again.
                    isSearchRequestSent = false;
                }
            });
        }

    }

    /**
     * Looks up the views from the freshly inflated layout, then restores search-mode visibility
     * from the retained fields.
     */
    private void initialiseView() {
        featuredJobsListView = (FullHeightListView) rootView.findViewById(R.id.featuredJobsList);
        jobSearchResultListView = (LoadMoreListView) rootView.findViewById(R.id.jobSearchResultList);


        noSearchResultsText = ((TextView) rootView.findViewById(R.id.noJobSearchResults));

        searchText = (EditText) rootView.findViewById(R.id.jobSearchText);

        searchResultTitle = (TextView) rootView.findViewById(R.id.searchResultTitle);


        myJobSearchFilter = (LinearLayout)rootView.findViewById(R.id.myJobSearchFilter);

        // Opens the filter dialog with the latest facets. The result comes back to
        // onActivityResult with request code JOB_FILTER_REQUEST_CODE. Any exception from showing it is swallowed.
        myJobSearchFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AddJobSearchFilter jobsSearchFilterDialog = new AddJobSearchFilter();
                    jobsSearchFilterDialog.setFacets(searchFacets);
                    jobsSearchFilterDialog.show(getFragmentManager(), "Add Filter");
                    jobsSearchFilterDialog.setTargetFragment(JobWithSearchFragment.this,
                            JobSearchFragment.JOB_FILTER_REQUEST_CODE);
                }catch (Exception nullException){

                }
            }
        });



        defaultJobsContainer  = (ObservableScrollView) rootView.findViewById(R.id.defaultJobsContainer);
        searchJobsContainer = (LinearLayout) rootView.findViewById(R.id.jobSearchResultContainer);

        featuredJobsSeeMore = (LinearLayout) rootView.findViewById(R.id.featuredJobsSeeMore);

        noFeaturedJobs = (TextView) rootView.findViewById(R.id.noFeaturedJobs);

        // Restores search mode after recreation; the title becomes the raw text or the filter
        // summary held in searchedText.
        if (isSearching) {
            defaultJobsContainer.setVisibility(View.GONE);
            searchJobsContainer.setVisibility(View.VISIBLE);
            myJobSearchFilter.setVisibility(View.VISIBLE);
            searchResultTitle.setText(searchedText);
            if(Build.VERSION.SDK_INT > 16){
                searchText.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.search_grey),null,getResources().getDrawable(R.drawable.cancel_grey),null);
            }
            else
                searchText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.search_grey),null,getResources().getDrawable(R.drawable.cancel_grey),null);

        }
        // While a request is still pending, this title replaces the restored one.
        if(isSearchRequestSent) {
            searchResultTitle.setText("Searching.. ");

        }


        // Tapping the clear icon on the right of the search field empties it
        searchText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {

                // Index 2 of getCompoundDrawables is the right-hand drawable, in left, top, right,
                // bottom order.
                final int DRAWABLE_RIGHT = 2;
                int fuzz = 20;
                Drawable drawableRight = searchText.getCompoundDrawables()[DRAWABLE_RIGHT];
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    if (drawableRight != null) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        Rect bounds = drawableRight.getBounds();
                        // Hit test widened by 20 pixels of fuzz. Example: width 600, drawable
                        // width 48, paddingRight 16 accepts x from 532 to 604.
                        if (x >= (arg0.getWidth() - bounds.width()-fuzz)
                                && x <= (arg0.getWidth() - arg0.getPaddingRight())+fuzz
                                && y >= (arg0.getPaddingTop())-fuzz
                                && y <= (arg0.getHeight() - arg0.getPaddingBottom())+fuzz) {

                            // Clearing the text cancels the pending search through
                            // afterTextChanged but leaves the search container as it is. Returning
                            // true consumes the press so the field does not also handle it.
                            searchText.setText("");

                            return true;
                        }
                    }
                }
                return false;
            }
        });


    }

    /**
     * Removes the adapters' references to this fragment's callback and stops listening for refresh
     * broadcasts.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        featuredJobsAdapter.loadingCallback = null;
        searchJobsAdapter.loadingCallback = null;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshListener);
    }



    /**
     * Refresh broadcast handler; any exception thrown by refresh is caught and ignored.
     */
    BroadcastReceiver refreshListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                refresh();
            }catch (Exception nullException){}
        }
    };

    /**
     * The requested page is captured as pageNo, so the callbacks act on the page they asked for
     * even if recommendedPageNo changes before the reply.
     */
    private void fetchRecommended(boolean shouldShowLoading) {
        final int pageNo = recommendedPageNo;
        JobMeta.recommendations(shouldShowLoading,pageNo, RECOMMENDED_JOB_COUNT_TO_LOAD, new ViewCallback<ArrayList<Job>>(getActivity()) {
            @Override
            public void onBefore() {
                isRecommendedListLoading = true;
                featuredJobsListView.setLoadingBottom(true);
            }

            @Override
            public void onFinish() {
                isRecommendedListLoading = false;
                // The adapter is notified in onFinish, after displaySuccess has changed its
                // contents.
                featuredJobsAdapter.notifyDataSetChanged();
            }

            @Override
            public void displaySuccess(final ArrayList<Job> data) {
                featuredJobsListView.setLoadingBottom(false);
                // Page 1 replaces the whole list; later pages append.
                if(pageNo==1)
                    featuredJobsAdapter.clear();
                featuredJobsAdapter.addAll(data);
                if(featuredJobsAdapter.getCount() == 0)
                    noFeaturedJobs.setVisibility(View.VISIBLE);
                else noFeaturedJobs.setVisibility(View.GONE);
            }

            @Override
            public void displayFail(String message) {
                // A failure on page 1 clears every loaded recommendation and shows the empty
                // message. A later page keeps the list and is requested again on the next scroll.
                featuredJobsListView.setLoadingBottom(false);
                if(pageNo > 1){
                    // Steps back only if no other page change happened meanwhile. Example: page 3
                    // fails while the field is still 3, so it becomes 2 and the next scroll asks
                    // for 3 again; after a refresh to 1 it stays 1.
                    if(recommendedPageNo == pageNo){
                        recommendedPageNo--;
                    }
                    return;
                }
                featuredJobsAdapter.clear();
                featuredJobsAdapter.notifyDataSetChanged();
                noFeaturedJobs.setVisibility(View.VISIBLE);


            }
        });
    }

    /**
     * Lets the host handle back: true means search mode was closed and the default list faded back
     * in, false means the fragment did nothing.
     */
    public boolean onBackPressed() {
        if (searchJobsContainer.getVisibility() == View.VISIBLE) {
            searchText.setText("");
            searchJobsContainer.setVisibility(View.GONE);
            myJobSearchFilter.setVisibility(View.GONE);
            defaultJobsContainer.setVisibility(View.VISIBLE);
            defaultJobsContainer.startAnimation(CommonMethods.fadeInAnimation);
            CommonMethods.previousSearchText = "";
            isSearching = false;
            if(Build.VERSION.SDK_INT > 16){
                searchText.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.search_grey),null,null,null);
            }
            else
                searchText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.search_grey),null,null,null);

            return true;
        }
        return false;

    }

    /**
     * Builds the filter map from the dialog's extras and starts a page-1 filter search with the
     * current keyword.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultCodeIntent) {

        // Only an OK result for JOB_FILTER_REQUEST_CODE, the filter dialog, is handled.
        if(resultCode != Activity.RESULT_OK ||
                requestCode != JobSearchFragment.JOB_FILTER_REQUEST_CODE){}
        else{
            String jobType = resultCodeIntent.getStringExtra("JOB_TYPE");
            String jobCategory = resultCodeIntent.getStringExtra("JOB_CATEGORY");
            String jobDepartment = resultCodeIntent.getStringExtra("JOB_DEPARTMENT");
            String jobCompany = resultCodeIntent.getStringExtra("JOB_COMPANY");
            String jobLocation = resultCodeIntent.getStringExtra("JOB_LOCATION");
            String jobSalaryMax = resultCodeIntent.getStringExtra("JOB_SALARY_MAX");
            String jobSalaryMin = resultCodeIntent.getStringExtra("JOB_SALARY_MIN");

            // Kept so that an empty result from the dialog leaves the earlier filters in force.
            Map<String,String> previousFilters = filters;
            filters = new HashMap<String, String>();
            String filterText = "";
            // Each non-empty extra is trimmed, URL-encoded as UTF-8 under its request key and
            // appended to a comma-separated summary. Example: type "Full time" and location "Oslo"
            // give type=Full+time, location=Oslo and the summary "Full time,Oslo".
            if(jobType!=null && !jobType.isEmpty()){
                jobType = jobType.trim();
                try {
                    String s = URLEncoder.encode(jobType, Charset.forName("UTF-8").name());
                    filters.put("type",s);
                    filterText += jobType;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
            if(jobCategory!=null && !jobCategory.isEmpty() ){
                jobCategory = jobCategory.trim();
                try {
                    String s = URLEncoder.encode(jobCategory, Charset.forName("UTF-8").name());
                    filters.put("category",s);
                    if(!filterText.isEmpty())
                        filterText += ",";
                    filterText += jobCategory;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
            if(jobDepartment!=null && !jobDepartment.isEmpty() ){
                jobDepartment = jobDepartment.trim();
                try {
                    String s = URLEncoder.encode(jobDepartment, Charset.forName("UTF-8").name());
                    filters.put("department",s);
                    if(!filterText.isEmpty())
                        filterText += ",";
                    filterText += jobDepartment;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
            if(jobCompany!=null && !jobCompany.isEmpty() ){
                jobCompany = jobCompany.trim();
                try {
                    String s = URLEncoder.encode(jobCompany, Charset.forName("UTF-8").name());
                    filters.put("company",s);
                    if(!filterText.isEmpty())
                        filterText += ",";
                    filterText += jobCompany;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
            if(jobLocation!=null && !jobLocation.isEmpty() ){
                jobLocation = jobLocation.trim();
                try {
                    String s = URLEncoder.encode(jobLocation, Charset.forName("UTF-8").name());
                    filters.put("location", s);
                    if(!filterText.isEmpty())
                        filterText += ",";
                    filterText += jobLocation;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
            if(jobSalaryMax!=null && !jobSalaryMax.isEmpty() ){
                jobSalaryMax = jobSalaryMax.trim();
                try {
                    String s = URLEncoder.encode(jobSalaryMax, Charset.forName("UTF-8").name());
                    filters.put("max_salary", s);
                    if(!filterText.isEmpty())
                        filterText += ",";
                    filterText += jobSalaryMax;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
            if(jobSalaryMin!=null && !jobSalaryMin.isEmpty() ){
                jobSalaryMin = jobSalaryMin.trim();
                try {
                    String s = URLEncoder.encode(jobSalaryMin, Charset.forName("UTF-8").name());
                    filters.put("min_salary", s);
                    if(!filterText.isEmpty())
                        filterText += ",";
                    filterText += jobSalaryMin;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // With no filter chosen, the previous filters are restored and no search is sent.
            if(filters.size() == 0){filters = previousFilters; return;}
            String keyword = searchText.getText().toString().trim();
            // Example: keyword "java" with the filters above gives "Results for java,Full
            // time,Oslo".
            searchedText = "Results for "+keyword+","+filterText;
            searchResultTitle.setText(searchedText);

            try {
                // The keyword is added after the size check, so the keyword alone never counts as
                // a filter; it is encoded even when empty.
                String s = URLEncoder.encode(keyword, Charset.forName("UTF-8").name());
                filters.put("keyword", s);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Page 1 clears the earlier results before the filtered ones are added.
            searchWithFilter(filters, 1);

        }





    }

    /**
     * Sends a filtered search for the given page. It does not check isSearchRequestSent; the
     * onScroll guard is what spaces out next pages.
     */
    private void searchWithFilter(final Map<String,String> filters,final int page){
        final JobMeta jobs = new JobMeta();
        jobs.searchWithFilter(filters, 20,page,
                new ViewCallback<JobMeta>(getActivity()) {
                    @Override
                    public void onBefore() {
                        // Set directly in onBefore rather than inside the posted runnable.
                        isSearchRequestSent = true;
                        getContext().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (page == 1) {
                                    searchJobsAdapter.clear();
                                    searchJobsAdapter.notifyDataSetChanged();
                                }
                                noSearchResultsText.setVisibility(View.GONE);
                                // Strips the leading "Results for " from searchedText. Example:
                                // "Searching for 'java,Full time,Oslo'".
                                searchResultTitle.setText("Searching for '"+searchedText.replaceFirst("^Results for ", "")+"'");
                                jobSearchResultListView.setLoadingBottom(true);
                                // Scrolls the results back to the top each time a request starts.
                                jobSearchResultListView.smoothScrollToPosition(0);
                                searchJobsContainer.setVisibility(View.VISIBLE);

                            }
                        });
                    }

                    @Override
                    public void displaySuccess(JobMeta jobsA) {
                        // Unlike the keyword search, the reply is used without checking the
                        // keyword or whether the container is visible.
                        searchLoadedPageNo = page;
                        final JobMeta jobsAF = jobsA;
                        getContext().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                searchJobsAdapter.addAll(jobsAF.data);
                                searchJobsAdapter.notifyDataSetChanged();
                                searchResultTitle.setText("Result for '" + searchedText.replaceFirst("^Results for ", "") + "'");
                                // The empty message is only ever shown here; onBefore has already
                                // hidden it.
                                if (searchJobsAdapter.getCount() == 0) {
                                    noSearchResultsText.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                    }

                    @Override
                    public void displayFail(String message) {
                        getContext().runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                searchJobsAdapter.clear();
                                searchJobsAdapter.notifyDataSetChanged();
                                // A failure clears all loaded pages and hides the results
                                // container.
                                searchJobsContainer.setVisibility(View.GONE);
                                searchResultTitle.setText("Search failed for '" + searchedText.replaceFirst("^Results for ", "") + "'");
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        // Clears the flag and the bottom spinner whether the request succeeded or
                        // failed.
                        isSearchRequestSent = false;
                        getContext().runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                jobSearchResultListView.setLoadingBottom(false);
                            }
                        });

                    }
                });

    }


    /**
     * Sends the "job_screen" event when the fragment becomes visible after being hidden. The first
     * visibility sends nothing, because previouslyHidden starts false.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (previouslyHidden) {
                GA.getInstance().sendScreen("job_screen");
                previouslyHidden = false;
            }
        } else {
            previouslyHidden = !isVisibleToUser;
        }
    }

}
