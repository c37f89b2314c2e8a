/*
 * Lists a profile's languages for the user id in the fragment arguments, with an add button kept
 * visible only for the logged-in user. As a retained fragment it keeps its adapter and status
 * flags across activity recreation. Only the views are rebuilt in onCreateView, where
 * editLanguagesDetails reattaches the adapter and replays a failed or empty load. getData performs
 * the request and fills the adapter through a callback. A local broadcast with action "language"
 * sets reloadData and triggers a fresh request.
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

import is.melvedor.android.Adapters.UserProfileLanguagesAdapter;
import is.melvedor.android.Bevy;
import is.melvedor.android.BevyFont;
import is.melvedor.android.R;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.view_libraries.MyProgressBar;
import is.melvedor.android.resources.pojo.Friend;
import is.melvedor.android.resources.pojo.UserViewProfile;
import is.melvedor.android.user.AddLanguageDialogFragment;

import java.util.ArrayList;

public class ProfileShowLanguagesFragment extends Fragment {

    public static final int ADD_LANGUAGE_REQUEST =5;
    private TextView showNoMoreDetails;

    private TextView titleTextView;
    private ListView editListView;
    private LinearLayout addDetailsButton;
    private TextView addDetailsButtonText;
    private MyProgressBar progressBar;

    private UserProfileLanguagesAdapter userProfileLanguagesAdapter;
    private boolean dataLoaded = false;
    private boolean loadFailed = false;
    private boolean reloadData = false;
    private boolean isRequestInProgress = false;
    private String userId;
    /**
     * Registered in onCreate only while null, so a retained instance never registers twice;
     * removed in onDestroy.
     */
    BroadcastReceiver profileDataChangeListener;


    /**
     * Keeps the fragment object alive through configuration changes; onCreate and onDestroy then
     * bracket its whole lifetime.
     */
    public ProfileShowLanguagesFragment(){
        setRetainInstance(true);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (profileDataChangeListener == null) {
            profileDataChangeListener = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Forces getData past its dataLoaded check so the list is fetched again even
                    // though it already loaded once.
                    reloadData = true;
                    getData();

                }
            };

            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(profileDataChangeListener,new IntentFilter("language"));
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Requires arguments holding "userId"; it is reread each time the view is created.
        userId = this.getArguments().getString("userId");
        if (inflater == null)
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.fragment_profileedit, container, false);
        initialiseViews(rootView);

        titleTextView.setTypeface(BevyFont.getRobotoBold());
        editLanguagesDetails();
        // A request still running when the view was recreated has lost its visible progress bar;
        // this restores it.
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
        titleTextView.setTypeface(BevyFont.getRobotoBold());
    }

    private void getData(){
        // Fetches when nothing has completed yet or a reload is pending. For example, a first call
        // sends true; after a broadcast the call sends false.
        if(!dataLoaded || reloadData) {
            UserViewProfile.findByID(!reloadData, userId,new ViewCallback<Friend>(getActivity()) {
                @Override
                public void onBefore() {

                    // The callback uses the outer fields at call time, so it always drives the
                    // most recently inflated views.
                    progressBar.setVisibility(View.VISIBLE);
                    isRequestInProgress = true;
                }

                @Override
                public void displaySuccess(Friend data) {
                    titleTextView.setText("Language Details");
                    loadFailed = false;



                    // Emptying the adapter first keeps a refetch from duplicating rows; zero
                    // languages hides the list and shows the no-details text.
                    userProfileLanguagesAdapter.clear();
                    if(data.professional.languages.size() ==0){
                        editListView.setVisibility(View.GONE);
                        showNoMoreDetails.setVisibility(View.VISIBLE);
                    }else {
                        editListView.setVisibility(View.VISIBLE);
                        showNoMoreDetails.setVisibility(View.GONE);
                        userProfileLanguagesAdapter.addAll(data.professional.languages);
                        userProfileLanguagesAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void displayFail(String errors) {
                    Log.d("EXCEPTION", "Failed to Load user activity");
                    // Kept so a rebuilt view can show the error title again.
                    loadFailed = true;
                    titleTextView.setText("Error Loading Details");
                }

                @Override
                public void onFinish() {
                    // Reached after success or failure; it marks the load complete and hides the
                    // progress bar either way.
                    isRequestInProgress = false;
                    progressBar.setVisibility(View.GONE);
                    dataLoaded = true;
                }
            });
        }
    }
  private void editLanguagesDetails(){
      titleTextView.setText("Language Details");
      addDetailsButtonText.setText(getResources().getString(R.string.add_language));
      // A non-null adapter means this is a rotation. The existing rows are reattached without a
      // fetch.
      // Only the logged-in user's own languages are editable. Other profiles hide the add button.
      boolean editable = userId.equals(Bevy.LoggedInUserId);
      if (!editable)
          addDetailsButton.setVisibility(View.GONE);
      // A retained fragment keeps its adapter across rotation, so this branch runs once per
      // instance.
      if(userProfileLanguagesAdapter == null){
          //fetch data doesnt run when app is rotated
              getData();
              userProfileLanguagesAdapter = new UserProfileLanguagesAdapter(getActivity(),new ArrayList<>(),editable);
      }
      editListView.setAdapter(userProfileLanguagesAdapter);
      // Only failure and the empty case need replaying on a new view; held rows display through
      // the reattached adapter.
      if (loadFailed) {
          titleTextView.setText("Error Loading Details");
      } else if (dataLoaded && userProfileLanguagesAdapter.getCount() == 0) {
          editListView.setVisibility(View.GONE);
          showNoMoreDetails.setVisibility(View.VISIBLE);
      }

    //on clicking on the details to add button
      addDetailsButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              /*launch dialog to add language details*/
              reloadData = false;
              AddLanguageDialogFragment dialog = new AddLanguageDialogFragment();
              dialog.show(getFragmentManager(), AddLanguageDialogFragment.class.toString());

          }
      });
  }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the single registration in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(profileDataChangeListener);
    }
}
