/*
 * Edits or creates one education entry. The entry arrives as JSON under the "education" argument,
 * is parsed with Gson, and fills the school, course, degree and start/end month-year fields. SAVE
 * validates the dates, then either adds a new entry for Bevy.LoggedInUserId when the object has no
 * id, or updates the existing one. The delete button, hidden when no entry was passed, calls
 * deleteEducation. BACK defers to the activity's back handling. Unlike the certification screen,
 * the instance is not retained and no busy flag is kept, so a loading dialog is not restored after
 * recreation.
 */
package is.melvedor.android.user;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;

import is.melvedor.android.Bevy;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.Util.BevyUtil;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResultWithId;
import is.melvedor.android.resources.pojo.UserFullProfileEducation;

import java.util.Calendar;

public class EditEducationFragment extends Fragment {

	//------COMPONENTS------
	TextView schoolName, course, degree;
	/**
	 * An end year of 0 stands for an entry with no end date. Start fields are always required.
	 */
	EditText educationStartMonth, educationStartYear, educationEndMonth, educationEndYear;
	LinearLayout deleteEducationView;


	//------VARIABLES------
	UserFullProfileEducation education;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_education_edit, container, false);

		//get arguments
		education = new GsonBuilder().create().fromJson((String) getArguments().get("education"), UserFullProfileEducation.class);

		//Setup the action bar
		setupRegisterActionBar(v, getResources().getDrawable(R.drawable.cancel_icon),getResources().getDrawable(R.drawable.tik));


		//init ui
		// Find all views
		initialiseViews(v);
		//bind events
		bindEvents();

		// A null education is a new entry: the fields stay blank and delete is hidden.
		if (education != null) {
			schoolName.setText(BevyUtil.convertFirstCharToUpper(education.school));
			course.setText(BevyUtil.convertFirstCharToUpper(education.course));
			degree.setText(BevyUtil.convertFirstCharToUpper(education.degree));
			if (education.startDate != null) {
				// Dates are year-month-day split on "-". For example, "2015-09-01" gives year
				// "2015" and month "09".
				educationStartMonth.setText(education.startDate.split("-")[1]);
				educationStartYear.setText(education.startDate.split("-")[0]);
			}
			// A null end date leaves both end fields empty.
			if (education.endDate != null) {
				educationEndYear.setText(education.endDate.split("-")[0]);
				educationEndMonth.setText(education.endDate.split("-")[1]);
			}
		} else {
			deleteEducationView.setVisibility(View.GONE);
		}
		return v;
	}

	private void bindEvents() {
		deleteEducationView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only reachable when an education was passed in, since the button is hidden
				// otherwise.
				education.deleteEducation(new ViewCallback(getActivity()) {

					@Override
					public void onBefore() {
						CommonMethods.showLoading(EditEducationFragment.this.getActivity(), "Deleting Education...", false);
					}

					@Override
					public void onFinish() {

					}

					@Override
					public void displaySuccess(Object result) {
						CommonMethods.hideLoading();
						Toast.makeText(getContext(), "Education deleted.", Toast.LENGTH_SHORT).show();
						getContext().finish();
					}

					@Override
					public void displayFail(String errors) {
						CommonMethods.hideLoading();
						Toast.makeText(getContext(), "Deletion Failed", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	private void initialiseViews(View v) {
		schoolName = (TextView) v.findViewById(R.id.profileEducationSchool);
		educationStartMonth = (EditText) v.findViewById(R.id.profileEducationStartMonth);
		educationStartYear = (EditText) v.findViewById(R.id.profileEducationStartYear);
		educationEndMonth = (EditText) v.findViewById(R.id.profileEducationEndMonth);
		educationEndYear = (EditText) v.findViewById(R.id.profileEducationEndYear);
		course = (TextView) v.findViewById(R.id.profileEducationCourse);
		degree = (TextView) v.findViewById(R.id.profileEducationDegree);
		deleteEducationView = (LinearLayout) v.findViewById(R.id.deleteEducation);
	}

	/**
	 * Left button reads BACK and goes through onBackPressed. Right button reads SAVE and runs
	 * validation and submission.
	 */
	private void setupRegisterActionBar(View v, Drawable d_left, Drawable d_right)
	{
		LinearLayout LeftButton = (LinearLayout) v.findViewById(R.id.myActionBarLeftButton);
		TextView TxtLeftButton = (TextView)LeftButton.getChildAt(0);

		LinearLayout RightButton = (LinearLayout) v.findViewById(R.id.myActionBarRightButton);
		TextView TxtRightButton = (TextView)RightButton.getChildAt(0);

		//Fix the text
		TxtLeftButton.setText("BACK");
		TxtRightButton.setText("SAVE");

		//Button icons
		if(Build.VERSION.SDK_INT>16){
			// On API levels above 16 the relative drawables are set. The absolute calls below then
			// run on every level.
			TxtLeftButton.setCompoundDrawablesRelativeWithIntrinsicBounds(d_left, null, null, null);
			TxtRightButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, d_right, null);
		}
		TxtLeftButton.setCompoundDrawablesWithIntrinsicBounds(d_left, null, null, null);
		TxtRightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d_right, null);


		//Button click handlers
		TxtLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		TxtRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All checks run in one pass. Each passing check clears its field's earlier error
				// with setError(null).
				boolean validated = true;
				int year = Calendar.getInstance().get(Calendar.YEAR);
				String schoolNameStr = schoolName.getText().toString().trim();
				if (schoolNameStr.length() < 1) {
					schoolName.setError("Invalid Name");
					validated = false;
				}

				Integer fromMonthInt = CommonMethods.parseInteger(educationStartMonth.getText().toString());
				// Start month must be 1 to 12.
				if (fromMonthInt < 1 || fromMonthInt > 12) {
					educationStartMonth.setError("Enter a Valid Month");
					validated = false;
				} else {
					educationStartMonth.setError(null);
				}
				Integer fromYearInt = CommonMethods.parseInteger(educationStartYear.getText().toString());
				// Start year must lie between 1950 and the current year.
				if (fromYearInt < 1950 || fromYearInt > year) {
					educationStartYear.setError("Enter a Valid Year");
					validated = false;
				} else {
					educationStartYear.setError(null);
				}

				Integer toMonthInt = CommonMethods.parseInteger(educationEndMonth.getText().toString());
				// The end month is checked even when the end year is 0. A blank end year therefore
				// still needs a month from 1 to 12.
				if (toMonthInt < 1 || toMonthInt > 12) {
					educationEndMonth.setError("Enter a Valid Month");
					validated = false;
				} else {
					educationEndMonth.setError(null);
				}
				Integer toYearInt = CommonMethods.parseInteger(educationEndYear.getText().toString());
				// An end year of 0 skips the range check. For example, in 2024 an end year of 2030
				// fails and 2020 passes.
				if (toYearInt != 0 && (toYearInt < 1950 || toYearInt > year)) {
					educationEndYear.setError("Enter a Valid Year");
					validated = false;
				} else {
					educationEndYear.setError(null);
				}

				// Only the years are compared, so a start and end in the same year pass whatever
				// the months are. An end year of 0 means no end date.
				if (toYearInt != 0 && fromYearInt > toYearInt) {
					educationStartYear.setError("From year cannot be greater than To year");
					validated = false;
				} else if (fromYearInt >= 1950 && fromYearInt <= year) {
					educationStartYear.setError(null);
				}


				if (validated) {
					// Creating the object here lets the id check below pick the add path for a
					// brand new entry.
					if(education == null)
						education = new UserFullProfileEducation();
					// Dates are built from the raw field text, not the parsed integers. For
					// example, year "2016" and month "6" give "2016-6-01". The end date becomes
					// null when the end year is 0.
					education.endDate = toYearInt != 0 ? educationEndYear.getText().toString() + "-" + educationEndMonth.getText().toString() + "-01" : null;
					education.startDate = educationStartYear.getText().toString() + "-" + educationStartMonth.getText().toString() + "-01";
					education.course = course.getText().toString();
					education.school = schoolName.getText().toString();
					education.degree = degree.getText().toString();

					// No id yet means this is a new entry
					if (education.id == null) {
						// New entries are attached to the logged-in user's id.
						education.addEducation(Bevy.LoggedInUserId, new ViewCallback<APIResultWithId>(getActivity()) {

							@Override
							public void onFinish() {
							}

							@Override
							public void onBefore() {
								CommonMethods.showLoading(EditEducationFragment.this.getActivity(),"Creating Education...", false);
							}

							@Override
							public void displaySuccess(APIResultWithId result) {
								CommonMethods.hideLoading();
								Toast.makeText(getContext(), "New Education Added", Toast.LENGTH_SHORT).show();
								getContext().finish();
							}

							@Override
							public void displayFail(String errors) {
								CommonMethods.hideLoading();
								Toast.makeText(getContext(), "Could not Add the Education", Toast.LENGTH_SHORT).show();
								// Dropping the object means the next save builds a fresh one from
								// the fields.
								education = null;
							}
						});
					} else {
						education.updateEducation(new ViewCallback<APIResultWithId>(getActivity()) {
							@Override
							public void onFinish() {}

							@Override
							public void onBefore() {
								CommonMethods.showLoading(EditEducationFragment.this.getActivity(), "Updating Education...", false);
							}

							@Override
							public void displaySuccess(APIResultWithId result) {
								CommonMethods.hideLoading();
								Toast.makeText(getContext(), "Education Updated", Toast.LENGTH_SHORT).show();
								getContext().finish();
							}

							@Override
							public void displayFail(String errors) {
								CommonMethods.hideLoading();
								Toast.makeText(getContext(), "Could not update the Education", Toast.LENGTH_SHORT).show();
							}
						});
					}

				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the screen to analytics on every resume.
		GA.getInstance().sendScreen("education_edit_screen");
	}
}
