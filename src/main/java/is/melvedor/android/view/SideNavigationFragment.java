/*
 * Builds the side navigation drawer, which shows the current user's photo and first name and
 * routes each menu item to its activity. onCreateView finds the views, sets fonts and icons,
 * attaches the click listeners, fills the header from Bevy.me, and registers a local broadcast
 * receiver. When a "CURRENT_USER_UPDATE" broadcast arrives, the receiver refreshes the header.
 * Several listeners close the drawer through mDrawerLayout, which this fragment never assigns
 * itself, so the host must set it before those items are tapped. Logout clears the session and
 * restarts the app at the splash screen with a fresh task.
 */
package is.melvedor.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import is.melvedor.android.Bevy;
import is.melvedor.android.BevyFont;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.DashboardActivity;
import is.melvedor.android.JobTabActivity;
import is.melvedor.android.R;
import is.melvedor.android.SettingsActivity;
import is.melvedor.android.UserFriends.MyFriendsWithSearchActivity;
import is.melvedor.android.Util.RoundedTransformation;
import is.melvedor.android.lib.Auth.Auth;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.icon.FontAwesomeIcon;
import is.melvedor.android.messages.ChatActivity;
import is.melvedor.android.notification.NotificationActivity;
import is.melvedor.android.view.intro.SplashActivity;

public class SideNavigationFragment extends Fragment {

    private ImageView userImg;
    private TextView userNameMenu;

    private ImageView mChatMenu;
    private ImageView mNotificationMenu;

    private TextView feedMenu;
    private LinearLayout jobSearchMenu;
    private LinearLayout connectionJobMenu;
    private LinearLayout settingsMenu;
    private LinearLayout logoutMenu;
    private LinearLayout sideNavUserDetails;

    private TextView jobSearchMenuTextView;
    private TextView settingsMenuTextView;
    private TextView connectionsMenuTextView;
    private TextView logoutMenuTextView;
    private TextView shareTextView;

    /**
     * Read by the feed, job search, profile, connections and settings listeners; it must be
     * non-null by the time one of them is tapped.
     */
    public DrawerLayout mDrawerLayout;
    /**
     * Registered in onCreateView and unregistered in onDestroy through the same
     * LocalBroadcastManager.
     */
    private BroadcastReceiver userChangeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        sideNavUserDetails = (LinearLayout)view.findViewById(R.id.sideNavUserDetails);
        userImg = (ImageView)view.findViewById(R.id.sideNavUserImage);
        userNameMenu = (TextView)view.findViewById(R.id.sideNavUserName);

        mChatMenu = (ImageView)view.findViewById(R.id.sideNavChatLink);
        mNotificationMenu = (ImageView)view.findViewById(R.id.sideNavNotificationLink);

        feedMenu = (TextView)view.findViewById(R.id.sideNavFeedMenu);
        jobSearchMenu = (LinearLayout)view.findViewById(R.id.sideNavJobSearchMenu);

        jobSearchMenuTextView = (TextView)view.findViewById(R.id.sideNavJobSearchMenuTextView);
        settingsMenuTextView = (TextView)view.findViewById(R.id.sideNavSettingsMenuTextView);
        connectionsMenuTextView = (TextView)view.findViewById(R.id.sideNavConnectionsMenuTextView);
        logoutMenuTextView = (TextView)view.findViewById(R.id.sideNavLogoutTextView);
        shareTextView = (TextView)view.findViewById(R.id.share);

        connectionJobMenu = (LinearLayout)view.findViewById(R.id.sideNavConnectionsMenu);
        settingsMenu = (LinearLayout)view.findViewById(R.id.sideNavSettings);
        logoutMenu = (LinearLayout)view.findViewById(R.id.sideNavLogout);

        // Applies the same Roboto Regular typeface to the user name and each menu label.
        userNameMenu.setTypeface(BevyFont.getRobotoRegular());
        feedMenu.setTypeface(BevyFont.getRobotoRegular());
        jobSearchMenuTextView.setTypeface(BevyFont.getRobotoRegular());
        connectionsMenuTextView.setTypeface(BevyFont.getRobotoRegular());
        settingsMenuTextView.setTypeface(BevyFont.getRobotoRegular());
        logoutMenuTextView.setTypeface(BevyFont.getRobotoRegular());

        View feedIcon = view.findViewById(R.id.sideNavFeedMenuIcon);
        View jobSearchIcon = view.findViewById(R.id.sideNavJobSearchMenuIcon);
        View connectionsMenuIcon = view.findViewById(R.id.sideNavConnectionsMenuIcon);
        View settingsMenuIcon = view.findViewById(R.id.sideNavSettingsMenuIcon);
        View logoutMenuIcon = view.findViewById(R.id.sideNavLogoutMenuIcon);

