/*
 * Lists the device contacts from Friend.getNameEmailDetails and offers two bulk invites. One opens
 * a share chooser with promotional text. The other, after confirmation, makes a single
 * Friend.sendInvite call with the contact emails joined by commas. The fragment checks whether its
 * host is SettingsActivity; there, screen tracking moves from onResume to setUserVisibleHint and
 * fires only when the fragment becomes visible after being hidden. isInviting marks an invite in
 * flight so that a view rebuilt meanwhile shows a loading indicator, which the callback's onFinish
 * hides.
 */
package is.melvedor.android.user;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import is.melvedor.android.Adapters.SyncAdapter;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.SettingsActivity;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.view_libraries.LoadMoreListView;
import is.melvedor.android.resources.pojo.ContactsSync;
import is.melvedor.android.resources.pojo.Friend;

import java.util.ArrayList;

public class ContactsSyncFragment extends Fragment {

    // Contacts Sync
    private SyncAdapter syncAdapter;
    ListView contactsListView;
    /**
     * Loaded only while null, so the contact list is read once per fragment instance and reused
     * when the view is rebuilt.
     */
    ArrayList<ContactsSync> contactsData;

    private Button inviteAllByText;
    private Button inviteAllByEmail;
    private LinearLayout syncContactsButtonContainer;
    private LinearLayout syncContactsProgress;
    private boolean isInviting = false;
    private boolean previouslyHidden = false;
    private boolean isSettingsActivity = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pending_friends, container, false);
        // Compares class names as strings, so only the exact SettingsActivity class matches, not a
        // subclass.
        if (getActivity().getClass().toString().equalsIgnoreCase(SettingsActivity.class.toString())){
            isSettingsActivity = true;
        }
        // Contacts Sync
        inviteAllByText = (Button) rootView.findViewById(R.id.inviteAllByText);
        inviteAllByEmail = (Button) rootView.findViewById(R.id.inviteAllByEmail);
        syncContactsButtonContainer = (LinearLayout) rootView.findViewById(R.id.syncContactsButtonContainer);
        // The layout's contactListView must be a LoadMoreListView for this cast to succeed.
        contactsListView = (LoadMoreListView) rootView.findViewById(R.id.contactListView);
        if (contactsData == null) {
            contactsData = Friend.getNameEmailDetails();
        }

        syncAdapter = new SyncAdapter(getActivity(), contactsData);
        contactsListView.setAdapter(syncAdapter);
        inviteAllByText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain-text ACTION_SEND inside a chooser lets any installed sharing app send
                // the invite. The catch handles the case where no app accepts it.
                Intent messageIntent = new Intent(android.content.Intent.ACTION_SEND);
                messageIntent.setType("text/plain");
                messageIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.invit_by_text_promote_text));
                try {
                    getActivity().startActivity(Intent.createChooser(messageIntent, "Invite through"));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(),
                            "There are no messaging clients installed.",
                            Toast.LENGTH_SHORT).show();
                }
                GA.getInstance().sendEvent("bevydroid-user", "invite_friends_screen", "invite_friends_all_by_msg");
            }
        });

        inviteAllByEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity(), android.app.AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("Bevy");
                builder.setMessage(getResources().getString(R.string.send_inivite_to_all_contacts));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String emailList = "";
                        for (int i = 0 ; i < contactsData.size() ; i++) {
                            if (i != 0)
                                emailList += ",";
                            emailList += contactsData.get(i).email;
                        }
                        // Leaves the button in its pressed colour after confirmation; nothing here
                        // resets it.
                        inviteAllByEmail.setBackgroundColor(getResources().getColor(R.color.fresherGreenPressed));
                        Toast.makeText(getActivity(), "Inviting all..", Toast.LENGTH_SHORT).show();
                        Friend.sendInvite(emailList, new ViewCallback<APIResult>(getActivity()) {
                            @Override
                            public void onBefore() {
                                // Only the flag is set here; the loading indicator appears only if
                                // the view is rebuilt during the request.
                                isInviting = true;
                            }


                            @Override
                            public void onFinish() {
                                isInviting = false;
                                // Hides the indicator that a rebuilt view showed for this invite.
                                CommonMethods.hideLoading();
                            }

                            @Override
                            public void displaySuccess(APIResult data) {
                                // The callback can arrive after the fragment is detached, so the
                                // toast is shown only while an activity is still attached.
                                if(getActivity()!=null)
                                Toast.makeText(getContext(),"Invite Sent.",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void displayFail(String errors) {
                                if(getActivity()!=null)
                                Toast.makeText(getContext(),"Invites were not sent.",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        // Shows the indicator on a view rebuilt while an invite is running; onFinish hides it.
        if(isInviting == true){
            CommonMethods.showLoading(getActivity(), "Inviting...",false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Outside settings the screen is tracked on each resume. Inside settings,
        // setUserVisibleHint handles tracking instead.
        if(!isSettingsActivity) {
            GA.getInstance().sendScreen("contacts_sync_screen");
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Depends on isSettingsActivity, which is set only in onCreateView, so calls made before
        // the view exists do nothing here. The first visibility without an earlier hide is not
        // tracked.
        if (isSettingsActivity) {
            if (isVisibleToUser) {
                if(previouslyHidden){
                    GA.getInstance().sendScreen("invite_friends_screen_from_settings");
                    previouslyHidden = false;
                }

            } else {
                // Always true in this branch, so the next visible call sends the screen event once
                // and resets the flag.
                previouslyHidden = !isVisibleToUser;
            }
        }
    }
}
