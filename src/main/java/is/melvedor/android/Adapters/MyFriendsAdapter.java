/*
 * Lists friends with rows built by MyFriendsView, which is given the current search text to apply
 * to each row.
 */
package is.melvedor.android.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import is.melvedor.android.UserFriends.MyFriendsView;
import is.melvedor.android.lib.MyArrayAdapter;
import is.melvedor.android.resources.pojo.Friend;

import java.util.List;

/**
 * Friend adapter according to the filter.
 */
public class MyFriendsAdapter extends MyArrayAdapter<Friend> {

    private String searchText;

    public MyFriendsAdapter(Context context, List<Friend> Objects, String searchText) {

        super(context, -1, Objects);
        // The search text is fixed when the adapter is built. Showing a new filter means building
        // a new adapter.
        this.searchText = searchText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Friend friend = getItem(position);
        // convertView may be null. Inflating or reusing it is left to MyFriendsView.
        MyFriendsView myFriendsView = new MyFriendsView(getContext(), convertView, friend, this, searchText);
        return myFriendsView.getView();
    }

}
