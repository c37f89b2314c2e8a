package is.melvedor.android.search;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import is.melvedor.android.R;
import is.melvedor.android.resources.pojo.Meta;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Job search filter dialog. Its pickers are filled from the facets of the last search; "Apply"
 * sends the choices to the target fragment's onActivityResult as string extras JOB_TYPE,
 * JOB_CATEGORY, JOB_DEPARTMENT, JOB_COMPANY, JOB_SALARY_MIN, JOB_SALARY_MAX and JOB_LOCATION, plus
 * the geocoded location as the double extras JOB_LOCATION_LAT and JOB_LOCATION_LONG. An unchosen
 * filter is left out. "Cancel" sends nothing.
 */
public class AddJobSearchFilter extends DialogFragment {

    /**
     * First entry of every picker; choosing it means no filter.
     */
    private static final String ANY = "Any";

    private Meta.Facets facets;

    private Spinner typeSpinner, categorySpinner, departmentSpinner, companySpinner,
            minSalarySpinner, maxSalarySpinner;
    private EditText locationEditText;

    public AddJobSearchFilter() {
        // The facets are not saved to a Bundle, so the instance is retained across rotations.
        setRetainInstance(true);
    }

    /**
     * May be null, when no search has returned facets yet; the pickers then offer only "Any".
     */
    public void setFacets(Meta.Facets facets) {
        this.facets = facets;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.add_job_search_filter_dialog, container, false);
        if (getDialog() != null) {
            getDialog().setTitle("Filter Jobs");
        }

        typeSpinner = (Spinner) rootView.findViewById(R.id.addJobSearchFilterType);
        categorySpinner = (Spinner) rootView.findViewById(R.id.addJobSearchFilterCategory);
        departmentSpinner = (Spinner) rootView.findViewById(R.id.addJobSearchFilterDepartment);
        companySpinner = (Spinner) rootView.findViewById(R.id.addJobSearchFilterCompany);
        minSalarySpinner = (Spinner) rootView.findViewById(R.id.addJobSearchFilterMinSalary);
        maxSalarySpinner = (Spinner) rootView.findViewById(R.id.addJobSearchFilterMaxSalary);
        locationEditText = (EditText) rootView.findViewById(R.id.addJobSearchFilterLocation);
        Button cancelButton = (Button) rootView.findViewById(R.id.addJobSearchFilterCancel);
        Button applyButton = (Button) rootView.findViewById(R.id.addJobSearchFilterApply);

        setChoices(typeSpinner, facets == null ? null : facets.jobType);
        setChoices(categorySpinner, facets == null ? null : facets.category);
        setChoices(departmentSpinner, facets == null ? null : facets.industry);
        setChoices(companySpinner, facets == null ? null : facets.company);
        setChoices(minSalarySpinner, facets == null ? null : facets.minSalary);
        setChoices(maxSalarySpinner, facets == null ? null : facets.maxSalary);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFilters();
                dismiss();
            }
        });
        return rootView;
    }

    private void setChoices(Spinner spinner, List<String> values) {
        List<String> choices = new ArrayList<String>();
        choices.add(ANY);
        if (values != null) {
            choices.addAll(values);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, choices);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * The chosen value, or null while "Any" is chosen.
     */
    private static String chosen(Spinner spinner) {
        if (spinner.getSelectedItemPosition() <= 0) {
            return null;
        }
        return (String) spinner.getSelectedItem();
    }

    private void sendFilters() {
        final Fragment target = getTargetFragment();
        if (target == null) {
            return;
        }
        final Intent filters = new Intent();
        filters.putExtra("JOB_TYPE", chosen(typeSpinner));
        filters.putExtra("JOB_CATEGORY", chosen(categorySpinner));
        filters.putExtra("JOB_DEPARTMENT", chosen(departmentSpinner));
        filters.putExtra("JOB_COMPANY", chosen(companySpinner));
        filters.putExtra("JOB_SALARY_MIN", chosen(minSalarySpinner));
        filters.putExtra("JOB_SALARY_MAX", chosen(maxSalarySpinner));

        final String location = locationEditText.getText().toString().trim();
        final Geocoder geocoder = new Geocoder(getActivity());
        final Activity activity = getActivity();
        final int requestCode = getTargetRequestCode();
        // The geocoder may ask the network, so it runs off the UI thread, and the filters reach
        // the target back on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!location.isEmpty()) {
                    filters.putExtra("JOB_LOCATION", location);
                    // Geocoded on the tap. A place that cannot be found sends no coordinates.
                    try {
                        List<Address> addresses = geocoder.getFromLocationName(location, 1);
                        if (addresses != null && !addresses.isEmpty()) {
                            filters.putExtra("JOB_LOCATION_LAT", addresses.get(0).getLatitude());
                            filters.putExtra("JOB_LOCATION_LONG", addresses.get(0).getLongitude());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have closed while the place was looked up.
                        if (target.isAdded())
                            target.onActivityResult(requestCode, Activity.RESULT_OK, filters);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message stops the dialog being dismissed
        // when its view is destroyed during a configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
