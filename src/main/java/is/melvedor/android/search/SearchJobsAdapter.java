/*
 * Binds a list of Job objects to rows that show the title, a company-and-city line, the company
 * image and save/apply icons, and turns taps on those icons into jobs API calls. getView fills a
 * recycled row and attaches a save or apply listener only while that job is not yet saved or
 * applied. Each listener sets the job's flag before the request, shows a loading indicator, hides
 * or swaps the icon and detaches itself so a second tap sends nothing. On success it sends a local
 * "job_applied_or_saved" broadcast and shows a popup; on failure it restores the flag, icon and
 * listener and shows a toast.
 */
package is.melvedor.android.search;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import is.melvedor.android.Bevy;
import is.melvedor.android.BevyFont;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.JobDetailsActivity;
import is.melvedor.android.R;
import is.melvedor.android.Util.JobsApiInterface;
import is.melvedor.android.Util.ParseErrorResponse;
import is.melvedor.android.Util.ServiceGenerator;
import is.melvedor.android.lib.MyArrayAdapter;
import is.melvedor.android.lib.handlers.json.Serializer;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.resources.pojo.Job;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class SearchJobsAdapter extends MyArrayAdapter<Job> {

	/**
	 * Kept so the network callbacks can reach LocalBroadcastManager after getView has returned.
	 */
	Context context;
	public SearchJobsAdapter(Context context, List<Job> items) {
		// Rows are inflated in getView, so the -1 layout id is only passed through to
		// MyArrayAdapter.
		super(context, -1, items);
		this.context = context;
	}

	/**
	 * Cached in the row's tag so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		public TextView title;
		public TextView subTitle;
		public ImageView jobImage;
		public ImageView saveJobImage;
		public ImageView applyJob;
	}
	
	/**
	 * The listeners call loading with a message while a request runs and with an empty string when
	 * it ends, on both success and failure.
	 */
	public interface AdapterCallback
	{
		public void loading(String message);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// A row is inflated only when no recycled view is offered; fonts are set once here because
		// they do not depend on the job.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = mInflater.inflate(R.layout.job_list_row_item, parent,
					false);

			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.txtSearchJobRowItemName);
			viewHolder.subTitle = (TextView) convertView
					.findViewById(R.id.txtSearchJobRowItemCompanyAndLocation);
			viewHolder.jobImage = (ImageView) convertView
					.findViewById(R.id.imgSearchJobRowItemImage);
			viewHolder.saveJobImage = (ImageView) convertView
					.findViewById(R.id.imgSearchJobRowItemSave);
			viewHolder.applyJob = (ImageView) convertView
					.findViewById(R.id.imgSearchJobRowItemApply);

			viewHolder.title.setTypeface(BevyFont.getRobotoBold());
			viewHolder.subTitle.setTypeface(BevyFont.getRobotoLight());

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Job currentJob = getItem(position);

		viewHolder.title.setText(currentJob.title);
		// Builds the subtitle, for example name X and city Y give "X, Y", only city Y gives "Y",
		// and neither gives "". currentJob.company must be non-null, since its name is read
		// unconditionally.
		String subTitle = "";
		if (currentJob.company.name != null) {
			subTitle += currentJob.company.name;
		}
		if (currentJob.company.name != null && currentJob.city != null) {
			subTitle += ", " + currentJob.city;
		} else if (currentJob.city != null) {
			subTitle += currentJob.city;
		}
		viewHolder.subTitle.setText(subTitle);
		// The same default drawable is shown while loading and when the photo fails to load.
		Picasso.with(getContext()).load(currentJob.company.photo)
				.placeholder(R.drawable.default_company)
				.error(R.drawable.default_company).into(viewHolder.jobImage);
		// Any exception while reading the flag or setting the icon hides the apply icon instead of
		// failing the whole row.
		try {
			if (currentJob.applied) {
				viewHolder.applyJob.setImageDrawable(getContext()
						.getResources()
						.getDrawable(R.drawable.checkbox_checked));
				viewHolder.applyJob.setVisibility(View.GONE);
			} else {
				viewHolder.applyJob.setImageDrawable(getContext()
						.getResources()
						.getDrawable(R.drawable.sidebar_contact_add));
				// The listener is reattached on every bind because a recycled row may have had it
				// cleared by an earlier tap; a hidden icon cannot be tapped, so a stale listener
				// left on it does no harm.
				setApplyJobListener(viewHolder, position);
				viewHolder.applyJob.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			viewHolder.applyJob.setVisibility(View.GONE);
		}
		try {
			if (currentJob.saved) {
				viewHolder.saveJobImage.setVisibility(View.GONE);
			} else {
				setSaveJobListener(viewHolder, position);
				viewHolder.saveJobImage.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			viewHolder.saveJobImage.setVisibility(View.GONE);
		}

		// Tapping the row opens the details screen with the job serialized into the "jobJson"
		// extra.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(),
						JobDetailsActivity.class);
				intent.putExtra("jobJson", Serializer.stringFormObject(currentJob));
				getContext().startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * The item is looked up by position when the tap happens, not when the listener is attached.
	 */
	private void setSaveJobListener(final ViewHolder viewHolder,final int position) {
		viewHolder.saveJobImage
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final Job item = getItem(position);
						// Set before the request so a rebind while it is in flight keeps the save
						// icon hidden; failure sets it back.
						item.saved = true;
						JobsApiInterface jobsApiInterface = ServiceGenerator
								.createService(JobsApiInterface.class);
						if (loadingCallback != null) {
							loadingCallback.loading(getContext().getResources()
									.getString(R.string.saving_job));
						}

						CommonMethods.showLoading(
								getContext(),
								getContext().getResources().getString(
										R.string.saving_job), false);
						// Hiding and detaching before the call keeps a double tap from sending two
						// save requests.
						viewHolder.saveJobImage.setVisibility(View.GONE);
						viewHolder.saveJobImage.setOnClickListener(null);
						jobsApiInterface.saveJob(item.id + "",
								new Callback<APIResult>() {

									@Override
									public void success(APIResult result,
											Response response) {
										// The loading indicator is hidden even when the result is
										// null; the broadcast and popup happen only for a non-null
										// result.
										CommonMethods.hideLoading();
										if (result != null) {
											CommonMethods.hideLoading();
											LocalBroadcastManager
													.getInstance(context)
													.sendBroadcast(
															new Intent(
																	"job_applied_or_saved"));
											item
													.showJobPopupDialog(
															getContext(),
															item,
															getContext()
																	.getResources()
																	.getString(
																			R.string.job_successfully_saved));
										}
										if (loadingCallback != null) {
											loadingCallback.loading("");
										}
									}

									@Override
									public void failure(RetrofitError error) {
										// Undoes the early state change and reattaches this same
										// listener so the user can retry.
										item.saved = false;
										CommonMethods.hideLoading();
										viewHolder.saveJobImage
												.setVisibility(View.VISIBLE);
										setSaveJobListener(viewHolder,position);
										String errorMessage;
										if (error.getResponse() != null
												&& error.getResponse().getBody() != null) {
												// The body is read as raw bytes, which requires
												// Retrofit to have buffered it as a TypedByteArray.
												// On this path the profile-completion dialog is
												// shown before the toast with the "error" field.
												String response = new String(
														((TypedByteArray) error
																.getResponse()
																.getBody())
																.getBytes());
												item
												.showProfileCompletionDialog(
														getContext(),
														new Handler());
												errorMessage = ParseErrorResponse
														.trimMessage(
																response,
																"error");
												Toast.makeText(getContext(),
														errorMessage,
														Toast.LENGTH_SHORT)
														.show();
												
										} else {
											// Used when there is no response or no body, for
											// example when the request never reached the server.
											Toast.makeText(getContext(),
														"Oops! Cannot save your job.",
														Toast.LENGTH_SHORT)
														.show();
											}
										if (loadingCallback != null) {
											loadingCallback.loading("");
										}

									}
								});
					}
				});
	}
	/**
	 * Set by the owner of the adapter; when it is null, loading messages are not forwarded.
	 */
	public AdapterCallback loadingCallback;
	private void setApplyJobListener(final ViewHolder viewHolder,final int position) {
		viewHolder.applyJob
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final Job item = getItem(position);
						// With an incomplete profile only the dialog is shown; no request is sent
						// and the icon keeps its listener.
						if(!Bevy.me.isProfileCompleteForJob())
						{
							item.showProfileCompletionDialog(getContext(), new Handler());
						}
						else{
						// Set before the request so a rebind while it is in flight hides the apply
						// icon; failure resets it.
						item.applied = true;

						JobsApiInterface jobsApiInterface = ServiceGenerator
								.createService(JobsApiInterface.class);

						if (loadingCallback != null) {
							loadingCallback.loading(getContext()
									.getResources()
									.getString(R.string.sending_application));
						}

						CommonMethods.showLoading(
								getContext(),
								getContext().getResources().getString(
										R.string.sending_application), false);
						// Unlike save, the apply icon stays visible but switches to the checked
						// drawable and stops responding to taps.
						viewHolder.applyJob.setImageDrawable(getContext()
								.getResources()
								.getDrawable(R.drawable.checkbox_checked));
						viewHolder.applyJob.setOnClickListener(null);
						jobsApiInterface.applyJob(item.id + "",
								new Callback<APIResult>() {

									@Override
									public void success(APIResult result,
											Response response) {
										CommonMethods.hideLoading();
										if (result != null) {
											LocalBroadcastManager
													.getInstance(context)
													.sendBroadcast(
															new Intent(
																	"job_applied_or_saved"));
											item
													.showJobPopupDialog(
															getContext(),
															item,
															getContext()
																	.getResources()
																	.getString(
																			R.string.job_successfully_applied));
										}
										if (loadingCallback != null) {
											loadingCallback.loading("");
										}
									}

									@Override
									public void failure(RetrofitError error) {
										// Restores the flag, the add icon and the listener so the
										// apply can be retried.
										item.applied = false;
										CommonMethods.hideLoading();
										viewHolder.applyJob
										.setImageDrawable(getContext()
												.getResources()
												.getDrawable(R.drawable.sidebar_contact_add));
										setApplyJobListener(viewHolder,position);
										String errorMessage;

										// The message comes from the "error" field of the server
										// body when there is one, and otherwise from a string
										// resource.
										if (error.getResponse() != null
												&& error.getResponse().getBody() != null) {

											String response = new String(
													((TypedByteArray) error
															.getResponse()
															.getBody())
															.getBytes());

											errorMessage = ParseErrorResponse
													.trimMessage(
															response,
															"error");
											
											
										}
										else {
											errorMessage = getContext().getResources().getString(R.string.cannot_apply_for_job);

											
										}
										Toast.makeText(getContext(),
												errorMessage,
												Toast.LENGTH_SHORT)
												.show();
										
										
										if (loadingCallback != null) {
											loadingCallback.loading("");
										}

									}
								});
						}}
				});
	}

}