        // Each menu row's icon view is given a FontAwesome glyph by CommonMethods.setFontIcon.
        CommonMethods.setFontIcon(getActivity(), feedIcon, FontAwesomeIcon.GLOBE);
        CommonMethods.setFontIcon(getActivity(), jobSearchIcon, FontAwesomeIcon.SUITCASE);
        CommonMethods.setFontIcon(getActivity(), connectionsMenuIcon, FontAwesomeIcon.USERS);
        CommonMethods.setFontIcon(getActivity(), settingsMenuIcon, FontAwesomeIcon.GEARS);
        CommonMethods.setFontIcon(getActivity(), logoutMenuIcon, FontAwesomeIcon.POWER_OFF);
        // Must follow the findViewById calls above, since every listener is attached to a field
        // assigned there.
        setMenuListeners();

        setProfileImage();

        // Fills the header from the current user held in Bevy.me; the receiver below repeats this
        // when the user changes.
        userNameMenu.setText(Bevy.me.firstName);

        // Runs on each "CURRENT_USER_UPDATE" broadcast and reloads both the photo and the first
        // name; any exception is printed rather than rethrown, so a failed refresh leaves the old
        // header in place.
        userChangeListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    setProfileImage();
                    userNameMenu.setText(Bevy.me.firstName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        // A local broadcast is delivered only within this app's process, so only in-app senders
        // can trigger the header refresh.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                userChangeListener, new IntentFilter("CURRENT_USER_UPDATE"));
        return view;
    }

    private void setProfileImage() {
        // Prefers defaultPhoto. Only when that is null and a profilePhoto exists does it use the
        // medium-sized profile photo, so a user with neither passes a null url on to Picasso.
        String url = Bevy.me.defaultPhoto;
        try {
            if (url == null && Bevy.me.profilePhoto != null) {
                url = Bevy.me.profilePhoto.medium;
            }

            // The image is resized to 200 by 200 and rounded before display; default_user is shown
            // while loading and if the load fails. Any exception here is ignored, which leaves the
            // image view as it was.
            Picasso.with(getContext())
                    .load(url)
                    .placeholder(R.drawable.default_user)
                    .error(R.drawable.default_user)
                    .resize(200, 200)
                    .transform(new RoundedTransformation(200, 0))
                    .into(userImg);
        } catch (Exception ex) {

        }
    }

    private void setMenuListeners() {

        mChatMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ChatActivity.class));
            }
        });

        mNotificationMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getActivity(), NotificationActivity.class));
            }
        });

        sideNavUserDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user's own profile activity, then closes the drawer so it is shut on
                // return.
                startActivity(new Intent(getActivity(), BevyUserActivity.class));
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        });
        feedMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer closes before the dashboard starts, and the extra asks the dashboard
                // to select the news feed.
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent = new Intent(getActivity(), DashboardActivity.class);
                intent.putExtra(DashboardActivity.NEWS_FEED_SELECTED, true);
                startActivity(intent);
            }
        });

        jobSearchMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent = new Intent(getActivity(), JobTabActivity.class);
                startActivity(intent);
            }
        });

        logoutMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signs out and clears the cached user id before navigating, so nothing started
                // afterwards sees the old session.
                Auth.getInstance().signOut(Bevy.context);
                Bevy.LoggedInUserId = null;
                Intent mStartActivity = new Intent(getActivity(), SplashActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the existing task, so Back cannot
                // return to signed-in screens.
                mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mStartActivity);
                // Finishing the current activity as well ensures the drawer's host does not stay
                // alive behind the splash screen.
                getActivity().finish();
            }
        });

        connectionJobMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyFriendsWithSearchActivity.class);
                // Passes the logged-in user's id so the friends screen lists that user's
                // connections.
                intent.putExtra("userId", Bevy.LoggedInUserId);
                startActivity(intent);
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        });
        settingsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        });
        shareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               share();
            }
        });

    }

    /**
     * Sends a plain-text message through ACTION_SEND, which lets the user pick any app that
     * accepts shared text.
     */
    private void share(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "You can download Bevy Job Search App from https://play.google.com/store/apps/details?id=is.bevy.android&hl=en");
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreateView so broadcasts no longer reach this
        // fragment after it is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userChangeListener);

    }


    @Override
    public void onResume() {
        super.onResume();
        // Records a screen view each time the drawer's fragment resumes.
        GA.getInstance().sendScreen("side_navigation_screen");
    }

}
