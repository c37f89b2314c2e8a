/*
 * Shows the user's notifications in a list fetched once, 500 ms after the view is created, or an
 * empty-state message if none come back. initializeUI binds the views and an empty
 * NotificationAdapter before the fetch is scheduled, since the fetch callbacks use both.
 * fetchNotifications appends every result to the adapter, then shows either the list or the empty
 * view.
 */
package is.melvedor.android.notification;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import is.melvedor.android.Adapters.NotificationAdapter;
import is.melvedor.android.Bevy;
import is.melvedor.android.R;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.view_libraries.LoadMoreListView;

import java.util.ArrayList;

public class NotificationFragment extends Fragment {

    private LoadMoreListView notificationsListView;
    private NotificationAdapter notificationAdapter;
    private TextView noNotificationView;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        initializeUI();
        // The fetch is deferred by 500 ms; fetchNotifications checks for an activity because the
        // fragment may be detached when the delay ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchNotifications();
            }
        }, 500);
        // The toolbar is optional; when present it becomes the support action bar, so the host
        // must be an AppCompatActivity.
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.materialToolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getText(R.string.notification));
        }
        return rootView;
    }

    private void fetchNotifications() {
        // Without an attached activity no request is made and the list stays empty.
        if (getActivity() != null) {
            Bevy.me.getAllNotifications(new ViewCallback<ArrayList<NotificationsView>>(getActivity()) {
                @Override
                public void onFinish() {

                }

                @Override
                public void onBefore() {
                    notificationsListView.setLoadingTop(true);
                }

                @Override
                public void displaySuccess(ArrayList<NotificationsView> notifications) {
                    // Results are appended rather than replacing rows, so each fetch adds to
                    // whatever the adapter already holds.
                    notificationAdapter.addAll(notifications);
                    notificationAdapter.notifyDataSetChanged();
                    // The empty view is chosen from the adapter's total count after appending, not
                    // from this response alone.
                    if (notificationAdapter.getCount() == 0) {
                        showNoNotifications();
                    } else {
                        noNotificationView.setVisibility(View.GONE);
                        notificationsListView.setVisibility(View.VISIBLE);
                    }
                    notificationsListView.setLoadingTop(false);
                }

                @Override
                public void displayFail(String errors) {
                    // On failure the list keeps its current rows and visibility; only the loader
                    // is hidden and a toast is shown.
                    notificationsListView.setLoadingTop(false);
                    Toast.makeText(getContext(), "Failed to Fetch Notifications", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    private void showNoNotifications() {
        noNotificationView.setVisibility(View.VISIBLE);
        notificationsListView.setVisibility(View.GONE);
    }

    private void initializeUI() {
        noNotificationView = (TextView) rootView.findViewById(R.id.noNotifications);
        notificationsListView = (LoadMoreListView) rootView.findViewById(R.id.notificationsView);
        notificationAdapter = new NotificationAdapter(getActivity(), R.layout.fragment_notification, new ArrayList<NotificationsView>());
        notificationsListView.setAdapter(notificationAdapter);
    }
}
