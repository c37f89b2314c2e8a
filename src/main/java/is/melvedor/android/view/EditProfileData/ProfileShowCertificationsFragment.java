/*
 * Shows a user's certifications fetched through UserViewProfile.findByID. On the logged-in user's
 * own profile it also adds an Add Certification button that opens AddCertificationDialog. Because
 * the instance is retained, the adapter and the dataLoaded, loadFailed, reloadData and
 * isRequestInProgress flags survive view recreation. onCreateView binds fresh views, and
 * editCertificationDetails restores the progress, empty or error state from those flags. A local
 * "certifications" broadcast forces a new fetch whose result replaces the list.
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

import is.melvedor.android.Adapters.UserProfileCertificationsAdapter;
import is.melvedor.android.Bevy;
import is.melvedor.android.BevyFont;
import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.view_libraries.MyProgressBar;
import is.melvedor.android.resources.pojo.Friend;
import is.melvedor.android.resources.pojo.UserViewProfile;

import java.util.ArrayList;

public class ProfileShowCertificationsFragment extends Fragment {


    BroadcastReceiver profileDataChangeListener;
    private ListView editListView;
    private UserProfileCertificationsAdapter userProfileCertificationsAdapter;
    private TextView titleTextView;
    private LinearLayout addDetailsButton;
    private String userId;
    private TextView addDetailsButtonText;
    private boolean dataLoaded = false;
    private MyProgressBar progressBar;
    private TextView showNoMoreDetails;
    /**
     * True between onBefore and onFinish of a fetch. onCreateView reads it to show the progress
     * bar on views created while a request is running.
     */
    private boolean isRequestInProgress = false;
    private boolean reloadData = false;
    private boolean loadFailed = false;


    public ProfileShowCertificationsFragment() {
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers once per instance: onCreate runs once for a retained fragment, and the null
        // test blocks a second registration. onDestroy removes the receiver.
        if (profileDataChangeListener == null) {

            profileDataChangeListener = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Marks a forced reload, so getData skips its dataLoaded guard and calls
                    // findByID with false as the first argument instead of true.
                    reloadData = true;
                    getData();
                }
            };
            LocalBroadcastManager
                    .getInstance(getActivity())
                    .registerReceiver(profileDataChangeListener, new IntentFilter("certifications"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // The arguments must hold "userId"; editCertificationDetails compares it with equals,
        // which needs it to be non-null.
        userId = getArguments().getString("userId");

        if (layoutInflater == null) {
            layoutInflater = (LayoutInflater) getActivity().getSystemService("layout_inflater");
        }

        View detailedProfileView = layoutInflater.inflate(R.layout.fragment_profileedit, container, false);

        initialiseViews(detailedProfileView);

        titleTextView.setTypeface(BevyFont.getRobotoBold());

        editCertificationDetails();

        if (isRequestInProgress) {
            progressBar.setVisibility(View.VISIBLE);
        }

        return detailedProfileView;
    }

    private void initialiseViews(View detailedProfileView) {
        showNoMoreDetails = (TextView) detailedProfileView.findViewById(R.id.showNoMoreDetails);
        titleTextView = (TextView) detailedProfileView.findViewById(R.id.detailToEdit);
        editListView = (ListView) detailedProfileView.findViewById(R.id.editList);
        addDetailsButtonText = (TextView) detailedProfileView.findViewById(R.id.addNewDetailButtonText);
        addDetailsButton = (LinearLayout) detailedProfileView.findViewById(R.id.addNewDetailsButton);
        progressBar = (MyProgressBar) detailedProfileView.findViewById(R.id.editDetailsLoading);
    }

    private void getData() {

        if (!dataLoaded || reloadData) {
            // The first argument is true on the initial load and false on a broadcast-driven
            // reload.
            UserViewProfile.findByID(!reloadData, userId, new ViewCallback<Friend>(getActivity()) {
                @Override
                public void onBefore() {
                    isRequestInProgress = true;
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void displaySuccess(Friend data) {
                    titleTextView.setText("Certification Details");
                    loadFailed = false;
                    // Emptied before refilling, so a reload shows each certification once, not
                    // twice.
                    userProfileCertificationsAdapter.clear();
                    // An empty list from the server hides the list and shows the empty message. A
                    // non-empty one does the reverse, which undoes an earlier empty state.
                    if (data.professional.certifications.size() == 0) {
                        editListView.setVisibility(View.GONE);
                        showNoMoreDetails.setVisibility(View.VISIBLE);
                    } else {
                        editListView.setVisibility(View.VISIBLE);
                        showNoMoreDetails.setVisibility(View.GONE);
                        userProfileCertificationsAdapter.addAll(data.professional.certifications);
                        userProfileCertificationsAdapter.notifyDataSetChanged();
                    }

                }

                @Override
                public void displayFail(String errors) {
                    Log.d("EXCEPTION", "Failed to Load user activity");
                    loadFailed = true;
                    titleTextView.setText("Error Loading Details");
                }

                @Override
                public void onFinish() {
                    isRequestInProgress = false;
                    progressBar.setVisibility(View.GONE);
                    // Marked as loaded even when the request failed, so only a broadcast, not a
                    // view recreation, starts another fetch.
                    dataLoaded = true;

                }
            });
        }


    }

    private void editCertificationDetails() {
        titleTextView.setText("Certification Details");
        addDetailsButtonText.setText("Add Certification");
        boolean editable = false;
        // Only the profile owner gets an active add button and editable rows; other viewers see no
        // button.
        if (userId.equals(Bevy.LoggedInUserId)) {
            editable = true;
            addDetailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears reloadData before opening the dialog, so the flag stays true only
                    // between a broadcast and the next click.
                    reloadData = false;
                    AddCertificationDialog fragment = new AddCertificationDialog();
                    fragment.show(getFragmentManager(), "Add Certification");

                }
            });
        } else {
            addDetailsButton.setVisibility(View.GONE);
        }
        // Created once per instance, and creating it triggers the first fetch. The editable value
        // chosen here stays fixed for this adapter.
        if (userProfileCertificationsAdapter == null) {
            userProfileCertificationsAdapter = new UserProfileCertificationsAdapter(getActivity(), new ArrayList<>(), editable);
            getData();
        }
        editListView.setAdapter(userProfileCertificationsAdapter);
        // New views start from layout defaults, so a failed load, or a loaded list that turned out
        // empty, is reapplied here.
        if (loadFailed) {
            titleTextView.setText("Error Loading Details");
        } else if (dataLoaded && userProfileCertificationsAdapter.getCount() == 0) {
            editListView.setVisibility(View.GONE);
            showNoMoreDetails.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager
                .getInstance(getActivity())
                .unregisterReceiver(profileDataChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view to GA each time the fragment resumes.
        GA.getInstance().sendScreen("award_list_screen");
    }

}
