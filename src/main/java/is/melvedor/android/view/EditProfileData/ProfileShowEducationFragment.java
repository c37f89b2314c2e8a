/*
 * Shows a profile's education entries, fetched for the user id in the fragment arguments, and
 * offers an add button only when that id matches the logged-in user. The instance is retained
 * across configuration changes, so the adapter and load flags outlive each view. onCreateView
 * reinflates and rewires the views. editEducationDetails then starts a fetch only when no adapter
 * exists yet; otherwise it reattaches the held rows and replays a failed or empty state. A local
 * broadcast with action "educations" forces a refetch through getData.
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

import is.melvedor.android.Adapters.UserProfileEducationAdapter;
import is.melvedor.android.Bevy;
import is.melvedor.android.BevyFont;
import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.view_libraries.MyProgressBar;
import is.melvedor.android.resources.pojo.Friend;
import is.melvedor.android.resources.pojo.UserViewProfile;

import java.util.ArrayList;

public class ProfileShowEducationFragment extends Fragment {

    private TextView showNoMoreDetails;
    private TextView titleTextView;
    private ListView editListView;
    private LinearLayout addDetailsButton;
    private TextView addDetailsButtonText;
    private MyProgressBar progressBar;
    /**
     * Created once in onCreate and unregistered in onDestroy; with a retained instance both run
     * once for the fragment's whole life.
     */
    BroadcastReceiver profileDataChangeListener;

    /**
     * Built on the first view creation and kept across rotations; its presence means the data was
     * already requested.
     */
    private UserProfileEducationAdapter userProfileEducationAdapter;
    /**
     * Set in onFinish whatever the outcome, so it records that a request completed, not that it
     * succeeded.
     */
    private boolean dataLoaded = false;
    private boolean loadFailed = false;
    private String userId;
    /**
     * True after a broadcast. It makes getData bypass the dataLoaded guard and pass false as
     * findByID's first argument; the add button resets it.
     */
    private boolean reloadData = false;
    /**
     * Lets a view rebuilt mid-request show the progress bar again, since the new layout starts
     * from its default visibility.
     */
    private boolean isRequestInProgress = false;


    /**
     * Retaining keeps this object, with its adapter and flags, when the activity is recreated.
     */
    public ProfileShowEducationFragment(){
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (profileDataChangeListener == null) {
            profileDataChangeListener = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Setting the flag before getData is what lets an already loaded list be
                    // fetched again.
                    reloadData = true;
                    getData();

                }
            };

            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(profileDataChangeListener,new IntentFilter("educations"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Read on every view creation; the fragment must be given arguments containing "userId".
        userId = this.getArguments().getString("userId");
        if (inflater == null)
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.fragment_profileedit, container, false);
        initialiseViews(rootView);
        titleTextView.setTypeface(BevyFont.getRobotoBold());
        // Must follow initialiseViews, because it writes to the views just looked up.
        editEducationDetails();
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
        // First load: dataLoaded false, reloadData false, so fetch with true. Later calls do
        // nothing until a broadcast sets reloadData, which fetches with false.
        if(!dataLoaded || reloadData) {
            UserViewProfile.findByID(!reloadData, userId,new ViewCallback<Friend>(getActivity()) {
                @Override
                public void onBefore() {
                    isRequestInProgress = true;
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void displaySuccess(Friend data) {
                    titleTextView.setText("Education Details");
                    loadFailed = false;



                    // Clearing first makes a refetch replace the rows rather than append them; an
                    // empty result swaps the list for the no-details text.
                    userProfileEducationAdapter.clear();
                    if(data.professional.education.size() ==0){
                        editListView.setVisibility(View.GONE);
                        showNoMoreDetails.setVisibility(View.VISIBLE);
                    }else {
                        editListView.setVisibility(View.VISIBLE);
                        showNoMoreDetails.setVisibility(View.GONE);
                        userProfileEducationAdapter.addAll(data.professional.education);
                        userProfileEducationAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void displayFail(String errors) {
                    Log.d("EXCEPTION", "Failed to Load user activity");
                    // editEducationDetails shows this error title again when the view is rebuilt.
                    loadFailed = true;
                    titleTextView.setText("Error Loading Details");
                }

                @Override
                public void onFinish() {
                    isRequestInProgress = false;
                    progressBar.setVisibility(View.GONE);
                    // Runs after success or failure, so the progress state is always reset.
                    dataLoaded = true;
                }
            });
        }
    }

    private void editEducationDetails(){
        titleTextView.setText("Education Details");
        addDetailsButtonText.setText("Add Education");
        boolean isEditable = false;
        // Comparison ignores case; only a match gets the click handler and editable rows.
        if (userId.equalsIgnoreCase(Bevy.LoggedInUserId)) {
            isEditable = true;
            //on clicking on the details to add button
            addDetailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears a pending reload flag before the add dialog opens.
                    reloadData = false;
                     /*launch dialog to add education details*/
                    AddEducationDialog dialog = new AddEducationDialog();
                    dialog.show(getFragmentManager(), "Add Education");

                }
            });

        } else {
            addDetailsButton.setVisibility(View.GONE);
        }
        // Creating the adapter before getData guarantees the callbacks have a target when the
        // response arrives.
        if (userProfileEducationAdapter == null) {
            userProfileEducationAdapter = new UserProfileEducationAdapter(getActivity(), new ArrayList<>(), isEditable);
            getData();
        }
        editListView.setAdapter(userProfileEducationAdapter);
        // Replays an earlier outcome on a fresh view; a non-empty list needs nothing here because
        // the adapter already holds the rows.
        if (loadFailed) {
            titleTextView.setText("Error Loading Details");
        } else if (dataLoaded && userProfileEducationAdapter.getCount() == 0) {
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
        // Reports the screen on every resume, including returns from the add dialog.
        GA.getInstance().sendScreen("education_list_screen");

    }
}
