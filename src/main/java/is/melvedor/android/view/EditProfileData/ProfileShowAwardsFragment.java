/*
 * Lists a user's awards loaded through UserViewProfile.findByID. On the logged-in user's own
 * profile it also offers an Add Award button that opens AddAwardDialog. The fragment is retained,
 * so its adapter and the dataLoaded, loadFailed, reloadData and isRequestInProgress flags outlive
 * each view. onCreateView wires up the new views, and editAwardDetails uses those flags to restore
 * the progress, empty or error state. A local broadcast with the action "awards" triggers a fresh
 * fetch whose result replaces the adapter's contents.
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

import is.melvedor.android.Adapters.UserProfileAwardAdapter;
import is.melvedor.android.Bevy;
import is.melvedor.android.BevyFont;
import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.view_libraries.MyProgressBar;
import is.melvedor.android.resources.pojo.Friend;
import is.melvedor.android.resources.pojo.UserViewProfile;

import java.util.ArrayList;

public class ProfileShowAwardsFragment extends Fragment {


    public static final int ADD_AWARD_REQUEST = 1;
    BroadcastReceiver profileDataChangeListener;
    private ListView editListView;
    private UserProfileAwardAdapter userProfileAwardAdapter;
    private TextView titleTextView;
    private LinearLayout addDetailsButton;
    private String userId;
    private TextView addDetailsButtonText;
    private boolean dataLoaded = false;
    private boolean loadFailed = false;
    private MyProgressBar progressBar;
    private TextView showNoMoreDetails;
    private boolean reloadData = false;
    private boolean isRequestInProgress = false;


    public ProfileShowAwardsFragment() {
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // A retained fragment gets onCreate once, and the null check also keeps the receiver from
        // being registered twice. It stays registered until onDestroy.
        if (profileDataChangeListener == null) {

            profileDataChangeListener = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Setting reloadData lets getData pass its dataLoaded guard, and it makes
                    // getData pass false instead of true as findByID's first argument.
                    reloadData = true;
                    getData();
                }
            };
            LocalBroadcastManager
                    .getInstance(getActivity())
                    .registerReceiver(profileDataChangeListener, new IntentFilter("awards"));

        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // The "userId" argument must be present, because editAwardDetails calls equals on it.
        userId = getArguments().getString("userId");

        if (layoutInflater == null) {
            layoutInflater = (LayoutInflater) getActivity().getSystemService("layout_inflater");
        }

        View detailedProfileView = layoutInflater.inflate(R.layout.fragment_profileedit, container, false);

        initialiseViews(detailedProfileView);

        titleTextView.setTypeface(BevyFont.getRobotoBold());

        editAwardDetails();

        // A request begun before the view was recreated is still running, so the new progress bar
        // must be shown again; onFinish hides it.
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

        // Fetches on the first call and on every call while reloadData is true, for example after
        // an "awards" broadcast; otherwise it does nothing.
        if (!dataLoaded || reloadData) {
            UserViewProfile.findByID(!reloadData, userId, new ViewCallback<Friend>(getActivity()) {
                @Override
                public void onBefore() {
                    isRequestInProgress = true;
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void displaySuccess(Friend data) {
                    titleTextView.setText("Award Details");
                    loadFailed = false;
                    // Clearing first makes a reload replace the awards rather than append a second
                    // copy.
                    userProfileAwardAdapter.clear();
                    if (data.professional.awards.size() == 0) {
                        editListView.setVisibility(View.GONE);
                        showNoMoreDetails.setVisibility(View.VISIBLE);
                    } else {
                        editListView.setVisibility(View.VISIBLE);
                        showNoMoreDetails.setVisibility(View.GONE);
                        userProfileAwardAdapter.addAll(data.professional.awards);
                        userProfileAwardAdapter.notifyDataSetChanged();
                    }

                }

                @Override
                public void displayFail(String errors) {
                    Log.d("EXCEPTION", "Failed to Load user activity");
                    // This flag lets editAwardDetails show the error title again on a recreated
                    // view.
                    loadFailed = true;
                    titleTextView.setText("Error Loading Details");
                }

                @Override
                public void onFinish() {

                    isRequestInProgress = false;
                    progressBar.setVisibility(View.GONE);
                    // Set after failures too, so once one attempt has run, only a broadcast starts
                    // another fetch.
                    dataLoaded = true;

                }
            });
        }


    }

    private void editAwardDetails() {
        titleTextView.setText("Award Details");
        addDetailsButtonText.setText("Add Award");
        boolean editable = false;
        // Editing is allowed only when the profile belongs to the logged-in user. For anyone else
        // the add button is hidden and the adapter is made read-only.
        if (userId.equals(Bevy.LoggedInUserId)) {
            editable = true;
            addDetailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadData = false;
                    AddAwardDialog fragment = new AddAwardDialog();
                    fragment.show(getFragmentManager(), "Add Award");

                }
            });
        } else {
            addDetailsButton.setVisibility(View.GONE);
        }
        // The adapter, and with it the editable flag, is built once per fragment instance, and
        // creating it starts the first fetch.
        if (userProfileAwardAdapter == null) {
            userProfileAwardAdapter = new UserProfileAwardAdapter(getActivity(), new ArrayList<>(), editable);
            getData();
        }
        editListView.setAdapter(userProfileAwardAdapter);
        // Restores the error title or the empty message, which the recreated views would otherwise
        // lose.
        if (loadFailed) {
            titleTextView.setText("Error Loading Details");
        } else if (dataLoaded && userProfileAwardAdapter.getCount() == 0) {
            editListView.setVisibility(View.GONE);
            showNoMoreDetails.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in onCreate, so broadcasts stop reaching this fragment
        // once it is destroyed.
        LocalBroadcastManager
                .getInstance(getActivity())
                .unregisterReceiver(profileDataChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        GA.getInstance().sendScreen("award_list_screen");
    }
}
