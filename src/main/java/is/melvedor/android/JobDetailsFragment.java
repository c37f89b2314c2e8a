/*
 * Shows one job's details and lets the user save it or apply to it. The job comes from JSON in the
 * fragment arguments; if that yields no job, fetchJobData loads it by jobId instead.
 * setDataToViews fills the texts, image and toolbar title and wires the save and apply buttons. On
 * success their server callbacks hide the button, set the job's flag and show a dialog. The
 * fragment is kept across configuration changes, so job, isSaving and isApplying survive and
 * onCreateView reuses them when the view is rebuilt.
 */
package is.melvedor.android;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.handlers.json.Deserializer;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.view_libraries.MyProgressBar;
import is.melvedor.android.resources.pojo.Job;

public class JobDetailsFragment extends Fragment {

    /**
     * Argument key for the serialized job; JobDetailsActivity copies it from its Intent into the
     * fragment arguments.
     */
    public static final String JOB_JSON      = "jobJson";
    public static final String JOB_NAME      = "jobName";
    public static final String JOB_PICTURE   = "jobPic";
    public static final String JOB_ID   = "jobId";

    // Job View variables
    private RelativeLayout         saveJob, applyJob;
    private TextView               jobPosition, companyName, jobsalary, jobSkills, jobPostedOn, companyDetails, jobDescription;
    private Job                    job;
    private MyProgressBar          jobLoadingProgress;
    private ImageView              jobImage;
    private String                 jobName, jobPic;
    private View buttonDivider;

    /**
     * Id used by fetchJobData when no job could be read from the arguments.
     */
    int jobId;

    /**
     * True while an apply request (and isSaving while a save request) is in flight: set in
     * onBefore and cleared in onFinish. setDataToViews reads both to reopen the loading dialog
     * when the view is rebuilt mid-request.
     */
    private boolean isApplying = false;
    private boolean isSaving   = false;

