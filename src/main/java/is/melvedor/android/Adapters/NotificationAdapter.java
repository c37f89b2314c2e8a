/*
 * Each notification item in the list produces its own row view. The adapter only passes itself in
 * and asks the item for the row.
 */
package is.melvedor.android.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import is.melvedor.android.lib.MyArrayAdapter;
import is.melvedor.android.notification.NotificationsView;

import java.util.List;

public class NotificationAdapter extends MyArrayAdapter<NotificationsView> {


    public NotificationAdapter(Context context, int resource, List<NotificationsView> postsList) {
        super(context, resource, postsList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentGroup) {
        View view = null;
        try {
            NotificationsView currentNotification = getItem(position);
            // The item gets this adapter before building its view.
            currentNotification.setValues(this);
            view = currentNotification.getView(getContext(), convertView, parentGroup);

        } catch (Exception e) {
            view = new View(getContext());
        }
        return view;

    }


}
