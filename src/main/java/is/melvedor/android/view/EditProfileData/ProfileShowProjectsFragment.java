/*
 * Shows a profile's project entries for the user id in the fragment arguments and lets only the
 * logged-in user open the add-project dialog. The instance is retained, so the adapter and flags
 * survive rotations. onCreateView inflates fresh views and calls editProjectDetails, which fetches
 * once per instance and otherwise restores the error or empty display. getData wraps one request
 * whose callback toggles the progress bar, records success or failure, and fills the adapter. A
 * local broadcast with action "projects" forces a reload.
 */
package is.melvedor.android.view.EditProfileData;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import is.melvedor.android.Adapters.UserProfileProjectsAdapter;
import is.melvedor.android.Bevy;
import is.melvedor.android.BevyFont;
import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.view_libraries.MyProgressBar;
import is.melvedor.android.resources.pojo.Friend;
import is.melvedor.android.resources.pojo.UserViewProfile;

import java.util.ArrayList;

public class ProfileShowProjectsFragment extends Fragment {

    private TextView showNoMoreDetails;
    private TextView titleTextView;
    private ListView editListView;
    private LinearLayout addDetailsButton;
    private TextView addDetailsButtonText;
    private MyProgressBar progressBar;
    /**
     * Set up once per retained instance in onCreate and released in onDestroy.
     */
    BroadcastReceiver profileDataChangeListener;

    /**
     * Non-null after the first view creation; it tells editProjectDetails that the fetch was
     * already started.
     */
    private UserProfileProjectsAdapter userProfileProjectsAdapter;
    /**
     * Becomes true when any request finishes, successful or not.
     */
    private boolean dataLoaded = false;
    private boolean loadFailed = false;
    private String userId;
    /**
     * Set by a broadcast to force another fetch; cleared when the add button is tapped.
     */
    private boolean reloadData = false;
    /**
     * Lets onCreateView re-show the progress bar for a request started under an earlier view.
     */
    private boolean isRequestInProgress = false;


    /**
     * Retaining the instance keeps its fields when the activity is recreated.
     */
    public ProfileShowProjectsFragment(){
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (profileDataChangeListener == null) {
            profileDataChangeListener = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The flag must be set before getData, or the dataLoaded guard would block the
                    // refetch.
                    reloadData = true;
                    getData();

                }
            };

            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(profileDataChangeListener,new IntentFilter("projects"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The arguments must include "userId"; it is read again for each new view.
        userId = this.getArguments().getString("userId");
        if (inflater == null)
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.fragment_profileedit, container, false);
        initialiseViews(rootView);
        titleTextView.setTypeface(BevyFont.getRobotoBold());
        // Runs after initialiseViews because it sets text and listeners on those views.
        editProjectDetails();
        if(isRequestInProgress){
            progressBar.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    private void initialiseViews(View rootView){
        showNoMoreDetails = (TextView) rootView.findViewById(R.id.showNoMoreDetails);
        titleTextView = (TextView) rootView.findViewById(R.id.detailToEdit);
        editListView = (ListView) rootView.findViewById(R.id.editList);
        addDetailsButtonText = (TextView) rootView.findViewById(R.id.addNewDetailButtonText);
        addDetailsButton = (LinearLayout) rootView.findViewById(R.id.addNewDetailsButton);
        progressBar = (MyProgressBar) rootView.findViewById(R.id.editDetailsLoading);
    }

    private void getData(){
        // The initial call sends true to findByID. Once a request has finished, only a pending
        // reload gets through, and it sends false.
        if(!dataLoaded || reloadData) {
            UserViewProfile.findByID(!reloadData, userId,new ViewCallback<Friend>(getActivity()) {
                @Override
                public void onBefore() {
                    isRequestInProgress = true;
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void displaySuccess(Friend data) {



                    // Updates whichever views are current when the response lands, since view
                    // fields are reassigned on each recreation.
                    titleTextView.setText("Project Details");
                    loadFailed = false;
                    // Clearing before refilling replaces old rows; an empty result shows the
                    // no-details text instead of the list.
                    userProfileProjectsAdapter.clear();
                    if(data.professional.projects.size() ==0){
                        editListView.setVisibility(View.GONE);
                        showNoMoreDetails.setVisibility(View.VISIBLE);
                    }else {
                        editListView.setVisibility(View.VISIBLE);
                        showNoMoreDetails.setVisibility(View.GONE);
                        userProfileProjectsAdapter.addAll(data.professional.projects);
                        userProfileProjectsAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void displayFail(String errors) {
                    Log.d("EXCEPTION", "Failed to Load user activity");
                    // The flag survives rotation, so editProjectDetails can show this error title
                    // on the new view.
                    loadFailed = true;
                    titleTextView.setText("Error Loading Details");
                }

                @Override
                public void onFinish() {
                    // Runs for both outcomes, so the progress bar is always hidden afterwards.
                    isRequestInProgress = false;
                    progressBar.setVisibility(View.GONE);
                    dataLoaded = true;
                }
            });
        }
    }

    private void editProjectDetails(){
        titleTextView.setText("Project Details");
        addDetailsButtonText.setText("Add Project");
        boolean isEditable = false;
        // Case-insensitive match against the logged-in id decides editability and the click
        // handler.
        if (userId.equalsIgnoreCase(Bevy.LoggedInUserId)) {
            isEditable = true;
            //on clicking on the details to add button
            addDetailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /*launch dialog to add project details*/
                    reloadData = false;
                    AddProjectsDialog dialog = new AddProjectsDialog();
                    dialog.show(getFragmentManager(), "Add Projects");

                }
            });

        } else {
            // Other profiles get no add button and no listener.
            addDetailsButton.setVisibility(View.GONE);
        }
        // The first view creation builds the adapter before fetching so the success callback has
        // somewhere to put rows.
        if (userProfileProjectsAdapter == null) {
            userProfileProjectsAdapter = new UserProfileProjectsAdapter(getActivity(), new ArrayList<>(), isEditable);
            getData();
        }
        editListView.setAdapter(userProfileProjectsAdapter);
        // Restores a previous failure or empty result on a freshly inflated view.
        if (loadFailed) {
            titleTextView.setText("Error Loading Details");
        } else if (dataLoaded && userProfileProjectsAdapter.getCount() == 0) {
            editListView.setVisibility(View.GONE);
            showNoMoreDetails.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(profileDataChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the screen name each time the fragment resumes.
        GA.getInstance().sendScreen("project_list_screen");

    }
}
