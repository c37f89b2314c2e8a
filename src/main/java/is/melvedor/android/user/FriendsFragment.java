/*
 * Shows the user's friends in a list. onCreateView attaches an empty FriendsAdapter, and
 * onViewCreated requests the friends through the User singleton and appends the result to that
 * adapter.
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
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.resources.pojo.Friend;
import is.melvedor.android.resources.user.User;

import java.util.ArrayList;
import java.util.List;

public class FriendsFragment extends Fragment {

    ListView listViewFriendsList;
    FriendsAdapter friendsAdapter;

    public FriendsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_friends, container, false);
        listViewFriendsList = (ListView) rootView.findViewById(R.id.listViewFriendsList);
        // A new adapter is made for each view creation, so a rebuilt view starts empty. The fetch
        // in onViewCreated then fills it again without duplicating rows.
        friendsAdapter = new FriendsAdapter(getActivity(), new ArrayList<Friend>());
        listViewFriendsList.setAdapter(friendsAdapter);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        User user = User.getInstance();
        // Called with the arguments 1 and 10. Only what this one call returns is listed, since
        // nothing else here fetches more.
        user.getMyFriends(1,10, new ViewCallback<List<Friend>>(getActivity()) {
            @Override
            public void onBefore() {

            }

            @Override
            public void displaySuccess(List<Friend> data) {
                friendsAdapter.addAll(data);
                friendsAdapter.notifyDataSetChanged();
            }

            @Override
            public void displayFail(String errors) {
                // On failure the list stays empty and only a log line is written.
                Log.d("MYLOg", "Failed Connections");
            }

            @Override
            public void onFinish() {

            }
        });
    }



}
