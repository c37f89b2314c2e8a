/*
 * Wraps one Notification and renders it as a list row, with a click that opens it and, for friend
 * requests, accept and reject buttons. setValues must have been called before a row click
 * succeeds, since a successful mark-as-read removes this object from that adapter. getView must
 * receive an Activity context, because every request callback casts it. Each bind resets the row's
 * visibility, enabled state and alpha, as row views are recycled between notifications.
 * isFriendRequesting is kept per notification and stops a second accept or reject from starting
 * while one is running.
 */
package is.melvedor.android.notification;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import is.melvedor.android.Adapters.NotificationAdapter;
import is.melvedor.android.BevyFont;
import is.melvedor.android.R;
import is.melvedor.android.Util.RoundedTransformation;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.resources.Notifications.Notification;
import is.melvedor.android.resources.pojo.Friend;

public class NotificationsView {
    private Notification notification;
    private NotificationAdapter notificationAdapter;
    /**
     * Replaced on each getView; the click and button callbacks read it when they fire, so they use
     * the context of the latest bind.
     */
    private Context context;
    private boolean isFriendRequesting = false;


    public NotificationsView(Notification notification) {
        this.notification = notification;
    }

    public void setValues(NotificationAdapter notificationAdapter) {
        this.notificationAdapter = notificationAdapter;
    }


