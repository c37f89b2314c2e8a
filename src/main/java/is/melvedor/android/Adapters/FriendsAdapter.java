/*
 * Lists friends, with each row's content and behaviour built by a FriendView wrapped around the
 * row view.
 */
package is.melvedor.android.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import is.melvedor.android.R;
import is.melvedor.android.lib.MyArrayAdapter;
import is.melvedor.android.resources.pojo.Friend;
import is.melvedor.android.user.FriendView;

import java.util.ArrayList;

/**
 * Friends adapter.
 */
public class FriendsAdapter extends MyArrayAdapter<Friend> {

    public FriendsAdapter(Context context, ArrayList<Friend> objects) {
        // The resource id is -1 because getView inflates its own layout rather than using the base
        // adapter's.
        super(context, -1, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View newView = convertView;
        if (newView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            newView = inflater.inflate(R.layout.friends_list_aitem, parent, false);
        }
        // A new FriendView is created on every bind and handed this adapter, and the view it
        // returns is the one shown.
        FriendView friendView = new FriendView(newView, getItem(position), this);
        friendView.setView();
        return friendView.getView();
    }
}
