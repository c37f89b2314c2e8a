/*
 * Shows the companies returned by UserViewProfile.getCompanyViewsDetails in a load-more list, and
 * opens a company's jobs screen when a row is tapped. onCreateView inflates the layout and finds
 * the views, then either creates the item list and starts the first fetch, or reuses items kept
 * from an earlier view of the same instance under a new adapter. The fetch callback appends
 * results to companiesListItems. The adapter and the row click handler read that same list, so a
 * tapped position maps straight to a loaded company. The toolbar's up arrow finishes the host
 * activity.
 */
package is.melvedor.android.UserCompanies;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import is.melvedor.android.Adapters.CompaniesAdapter;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.UserJobs.CompanyJobsActivity;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.view_libraries.LoadMoreListView;
import is.melvedor.android.resources.pojo.Company;
import is.melvedor.android.resources.pojo.CompanyDetails;
import is.melvedor.android.resources.pojo.UserViewProfile;

import java.util.ArrayList;

public class ViewerCompaniesFragment extends Fragment {
    private LoadMoreListView companiesFullListView;
    private ArrayList<CompanyDetails> companiesListItems;
    private CompaniesAdapter myCompaniesAdapter;
    private TextView noDataTv;
    private int pageNo;
    private View rootView;

    public ViewerCompaniesFragment(){
        // Opting into the options menu is what routes the toolbar home item to
        // onOptionsItemSelected below.
        setHasOptionsMenu(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mycompanies,container,false);
        initialiseViews();
        // Fields outlive the view. A second onCreateView on the same instance finds the list
        // already filled and skips the network fetch.
        if (companiesListItems == null) {
            companiesListItems = new ArrayList<>();
            myCompaniesAdapter = new CompaniesAdapter(getActivity(), companiesListItems);
            companiesFullListView.setAdapter(myCompaniesAdapter);

            // get the companies
            getCompanies(pageNo);
        } else {
            // The list view was just inflated again, so it needs a new adapter even though the
            // data list is reused.
            myCompaniesAdapter = new CompaniesAdapter(getActivity(), companiesListItems);
            companiesFullListView.setAdapter(myCompaniesAdapter);
        }


        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.materialToolbar);
        // The toolbar is optional in the layout. Without it the host activity's action bar is left
        // as it is.
        if (toolbar != null) {
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            actionBar.setTitle("COMPANIES");
            actionBar.setBackgroundDrawable(CommonMethods.actionBarTopDrawable);
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.action_bar_up_arrow_button));
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_HOME
                    | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        bindEvents();
        return rootView;
    }

    private void bindEvents() {
        companiesFullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent jobsIntent = new Intent(getActivity(), CompanyJobsActivity.class);
                // position indexes companiesListItems directly. This works because the adapter was
                // built over this same list.
                jobsIntent.putExtra("companyId", companiesListItems.get(position).id);
                jobsIntent.putExtra("companyName", companiesListItems.get(position).name);


                startActivity(jobsIntent);
            }
        });
    }

    private void getCompanies(int pageNo) {
        UserViewProfile.getCompanyViewsDetails(new ViewCallback<Company>(getActivity()) {
            @Override
            public void onBefore() {
                // Shows the bottom loading indicator while the request runs. onFinish clears it.
                companiesFullListView.setLoadingBottom(true);

            }


            @Override
            public void onFinish() {
                companiesFullListView.setLoadingBottom(false);

            }

            @Override
            public void displaySuccess(Company data) {

                Log.i("result", data.companyData.size() + "");
                // An empty result only reveals the no-data text. Nothing in this class hides it
                // again.
                if(data.companyData.size() == 0){
                    noDataTv.setVisibility(View.VISIBLE);
                }
                // Results are appended, not replaced, so repeated successful calls add to the
                // list.
                companiesListItems.addAll(data.companyData);
                myCompaniesAdapter.notifyDataSetChanged();

            }

            @Override
            public void displayFail(String errors) {
                // A null error string is ignored without a message. The activity check avoids
                // building a toast after the fragment has left its activity.
                if (errors != null) {
                    Log.i("Error", errors);
                    if(getActivity()!=null) {
                        Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // Up finishes the whole host activity instead of popping a fragment back stack.
                getActivity().finish();
                return true;
            default:
                // Other items return false, so the activity or other fragments may still handle
                // them.
                return false;
        }
    }

    private void initialiseViews() {
        // Needs rootView inflated first. onCreateView calls this before any adapter or listener
        // touches these views.
        companiesFullListView = (LoadMoreListView) rootView.findViewById(R.id.myCompaniesFullListView);
        noDataTv = (TextView) rootView.findViewById(R.id.noDataTv);

    }
}
