/*
 * Job is the Gson model of a job posting and holds the actions a user takes on one: apply, save,
 * fetch by id, and two dialogs. apply and save share one flow. They queue deletes of cached job
 * and company responses, call onBefore, and send the Retrofit request with the job id. On a
 * non-null result they pass it to the UI, ask BevyService to reload jobs and log an analytics
 * event, and they end with onFinish on every path. apply first checks the logged-in user's profile
 * and, if it is incomplete, reports the PROFILE_INCOMPLETE marker instead of calling the server.
 * getById uses the app's own Request class and deserializes the returned JsonObject into a Job.
 */
package is.melvedor.android.resources.pojo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.squareup.picasso.Picasso;

import is.melvedor.android.Bevy;
import is.melvedor.android.R;
import is.melvedor.android.Util.JobsApiInterface;
import is.melvedor.android.Util.ParseErrorResponse;
import is.melvedor.android.Util.ServiceGenerator;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.db.DB;
import is.melvedor.android.lib.handlers.json.Deserializer;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.http.EndPoint;
import is.melvedor.android.lib.http.Request;
import is.melvedor.android.lib.view_libraries.CircularProgressBar;
import is.melvedor.android.service.BevyService;
import is.melvedor.android.view.BevyUserActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class Job {

    /**
     * Filled from the "name" key.
     */
    @Expose
    @SerializedName("name")
    public String title;

    @Expose
    public String description;

    @Expose
    public String type;

    /**
     * Boxed, so it stays null when the key is absent, and so do the other Integer and Boolean
     * fields.
     */
    @Expose
    public Integer openings;

    @Expose
    public Integer duration;

    @Expose
    public String mode;

    @Expose
    public String category;

    @Expose
    public String industry;

    @Expose
    public String salary;

    @Expose
    public String from;

    @Expose
    public String till;

    /**
     * Filled from the "location" key; showJobPopupDialog shows it after the company name.
     */
    @Expose
    @SerializedName("location")
    public String city;

    @Expose
    public String lat;

    @Expose
    public String lng;

    @Expose
    public Boolean applied;

    @Expose
    public Boolean saved;

    @Expose
    public Integer id;

    @Expose
    public String jobuid;

    @Expose
    public String skills;

    /**
     * Nested company object. showJobPopupDialog reads its name and photo, so it must be present
     * there.
     */
    @Expose
    public JobCompany company;

    /**
     * Salary bounds arrive as strings and are not parsed here.
     */
    @Expose
    @SerializedName("salary_min")
    public String salaryMin;

    @Expose
    @SerializedName("salary_max")
    public String salaryMax;

    @Expose
    @SerializedName("applicant_count")
    public Integer applicantCount;

    @Expose
    @SerializedName("applications_count")
    public Integer applicationsCount;

    @Expose
    @SerializedName("created_at")
    public String createdAt;


    /**
     * Applies to this job for the logged-in user. When the profile check fails, the callback gets
     * onBefore, sendFailureToUI(PROFILE_INCOMPLETE) and onFinish, with no cache change and no
     * network call. Otherwise the request is sent with the id as a string.
     */
    public void apply(final ViewCallback<APIResult> viewCallback) {

        if (!Bevy.me.isProfileCompleteForJob()) {
            viewCallback.onBefore();
            viewCallback.sendFailureToUI(PROFILE_INCOMPLETE);
            viewCallback.onFinish();
            return;
        }

        //clear caches
        DB.get().execSqlAsync("delete from cache where url like '%/job%'");
        // Drops cached responses whose url contains /company/<id>/ for this job's id; for example,
        // id 7 gives the pattern '%/company/7/%'.
        DB.get().execSqlAsync("delete from cache where url like '%/company/" + this.id + "/%'");

        JobsApiInterface jobsApiInterface = ServiceGenerator.createService(JobsApiInterface.class);

        viewCallback.onBefore();

        jobsApiInterface.applyJob(String.valueOf(this.id), new retrofit.Callback<APIResult>() {
            @Override
            public void success(APIResult apiResult, Response response) {

                // A null body sends neither success nor failure; the callback only gets onFinish.
                if (apiResult != null) {

                    viewCallback.sendSuccessToUI(apiResult);
                    // reload job list
                    BevyService.reloadJobs();
                    GA.getInstance().sendEvent("bevydroid-user", "job_search", "job_applied");
                }

                viewCallback.onFinish();

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Only an error that carries a response body produces a message. The body bytes
                // are read as a string and passed through ParseErrorResponse.trimMessage with the
                // "error" key. An error without a response reaches the callback only as onFinish.
                // The cast expects the body to be a TypedByteArray.
                if (retrofitError.getResponse() != null && retrofitError.getResponse().getBody() != null) {
                    String body = new String(((TypedByteArray) retrofitError.getResponse().getBody()).getBytes());
                    viewCallback.sendFailureToUI(ParseErrorResponse.trimMessage(body, "error"));

                }
                viewCallback.onFinish();
            }
        });
    }


    /**
     * Same flow as apply but without the profile check: it saves the job for the user and, on a
     * non-null result, reloads jobs and logs saved_job.
     */
    public void save(final ViewCallback<APIResult> viewCallback) {

        //clear caches
        DB.get().execSqlAsync("delete from cache where url like '%/job%'");
        DB.get().execSqlAsync("delete from cache where url like '%/company/" + this.id + "/%'");

        JobsApiInterface jobsApiInterface = ServiceGenerator.createService(JobsApiInterface.class);

        viewCallback.onBefore();

        jobsApiInterface.saveJob(String.valueOf(this.id), new retrofit.Callback<APIResult>() {

            @Override
            public void success(APIResult apiResult, Response response) {

                if (apiResult != null) {
                    viewCallback.sendSuccessToUI(apiResult);
                    // reload job list
                    BevyService.reloadJobs();
                    GA.getInstance().sendEvent("bevydroid-user", "job_search", "saved_job");
                }

                viewCallback.onFinish();

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Same error handling as apply: a message is sent only when a response body
                // exists.
                if (retrofitError.getResponse() != null && retrofitError.getResponse().getBody() != null) {
                    String body = new String(((TypedByteArray) retrofitError.getResponse().getBody()).getBytes());
                    viewCallback.sendFailureToUI(ParseErrorResponse.trimMessage(body, "error"));

                }
                viewCallback.onFinish();
            }
        });
    }

    /**
     * Loads one job by id through the app's Request helper rather than Retrofit, using the Context
     * that the callback supplies. The JSON is turned into a Job by Deserializer, and the job list
     * is reloaded after the UI has the job. Error text from the request goes to the UI unchanged.
     */
    public static void getById(int jobId, final ViewCallback<Job> viewCallback) {
        Request<JsonObject> request = new Request<>(viewCallback.getContext(), EndPoint.jobFor(jobId), JsonObject.class, new is.melvedor.android.lib.http.Callback<JsonObject>() {

            @Override
            public void onBefore() {
                viewCallback.onBefore();
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                Job job = (Job) Deserializer.jsonToObj(jsonObject, Job.class);
                viewCallback.sendSuccessToUI(job);
                //reload job list
                BevyService.reloadJobs();
            }

            @Override
            public void onError(int statusCode, String error) {
                viewCallback.sendFailureToUI(error);
            }

            @Override
            public void onFinish() {
                viewCallback.onFinish();
            }
        });

        request.send();

    }

    /**
     * Shows a dialog asking the user to complete their profile, with a circular progress view of
     * the profile score. The update button dismisses the dialog and opens BevyUserActivity; close
     * only dismisses. The handler must run on the UI thread, since the posted Runnable updates
     * views.
     */
    public void showProfileCompletionDialog(final Context context, Handler handler) {

        GA.getInstance().sendEvent("bevydroid-user", "job_search", "profile_completion_required");
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.apply_job_profile_update_popup, null);

        TextView jobPopupCloseButton = (TextView) layout.findViewById(R.id.jobPoupProfileUpdateCloseButton);
        TextView jobPopupProfileUpdateButton = (TextView) layout.findViewById(R.id.jobPoupProfileUpdateButton);


        final CircularProgressBar circularProgressBar = (CircularProgressBar) layout.findViewById(R.id.jobSavePopupProfileCompletion);
        // On API levels above 10 the score is animated from 0 after an 800 ms delay. The score is
        // read from the use_profile_score preference, which gives 0 when unset, and the title
        // shows the running percentage (a score of 45 ends as "45%"). Older levels set the
        // progress directly from Bevy.me.stats.profileProgress, with no animation and no title.
        if (Build.VERSION.SDK_INT > 10) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int userProfileScore = PreferenceManager.getDefaultSharedPreferences(Bevy.context).getInt("use_profile_score", 0);
                    circularProgressBar.animateProgressTo(0, userProfileScore, new CircularProgressBar.ProgressAnimationListener() {
                        @Override
                        public void onAnimationStart() {

                        }

                        @Override
                        public void onAnimationProgress(int progress) {
                            circularProgressBar.setTitle(progress + "%");
                        }

                        @Override
                        public void onAnimationFinish() {

                        }
                    });
                }
            }, 800);
        } else {
            circularProgressBar.setProgress(Bevy.me.stats.profileProgress);
        }


        builder.setCancelable(true);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        // The listeners are attached just after show(). Clicks are handled later on the UI thread,
        // so the listeners are in place before any click arrives.
        dialog.show();

        jobPopupProfileUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, BevyUserActivity.class);
                context.startActivity(intent);
            }
        });

        jobPopupCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Shows the success popup for the job passed in, not for this instance. job.company must be
     * non-null, because its name and photo are read without a check.
     */
    public void showJobPopupDialog(Context context, Job job, String subTitle) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.apply_job_success_popup, null);
        ImageView companyImage = (ImageView) layout.findViewById(R.id.jobPopupCompanyImage);
        TextView jobTitle = (TextView) layout.findViewById(R.id.jobPopupJobTitle);
        TextView jobSubTitle = (TextView) layout.findViewById(R.id.jobPopupJobSubtitle);
        TextView jobApplyType = (TextView) layout.findViewById(R.id.jobPopupType);
        TextView jobPopupCloseButton = (TextView) layout.findViewById(R.id.jobPoupCloseButton);

        jobApplyType.setText(subTitle);
        jobTitle.setText(job.title);
        // The subtitle joins company name and city with a comma and no space when both exist: name
        // N and city C give "N,C". If only one is present, the subtitle is that value alone; if
        // neither is, it is empty.
        String subtitle = "";
        if (job.company.name != null) {
            subtitle = subtitle + job.company.name;
        }
        if (job.company.name != null && job.city != null) {
            subtitle = subtitle + ",";
        }
        if (job.city != null) {
            subtitle = subtitle + job.city;
        }
        jobSubTitle.setText(subtitle);
        // Picasso loads the company photo into the image view and shows default_company while
        // loading and when the load fails.
        Picasso.with(context).load(job.company.photo).placeholder(R.drawable.default_company).error(R.drawable.default_company).into(companyImage);

        builder.setCancelable(true);
        builder.setView(layout);
        // builder.show() creates and shows the dialog in one step, and the dialog is kept so the
        // close button can dismiss it.
        final AlertDialog dialog = builder.show();

        jobPopupCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Failure value that apply sends when the profile check fails, so callers can tell it apart
     * from a server error message.
     */
    public static final String PROFILE_INCOMPLETE = "PROFILE_INCOMPLETE";

    /**
     * Company data nested in a job; photo is the image source that showJobPopupDialog loads.
     */
    public class JobCompany {
        @Expose
        public Integer id;
        @Expose
        public String name;
        @Expose
        public String desc;
        @Expose
        public String photo;
    }
}