    /**
     * Reuses convertView when given; a recycled view without a tag gets a fresh holder that is not
     * stored, so it is looked up again on the next bind.
     */
    public View getView(Context context, View convertView, ViewGroup parentGroup) {
        this.context = context;
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_notification_item, parentGroup, false);
            viewHolder = getViewHolder(convertView);
            convertView.setTag(viewHolder);
            // Typefaces are applied only on inflation; reused rows keep them.
            viewHolder.timeView.setTypeface(BevyFont.getRobotoThin());
            viewHolder.notificationContentView.setTypeface(BevyFont.getRobotoRegular());
        } else {
            if (convertView.getTag() == null) {
                viewHolder = getViewHolder(convertView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
        }

        loadViewWithNotificationData(viewHolder, convertView);
        return convertView;
    }

    private void loadViewWithNotificationData(final ViewHolder viewHolder, final View convertView) {

        // Picasso loads the notification's image at 200 by 200, rounds it, and shows default_user
        // while loading or on error.
        Picasso.with(context).load(notification.getImageUrl())
                .placeholder(R.drawable.default_user)
                .error(R.drawable.default_user)
                .resize(200, 200)
                .transform(new RoundedTransformation(200, 0))
                .into(viewHolder.userImageView);

        viewHolder.notificationContentView.setText(notification.getMessage());
        viewHolder.timeView.setText(notification.getRelativeTime());

        // Clears state a recycled row may carry from another notification: the buttons area
        // hidden, the row enabled and fully opaque after an earlier mark-as-read dimmed it.
        viewHolder.friendsOperationHolder.setVisibility(View.GONE);
        convertView.setEnabled(true);
        // View.setAlpha needs API level 11, hence the SDK check here and in the callbacks below.
        if (Build.VERSION.SDK_INT > 10) {
            convertView.setAlpha(1f);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation happens on every click; only notifications that are not friend
                // requests are then marked read.
                notification.navigateToActivity(context);
                if (notification.notification_type != Notification.NOTIFICATION_TYPE.FRIEND_REQUESTED) {
                    notification.markAsRead(new ViewCallback((Activity) context) {
                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onBefore() {
                            // The row is disabled and dimmed while the request runs, which also
                            // blocks repeated clicks.
                            convertView.setEnabled(false);
                            if (Build.VERSION.SDK_INT > 10) {
                                convertView.setAlpha(0.5f);
                            }
                        }

                        @Override
                        public void displaySuccess(Object data) {
                            // Removing this object from the adapter drops its row from the list.
                            notificationAdapter.remove(NotificationsView.this);
                        }

                        @Override
                        public void displayFail(String errors) {
                            // On failure the row is enabled and made opaque again so it can be
                            // clicked again.
                            convertView.setEnabled(true);
                            if (Build.VERSION.SDK_INT > 10) {
                                convertView.setAlpha(1f);
                            }
                        }
                    });
                }

            }
        });

        // Friend requests get accept and reject buttons; every other type has both hidden along
        // with their holder.
        if (notification.notification_type == Notification.NOTIFICATION_TYPE.FRIEND_REQUESTED) {
            viewHolder.acceptConnectionImageView.setVisibility(View.VISIBLE);
            viewHolder.rejectConnectionImageView.setVisibility(View.VISIBLE);
            viewHolder.acceptConnectionImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.add_friend));
            viewHolder.rejectConnectionImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.cancel_round_grey));
            viewHolder.acceptConnectionImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag turns on in onBefore and off in onFinish, so taps during a running
                    // accept or reject are ignored.
                    if (!isFriendRequesting) {
                        Friend friend = new Friend(notification.from.id);
                        friend.acceptConnectionWithUser(new ViewCallback<APIResult>((Activity) context) {
                            @Override
                            public void onFinish() {
                                isFriendRequesting = false;
                            }

                            @Override
                            public void onBefore() {
                                isFriendRequesting = true;
                                // Shows a checked icon and hides reject as soon as the request
                                // starts; displayFail puts both back.
                                viewHolder.acceptConnectionImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_checked));
                                viewHolder.rejectConnectionImageView.setVisibility(View.GONE);
                            }

                            @Override
                            public void displaySuccess(APIResult data) {
                                // Clicks the row on success, which opens the notification's
                                // target; since the type is FRIEND_REQUESTED, no mark-as-read is
                                // sent and the row stays in the list.
                                convertView.performClick();
                            }

                            @Override
                            public void displayFail(String errors) {
                                viewHolder.acceptConnectionImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.add_friend));
                                viewHolder.rejectConnectionImageView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });
            viewHolder.rejectConnectionImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFriendRequesting) {
                        Friend friend = new Friend(notification.from.id);
                        friend.disConnectWithUser(new ViewCallback<APIResult>((Activity) context) {
                            @Override
                            public void onFinish() {
                                isFriendRequesting = false;
                            }

                            @Override
                            public void onBefore() {
                                isFriendRequesting = true;
                                // Both buttons hide while the rejection is pending and come back
                                // if it fails.
                                viewHolder.acceptConnectionImageView.setVisibility(View.GONE);
                                viewHolder.rejectConnectionImageView.setVisibility(View.GONE);
                            }

                            @Override
                            public void displaySuccess(APIResult data) {
                                // As with accept, success opens the notification's target through
                                // the row's click handler.
                                convertView.performClick();
                            }

                            @Override
                            public void displayFail(String errors) {
                                viewHolder.acceptConnectionImageView.setVisibility(View.VISIBLE);
                                viewHolder.rejectConnectionImageView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });
            viewHolder.friendsOperationHolder.setVisibility(View.VISIBLE);
        } else {
            viewHolder.acceptConnectionImageView.setVisibility(View.GONE);
            viewHolder.rejectConnectionImageView.setVisibility(View.GONE);
            viewHolder.friendsOperationHolder.setVisibility(View.GONE);
        }
    }


    /**
     * Looks up each child view of the row once, so later binds read them from the holder instead
     * of searching the view tree.
     */
    private ViewHolder getViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.userImageView = (ImageView) convertView.findViewById(R.id.notifyimg_NotificationImage);
        viewHolder.acceptConnectionImageView = (ImageView) convertView.findViewById(R.id.notifyacceptConnection);
        viewHolder.rejectConnectionImageView = (ImageView) convertView.findViewById(R.id.notifyrejectConnection);
        viewHolder.notificationContentView = (TextView) convertView.findViewById(R.id.notifynotificationContent);
        viewHolder.timeView = (TextView) convertView.findViewById(R.id.notifynotificationTime);
        viewHolder.friendsOperationHolder = (LinearLayout) convertView.findViewById(R.id.notifynotificationFriendsOperations);
        return viewHolder;
    }

    static class ViewHolder {
        ImageView userImageView, acceptConnectionImageView, rejectConnectionImageView;
        LinearLayout friendsOperationHolder;
        TextView notificationContentView, timeView;
    }
}
