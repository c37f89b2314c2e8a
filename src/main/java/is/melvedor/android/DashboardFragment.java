/*
 * Runs a dashboard screen that shows the user's profile score, user count, company view count and
 * a paged list of recommended jobs. onCreateView inflates the layout, looks up the views and wires
 * the click and scroll listeners. It then either redraws the counts it already holds or fetches
 * them, and either reuses the held job list or starts loading page 1. Because the fragment retains
 * its instance, these fields outlive a rebuilt view. The scroll listener and a local broadcast
 * receiver both call fetchSuggestedJobs, sharing recommendedPageNo, isRecommendedListLoading and
 * noMoreData to pick the next page and to know when to stop.
 */
package is.melvedor.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import is.melvedor.android.UserCompanies.MyCompanyActivity;
import is.melvedor.android.UserFriends.MyFriendsWithSearchActivity;
import is.melvedor.android.Util.ServiceGenerator;
import is.melvedor.android.Util.UserApiInterface;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.view_libraries.CircularProgressBar;
import is.melvedor.android.lib.view_libraries.FullHeightListView;
import is.melvedor.android.lib.view_libraries.ObservableScrollView;
import is.melvedor.android.lib.view_libraries.ScrollViewListener;
import is.melvedor.android.resources.pojo.Job;
import is.melvedor.android.resources.pojo.JobMeta;
import is.melvedor.android.resources.pojo.UserViewProfile;
import is.melvedor.android.search.SearchJobsAdapter;
import is.melvedor.android.view.BevyUserActivity;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DashboardFragment extends Fragment {

    /**
     * Page size sent with every recommendations request, so each page holds up to 40 jobs.
     */
    private static final int RECOMMENDED_JOB_COUNT_TO_LOAD = 40;

    /**
     * Action name for the local broadcast; any intent sent with this action through
     * LocalBroadcastManager triggers refresh().
     */
    public static String JOB_REFRESH = "JOB_REFRESH";
    private View rootView;
    //Views
    private TextView mSuggestedJobsCountTv,mUserCountTv,mCompanyViewsCountTv, mVisitCompaniesTv,
            mVisitConnectionsTv,mVisitProfileTv,mVisitSuggestedJobsTv;
    private CircularProgressBar mProfileScoreProgressBar;
    private ProgressBar mJobsCountPb,mUserCountPb, mCompanyViewsPb, mScorePb;
    private TextView featuredJobsCountView,mMessageToUserTv;
    private FullHeightListView mSuggestedJobsLv;
    private ObservableScrollView mDefaultJobsContainer;

    //Adapters
    private ArrayList<Job> featuredJobListItems;
    private SearchJobsAdapter featuredJobsAdapter;

    //Data
    private int recommendedPageNo=1;
    /**
     * True from a job request's onBefore until its onFinish; while set, the scroll listener does
     * not ask for another page.
     */
    private boolean isRecommendedListLoading =false;
    /**
     * Set when a page comes back with zero jobs, which stops scroll paging until refresh() clears
     * it.
     */
    private boolean noMoreData = false;
    /**
     * Stays true until setDataToViews runs. After that, page-1 loads keep the old job count
     * visible instead of swapping it for the spinner.
     */
    private boolean showLoadingForJobsCount = true;
    /**
     * These counts stay null until their request succeeds; onCreateView checks for null to choose
     * between redrawing and fetching.
     */
    private Integer mUserScore;
    private Integer mCompanyViewCount;
    private Integer mUserCount;
    private Integer mSuggestedJobsCount;
    /**
     * Holds the currently registered receiver so it can be unregistered when the view is rebuilt
     * and in onDestroy.
     */
    private BroadcastReceiver refreshListener;

    public DashboardFragment () {
        // Retaining the instance keeps the counts, job list and paging state when the activity is
        // recreated, so onCreateView can reuse them.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        initialiseViews();
        bindEvents();

        // mSuggestedJobsCount is not part of this check; setDataToViews guards it separately.
        if(mUserScore != null && mCompanyViewCount != null && mUserCount != null){
            setDataToViews();
        }
        else
        {
            fetchAndSetDataToViews();
        }

        // The list is null only on the first view creation. Later, the retained list is wrapped in
        // a new adapter for the new list view, and nothing is fetched.
        if(featuredJobListItems == null){
            featuredJobListItems = new ArrayList<Job>();
            featuredJobsAdapter = new SearchJobsAdapter(getActivity(), featuredJobListItems);
            mSuggestedJobsLv.setAdapter(featuredJobsAdapter);
            fetchSuggestedJobs(true);
        }
        else{
            featuredJobsAdapter = new SearchJobsAdapter(getActivity(), featuredJobListItems);
            mSuggestedJobsLv.setAdapter(featuredJobsAdapter);
            // No fetch runs for a reused list, so an empty one must show the no-jobs message here.
            if(featuredJobsAdapter.getCount() == 0){
                mMessageToUserTv.setVisibility(View.VISIBLE);
            }
        }

        // Any exception thrown by refresh is caught and printed, so it does not leave onReceive.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try{
                    refresh();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        };
        // Drops the receiver registered by an earlier view, so the fragment has only one
        // registration for JOB_REFRESH at a time.
        if(refreshListener != null){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshListener);
        }
        refreshListener = receiver;
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshListener,
                new IntentFilter(JOB_REFRESH));

        return rootView;
    }

    private void setDataToViews() {
        mUserCountTv.setText("" + mUserCount);
        mCompanyViewsCountTv.setText("" + mCompanyViewCount);

        // Animates the circular bar from 0 up to the stored score, with the title following each
        // progress step.
        mProfileScoreProgressBar.animateProgressTo(0, mUserScore, new CircularProgressBar.ProgressAnimationListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationFinish() {

            }

            @Override
            public void onAnimationProgress(int progress) {
                Log.i("score", progress + "");
                mProfileScoreProgressBar.setTitle(progress+"");
            }
        });

        // The suggested job count can still be null if no job page has succeeded yet.
        if(mSuggestedJobsCount != null){
            mSuggestedJobsCountTv.setText("" + mSuggestedJobsCount);
            featuredJobsCountView.setText("Found " + mSuggestedJobsCount + " Job Matches");
        }
        showLoadingForJobsCount = false;
    }

    /**
     * Restarts paging at page 1 and fetches with cache false; a page-1 success clears the adapter
     * before adding, so the list is replaced rather than extended.
     */
    public void refresh() {
        recommendedPageNo =1;
        noMoreData = false;
        fetchSuggestedJobs(false);
    }

    private void bindEvents()
    {
        mVisitCompaniesTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),MyCompanyActivity.class));
            }
        });

        mVisitProfileTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BevyUserActivity.class));
            }
        });

        mVisitConnectionsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),MyFriendsWithSearchActivity.class);
                // Passes the logged-in user's id under the "userId" extra.
                intent.putExtra("userId", Bevy.LoggedInUserId);
                startActivity(intent);
            }
        });

        mVisitSuggestedJobsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), JobTabActivity.class);
                startActivity(intent);
            }
        });

        mDefaultJobsContainer.setScrollViewListener(new ScrollViewListener()
        {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView,
                                        int x, int y, int oldx, int oldy)
            {
                // Paging only starts once at least 5 jobs are listed.
                if(featuredJobsAdapter==null || featuredJobsAdapter.getCount()<5)
                    return;

                // We take the last child in the scrollview
                View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                // The distance from the visible bottom edge to the bottom of the last child. For
                // example, a child bottom of 3000, a height of 1200 and scrollY 1750 give 50,
                // which is under 100, so the next page loads.
                int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
                        .getScrollY()));

                // if diff is below 100, the bottom is nearly reached
                if (diff < 100&&!isRecommendedListLoading&&!noMoreData)
                {
                    // The page number is raised before the fetch reads it. displayFail steps it
                    // back if that page fails.
                    recommendedPageNo++;
                    fetchSuggestedJobs(true);
                }
            }
        });

        featuredJobsCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), JobTabActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Three independent requests; each hides its own count, shows its own spinner and stores its
     * own value on success.
     */
    private void fetchAndSetDataToViews()
    {
        fetchUserScore();
        fetchUserCount();
        fetchCompanyViews();
    }

    private void fetchSuggestedJobs(final boolean cache)
    {
        // Captures the page this request is for, so the callbacks act on it even if
        // recommendedPageNo changes while the request runs.
        final int pageNo = recommendedPageNo;
        JobMeta.recommendations(cache, pageNo, RECOMMENDED_JOB_COUNT_TO_LOAD, new ViewCallback<ArrayList<Job>>(getActivity()) {
            @Override
            public void onBefore() {
                isRecommendedListLoading = true;
                mSuggestedJobsLv.setLoadingBottom(true);
                // Only page 1 swaps the job count for a spinner, and only while
                // showLoadingForJobsCount is still true.
                if(pageNo == 1 && showLoadingForJobsCount){
                    mSuggestedJobsCountTv.setVisibility(View.GONE);
                    mJobsCountPb.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                isRecommendedListLoading = false;
                // Redraws the list after the adapter's contents change.
                featuredJobsAdapter.notifyDataSetChanged();
                if(pageNo == 1){
                    mSuggestedJobsCountTv.setVisibility(View.VISIBLE);
                    mJobsCountPb.setVisibility(View.GONE);
                }
            }

            @Override
            public void displaySuccess(ArrayList<Job> data) {

                // The total comes from default shared preferences under
                // TOTAL_SUGGESTED_JOBS_COUNT, not from data, and is 0 if the key is absent.
                mSuggestedJobsCount = PreferenceManager.getDefaultSharedPreferences(Bevy.context).getInt("TOTAL_SUGGESTED_JOBS_COUNT", 0);
                mSuggestedJobsLv.setLoadingBottom(false);
                if(pageNo == 1){
                    // Page 1 replaces the whole list; any later page is appended below the
                    // existing jobs.
                    featuredJobsAdapter.clear();
                    mSuggestedJobsCountTv.setText("" + String.valueOf(mSuggestedJobsCount));
                    featuredJobsCountView.setText("Found " + String.valueOf(mSuggestedJobsCount) + " Job Matches");
                }
                featuredJobsAdapter.addAll(data);
                if(featuredJobsAdapter.getCount() == 0){
                    mMessageToUserTv.setVisibility(View.VISIBLE);
                }
                else{
                    mMessageToUserTv.setVisibility(View.GONE);
                }
                // An empty page ends paging, even if the adapter already holds jobs.
                if(data.size()==0)
                    noMoreData = true;
            }

            @Override
            public void displayFail(String errors) {
                // A failure on page 1 empties the whole list and shows the message. A later page
                // keeps the list and is requested again on the next scroll.
                mSuggestedJobsLv.setLoadingBottom(false);
                if(pageNo > 1){
                    // Steps back only if nothing has moved the page number since this request.
                    // Example: page 3 fails while recommendedPageNo is still 3, so it becomes 2,
                    // and the next scroll asks for 3 again. If refresh has already reset it to 1,
                    // it is left alone.
                    if(recommendedPageNo == pageNo){
                        recommendedPageNo--;
                    }
                    return;
                }
                featuredJobsAdapter.clear();
                featuredJobsAdapter.notifyDataSetChanged();
                mMessageToUserTv.setVisibility(View.VISIBLE);

            }
        });
    }

    private void fetchCompanyViews()
    {
        UserViewProfile.getCompanyViewsCount(new ViewCallback<Integer>(getActivity()) {
            @Override
            public void onBefore() {
                mCompanyViewsCountTv.setVisibility(View.GONE);
                mCompanyViewsPb.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                mCompanyViewsCountTv.setVisibility(View.VISIBLE);
                mCompanyViewsPb.setVisibility(View.GONE);
            }

            @Override
            public void displaySuccess(Integer data) {
                // Storing the count lets a rebuilt view skip this request, but only once the score
                // and user count are also stored.
                mCompanyViewCount = data;
                // Success also sets visibility here, so the count shows even without relying on
                // onFinish.
                mCompanyViewsCountTv.setVisibility(View.VISIBLE);
                mCompanyViewsPb.setVisibility(View.GONE);
                mCompanyViewsCountTv.setText(data + "");
            }

            @Override
            public void displayFail(String errors) {

            }
        });

    }

    private void fetchUserCount()
    {
        UserViewProfile.getUsersCount(new ViewCallback<Integer>(getActivity()) {
            @Override
            public void onBefore() {
                mUserCountTv.setVisibility(View.GONE);
                mUserCountPb.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                mUserCountTv.setVisibility(View.VISIBLE);
                mUserCountPb.setVisibility(View.GONE);
            }

            @Override
            public void displaySuccess(Integer data) {
                // Stored for reuse by onCreateView when the view is rebuilt.
                mUserCount = data;
                mUserCountPb.setVisibility(View.GONE);
                mUserCountTv.setVisibility(View.VISIBLE);
                mUserCountTv.setText(data + "");

            }

            @Override
            public void displayFail(String errors) {

            }
        });
    }

    private void fetchUserScore()
    {
        UserViewProfile.getUserScore(new ViewCallback<Float>(getActivity()) {
            @Override
            public void onBefore() {
                mProfileScoreProgressBar.setVisibility(View.GONE);
                mScorePb.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                mProfileScoreProgressBar.setVisibility(View.VISIBLE);
                mScorePb.setVisibility(View.GONE);
            }

            @Override
            public void displaySuccess(Float data) {
                // On success the score bar is hidden and the spinner shown before the animation
                // starts.
                mProfileScoreProgressBar.setVisibility(View.GONE);
                mScorePb.setVisibility(View.VISIBLE);
                // intValue truncates the float score, so 72.9 becomes 72, which is the animation
                // target and the stored score.
                mUserScore = data.intValue();
                mProfileScoreProgressBar.animateProgressTo(0, mUserScore, new CircularProgressBar.ProgressAnimationListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationFinish() {

                    }

                    @Override
                    public void onAnimationProgress(int progress) {
                        Log.i("score", progress+"");
                        mProfileScoreProgressBar.setTitle(progress+"");
                    }
                });
            }

            @Override
            public void displayFail(String errors) {

            }
        });
    }

    /**
     * Must run after rootView is inflated and before bindEvents, which sets listeners on these
     * fields.
     */
    private void initialiseViews() {
        mSuggestedJobsCountTv = (TextView) rootView.findViewById(R.id.suggestedJobsCountTv);
        mUserCountTv =  (TextView) rootView.findViewById(R.id.usersCountTv);
        mCompanyViewsCountTv = (TextView) rootView.findViewById(R.id.companyViewsTv);
        mProfileScoreProgressBar = (CircularProgressBar) rootView.findViewById(R.id.userProfileCompletionImage);

        mJobsCountPb = (ProgressBar) rootView.findViewById(R.id.jobsCountProgress);
        mUserCountPb = (ProgressBar) rootView.findViewById(R.id.userCountProgress);
        mCompanyViewsPb = (ProgressBar) rootView.findViewById(R.id.companyViewsProgress);
        mScorePb = (ProgressBar) rootView.findViewById(R.id.scoreProgress);

        mVisitProfileTv = (TextView) rootView.findViewById(R.id.visitProfile);
        mVisitSuggestedJobsTv = (TextView) rootView.findViewById(R.id.visitSuggestedJobs);
        mVisitCompaniesTv = (TextView) rootView.findViewById(R.id.visitCompanies);
        mVisitConnectionsTv = (TextView) rootView.findViewById(R.id.visitConnections);

        featuredJobsCountView = (TextView) rootView.findViewById(R.id.featuredJobsCount);
        mSuggestedJobsLv = (FullHeightListView) rootView.findViewById(R.id.featuredJobsList);
        mMessageToUserTv = (TextView)rootView.findViewById(R.id.noFeaturedJobs);
        mDefaultJobsContainer  = (ObservableScrollView) rootView.findViewById(R.id.dashBoardScrollView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters when the fragment itself is destroyed; since the instance is retained, this
        // does not happen on a mere view rebuild.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshListener);
    }

    /**
     * Calls the user API's deactivateUser endpoint with the given id and status; both callbacks
     * ignore the outcome.
     */
    private void activateUser(String id, String status){
        UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);
        userApiInterface.deactivateUser(id, status, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject userStatus, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }
}
