/*
 * Lists a company's followers in pages of 20, loading more as the user nears the end of the list.
 * The first call to onCreateView fetches page 1, and each scroll that comes within five rows of
 * the end requests the page after the last one that loaded. isLoading, noMoreData and
 * pageRequested are shared by the scroll listener and the fetch callbacks: they keep one request
 * in flight at a time and stop requests after a short page. Because the instance is retained, the
 * loaded items and these flags survive view recreation, and each new view only gets a new adapter
 * over the same list.
 */
package is.melvedor.android.UserCompanies;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import is.melvedor.android.Adapters.CompanyFollowerAdapter;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.view_libraries.LoadMoreListView;
import is.melvedor.android.resources.pojo.CompanyDetails;
import is.melvedor.android.search.CompanyFollower;

import java.util.ArrayList;

public class CompanyFollowersFragment extends Fragment {
    private CompanyFollowerAdapter companyFollowersListAdapter;

    private View rootView;
    private CompanyDetails currentCompany;
    /**
     * Backing list for the adapter, kept across view recreation; null means nothing has been
     * fetched yet.
     */
    private ArrayList membersListItems;
    private LoadMoreListView companyFollowersList;
    /**
     * Last page that loaded successfully; 0 before any page has arrived.
     */
    private int pageRequested = 0;

    private boolean isLoading = false, noMoreData = false;

    public CompanyFollowersFragment()
    {
        // Retaining the instance keeps fields across configuration changes, which is why
        // onCreateView checks for existing state before fetching.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LayoutInflater inflater1=inflater;
        if (inflater1==null) {
            inflater1=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        rootView= inflater1.inflate(R.layout.fragment_group_members, container, false);

        initialiseViews();

        if(currentCompany == null)
            currentCompany = new CompanyDetails();

        currentCompany.id= getArguments().getInt("companyId");
        currentCompany.name= getArguments().getString("companyName");

        setUpActionBar();

        // A first view starts an empty list and fetches page 1. A recreated view binds a new
        // adapter to the items it already has and does not refetch.
        if(membersListItems == null)
        {
            membersListItems = new ArrayList<CompanyFollower>();
            companyFollowersListAdapter = new CompanyFollowerAdapter(getActivity(), membersListItems);
            companyFollowersList.setAdapter(companyFollowersListAdapter);
            fetchMembers(1);
        }
        else
        {
            companyFollowersListAdapter = new CompanyFollowerAdapter(getActivity(), membersListItems);
            companyFollowersList.setAdapter(companyFollowersListAdapter);
        }

        companyFollowersList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if(!isLoading && !noMoreData) {

                    // For example, with 20 items and rows 10 to 15 visible, 10 + 6 = 16 ≥ 15, so
                    // the next page is requested.
                    if(firstVisibleItem+visibleItemCount>=totalItemCount-5){
                        fetchMembers(pageRequested + 1);
                    }
                }
            }
        });

        // If a request started before the view was recreated is still running, the new list's
        // loading footer shows it.
        if(isLoading)
            companyFollowersList.setLoadingBottom(true);

        return rootView;
    }

    private void setUpActionBar() {
        Toolbar tool=(Toolbar)rootView.findViewById(R.id.materialToolbar);
        if (tool != null) {
            ((AppCompatActivity)getActivity()).setSupportActionBar(tool);
            ActionBar ab=((AppCompatActivity)getActivity()).getSupportActionBar();
            // Uses a generic title when the intent carried no company name.
            if(currentCompany.name == null)
                ab.setTitle("Company Followers");
            else
                ab.setTitle(currentCompany.name+" Followers");

            ab.setBackgroundDrawable(CommonMethods.actionBarTopDrawable);
            ab.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.action_bar_up_button));
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Requests one page of 20 followers, appending results to the shared list. The page counter
     * advances only on success, so a failed page is requested again on the next scroll.
     */
    private void fetchMembers(final int pageNo) {

        currentCompany.getAllMembers(pageNo, 20, new ViewCallback<ArrayList<CompanyFollower>>(getActivity()) {

            @Override
            public void onBefore() {
                // Set before the request so that further scroll events don't start a second
                // request.
                isLoading = true;
                companyFollowersList.setLoadingBottom(true);
            }

            @Override
            public void onFinish() {

                companyFollowersList.setLoadingBottom(false);
                isLoading = false;
            }

            @Override
            public void displaySuccess(ArrayList<CompanyFollower> data) {

                pageRequested = pageNo;

                companyFollowersListAdapter.addAll(data);
                companyFollowersListAdapter.notifyDataSetChanged();

                // A page shorter than 20 ends paging. If the last page holds exactly 20, one more
                // request runs and returns fewer.
                if(data.size() < 20)
                    noMoreData = true;
            }

            @Override
            public void displayFail(String errors) {
                // The error text is ignored; every failure shows the same message.
                Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /*
    * Finds all views in the View specified by rootView
    */

    private void initialiseViews()
    {
        companyFollowersList  = (LoadMoreListView) rootView.findViewById(R.id.groupMembersListView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen view on every resume, not only on first display.
        GA.getInstance().sendScreen("company_followers_list_screen");
    }
}
