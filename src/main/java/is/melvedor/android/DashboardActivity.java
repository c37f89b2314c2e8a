/*
 * Main screen: a navigation drawer, a feed or dashboard fragment, and a toolbar whose drawer
 * toggle and menu open search and notifications, with the stored notification count drawn on the
 * bell icon. onCreate adds the fragments only on a fresh start, registers a local receiver for
 * count changes and wires the drawer toggle; onCreateOptionsMenu then keeps the bell item and
 * draws the count, and onDestroy unregisters the receiver. The badge itself is drawn by
 * CommonMethods.writeOnDrawable.
 */
package is.melvedor.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import is.melvedor.android.Post.FeedFragment;
import is.melvedor.android.lib.MyActivityBase;
import is.melvedor.android.notification.NotificationActivity;
import is.melvedor.android.resources.Notifications.Notification;
import is.melvedor.android.view.SideNavigationFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DashboardActivity extends MyActivityBase {

    public static String NEWS_FEED_SELECTED = "NEWS_FEED_SELECTED";
    public static final String JOB_SEARCH_SELECTED = "JOB_SEARCH_SELECTED";
    /**
     * Set in onCreateOptionsMenu; setNotificationCount writes its icon, so it is only usable once
     * the menu has been created.
     */
    private MenuItem notificationsMenu;
    private int notificationStoredCount;
    private ActionBarDrawerToggle mDrawerToggle;
    private BroadcastReceiver userChangeListener;
    private BroadcastReceiver notificationCountListener;



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        Log.d("CrashCheck", "Logging in Dashboard Activity on create");
        final SideNavigationFragment drawerFragment;
        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores them, and the drawer fragment is looked up by its container id.
        if (savedInstanceState == null) {
            FragmentManager frag = getSupportFragmentManager();
            drawerFragment = new SideNavigationFragment();
            frag.beginTransaction().add(R.id.left_drawer, drawerFragment).commit();
            // The side navigation's "Feed" starts this activity with NEWS_FEED_SELECTED set.
            frag.beginTransaction().add(R.id.dashBoardContainer, getIntent().getBooleanExtra(NEWS_FEED_SELECTED, false)
                    ? new FeedFragment() : new DashboardFragment()).commit();
        } else {
            drawerFragment = (SideNavigationFragment) getSupportFragmentManager().findFragmentById(R.id.left_drawer);
        }

        // Redraws the bell when a local broadcast with this action arrives, so the action string
        // must match the sender's exactly; errors are printed and ignored.
        notificationCountListener = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    setNotificationCount();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(notificationCountListener, new IntentFilter("notificaiton_count"));

        // Drawer Navigation Side Menu Setup
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Gives the drawer fragment the layout through its public field.
        drawerFragment.mDrawerLayout = mDrawerLayout;

        // Opening or closing the drawer invalidates the options menu, so it is rebuilt and
        // onCreateOptionsMenu draws the count again.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, null, R.string.bevyName, R.string.bevyName) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // To enable back button on the top left of Action bar

        Toolbar toolbar = (Toolbar) findViewById(R.id.materialToolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setLogo(getResources().getDrawable(R.drawable.bevy));

            toolbar.setTitle(null);

            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME |
                    ActionBar.DISPLAY_HOME_AS_UP |
                    ActionBar.DISPLAY_USE_LOGO);
        }

        // Called after the action bar is set so the toggle's indicator matches whether the drawer
        // is open or closed.
        mDrawerToggle.syncState();

    }

    /**
     * A stored count of zero leaves the icon unchanged, so a badge drawn earlier stays until the
     * menu is rebuilt from its layout.
     */
    private void setNotificationCount() {
        notificationStoredCount = Notification.getNotificationStoredCount();
        if (notificationStoredCount != 0) {
            Drawable drawable = CommonMethods.writeOnDrawable(this, R.drawable.bell, String.valueOf(notificationStoredCount));
            notificationsMenu.setIcon(drawable);
        }
    }

    /**
     * Copies src to dst in 1 KB chunks and overwrites an existing dst; the nested finally blocks
     * close the output and then the input even if a read or write throws.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {

                // Transfer bytes from in to out

                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (mDrawerToggle.onOptionsItemSelected(item))
            return true;

        switch (id) {
            case R.id.menuDashboardSearch:
                Intent searchIntent = new Intent(this, JobTabActivity.class);
                searchIntent.putExtra("open_search_tab", true);
                startActivity(searchIntent);
                break;
            case R.id.menuDashboardNotifications:
                startActivity(new Intent(this, NotificationActivity.class));
                break;
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        // Keeps the item for later count updates and draws the current count right away.
        notificationsMenu = menu.findItem(R.id.menuDashboardNotifications);
        setNotificationCount();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in onCreate so it is not called after the activity is
        // gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationCountListener);
    }
}