    public JobDetailsFragment() {
        // Keeps this instance when the activity is recreated, so job and the in-flight flags
        // survive a rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.jobdetails, container, false);

        try {
            // A kept instance already holds job, so the arguments are parsed only on first
            // creation. Changes made since, such as the saved and applied flags, are preserved.
            if (job == null) {
                job = (Job) Deserializer.jsonToObj(getArguments().getString(JobDetailsFragment.JOB_JSON), Job.class);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Cannot load job", Toast.LENGTH_SHORT).show();
            // A parse failure closes the hosting activity.
            getActivity().finish();
        }

        // The views, including the toolbar that becomes the support action bar, must exist before
        // setDataToViews sets the title and texts.
        initialiseViews(rootView);

        if (job == null) {
            //Fetch job data
            fetchJobData();
        } else {
            setDataToViews();
        }

        return rootView;
    }

    private void fetchJobData() {
        Job.getById(jobId, new ViewCallback<Job>(getActivity()) {
            @Override
            public void onBefore() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void displaySuccess(Job data) {
                job = data;
                // A null skills value becomes an empty string, so the skills line shows only its
                // label.
                if (job.skills == null) {
                    job.skills = "";
                }
                setDataToViews();
            }

            @Override
            public void displayFail(String errors) {
                // The response may arrive after the fragment has left its activity, when
                // getActivity() returns null.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Cannot load job", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
            }
        });

    }

    private void setDataToViews() {
        // setDataToViews can run from a network callback, so a detached fragment with a null
        // activity is skipped entirely.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if(activity != null){
            // Reopens the loading dialog for a request that was still running when the view was
            // recreated.
            if (isApplying) {
                CommonMethods.showLoading(activity, getResources().getString(R.string.sending_application), false);
            } else if (isSaving) {
                CommonMethods.showLoading(activity, getResources().getString(R.string.saving_job), false);
            }

            activity.getSupportActionBar().setTitle(job.title);

            jobPosition.setText(job.title);
            // Reads as the type, then " @ ", then the company name, e.g. "<type> @ <company
            // name>".
            companyName.setText(job.type + " @ " + job.company.name);

            if (job.salary != null) {
                // Html.fromHtml renders the bold label, and the salary text is appended as it is.
                // A missing salary shows "Not available".
                jobsalary.setText(Html.fromHtml("<b color='#000000' >Salary: </b>" + job.salary));
            } else {
                jobsalary.setText(Html.fromHtml("<b color='#000000' >Salary: </b> Not available"));
            }


            jobPostedOn.setText(Html.fromHtml("<b color='#000000' >Posted on: </b>" + job.createdAt));

            jobSkills.setText(Html.fromHtml("<b color='#000000' style=\"font-size:25px\">Skills :</b><br>" + (job.skills == null ? "" : job.skills)));

            companyDetails.setText("" + job.company.desc);

            if (job.description == null) {
                // The fallback text is stored on job itself, so a later rebuild of the view finds
                // a non-null description.
                job.description = getResources().getString(R.string.no_job_description_available);
            }

            jobDescription.setText(job.description.trim());

            jobLoadingProgress.setVisibility(View.GONE);

            // The company photo loads asynchronously. The default company drawable is shown while
            // it loads and if loading fails.
            Picasso.with(getContext()).load(job.company.photo)
                    .placeholder(R.drawable.default_company)
                    .error(R.drawable.default_company)
                    .into(jobImage);

            // The save button is shown and wired only for a job that is not yet saved; the apply
            // button below follows the same rule with applied.
            if (!job.saved) {
                saveJob.setVisibility(View.VISIBLE);

                saveJob.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        job.save(new ViewCallback<APIResult>(activity) {
                            @Override
                            public void onBefore() {
                                // Setting the flag lets a recreated view reopen this dialog;
                                // onFinish clears it.
                                isSaving = true;
                                CommonMethods.showLoading(getContext(), getContext().getResources().getString(R.string.saving_job), false);
                            }

                            @Override
                            public void onFinish() {
                                isSaving = false;
                            }

                            @Override
                            public void displaySuccess(APIResult data) {
                                if(activity != null) {
                                    CommonMethods.hideLoading();
                                    job.showJobPopupDialog(getContext(), job, getContext().getResources().getString(R.string.job_successfully_saved));
                                    // On success the button and divider are hidden and the flag is
                                    // set locally, so the job shows as saved without fetching it
                                    // again.
                                    saveJob.setVisibility(View.GONE);
                                    buttonDivider.setVisibility(View.GONE);
                                    job.saved = true;
                                }
                            }

                            @Override
                            public void displayFail(String errors) {
                                if(activity != null) {
                                    CommonMethods.hideLoading();
                                    // PROFILE_INCOMPLETE is matched case-insensitively and opens
                                    // the profile-completion dialog. Any other error text is shown
                                    // as a toast.
                                    if (errors.equalsIgnoreCase("PROFILE_INCOMPLETE")) {
                                        job.showProfileCompletionDialog(getContext(), new Handler());
                                    } else {
                                        Toast.makeText(getContext(), errors, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    }
                });
            }
            if (!job.applied) {
                applyJob.setVisibility(View.VISIBLE);
                applyJob.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        job.apply(new ViewCallback<APIResult>(activity) {
                            @Override
                            public void onBefore() {
                                isApplying = true;
                                CommonMethods.showLoading(getContext(), getContext().getResources().getString(R.string.sending_application), false);
                            }

                            @Override
                            public void onFinish() {
                                isApplying = false;
                            }

                            @Override
                            public void displaySuccess(APIResult data) {
                                if(activity != null) {
                                    CommonMethods.hideLoading();
                                    job.showJobPopupDialog(getContext(), job, getContext().getResources().getString(R.string.job_successfully_applied));
                                    applyJob.setVisibility(View.GONE);
                                    buttonDivider.setVisibility(View.GONE);
                                    // Marks the job applied locally so a rebuilt view no longer
                                    // offers the apply or save buttons.
                                    job.applied = true;
                                }
                            }

                            @Override
                            public void displayFail(String errors) {
                                if(activity != null) {
                                    CommonMethods.hideLoading();
                                    if (errors.equalsIgnoreCase("PROFILE_INCOMPLETE")) {
                                        job.showProfileCompletionDialog(getContext(), new Handler());
                                    } else {
                                        Toast.makeText(getContext(), errors, Toast.LENGTH_SHORT).show();
                                    }
                                }

                            }
                        });
                    }
                });
            }

            // The divider between the buttons is shown only when both save and apply are on offer.
            if(!job.applied && !job.saved){
                buttonDivider.setVisibility(View.VISIBLE);
            }

            // An applied job never offers saving: when saved is false but applied is true, the
            // save button made visible above is hidden again here.
            if(job.applied) saveJob.setVisibility(View.GONE);

        }
    }

    private void initialiseViews(View rootView) {

        jobPosition = (TextView) rootView.findViewById(R.id.jobPosition);
        companyName = (TextView) rootView.findViewById(R.id.jobPositionAndCompanyName);
        jobsalary = (TextView) rootView.findViewById(R.id.jobsalary);
        jobPostedOn = (TextView) rootView.findViewById(R.id.jobPostedOn);
        companyDetails = (TextView) rootView.findViewById(R.id.companyDetails);
        jobSkills = (TextView) rootView.findViewById(R.id.jobSkills);
        jobDescription = (TextView) rootView.findViewById(R.id.jobDescription);
        saveJob = (RelativeLayout) rootView.findViewById(R.id.saveJobView);
        applyJob = (RelativeLayout) rootView.findViewById(R.id.applyJobView);
        jobImage = (ImageView) rootView.findViewById(R.id.jobImage);
        jobLoadingProgress = (MyProgressBar) rootView.findViewById(R.id.jobLoadingProgress);

        buttonDivider = rootView.findViewById(R.id.buttonDivider);

        // Fallback title until setDataToViews replaces it with job.title.
        if(jobName == null) jobName = "Job Details";

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.materialToolbar);
        // Installs the layout's toolbar as the activity's support action bar, which setDataToViews
        // then uses through getSupportActionBar(). The casts require an AppCompatActivity host.
        if(toolbar != null) {

            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            Drawable upArrowDrawable = getResources().getDrawable(R.drawable.action_bar_up_button);

            supportActionBar.setHomeAsUpIndicator(upArrowDrawable);
            supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE );

            supportActionBar.setBackgroundDrawable(CommonMethods.actionBarTopDrawable);
            supportActionBar.setTitle(jobName);
        }

        jobImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports the screen to analytics each time the fragment resumes.
        GA.getInstance().sendScreen("view_job_screen");
    }
}
