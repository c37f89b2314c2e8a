/*
 * Lists incoming friend requests. The view reuses a contact-list layout with its sync button
 * container hidden, and an empty FriendsAdapter is attached to its list. Once the view exists, the
 * User singleton fetches the pending friends, which are appended to that adapter.
 */
package is.melvedor.android.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import is.melvedor.android.Adapters.FriendsAdapter;
import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.resources.pojo.Friend;
import is.melvedor.android.resources.user.User;

import java.util.ArrayList;

public class PendingFriendsFragment extends Fragment {


    ListView listPendingFriends;
    private FriendsAdapter pendingFriendsAdapter;

    public PendingFriendsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pending_friends, container, false);
        // The layout is shared with ContactsSyncFragment, whose invite buttons do not belong here.
        rootView.findViewById(R.id.syncContactsButtonContainer).setVisibility(View.GONE);
        // The list view in this layout carries the contactListView id, and the pending friends are
        // shown in it.
        listPendingFriends = (ListView) rootView.findViewById(R.id.contactListView);
        pendingFriendsAdapter = new FriendsAdapter(getActivity(), new ArrayList<Friend>());
        listPendingFriends.setAdapter(pendingFriendsAdapter);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        User user = User.getInstance();
        // Runs on each view creation. Because onCreateView has just made a fresh adapter, the rows
        // are not duplicated.
        user.getPendingFriends(new ViewCallback<ArrayList<Friend>>(getActivity()) {
            @Override
            public void onBefore() {

            }

            @Override
            public void displaySuccess(ArrayList<Friend> data) {
                // addAll appends the received friends, and notifyDataSetChanged makes the list
                // redraw them.
                pendingFriendsAdapter.addAll(data);
                pendingFriendsAdapter.notifyDataSetChanged();
            }

            @Override
            public void displayFail(String errors) {
                // On failure the list stays empty and only a log line is written.
                Log.d("MYLOg", "Failed Friends");
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Sent on every resume, so returning here from another screen sends it again.
        GA.getInstance().sendScreen("invite_friends_screen");
    }
}
