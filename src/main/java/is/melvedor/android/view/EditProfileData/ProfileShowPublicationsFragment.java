/*
 * Shows one user's publications in a list that is fetched through UserViewProfile.findByID, and
 * lets the logged-in user open AddPublicationDialog when the profile is their own. The instance
 * keeps its flags, the last loaded Friend and the broadcast receiver, while each new view rebuilds
 * its widgets and adapter in onCreateView and editPublicationDetails. Only the first view triggers
 * getData, and a local broadcast on the "publications" action sets reloadData and fetches again.
 * The fetch callback reads the view fields when it runs, so it updates whichever view is current,
 * and isRequestInProgress lets a new view show the progress bar for a request that is still
 * pending.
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

import is.melvedor.android.Adapters.UserProfilePublicationsAdapter;
import is.melvedor.android.Bevy;
import is.melvedor.android.BevyFont;
import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.view_libraries.MyProgressBar;
import is.melvedor.android.resources.pojo.Friend;
import is.melvedor.android.resources.pojo.UserViewProfile;

import java.util.ArrayList;

/*
  Fragment for showing the publicatins of a user on their profile
 */

public class ProfileShowPublicationsFragment extends Fragment {
	/**
	 * Set in onFinish after success or failure alike; once set, getData returns early unless
	 * reloadData is true.
	 */
	private boolean dataLoaded = false;
	private boolean loadFailed = false;
	private boolean reloadData = false;
	private boolean isRequestInProgress = false;
	private String userId;
	BroadcastReceiver profileDataChangeListener;

	private TextView titleTextView, addDetailsButtonText, showNoMoreDetails;
	private LinearLayout addDetailsButton;
	private MyProgressBar progressBar;

	private ListView editListView;

	private UserProfilePublicationsAdapter userProfilePublicationsAdapter;
	private Friend loadedData;
	public static final int ADD_PUBLICATION_REQUEST = 1;

	public ProfileShowPublicationsFragment() {
		// The instance and its fields survive activity recreation, so the loaded data, flags and
		// receiver outlive each view.
		setRetainInstance(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The null check keeps one receiver per instance if onCreate runs again, so each broadcast
		// causes a single fetch.
		if (profileDataChangeListener == null) {
			profileDataChangeListener = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Setting the flag first is what lets getData get past its early return after
					// the first load, and it makes findByID's first argument false.
					reloadData = true;
					getData();
				}
			};

			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(profileDataChangeListener, new IntentFilter("publications"));
		}
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState
	) {
		// A "userId" argument is required. Without it userId is null and the equals check in
		// editPublicationDetails throws.
		userId = getArguments().getString("userId");

		// Falls back to the activity's inflater service when no inflater is passed in.
		LayoutInflater layoutInflater = inflater == null ? (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) : inflater;
		View rootView = layoutInflater.inflate(R.layout.fragment_profileedit, container, false);

		initialiseViews(rootView);
		titleTextView.setTypeface(BevyFont.getRobotoBold());

		//for the edit publication details
		editPublicationDetails();

		// A request started under an earlier view may still be pending, so the new view shows the
		// spinner until onFinish hides it.
		if (isRequestInProgress) {
			progressBar.setVisibility(View.VISIBLE);
		}

		return rootView;
	}

	private void initialiseViews(View rootView) {
		showNoMoreDetails = (TextView) rootView.findViewById(R.id.showNoMoreDetails);
		titleTextView = (TextView) rootView.findViewById(R.id.detailToEdit);
		editListView = (ListView) rootView.findViewById(R.id.editList);
		addDetailsButtonText = (TextView) rootView.findViewById(R.id.addNewDetailButtonText);
		addDetailsButton = (LinearLayout) rootView.findViewById(R.id.addNewDetailsButton);
		progressBar = (MyProgressBar) rootView.findViewById(R.id.editDetailsLoading);
	}

	private void getData() {
		if (dataLoaded && !reloadData) {
			return;
		}

		// The first argument is true for an ordinary load and false when a broadcast has set
		// reloadData.
		UserViewProfile.findByID(!reloadData, userId, new ViewCallback<Friend>(getActivity()) {
			@Override
			public void onBefore() {
				isRequestInProgress = true;

				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void displaySuccess(Friend data) {
				// Kept so that later views can fill their new adapter from it without another
				// request.
				loadedData = data;
				titleTextView.setText("Publication Details");
				loadFailed = false;
				// Clearing before adding makes a reload replace the list instead of appending a
				// second copy.
				userProfilePublicationsAdapter.clear();
				if(data.professional.publications.size() == 0)
				{
					editListView.setVisibility(View.GONE);
					showNoMoreDetails.setVisibility(View.VISIBLE);
				}
				else
				{
					editListView.setVisibility(View.VISIBLE);
					showNoMoreDetails.setVisibility(View.GONE);
					userProfilePublicationsAdapter.addAll(data.professional.publications);
					userProfilePublicationsAdapter.notifyDataSetChanged();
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

				// Also set after a failure, which is why editPublicationDetails checks loadFailed
				// before it treats an empty adapter as an empty list.
				dataLoaded = true;
			}
		});
	}

	/* Shows the publication details of the user; the logged-in user can also add new ones. */
	private void editPublicationDetails(){
		titleTextView.setText("Publication Details");
		addDetailsButtonText.setText("Add Publication");

		boolean editable = false;
		// Only on the user's own profile are the rows editable and the add button wired; on any
		// other profile the button is hidden.
		if(userId.equals(Bevy.LoggedInUserId)){
			editable = true;
			addDetailsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Clears a reload flag left by an earlier broadcast before the dialog opens.
					reloadData = false;
					//create a new dialog box driver object here and run the object to show the dialog from here
					AddPublicationDialog publicationDialog = new AddPublicationDialog();
					publicationDialog.show(getFragmentManager(),"Add Award");
				}
			});
		}
		else
		{
			addDetailsButton.setVisibility(View.GONE);
		}
		// The adapter is built for each view so it holds the current activity. The data is loaded
		// only once, and later views are filled from the last successful load.
		boolean firstView = userProfilePublicationsAdapter == null;
		userProfilePublicationsAdapter = new UserProfilePublicationsAdapter(getActivity(),new ArrayList<>(),editable);
		if(loadedData != null){
			userProfilePublicationsAdapter.addAll(loadedData.professional.publications);
		}
		if(firstView){
			getData();
		}
		editListView.setAdapter(userProfilePublicationsAdapter);
		// The title was reset at the top of this method, so a failed load has to be shown again
		// here; dataLoaded keeps the empty message hidden until the first fetch has ended.
		if (loadFailed) {
			titleTextView.setText("Error Loading Details");
		} else if (dataLoaded && userProfilePublicationsAdapter.getCount() == 0) {
			editListView.setVisibility(View.GONE);
			showNoMoreDetails.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the single registration in onCreate; for a retained fragment this runs when
		// the fragment is finally destroyed, not on each activity recreation.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(profileDataChangeListener);
	}

	@Override
	public void onResume() {
		super.onResume();

		GA.getInstance().sendScreen("publication_list_screen");
	}
}
