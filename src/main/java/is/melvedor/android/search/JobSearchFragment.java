/*
 * Lets the user search jobs by the keyword typed in the host tab activity's search field, then
 * narrow the results with filters picked in a dialog. Text changes arrive through
 * onSearchTextChanged, which debounces them with a Timer so that searchJob runs 1500 ms after the
 * last change. searchJob fetches jobs, keeps the returned facets and replaces the list contents.
 * The filter button opens AddJobSearchFilter with those facets, and its result comes back in
 * onActivityResult. That method URL-encodes the chosen values together with the last keyword and
 * calls searchWithFilter. Each network callback posts its view work to the UI thread.
 */
package is.melvedor.android.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import is.melvedor.android.CommonMethods;
import is.melvedor.android.JobTabActivity;
import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.view_libraries.MyProgressBar;
import is.melvedor.android.resources.pojo.Job;
import is.melvedor.android.resources.pojo.JobMeta;
import is.melvedor.android.resources.pojo.Meta;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the activity's SearchTextChanged callbacks; only onSearchTextChanged has a body.
 */
public class JobSearchFragment extends Fragment implements
        JobTabActivity.SearchTextChanged {

    // request code that is sent to the AddJobSearchFilter dialog which is used
    // for selecting/choosing different kinds of filters
    public final static int JOB_FILTER_REQUEST_CODE = 10001;

    // searching fragment keeps track of the visibility
    private boolean isFragmentVisible = true;

    //variables related to search meta data
    private Meta.Facets searchFacets;
    /**
     * Built fresh from each filter result and set to null when a new keyword is typed, so old
     * filters never ride along with a new keyword.
     */
    private Map<String, String> filters;

    private SearchJobsAdapter searchJobsAdapter;
    /**
     * Created once per instance; because the instance is retained, it outlives view rebuilds and
     * keeps the last results.
     */
    private ArrayList<Job> jobAdapterList;

    private EditText searchKeyword;

    /**
     * Debounce timer. A cancelled Timer can't schedule again, so onSearchTextChanged replaces it
     * before scheduling each new task.
     */
    private Timer searchTimer = new Timer();
    /**
     * Last text from the search field, recorded even while the fragment is hidden; the filter flow
     * reuses it as its keyword.
     */
    private String enteredSearchKeyword;

    private MyProgressBar jobSearchProgress;
    private TextView jobSearchResultCount;

    /**
     * Registers through the activity's static setter as soon as the object exists, and retains the
     * instance so fields survive activity re-creation while onCreateView runs again.
     */
    public JobSearchFragment(){
        JobTabActivity.setSearchTextChangedListener(JobSearchFragment.this);
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_job_search, container, false);

        ListView listSearchJobs = (ListView) view.findViewById(R.id.listSearchJobs);
        LinearLayout addJobsFilterButton = (LinearLayout) view.findViewById(R.id.jobSearchFilter);
        jobSearchProgress = (MyProgressBar) view.findViewById(R.id.jobSearchProgress);
        jobSearchResultCount = (TextView) view.findViewById(R.id.searchJobsResultCount);

        // Registering on every view build as well makes this fragment the listener again each time
        // it is re-attached.
        JobTabActivity.setSearchTextChangedListener(JobSearchFragment.this);

        addJobsFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddJobSearchFilter jobSearchFilterDialog =
                        new AddJobSearchFilter();
                jobSearchFilterDialog.show(getFragmentManager(), "Add Filter");
                // Passes the facets of the latest keyword search; they are null until such a
                // search returns, and again right after the keyword changes.
                jobSearchFilterDialog.setFacets(searchFacets);

                // Target fragment plus request code route the dialog's result to onActivityResult
                // below.
                jobSearchFilterDialog.setTargetFragment(JobSearchFragment.this, JOB_FILTER_REQUEST_CODE);
            }
        });


        // On the first build the list starts empty with no count text. On later builds of the
        // retained instance the kept list gets a new adapter and the count line is restored, e.g.
        // 7 kept jobs show "7 Jobs matching your search".
        if (jobAdapterList == null) {
            jobAdapterList = new ArrayList<>();

            searchJobsAdapter = new SearchJobsAdapter(getActivity(), jobAdapterList);
            listSearchJobs.setAdapter(searchJobsAdapter);
        } else {

            searchJobsAdapter = new SearchJobsAdapter(getActivity(), jobAdapterList);
            listSearchJobs.setAdapter(searchJobsAdapter);
            jobSearchResultCount.setText(searchJobsAdapter.getCount() + " Jobs matching your search");
        }

        return view;

    }

    /**
     * Runs on the Timer's background thread, so each callback below posts its view work to the UI
     * thread. Each callback checks getActivity() first, because the response may arrive after the
     * fragment has left its activity.
     */
    private void searchJob(String enteredKeyword) {
        final JobMeta job = new JobMeta();
        if (getActivity() != null) {
            // Asks with 20 and page 1, the same numbers the filter search uses for its first page.
            job.search(enteredKeyword, 20, 1, new ViewCallback<JobMeta>(getActivity()) {

                @Override
                public void onBefore() {
                    Activity context = getActivity();
                    if (context != null) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                jobSearchProgress.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }

                @Override
                public void displaySuccess(final JobMeta jobs) {
                    Activity context = getActivity();
                    if (context != null) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Facets are replaced only when the response carries meta;
                                // otherwise the previous facets, or null, stay in place.
                                if (jobs.meta != null) {
                                    searchFacets = jobs.meta.facets;
                                }

                                // Clear then addAll replaces the results instead of appending, and
                                // the count text below comes from this response's job list.
                                searchJobsAdapter.clear();
                                searchJobsAdapter.addAll(jobs.data);
                                searchJobsAdapter.notifyDataSetChanged();

                                jobSearchProgress.setVisibility(View.GONE);

                                jobSearchResultCount.setText(jobs.data.size() + " Jobs matching your search");
                            }
                        });
                    }
                }

                @Override
                public void displayFail(String errors) {
                    Activity context = getActivity();
                    if (context != null) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                jobSearchProgress.setVisibility(View.GONE);
                                Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                @Override
                public void onFinish() {
                    Activity context = getActivity();
                    if (context != null) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                }
            });
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Verify that the result was from AddJobSearchFilter dialog with
            // request code "10001"
            if (requestCode == JOB_FILTER_REQUEST_CODE) {

                String jobType, jobCategory, jobDepartment, jobCompany, jobSalaryMax, jobSalaryMin;
                double jobLocationLat, jobLocationLong;

                // retrieve stored data from the data-bundle passed to this fragment
                jobType = data.getStringExtra("JOB_TYPE");
                jobCategory = data.getStringExtra("JOB_CATEGORY");
                jobDepartment = data.getStringExtra("JOB_DEPARTMENT");
                jobCompany = data.getStringExtra("JOB_COMPANY");

                // A missing location extra reads as 0; both coordinates being 0 is later treated
                // as no location.
                jobLocationLat = data.getDoubleExtra("JOB_LOCATION_LAT", 0);
                jobLocationLong = data.getDoubleExtra("JOB_LOCATION_LONG", 0);

                jobSalaryMax = data.getStringExtra("JOB_SALARY_MAX");
                jobSalaryMin = data.getStringExtra("JOB_SALARY_MIN");

                // A new map each time, so filters from an earlier dialog result are dropped rather
                // than merged.
                filters = new HashMap<>();
                String filtered = "";

                // Each present value is trimmed and URL-encoded as UTF-8 under its server key,
                // e.g. a category of "Data & IT" is stored as "Data+%26+IT".
                if (jobType == null || jobType.isEmpty()) {

                } else {
                    jobType = jobType.trim();

                    try {
                        filters.put("type", URLEncoder.encode(jobType, Charset.forName("UTF-8").name()));
                        filtered += jobType;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }

                if (jobCategory == null || jobCategory.isEmpty()) {

                } else {
                    jobCategory = jobCategory.trim();
                    try {
                        filters.put("category", URLEncoder.encode(jobCategory, Charset.forName("UTF-8").name()));

                        if (!filtered
                                .isEmpty())
                            filtered += ",";

                        filtered += jobCategory;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                if (jobDepartment == null || jobDepartment.isEmpty()) {

                } else {
                    jobDepartment = jobDepartment.trim();
                    try {
                        // The department value is sent under the key industry.
                        filters.put("industry", URLEncoder.encode(jobDepartment, Charset.forName("UTF-8").name()));

                        if (!filtered
                                .isEmpty())
                            filtered += ",";

                        filtered += jobDepartment;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                if (jobCompany == null || jobCompany.isEmpty()) {

                } else {
                    jobCompany = jobCompany.trim();
                    try {
                        filters.put("company", URLEncoder.encode(jobCompany, Charset.forName("UTF-8").name()));
                        if (!filtered
                                .isEmpty())
                            filtered += ",";

                        filtered += jobCompany;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Skipped only when both coordinates are 0. Otherwise they are joined, e.g. 64.1
                // and -21.9 give "64.1,-21.9", which is stored encoded as "64.1%2C-21.9".
                if (jobLocationLat == 0 && jobLocationLong == 0) {

                } else {
                    String temp = String.valueOf(jobLocationLat)
                            + "," + String.valueOf(jobLocationLong);
                    try {
                        filters.put("location", URLEncoder.encode(temp, Charset.forName("UTF-8").name()));

                        if (!filtered
                                .isEmpty())
                            filtered += ",";

                        filtered += temp;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
                // Salary bounds are sent as the dialog's text, under max_salary and min_salary.
                if (jobSalaryMax == null || jobSalaryMax.isEmpty()) {

                } else {
                    jobSalaryMax = jobSalaryMax.trim();
                    try {
                        filters.put("max_salary", URLEncoder.encode(jobSalaryMax, Charset.forName("UTF-8").name()));
                        if (!filtered
                                .isEmpty())
                            filtered += ",";

                        filtered += jobSalaryMax;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (jobSalaryMin == null || jobSalaryMin.isEmpty()) {

                } else {
                    jobSalaryMin = jobSalaryMin.trim();
                    try {
                        filters.put("min_salary", URLEncoder.encode(jobSalaryMin, Charset.forName("UTF-8").name()));
                        if (!filtered
                                .isEmpty())
                            filtered += ",";

                        filtered += jobSalaryMin;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }


                // This check runs before the keyword is added, so at least one real filter is
                // needed. With none, nothing happens; with filters but no typed keyword, a toast
                // is shown instead of a search.
                if (filters.size() != 0) {
                    if (enteredSearchKeyword == null || enteredSearchKeyword.isEmpty()) {
                        Toast.makeText(getActivity(), "Please enter a text to search", Toast.LENGTH_SHORT).show();
                    } else {
                        String keyword = enteredSearchKeyword.trim();

                        try {
                            filters.put("keyword", URLEncoder.encode(keyword, Charset.forName("UTF-8").name()));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Filtered searches always start from page 1.
                        searchWithFilter(filters, 1);
                    }
                }
            }
        }
    }

    /**
     * Posts its view work through the callback's getContext(). Results replace the list as in
     * searchJob, but searchFacets is left unchanged, so the dialog keeps offering the keyword
     * search's facets.
     */
    private void searchWithFilter(Map<String, String> filters, int pageNo) {

        final JobMeta job = new JobMeta();
        job.searchWithFilter(filters, 20, pageNo, new ViewCallback<JobMeta>(getActivity()) {

            @Override
            public void onBefore() {
                getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        jobSearchProgress.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void displaySuccess(final JobMeta jobs) {
                getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        searchJobsAdapter.clear();
                        searchJobsAdapter.addAll(jobs.data);
                        searchJobsAdapter.notifyDataSetChanged();

                        jobSearchProgress.setVisibility(View.GONE);

                        // An empty result shows its own message instead of "0 Jobs matching your
                        // search".
                        if (searchJobsAdapter.getCount() == 0) {
                            jobSearchResultCount.setText("No Jobs Matches Found");
                        } else {
                            jobSearchResultCount.setText(searchJobsAdapter.getCount() + " Jobs matching your search");
                        }
                    }
                });
            }

            @Override
            public void displayFail(String errors) {
                getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        jobSearchProgress.setVisibility(View.GONE);
                        Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFinish() {
                getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        isFragmentVisible = isVisibleToUser;
    }


    @Override
    public void onResume() {
        super.onResume();
        GA.getInstance().sendScreen("job_search");
    }


    @Override
    public void beforeSearchTextChanged(CharSequence s, int start, int count, int after) {

    }


    /**
     * Runs for every change to the activity's search text. Empty text cancels any pending search;
     * text equal to previousSearchText is ignored; new text clears facets and filters and
     * schedules searchJob. Typing "dev" and then "devs" within 1500 ms searches only "devs".
     */
    @Override
    public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
        enteredSearchKeyword = s.toString();

        // While hidden, the text is still recorded above, but no search starts or is cancelled.
        if (isFragmentVisible) {

            if (enteredSearchKeyword.equals("")) {
                // Cancelling leaves this timer unusable; the new-text branch below replaces it, so
                // a later search still runs.
                searchTimer.cancel();
                // The cancelled keyword must search again when it is retyped.
                CommonMethods.previousSearchText = null;
            } else {
                // Same text as the last scheduled search: nothing is rescheduled, so repeated
                // change events for one text lead to a single search.
                if (enteredSearchKeyword.equals(CommonMethods.previousSearchText)) {

                } else {
                    CommonMethods.previousSearchText = enteredSearchKeyword;

                    // Facets and filters belong to the previous keyword, so they are dropped
                    // before the new search.
                    searchFacets = null;
                    filters = null;


                    searchTimer.cancel();
                    searchTimer = new Timer();
                    TimerTask searchTask = new TimerTask() {
                        @Override
                        public void run() {
                            // Reads the field when the task fires, so it searches the latest
                            // recorded text.
                            searchJob(enteredSearchKeyword);
                        }
                    };

                    // searching starts after 1500 milliseconds have passed
                    searchTimer.schedule(searchTask, 1500);

                    Log.i("", enteredSearchKeyword);
                }
            }
        }
    }

    @Override
    public void afterSearchTextChanged(Editable s) {

    }
}
