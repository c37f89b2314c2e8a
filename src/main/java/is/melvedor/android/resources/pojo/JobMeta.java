/*
 * Holds one page of job search results and issues the job-related API calls that produce them.
 * Each method builds a JobsApiInterface through ServiceGenerator, calls onBefore on the supplied
 * ViewCallback, then queues an asynchronous Retrofit request whose handlers report through
 * sendSuccessToUI or sendFailureToUI, followed by onFinish. search and searchWithFilter map the
 * whole response body onto a new JobMeta. The static list methods take the response's "data" array
 * and deserialize each element into a Job. search keeps its latest callback on the instance so the
 * next search on the same object can cancel it, and recommendations also records the server's
 * total count in default SharedPreferences.
 */
package is.melvedor.android.resources.pojo;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import is.melvedor.android.Bevy;
import is.melvedor.android.Util.JobsApiInterface;
import is.melvedor.android.Util.ServiceGenerator;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.handlers.json.Deserializer;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.http.EndPoint;

import java.util.ArrayList;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class JobMeta extends APIResult {
    /**
     * SharedPreferences key under which recommendations stores meta.total_count from its latest
     * successful response; other code can read the count with getInt on the default preferences.
     */
    public static final String TOTAL_SUGGESTED_JOBS_COUNT = "TOTAL_SUGGESTED_JOBS_COUNT";
    public static final int DEFAULT_CACHE_TIMEOUT = 600;
    /**
     * Jobs of the returned page, filled from the response's "data" array; the initializer gives an
     * object created with new an empty list rather than null.
     */
    @Expose
    public ArrayList<Job> data = new ArrayList<>();
    /**
     * Paging and facet block from the response's "meta" object; it stays null until a response has
     * been deserialized into this instance.
     */
    @Expose
    public Meta meta;

    /**
     * Callback of the most recent search made through this instance; only search reads or replaces
     * it, and searchWithFilter and the static methods neither use nor set it.
     */
    private ViewCallback viewCallbackReference;

    /**
     * Calls Search jobs api.
     *
     * @param enteredKeyword
     * @param count
     * @param offset
     */
    public void search(String enteredKeyword, int count, int offset, final ViewCallback<JobMeta> viewCallback) {
        // A second search on the same JobMeta first asks the previous callback to cancel its
        // request; on the first call the field is null and nothing is cancelled.
        if (viewCallbackReference != null)
            viewCallbackReference.cancelPreviousRequest();
        // Stored before the request is queued, so a search started right after this one finds this
        // callback to cancel.
        viewCallbackReference = viewCallback;

        JobsApiInterface jobsApiInterface = ServiceGenerator.createService(JobsApiInterface.class);

        // Runs on the calling thread before the request is queued, so the view sees onBefore ahead
        // of any result.
        viewCallbackReference.onBefore();

        // The interface takes offset before count, the reverse of this method's parameters.
        jobsApiInterface.searchJobs(enteredKeyword, offset, count, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject data, retrofit.client.Response response) {
                // The callbacks report to the viewCallback passed when the request was made.
                if (data != null) {
                    Log.d("", "Response : Success " + data.toString());
                    // The parsed response becomes a fresh JobMeta handed to the view; the fields
                    // of this instance are not updated.
                    JobMeta jobMeta = (JobMeta) Deserializer.jsonToObj(data, JobMeta.class);
                    // The result is delivered before onFinish, so a view that clears its loading
                    // state in onFinish already has the data.
                    viewCallback.sendSuccessToUI(jobMeta);
                    viewCallback.onFinish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
                // The failure text is error.toString() rather than getMessage(), so the view
                // receives the error's full string form.
                viewCallback.sendFailureToUI(error.toString());
                viewCallback.onFinish();
            }
        });
    }

    /**
     * fetching jobMeta by selected Filters
     * @param queries
     * @param count
     * @param offset
     * @param viewCallback
     */
    public void searchWithFilter(Map<String, String> queries, int count, int offset, final ViewCallback<JobMeta> viewCallback) {
        // Unlike search, this method keeps no reference to the callback, so overlapping filter
        // requests are not cancelled and each one reports to its own callback.
        JobsApiInterface jobsApiInterface = ServiceGenerator.createService(JobsApiInterface.class);

        viewCallback.onBefore();

        // EndPoint.searchJobFilter turns the query map, count and offset into the single argument
        // that JobsApiInterface.searchJobFilter is called with.
        jobsApiInterface.searchJobFilter(EndPoint.searchJobFilter(queries, count, offset), new Callback<JsonObject>() {
            @Override
            public void success(JsonObject data, retrofit.client.Response response) {
                if (data != null) {
                    Log.d("", "Response : Success " + data.toString());
                    JobMeta jobMeta = (JobMeta) Deserializer.jsonToObj(data, JobMeta.class);
                    viewCallback.sendSuccessToUI(jobMeta);
                    viewCallback.onFinish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
                viewCallback.sendFailureToUI(error.toString());
                viewCallback.onFinish();
            }
        });
    }

    /**
     * Fetches one page of saved jobs and delivers them as a plain list; the response's meta block
     * is not read.
     */
    public static void savedJobs(boolean cache, int offset, int limit, final ViewCallback<ArrayList<Job>> viewCallback) {


        JobsApiInterface jobsApiInterface = ServiceGenerator.createService(JobsApiInterface.class);

        viewCallback.onBefore();
        // Offset comes before limit here, matching this method's own parameter order.
        jobsApiInterface.savedJobs(offset, limit, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject data, retrofit.client.Response response) {
                if (data != null) {
                    Log.d("", "Response : Success " + data.toString());
                    // Each element of "data" is deserialized on its own into a Job, and the list
                    // keeps the server's order; an empty array yields an empty list that is still
                    // sent as a success.
                    JsonArray jobElem = data.getAsJsonArray("data");
                    ArrayList<Job> jobsList = new ArrayList<Job>();

                    for (JsonElement obj : jobElem) {
                        Job jobs = (Job) Deserializer.jsonToObj(obj, Job.class);
                        jobsList.add(jobs);
                    }
                    viewCallback.sendSuccessToUI(jobsList);
                    viewCallback.onFinish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
                viewCallback.sendFailureToUI(error.toString());
                viewCallback.onFinish();
            }
        });


    }

    /**
     * fetches all recommended job data
     * @param cache
     * @param recommendedPageNo
     * @param limit
     * @param viewCallback
     */
    public static void recommendations(boolean cache, int recommendedPageNo, int limit, final ViewCallback<ArrayList<Job>> viewCallback) {


        JobsApiInterface jobsApiInterface = ServiceGenerator.createService(JobsApiInterface.class);

        viewCallback.onBefore();

        // Asks for a page by page number, not by offset, with limit as the page size.
        jobsApiInterface.recommendedJobs(recommendedPageNo, limit, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject data, retrofit.client.Response response) {
                if (data != null) {
                    Log.d("", "Response : Success " + data.toString());
                    JsonArray jobElem = data.getAsJsonArray("data");
                    // meta.total_count is saved under TOTAL_SUGGESTED_JOBS_COUNT before the list
                    // is built; apply() writes to disk later but updates the in-memory preferences
                    // at once, so a read made after sendSuccessToUI sees the new count.
                    JsonObject jobMeta = data.getAsJsonObject("meta");
                    // The default preferences are opened with the static Bevy.context, so this
                    // handler depends on that context being set.
                    SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(Bevy.context);
                    sharedPreferences.edit().putInt(TOTAL_SUGGESTED_JOBS_COUNT, jobMeta.get("total_count").getAsInt()).apply();
                    ArrayList<Job> jobsList = new ArrayList<Job>();

                    for (JsonElement obj : jobElem) {
                        Job jobs = (Job) Deserializer.jsonToObj(obj, Job.class);
                        jobsList.add(jobs);
                    }
                    viewCallback.sendSuccessToUI(jobsList);
                    viewCallback.onFinish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
                viewCallback.sendFailureToUI(error.toString());
                viewCallback.onFinish();
            }
        });
    }

    /**
     * Fetches one page of applied jobs and parses it the same way as savedJobs; offset and count
     * go to the API in that order.
     */
    public static void appliedJobs(boolean cache, int offset, int count, final ViewCallback<ArrayList<Job>> viewCallback) {

        JobsApiInterface jobsApiInterface = ServiceGenerator.createService(JobsApiInterface.class);

        viewCallback.onBefore();

        jobsApiInterface.appliedJobs(offset, count, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject data, retrofit.client.Response response) {
                if (data != null) {
                    Log.d("", "Response : Success " + data.toString());
                    JsonArray jobElem = data.getAsJsonArray("data");
                    ArrayList<Job> jobsList = new ArrayList<Job>();

                    for (JsonElement obj : jobElem) {
                        Job jobs = (Job) Deserializer.jsonToObj(obj, Job.class);
                        jobsList.add(jobs);
                    }
                    viewCallback.sendSuccessToUI(jobsList);
                    viewCallback.onFinish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
                viewCallback.sendFailureToUI(error.toString());
                viewCallback.onFinish();
            }
        });
    }

    /**
     * Fetches one page of jobs for the given company id; pageNo is a page number rather than an
     * offset, as in recommendations.
     */
    public static void jobsByCompany(int company_id, int pageNo, int count, final ViewCallback<ArrayList<Job>> viewCallback) {

        JobsApiInterface jobsApiInterface = ServiceGenerator.createService(JobsApiInterface.class);

        viewCallback.onBefore();

        jobsApiInterface.jobsByCompany(company_id, pageNo, count, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject data, retrofit.client.Response response) {
                if (data != null) {
                    Log.d("", "Response : Success " + data.toString());
                    // Only "data" is read, so paging information in the response does not reach
                    // the view.
                    JsonArray jobElem = data.getAsJsonArray("data");
                    ArrayList<Job> jobsList = new ArrayList<Job>();

                    for (JsonElement obj : jobElem) {
                        Job jobs = (Job) Deserializer.jsonToObj(obj, Job.class);
                        jobsList.add(jobs);
                    }
                    viewCallback.sendSuccessToUI(jobsList);
                    viewCallback.onFinish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
                viewCallback.sendFailureToUI(error.toString());
                viewCallback.onFinish();
            }
        });
    }
}
