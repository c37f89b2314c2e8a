/*
 * Shows one user's work history in a list that is fetched through UserViewProfile.findByID, and on
 * the logged-in user's own profile wires the add button to AddWorkHistoryDialogFragment. The
 * instance keeps its flags, receiver and adapter. Each new view calls getData and then
 * editWorkHistoryDetails, which creates the adapter once and sets it on the new ListView. getData
 * returns early after a load has finished unless a broadcast on "work_history" has set reloadData,
 * and the fetch's onBefore clears that flag again. The callback reads the view fields when it
 * runs, so results land on the current view.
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

import is.melvedor.android.Adapters.UserProfileWorkHistoryAdapter;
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
  Fragment for showing list of work history of users which is to be edited.
  The list of jobs is shown within a list view, and the logged-in user can add a new one.
 */

public class ProfileWorkHistoryEditFragment extends Fragment {
	private String userId;
	BroadcastReceiver profileDataChangeListener;

	/**
	 * dataLoaded is set in onFinish after success or failure; until then each call of getData
	 * starts a request, so a view created while the first request is pending starts another.
	 */
	private boolean dataLoaded = false;
	private boolean loadFailed = false;
	private boolean reloadData = false;

	private TextView titleTextView, addDetailsButtonText, showNoMoreDetails;
	private LinearLayout addDetailsButton;
	private MyProgressBar progressBar;

	private ListView editListView;
	/**
	 * Kept as a field because initialiseViews reads it rather than taking a parameter.
	 */
	private View rootView;

	private UserProfileWorkHistoryAdapter userProfileWorkHistoryAdapter;

	public static final int ADD_WORK_REQUEST = 4;

	public ProfileWorkHistoryEditFragment() {
		setRetainInstance(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (profileDataChangeListener == null) {
			profileDataChangeListener = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Setting the flag before getData skips the early return once data has loaded.
					reloadData = true;
					getData();
				}
			};

			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(profileDataChangeListener, new IntentFilter("work_history"));
		}
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState
	) {
		userId = getArguments().getString("userId");

		LayoutInflater layoutInflater = inflater == null ? (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) : inflater;
		rootView = layoutInflater.inflate(R.layout.fragment_profileedit, container, false);

		initialiseViews();
		titleTextView.setTypeface(BevyFont.getRobotoBold());
		// Runs for every view, but returns early once dataLoaded is set unless a reload is
		// pending.
		getData();

		//to add and edit deatils of work history
		editWorkHistoryDetails();

		return rootView;
	}

	private void initialiseViews() {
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

		// The first argument is true for an ordinary load and false when a broadcast asked for a
		// reload.
		UserViewProfile.findByID(!reloadData, userId, new ViewCallback<Friend>(getActivity()) {
			@Override
			public void onBefore() {
				// Clearing the flag when the request starts means one broadcast causes one
				// refetch; later calls are stopped by dataLoaded again.
				reloadData = false;

				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void displaySuccess(Friend data) {
				titleTextView.setText("Work History Details");
				loadFailed = false;
				// Clearing before adding makes a reload replace the entries instead of appending
				// them after the old ones.
				userProfileWorkHistoryAdapter.clear();
				if (data.professional.work.size() == 0) {
					editListView.setVisibility(View.GONE);
					showNoMoreDetails.setVisibility(View.VISIBLE);
				} else {
					editListView.setVisibility(View.VISIBLE);
					showNoMoreDetails.setVisibility(View.GONE);
					userProfileWorkHistoryAdapter.addAll(data.professional.work);
					userProfileWorkHistoryAdapter.notifyDataSetChanged();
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
				// Runs after success or failure, so the spinner is hidden and dataLoaded is set
				// either way.
				progressBar.setVisibility(View.GONE);

				dataLoaded = true;
			}
		});
	}

	/* Shows the work history details of the user; the logged-in user can also add new entries. */
	private void editWorkHistoryDetails() {
		titleTextView.setText("Work History Details");
		addDetailsButtonText.setText(getResources().getString(R.string.add_work_history));

		boolean editable = false;
		// Only on the user's own profile are the rows editable and the add button wired; on any
		// other profile the button is hidden.
		if (userId.equals(Bevy.LoggedInUserId)) {
			editable = true;
			addDetailsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Clears a reload flag left by an earlier broadcast before the dialog opens.
					reloadData = false;
					// Create a work history edit dialog for the user here
					AddWorkHistoryDialogFragment fragment = new AddWorkHistoryDialogFragment();
					fragment.show(getFragmentManager(), "Add Work");
				}
			});
		} else {
			addDetailsButton.setVisibility(View.GONE);
		}

		// The adapter is created only for the first view; later views reuse it with its items, the
		// first activity's context and the editable choice made then.
		if (userProfileWorkHistoryAdapter == null) {
			userProfileWorkHistoryAdapter = new UserProfileWorkHistoryAdapter(getActivity(), new ArrayList<>(), editable);
		}
		editListView.setAdapter(userProfileWorkHistoryAdapter);
		// The title was reset at the top of this method, so a failed load is shown again here;
		// dataLoaded keeps the empty message hidden until a fetch has ended.
		if (loadFailed) {
			titleTextView.setText("Error Loading Details");
		} else if (dataLoaded && userProfileWorkHistoryAdapter.getCount() == 0) {
			editListView.setVisibility(View.GONE);
			showNoMoreDetails.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Removes the receiver registered once in onCreate.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(profileDataChangeListener);
	}

	@Override
	public void onResume() {
		super.onResume();

		GA.getInstance().sendScreen("work_history_list_screen");
	}
}
