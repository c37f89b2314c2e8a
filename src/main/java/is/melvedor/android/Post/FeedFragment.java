/*
 * Shows the dashboard feed in a RecyclerView and loads it page by page through
 * Post.getAllNewDashboardPosts. Loaded items are kept in feedListItems, the same list the
 * FeedAdapter is built on. getFeeds is the one loading path: isFeedLoading gates it, it asks for
 * page lastPageOfFeed + 1, a page-1 result replaces the list, and scrolling near the end asks for
 * the next page. Swipe-to-refresh, the first view setup and four local broadcasts either call
 * getFeeds or edit feedListItems in place and redraw. A delayed first-run dialog lets the user
 * pick or shoot a profile picture and upload it.
 */
package is.melvedor.android.Post;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import is.melvedor.android.Adapters.FeedAdapter;
import is.melvedor.android.Bevy;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.lib.BitmapAsync;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.resources.pojo.post.GeneralPost;
import is.melvedor.android.resources.pojo.post.Post;
import is.melvedor.android.service.FileUploadService;
import is.melvedor.android.view.ImageManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FeedFragment extends Fragment {

    public static final int FEED_LOAD_COUNT = 30;

    /**
     * UPDATE_TYPE is the extra key read by the feed-update receiver. The value FRIEND_UPDATED
     * makes it do nothing, while any other value, or a missing extra (read as -1), reloads page 1.
     */
    public static final String UPDATE_TYPE = "UPDATE_TYPE";
    public static final int FRIEND_UPDATED = 1;

    private static final String TEMP_PHOTO_FILE = "temporary_holder.jpg";

    public static final String FRIEND_STATUS_UPDATE = "FRIEND_STATUS";
    public static final String FRIEND_ID = "FRIEND_ID";

    /**
     * Serves two purposes: the adapter must hold at least this many rows before scroll paging
     * starts, and the next page is requested once the visible rows come within this many of the
     * end.
     */
    private static final int MINIMUM_COUNT_FOR_LOADING_MORE_IN_FEED = 10;

    private RecyclerView feedListView;

    private FeedAdapter feedAdapter;
    private BroadcastReceiver feedUpdatesListener;
    private BroadcastReceiver feedCommentChangeListener;
    private BroadcastReceiver   feedLikeChangeListener;
    private BroadcastReceiver   feedDeleteChangeListener;
    private Timer reloadTimer;

    /**
     * Set when the fragment becomes invisible, so that the next change to visible sends one screen
     * hit.
     */
    private boolean previouslyHidden;

    LinearLayoutManager feedListViewLayoutManager;

    private File imageChosen;
    /**
     * True from the moment getFeeds sends a request until the callback's onFinish or displayFail
     * runs. Every loader checks it, so at most one request is in flight at a time.
     */
    private boolean isFeedLoading = false;
    /**
     * Number of the last page that returned items. 0 means nothing is loaded yet, so the next
     * request asks for page 1.
     */
    private int lastPageOfFeed = 0;
    /**
     * Set when a page comes back empty, which stops scroll paging until a refresh or broadcast
     * resets it.
     */
    private boolean noMoreFeedData = false;

    private ImageView profilePic;
    /**
     * The profile picture file. The camera path sets it to a new temp file before capture, a
     * gallery result sets it to the path imageManager resolves, and uploadPicture sends whatever
     * it holds at the time.
     */
    private File tempPhoto;

    /**
     * Created in onCreate on the main thread. The profile-prompt timer runs on its own thread and
     * posts its dialog work through this handler.
     */
    private Handler handler;

    /**
     * Shared with FeedAdapter, which gets this same list in onCreateView. The receivers below edit
     * it directly and then call notifyDataSetChanged.
     */
    private ArrayList<GeneralPost> feedListItems = new ArrayList<>();

    private SwipeRefreshLayout swipeRefreshLayout;

    public static final String LB_FEED_UPDATED = "LB_FEED_UPDATED";
    private ImageManager imageManager = ImageManager.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the loaded items and paging fields
        // persist while onCreateView rebuilds only the views.
        setRetainInstance(true);
        // Listen to feed updates
        handler = new Handler();
        if (feedUpdatesListener == null) {
            feedUpdatesListener = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int updateType = intent.getIntExtra(FeedFragment.UPDATE_TYPE, -1);

                    switch (updateType) {
                        case FRIEND_UPDATED:
                            break;
                        default:

                            // A broadcast that arrives while a load is running is dropped, not
                            // queued.
                            if (!isFeedLoading) {
                                lastPageOfFeed = 0;
                                noMoreFeedData = false;
                                // Passes false as the cache flag, whereas the first load and
                                // scroll paging pass true.
                                getFeeds(false);
                            }

                            break;
                    }
                }
            };
        }
        // On a comment change, finds the post by id and adds the signed "change" extra to its
        // commentsCount; for example, a count of 5 with a change of -1 becomes 4. A missing postId
        // (-1) is ignored, and any exception, such as a failed cast to Post, is swallowed.
        if (feedCommentChangeListener==null){
            feedCommentChangeListener= new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        int postId = intent.getIntExtra("postId",-1);
                        if (postId!=-1){
                            for (GeneralPost post:feedListItems){
                                if (post.id==postId){
                                    Post p =(Post)post;
                                    p.commentsCount+=intent.getIntExtra("change",0);
                                    feedAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }catch (Exception e){

                    }
                }
            };
        }
        // Only redraws the list; no item is changed here.
        if (feedLikeChangeListener==null){
            feedLikeChangeListener= new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        intent.getIntExtra("postId",-1);
                        feedAdapter.notifyDataSetChanged();
                    }catch (Exception e){

                    }
                }
            };
        }
        // Removes the first link, text, video or photo item whose id matches the postId extra.
        // Breaking straight after remove matters: letting the for-each loop continue on the
        // changed list would throw ConcurrentModificationException, which the catch would then
        // hide.
        if (feedDeleteChangeListener==null){
            feedDeleteChangeListener= new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        int postId = intent.getIntExtra("postId",-1);
                        if (postId!=-1){
                            for (GeneralPost post:feedListItems){
                                if(post.detectedPostType == Post.LINK_POST_TYPE || post.detectedPostType == Post.TEXT_POST_TYPE || post.detectedPostType == Post.VIDEO_POST_TYPE || post.detectedPostType == Post.PHOTO_POST_TYPE) {
                                    if (post.id == postId) {
                                        feedListItems.remove(post);
                                        feedAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    }catch (Exception e){

                    }
                }
            };
        }


        // All four receivers go to the local broadcast manager and are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                feedUpdatesListener, new IntentFilter(LB_FEED_UPDATED));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
               feedCommentChangeListener, new IntentFilter("COMMENT_CHANGE"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                feedLikeChangeListener, new IntentFilter("LIKE_CHANGE"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                feedDeleteChangeListener, new IntentFilter("FEED_DELETE"));

        if (reloadTimer==null){
            reloadTimer = new Timer();
        }

    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Falls back to the activity's inflater service if none is passed in.
        if (inflater == null) {
            inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        View feedView = inflater.inflate(R.layout.activity_feed, container, false);

        //Inflate Swipe Refresh
        swipeRefreshLayout = (SwipeRefreshLayout) feedView.findViewById(R.id.swipeLayout_RefreshFeedsSwipe);

        // Setup list view and adapter
        feedListView = (RecyclerView) feedView.findViewById(R.id.list_feeds);
        feedListView.setHasFixedSize(true);
        feedListView.setItemAnimator(new DefaultItemAnimator());
        feedListView.addItemDecoration(new SimpleDividerItemDecoration(
                getActivity()) );

        feedListViewLayoutManager= new LinearLayoutManager(getActivity());
        feedListView.setLayoutManager(feedListViewLayoutManager);
        if(feedListItems==null)
            feedListItems = new ArrayList<>();
        // The adapter wraps feedListItems itself, not a copy, so edits to the field show up after
        // a notify.
        feedAdapter = new FeedAdapter(getActivity(), feedListItems
        );
        feedListView.setAdapter(feedAdapter);


        if (isFeedLoading) {
        }
        // Start a timer to ask for Profile pic.
        // If user has no defaultPhoto
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Bevy.context);
                // Reads the flag and then sets it to true at once. As a result, the prompt can
                // show only on the first run where the flag was still false, and only if the user
                // has no defaultPhoto.
                boolean isFirstRun = pref.getBoolean("LOGGED_IN_FIRST_RUN", false);
                pref.edit().putBoolean("LOGGED_IN_FIRST_RUN", true).commit();
                if (!isFirstRun && Bevy.me.defaultPhoto==null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                            alert.setTitle(getResources().getString(R.string.upload_profile_pic_dialog_title));
                            profilePic = new ImageView(getActivity());
                            // The preview is a fixed 300 × 300 px with 10 px padding on each side.
                            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(300, 300);
                            profilePic.setLayoutParams(layoutParams);
                            profilePic.setImageResource(R.drawable.profile_pic_upload);
                            profilePic.setPadding(10, 10, 10, 10);
                            alert.setView(profilePic);
                            profilePic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping the preview opens the gallery/camera chooser, and
                                    // the result comes back through onActivityResult.
                                    Image_Picker_Dialog();
                                }
                            });
                            alert.setPositiveButton(getResources().getString(R.string.upload_profile_pic_dialog_upload_button), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Uploads whatever tempPhoto holds when the button is pressed.
                                    uploadPicture();
                                }
                            });
                            alert.show();
                        }
                    });
                }
            }
        }, 2000);

        return feedView;
    }

    private void uploadPicture() {
        FileUploadService.UploadPicture(
                tempPhoto
        );
    }

    /**
     * Offers two sources: the gallery (request 101, with a "crop" extra) and the camera (request
     * 102). A failure to launch the gallery shows a toast.
     */
    private void Image_Picker_Dialog() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        myAlertDialog.setTitle("Pictures Option");
        myAlertDialog.setMessage("Select From");
        myAlertDialog.setPositiveButton("Gallery",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        try {
                            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            photoPickerIntent.setType("image/*");
                            photoPickerIntent.putExtra("crop", "true");
                            startActivityForResult(photoPickerIntent, 101);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(),
                                    "Cannot obtain Picture",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        myAlertDialog.setNegativeButton("Camera",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        PackageManager packageManager = getActivity().getPackageManager();
                        try {
                            if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                                // Creates a uniquely named file in the public Pictures directory
                                // for the camera to write into. It is kept in tempPhoto because
                                // the 102 result reads the picture from this path, not from the
                                // returned intent.
                                tempPhoto = File.createTempFile("bevy-", ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
                                Intent i = imageManager.getIntentForCamera(tempPhoto);
                                startActivityForResult(i, 102);
                            } else {
                                Toast.makeText(getActivity(), "Cannot recognise camera in your device", Toast.LENGTH_LONG).show();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            imageManager.showErrorMessage(getActivity());
                        }
                    }
                });
        myAlertDialog.show();
    }

    /**
     * Results that are not RESULT_OK, or that carry other request codes, are ignored. Any
     * exception while handling a result shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // 101: gallery pick, 102: camera capture
            if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
                tempPhoto = new File(imageManager.getBitmapFromCameraResponse(data, getActivity()));
                // If the resolved gallery file does not exist, the preview falls back to the
                // placeholder; otherwise the file is decoded into the preview off the main thread
                // at 300 × 300.
                if (!tempPhoto.exists()) {
                    profilePic.setImageDrawable(getResources().getDrawable(R.drawable.profile_pic_upload));
                } else {
                    new BitmapAsync(getActivity(), tempPhoto.getAbsolutePath(), profilePic, 300, 300, true
                    ).execute();
                }
            } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
                new BitmapAsync(getActivity(), tempPhoto.getAbsolutePath(), profilePic, 150, 150, true
                ).execute();
                // Camera images are decoded at 150 × 150, and the view is then rotated by the
                // angle CommonMethods reads from the file, so the photo shows upright.
                profilePic.setRotation(CommonMethods.getPicRotation(tempPhoto.getAbsolutePath()));
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Cannot Obtain Picture", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        feedListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = feedListViewLayoutManager.getChildCount();
                int totalItemCount = feedListViewLayoutManager.getItemCount();
                int firstVisibleItem = feedListViewLayoutManager.findFirstVisibleItemPosition();

                // Scroll paging needs three things: more data may exist, the adapter is set, and
                // it holds at least 10 rows. For example, with first visible row 12, 8 visible
                // rows and 30 total, 12 + 8 = 20 ≥ 30 − 10 = 20, so the next page is requested.
                if (!noMoreFeedData && feedAdapter != null && feedAdapter.getItemCount()>=MINIMUM_COUNT_FOR_LOADING_MORE_IN_FEED) {
                    boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount - MINIMUM_COUNT_FOR_LOADING_MORE_IN_FEED;
                    if (loadMore && !isFeedLoading) {
                        getFeeds(true);
                    }
                }
            }

        });

//      Setup Swipe to refresh
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.bevy), getResources().getColor(R.color.bevyOrangePressed),
                getResources().getColor(R.color.bevyOrange));

//        Setup top offset
        TypedValue typed_value = new TypedValue();
        // Gets the action bar height from the theme and offsets the refresh spinner by it, so the
        // spinner is not drawn under the bar.
        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typed_value, true);
        int actionBarHeight = getResources().getDimensionPixelSize(typed_value.resourceId);
        swipeRefreshLayout.setProgressViewOffset(false, 0,actionBarHeight);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe made during a load is ignored. Otherwise it resets paging so getFeeds
                // asks for page 1 and replaces the list.
                if (!isFeedLoading) {
                    lastPageOfFeed = 0;
                    noMoreFeedData = false;
                    getFeeds(false);
                }
            }
        });

        // Loads only when the adapter is empty, so a retained instance that already has items does
        // not fetch again when its view is rebuilt.
        if(feedAdapter.getItemCount()==0) {
            getFeeds(true);
        }
    }

    /**
     * Fetches page lastPageOfFeed + 1 and reports through the callback. onBefore shows progress,
     * displaySuccess or displayFail updates the list and paging fields, and onFinish clears the
     * loading flag. Calls made while a load is running do nothing.
     */
    void getFeeds(boolean cache) {
        if (!isFeedLoading) {
            isFeedLoading = true;
            // Captured as final so every callback sees the page number it asked for, even if the
            // fields change in the meantime.
            final int pageCount = lastPageOfFeed + 1;


            Post.getAllNewDashboardPosts(pageCount, cache, new ViewCallback<ArrayList<GeneralPost>>(getActivity()) {
                @Override
                public void onFinish() {
                    isFeedLoading = false;
                }

                @Override
                public void onBefore() {
                    // Page 1 shows the swipe spinner; later pages show a loading row at the bottom
                    // of the adapter.
                    if (pageCount==1) {
                        swipeRefreshLayout.setRefreshing(true);
                    } else {
                        feedAdapter.showBottomLoading();
                    }
                }

                @Override
                public void displaySuccess(ArrayList<GeneralPost> data) {
                    if (pageCount==1) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // An empty page marks the end of the data and cancels reloadTimer.
                    if (data.size() == 0) {
                        noMoreFeedData = true;
                        reloadTimer.cancel();
                        // Adding the empty page takes the bottom loading row away.
                        feedAdapter.addAll(data);
                        feedAdapter.notifyDataSetChanged();
                    } else {
                        // The page counter moves forward only on a non-empty page. After page 2
                        // succeeds, for example, the next scroll asks for page 3.
                        lastPageOfFeed = pageCount;
                        // A page-1 result clears the adapter first, so refreshes replace the items
                        // instead of appending to them.
                        if (pageCount==1){
                            feedAdapter.clear();
                            feedAdapter.notifyDataSetChanged();
                            if(reloadTimer==null) {
                                TimerTask task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        getContext().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                feedListView.invalidate();
                                            }
                                        });
                                    }
                                };
                                reloadTimer.cancel();
                                reloadTimer.scheduleAtFixedRate(task, 1000, 1000);
                            }
                        }
                        feedAdapter.addAll(data);
                        feedAdapter.notifyDataSetChanged();

                    }
                }

                @Override
                public void displayFail(String errors) {
                    // lastPageOfFeed is left unchanged on failure, so the next attempt asks for
                    // the same page again.
                    isFeedLoading = false;
                    if (pageCount == 1){
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // Takes a later page's bottom loading row away.
                    feedAdapter.addAll(new ArrayList<GeneralPost>());
                    feedAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the four receivers registered in onCreate.
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(feedUpdatesListener);
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(feedCommentChangeListener);
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(feedLikeChangeListener);
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(feedDeleteChangeListener);
        getActivity().getWindow().closeAllPanels();
    }

    public enum FRIEND_STATUS {
        REQUESTING, CONNECTED, DISCONNECTED, PENDING
    }

    /**
     * Sends the "feed_screen" hit only when the fragment goes from hidden to visible. Because
     * previouslyHidden starts false, becoming visible before ever being hidden sends nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (previouslyHidden) {
                GA.getInstance().sendScreen("feed_screen");
                previouslyHidden = false;
            }

        } else {
            previouslyHidden = !isVisibleToUser;
        }
    }
}
