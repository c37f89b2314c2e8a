/*
 * Shows a user's connections and recommended users in a scrolling default view, and switches to a
 * search results list when either search box gets text. onCreateView inflates the layout and binds
 * listeners. On first creation it starts the friends and recommendations requests; when the
 * retained instance gets a new view, it puts new adapters on the lists it already holds. Typing
 * restarts a 1500 ms timer that calls searchUser for page 1. Scrolling near the end of the results
 * calls loadMoreSearchResults, and scrolling near the bottom of the default view fetches the next
 * page of recommendations. Each request sets its loading flag in onBefore and clears it in
 * onFinish, and the scroll listeners check these flags so a second page request cannot start while
 * one is pending.
 */
package is.melvedor.android.UserFriends;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import is.melvedor.android.Adapters.MyFriendsAdapter;
import is.melvedor.android.Post.LikesAdapter;
import is.melvedor.android.Bevy;
import is.melvedor.android.BevyFont;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.view_libraries.FullHeightListView;
import is.melvedor.android.lib.view_libraries.LoadMoreListView;
import is.melvedor.android.lib.view_libraries.MyProgressBar;
import is.melvedor.android.lib.view_libraries.ObservableScrollView;
import is.melvedor.android.lib.view_libraries.ScrollViewListener;
import is.melvedor.android.resources.pojo.Friend;
import is.melvedor.android.resources.user.User;
import is.melvedor.android.search.MiniUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*
 * This class shows the user's connections and
 * recommended connections, and allows searching
 * other users by name or location; search results
 * are pulled dynamically from server
 */
public class MyFriendsWithSearchFragment extends Fragment {

    /**
     * Read from the fragment arguments on every view creation and compared case-insensitively with
     * Bevy.LoggedInUserId to choose the adapter label and the empty-list message.
     */
    private String userId;
    private View rootView;

    //UI components
    private MyProgressBar connectionsProgressBar;
    private EditText searchNameText,searchLocationText;
    private LoadMoreListView searchResultsList;
    private TextView noSearchResultText,connectedUsersCountView,recommendedUsersCountView,inviteFriendsView;
    private FullHeightListView friendsListView,recommendedConnectionList;
    private ObservableScrollView defaultContainer;
    private LinearLayout seeMoreConnections,searchContainer,seeMoreRecommendedConnections;

    //pagination parameters for connected users list
    private int pageNo = 1;
    /**
     * Holds the size of the page returned by fetchFriends, taken before the list is cut to five
     * rows. It is kept so a recreated view can show the count again without a new request.
     */
    private int connectedUsersCount;

    //boolean to toggle see more button
    private boolean seeMoreConnectionsBoolean = false;

    /**
     * Kept across view recreation; initialiseUI uses it to show searchContainer instead of
     * defaultContainer.
     */
    private boolean isSearching = false;
    /**
     * Set when a load-more page comes back empty, which stops the results scroll listener from
     * requesting further pages; a new keyword resets it.
     */
    private boolean noMoreListItems = false;
    /**
     * Set back to 1 for each new keyword and advanced by the results scroll listener before each
     * load-more request.
     */
    private int searchPageNo = 1;
    /**
     * Holds the keyword after any geocoding, so load-more pages query the same text or coordinates
     * as the first page.
     */
    private String searchedKeyword = "";
    /**
     * Set while a request is pending, and checked by onCreateView to decide whether an empty
     * adapter should show the no-friends text.
     */
    private boolean isFriendsListLoading = false;
    /**
     * Guards load-more paging and lets a recreated view show the top loading indicator again.
     */
    private boolean isSearchListLoading = false;
    /**
     * Keeps the default view's scroll listener from starting a second recommendations request
     * while one is pending.
     */
    private boolean isRecommendedListLoading = false;
    private int recommendedPageNo = 1;
    /**
     * Set once either initial request finishes, so a recreated view skips the progress bar and
     * shows the content at once.
     */
    private boolean cancelInitialProgressBar = false;

    /**
     * Zero or negative. It is the bottom margin of inviteFriendsView, changed in steps of 5 by the
     * default view's scroll listener.
     */
    private int bottomMargin = 0;

    //models and their adapters
    private ArrayList<Friend> friendsListItems;
    private MyFriendsAdapter myFriendsAdapter;
    private ArrayList<MiniUser> userSearchListItems,userRecommendedListItems;
    private LikesAdapter userSearchAdapter,userRecommendedAdapter;

    /**
     * A cancelled java.util.Timer cannot schedule new tasks, so the text watcher replaces this
     * field each time it cancels it.
     */
    private Timer searchTimer = new Timer();

    public MyFriendsWithSearchFragment(){
        // Fields survive configuration changes, which is why onCreateView checks whether the lists
        // are null before fetching again.
        this.setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onOptionsItemSelected to receive the home (up) button.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // The arguments bundle must be present. userId may be null here, but setNoFriendsText
        // calls a method on it.
        userId = this.getArguments().getString("userId");
        String userName = this.getArguments().getString("userName");

        // Viewing one's own connections turns userName into "My", which picks the "My Connections"
        // adapter label below.
        if (userId!=null&&userId.equalsIgnoreCase(Bevy.LoggedInUserId)){
            userName = "My";
        }

        super.onCreateView(inflater,container,savedInstanceState);

        LayoutInflater mInflator;
        // Falls back to the activity's inflater service when the inflater passed in is null.
        if (inflater==null){
            mInflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }else{
            mInflator = inflater;
        }
        rootView = mInflator.inflate(R.layout.fragment_myfriends_withsearch, container, false);

        // Must run before bindEvents and the adapter setup, because both use the views it looks
        // up.
        initialiseUI();

        bindEvents();

        // Restores the top loading indicator if a search request was still pending when the
        // previous view was destroyed.
        if (isSearchListLoading){
            searchResultsList.setLoadingTop(true);
        }

        // A null list means this is the first view for this instance, so data is fetched.
        // Otherwise the retained list is wrapped in a new adapter for the new view.
        if (friendsListItems==null){
            friendsListItems = new ArrayList<>();
            if (userName !=null&&userName.equalsIgnoreCase("My")){
                myFriendsAdapter = new MyFriendsAdapter(getActivity(), friendsListItems,"My Connections");
            }
            else{
                myFriendsAdapter = new MyFriendsAdapter(getActivity(), friendsListItems,"");
            }
            friendsListView.setAdapter(myFriendsAdapter);
            fetchFriends();
        }else{
            // Shows the stored count again without a new request.
            connectedUsersCountView.setText(Html.fromHtml("<b>"+connectedUsersCount+"</b> Connections"));

            if (userName !=null&&userName.equalsIgnoreCase("My")){
                myFriendsAdapter = new MyFriendsAdapter(getActivity(), friendsListItems,"My Connections");
            }
            else{
                myFriendsAdapter = new MyFriendsAdapter(getActivity(), friendsListItems,"");
            }
            // Shows the empty message only if the retained list is empty and no fetch is still
            // pending; a pending fetch will decide itself.
            if (myFriendsAdapter.getCount()==0&&!isFriendsListLoading){
                setNoFriendsText();
            }
            friendsListView.setAdapter(myFriendsAdapter);
        }

        // Search results are never fetched here; a retained list just gets a new adapter, and an
        // empty one shows the no-results text.
        if (userSearchListItems==null){
            userSearchListItems = new ArrayList<>();
            userSearchAdapter = new LikesAdapter(getActivity(),userSearchListItems);
            searchResultsList.setAdapter(userSearchAdapter);
        }else{
            userSearchAdapter = new LikesAdapter(getActivity(),userSearchListItems);
            searchResultsList.setAdapter(userSearchAdapter);
            if (userSearchListItems.size()==0){
                noSearchResultText.setVisibility(View.VISIBLE);
            }
        }

        // Only the first view creation requests recommendations, starting at recommendedPageNo.
        if (userRecommendedListItems==null){
            userRecommendedListItems = new ArrayList<>();
            userRecommendedAdapter = new LikesAdapter(getActivity(),userRecommendedListItems);
            recommendedConnectionList.setAdapter(userRecommendedAdapter);
            getRecommendedConnections();
        }else{
            userRecommendedAdapter = new LikesAdapter(getActivity(),userRecommendedListItems);
            recommendedConnectionList.setAdapter(userRecommendedAdapter);
        }

        Toolbar toolbar = (Toolbar)rootView.findViewById(R.id.materialToolbar);

        // The layout may lack a toolbar, in which case the activity's action bar is left as it is.
        if (toolbar != null) {

            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

            actionBar.setTitle("CONNECTIONS");
            actionBar.setBackgroundDrawable(CommonMethods.actionBarTopDrawable);
            actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(getActivity(), R.drawable.action_bar_up_arrow_button));
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        searchResultsList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Requests the next page once at least five results are shown and the last visible
                // row is within five of the end. Example: first 7, visible 8, total 20 gives 15 >=
                // 15, so page searchPageNo+1 is loaded.
                if (!noMoreListItems){
                    if (userSearchAdapter!=null&&userSearchAdapter.getCount()>=5){
                        boolean loadMore =firstVisibleItem + visibleItemCount >= totalItemCount - 5;
                        if(loadMore==true){
                            if (!isSearchListLoading){
                                // The page number is advanced once, before the request goes out.
                                searchPageNo++;
                                loadMoreSearchResults(searchedKeyword);
                            }
                        }
                    }
                }
            }
        });
        // One params object is reused for every scroll event, so the margin always comes from
        // bottomMargin.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        defaultContainer.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

                // Scrolling down past y 500 lowers the margin by 5 per event until its absolute
                // value reaches the invite view's height, sliding it out of view. Scrolling up
                // adds 5 back until it is 0. Example: height 40 needs eight downward events to
                // reach -40.
                if ((y-oldy)>0) {
                    if (y>500&&Math.abs(bottomMargin)<inviteFriendsView.getHeight()){
                        params.setMargins(0, 0, 0, bottomMargin = (bottomMargin - 5));
                        inviteFriendsView.setLayoutParams(params);
                    }
                } else if ((y-oldy)<0){
                    if (Math.abs(bottomMargin)!=0){
                        params.setMargins(0,0,0,bottomMargin = (bottomMargin+5));
                        inviteFriendsView.setLayoutParams(params);
                    }
                }

                // When at least five recommendations are shown, the next page is fetched once the
                // bottom of the scroll view's last child is less than 100 px below the visible
                // area.
                if (userRecommendedAdapter!=null&&userRecommendedAdapter.getCount()>=5){
                    View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                    int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

                    if (diff < (100)) {
                        if (!isRecommendedListLoading){
                            recommendedPageNo++;
                            getRecommendedConnections();
                        }
                    }
                }
            }
        });
        // seeMoreConnectionsBoolean is kept across view recreation, so the button's state from the
        // last fetch is restored here.
        if(seeMoreConnectionsBoolean){
            seeMoreConnections.setVisibility(View.VISIBLE);
        }
        else{
            seeMoreConnections.setVisibility(View.GONE);
        }
        return rootView;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up button first leaves search mode; only when search is not showing does it
            // finish the activity.
            case android.R.id.home:
                if (searchContainer.getVisibility() ==View.VISIBLE){
                    searchNameText.setText("");
                    searchLocationText.setText("");
                    searchContainer.setVisibility(View.GONE);
                    defaultContainer.setVisibility(View.VISIBLE);
                    isSearching = false;
                }else{
                    getActivity().finish();
                }
                return true;

            default:
                break;
        }
        return false;
    }


    /**
     * Requests recommendedPageNo with a page size of 20 and appends the results. Every callback
     * checks getActivity() and posts its UI work through runOnUiThread, so a detached fragment's
     * callbacks do nothing.
     */
    private void getRecommendedConnections(){
        User user = User.getInstance();
        user.getProfessionalsInNetwork(recommendedPageNo, 20, new ViewCallback<ArrayList<MiniUser>>(getActivity()) {
            @Override
            public void onBefore() {
                if (getActivity()!=null){
                    getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isRecommendedListLoading = true;
                            recommendedConnectionList.setLoadingBottom(true);
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                if (getActivity()!=null){
                    getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Does the same reveal as fetchFriends' onFinish, so whichever request
                            // finishes first removes the progress bar.
                            cancelInitialProgressBar = true;
                            searchNameText.setVisibility(View.VISIBLE);
                            searchLocationText.setVisibility(View.VISIBLE);
                            defaultContainer.setVisibility(View.VISIBLE);
                            inviteFriendsView.setVisibility(View.VISIBLE);
                            connectionsProgressBar.setVisibility(View.GONE);
                            isRecommendedListLoading = false;
                            recommendedConnectionList.setLoadingBottom(false);
                            defaultContainer.recomputeViewAttributes(recommendedConnectionList);
                        }
                    });
                }
            }

            @Override
            public void displaySuccess(final ArrayList<MiniUser> users) {
                if (getActivity()!=null){
                    getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Pages are appended without clearing, so the list grows with each
                            // recommendedPageNo.
                            userRecommendedAdapter.addAll(users);
                            userRecommendedAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void displayFail(String errors) {
                if (getActivity()!=null){
                    final FragmentActivity activity = getActivity();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity,"Network Error",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
    /*
     * if friend list is empty
     * no connections text is displayed
     */
    private void setNoFriendsText(){
        // Hides the list and shows the noFriends view. Own connections get a prompt to find
        // people, and other users get a plain message.
        TextView emptyDataMessageView = (TextView)rootView.findViewById(R.id.noFriends);
        friendsListView.setVisibility(View.GONE);
        emptyDataMessageView.setVisibility(View.VISIBLE);
        if (userId.equalsIgnoreCase(Bevy.LoggedInUserId)){
            Spannable emptyDataMessageViewMessage = new SpannableString("You have not made any connections \n Find People Now");
            emptyDataMessageView.setText(emptyDataMessageViewMessage);
        }
        else{
            emptyDataMessageView.setText("No connections found for this user");
        }
    }

    /*
     * calls API to get friends of the user; in callback
     * the list of friends is filled and the adapter is updated
     */
    private void fetchFriends(){
        User currentUser = User.getInstance();
        // pageNo is not changed anywhere in this class, so this requests page 1 with a size of 20.
        // The callbacks touch views directly, without the getActivity() checks used by the other
        // requests.
        currentUser.getFriendsFor(userId,pageNo,20,new ViewCallback<List<Friend>>(getActivity()) {
            @Override
            public void onBefore() {
                isFriendsListLoading = true;
                friendsListView.setLoadingTop(true);
            }
            @Override
            public void displaySuccess(List<Friend> data) {
                connectedUsersCount = data.size();// total connected users count
                connectedUsersCountView.setText(Html.fromHtml("<b>"+connectedUsersCount+"</b> Connections"));
                // With more than five results, only the first five are added and the see-more
                // button is shown. Example: 12 friends gives a count of 12, five rows, and the
                // button shown.
                if (data.size()>5){
                    data = data.subList(0, 5);//only the first five are shown
                    seeMoreConnections.setVisibility(View.VISIBLE);
                    seeMoreConnectionsBoolean = true;
                }
                else{
                    seeMoreConnectionsBoolean = false;
                }
                myFriendsAdapter.addAll(data);//data added to list
                myFriendsAdapter.notifyDataSetChanged();// list adapter updated

                // Checked after the add, so an empty response swaps the list for the no-friends
                // message.
                if (myFriendsAdapter.getCount() == 0) { //if no friends found list is empty
                    setNoFriendsText();
                    friendsListView.setVisibility(View.GONE);
                }
            }
            @Override
            public void displayFail(String errors) {
                Toast.makeText(getContext(),"Network error",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFinish() { // progress bar is removed here
                // Also reveals the search boxes and the invite view, which stay hidden behind the
                // progress bar until a first request finishes.
                cancelInitialProgressBar = true;
                defaultContainer.setVisibility(View.VISIBLE);
                searchNameText.setVisibility(View.VISIBLE);
                searchLocationText.setVisibility(View.VISIBLE);
                inviteFriendsView.setVisibility(View.VISIBLE);
                connectionsProgressBar.setVisibility(View.GONE);
                isFriendsListLoading = false;
                friendsListView.setLoadingTop(false);
            }
        });
    }

    //bind events to all the UI components
    private void bindEvents(){
        bindListenerToSearchText(searchNameText);
        bindListenerToSearchText(searchLocationText);
        bindEventToSeeMoreButtons();
        bindEventToCancelButton(searchNameText);
        bindEventToCancelButton(searchLocationText);
        bindEventsToInviteFriendsView();
    }

    private void bindEventsToInviteFriendsView(){
        inviteFriendsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inviteIntent = new Intent(getActivity(),InviteFriendsActivity.class);
                startActivity(inviteIntent);
            }
        });
    }
    //this method binds event to search text box cancel button
    private void bindEventToCancelButton(final EditText searchText){
        searchText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getCompoundDrawables returns left, top, right and bottom, so index 2 is the end
                // icon: the cancel icon set while searching.
                final int DRAWABLE_RIGHT = 2;
                final int fuzz = 20;

                Drawable drawableRight = searchText.getCompoundDrawables()[DRAWABLE_RIGHT];

                if (drawableRight!=null&&event.getAction() == MotionEvent.ACTION_DOWN){

                    int eventX = (int) event.getX();
                    int eventY = (int) event.getY();
                    Rect bounds = drawableRight.getBounds();
                    // Counts the touch as a tap on the cancel icon if it falls inside the icon's
                    // area widened by 20 px. Example: width 300, icon 24, right padding 10 gives x
                    // from 256 to 310.
                    if (     eventX >= ((searchText.getWidth() - bounds.width() - fuzz)) &&
                            (eventX <= (searchText.getWidth() - searchText.getPaddingRight()+fuzz)) &&
                            (eventY >= (searchText.getPaddingTop() - fuzz)) &&
                            (eventY <= ((searchText.getHeight() - searchText.getPaddingBottom())+fuzz))) {
                        searchText.setText("");
                        // Consuming the touch stops the EditText from handling it. Clearing the
                        // text then fires the text watcher, which returns early on empty text.
                        return true;
                    }
                }
                return false;
            }
        });
    }
    //listens to text change in search text box
    private void bindListenerToSearchText(final EditText searchText){
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String enteredKeyword = s.toString();
                // Empty text starts no search, so clearing a box leaves the current results. Text
                // equal to the shared CommonMethods.previousSearchText is also skipped, so the
                // same keyword is not searched twice in a row.
                if (enteredKeyword.equals("")||enteredKeyword.equals(CommonMethods.previousSearchText)){
                    return;
                }
                isSearching = true;
                searchContainer.setVisibility(View.VISIBLE);
                searchPageNo = 1;
                noMoreListItems = false;
                noSearchResultText.setVisibility(View.GONE);
                defaultContainer.setVisibility(View.GONE);

                // The relative drawable method needs API 17 or later; older versions use the
                // left/right method, putting the search icon first and the cancel icon last.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    searchText.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.search_grey), null, ContextCompat.getDrawable(getActivity(), R.drawable.cancel_grey), null);
                } else {
                    searchText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.search_grey), null, ContextCompat.getDrawable(getActivity(), R.drawable.cancel_grey), null);
                }

                CommonMethods.previousSearchText = enteredKeyword;
                // With "name,place", the part after the first comma is geocoded, and the whole
                // keyword becomes "latitude,longitude". With no match or an IOException, the raw
                // text is kept. A trailing comma alone gives one key, because split drops trailing
                // empty strings.
                String[] keys = enteredKeyword.split(",");
                if (keys.length>1){
                    Geocoder gc = new Geocoder(getActivity());
                    try {
                        List<Address> list = gc.getFromLocationName(keys[1], 1);
                        if (list.size()>0){
                            Address add = list.get(0);
                            enteredKeyword = add.getLatitude()+","+add.getLongitude();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                //timer to cancel previous search making sure only the last search is performed
                searchTimer.cancel();
                searchTimer = new Timer();
                final String finalEnteredKeyword = enteredKeyword;
                searchedKeyword = finalEnteredKeyword;
                TimerTask search = new TimerTask() {
                    @Override
                    public void run(){
                        // Runs on the timer's background thread, not the UI thread.
                        searchUser(finalEnteredKeyword);
                    }
                };
                searchTimer.schedule(search,1500);

                Log.i("",enteredKeyword);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    //search results are fetched using this method
    private void searchUser(String keyWord){
        User user =User.getInstance();
        user.search(searchPageNo, keyWord, new ViewCallback<ArrayList<MiniUser>>(getActivity()) {
            @Override
            public void onBefore() {

                if (getActivity()!=null){
                    getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isSearchListLoading = true;
                            searchResultsList.setLoadingTop(true);
                        }
                    });
                }
            }

            @Override
            public void displaySuccess(final ArrayList<MiniUser> users) {
                if (getActivity()!=null){
                    getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty first page shows the no-results text; the adapter is still
                            // cleared so old results disappear.
                            if (users.size()==0){
                                noSearchResultText.setVisibility(View.VISIBLE);
                            }
                            userSearchAdapter.clear();
                            userSearchAdapter.addAll(users);
                            userSearchAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void displayFail(String errors) {
                if (getActivity()!=null){
                    getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(),"Network Error",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                if (getActivity()!=null){
                    getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isSearchListLoading = false;
                            searchResultsList.setLoadingTop(false);
                        }
                    });
                }
            }
        });
    }

    //same as searchUser
    //it appends newly fetched elements to list
    private void loadMoreSearchResults(String keyWord){
        User user =User.getInstance();
        user.search(searchPageNo, keyWord, new ViewCallback<ArrayList<MiniUser>>(getActivity()) {
            @Override
            public void onBefore() {
                if (getActivity()!=null){
                    getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isSearchListLoading = true;
                            // Uses the bottom indicator, unlike searchUser's top one, because the
                            // new rows go at the end.
                            searchResultsList.setLoadingBottom(true);
                        }
                    });
                }
            }

            @Override
            public void displaySuccess(final ArrayList<MiniUser> users) {
                if (getActivity()!=null){
                    getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (users.size()==0){
                                noMoreListItems = true;
                            }
                            userSearchAdapter.addAll(users);
                            userSearchAdapter.notifyDataSetChanged();
                        }
                    });
                }

            }

            @Override
            public void displayFail(String errors) {
                if (getActivity()!=null){
                    getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(),"Network Error",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                if (getActivity()!=null){
                    getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isSearchListLoading = false;
                            searchResultsList.setLoadingBottom(false);
                        }
                    });
                }

            }
        });
    }

    //listener to see more button
    private void bindEventToSeeMoreButtons(){
        // Both see-more buttons open MyFriendsActivity with only the userId extra.
        seeMoreConnections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent connectionsIntent = new Intent(getActivity(),MyFriendsActivity.class);
                connectionsIntent.putExtra("userId",userId);
                connectionsIntent.putExtra("userId",userId);
                startActivity(connectionsIntent);
            }

        });
        seeMoreRecommendedConnections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent connectionsIntent = new Intent(getActivity(),MyFriendsActivity.class);
                connectionsIntent.putExtra("userId", userId);
                startActivity(connectionsIntent);
            }
        });
    }
    //UI components are loaded inside this method
    private void initialiseUI(){
        // Called before any adapter is set, and on each view creation, because the retained fields
        // still point to the old view.
        searchNameText = (EditText)rootView.findViewById(R.id.userSearchNameText);
        searchLocationText = (EditText)rootView.findViewById(R.id.userSearchLocationText);
        connectionsProgressBar = (MyProgressBar)rootView.findViewById(R.id.connectionsProgressBar);
        friendsListView = (FullHeightListView)rootView.findViewById(R.id.connectionsList);
        recommendedConnectionList =  (FullHeightListView) rootView.findViewById(R.id.recommendedConnectionsList);
        searchResultsList = (LoadMoreListView)rootView.findViewById(R.id.userSearchResultList);
        noSearchResultText = (TextView)rootView.findViewById(R.id.noUserSearchResults);
        connectedUsersCountView = (TextView)rootView.findViewById(R.id.connectedUsersCount);
        recommendedUsersCountView = (TextView)rootView.findViewById(R.id.recommendedUsersCount);

        connectedUsersCountView.setTypeface(BevyFont.getRobotoLight());
        recommendedUsersCountView.setTypeface(BevyFont.getRobotoLight());


        defaultContainer = (ObservableScrollView)rootView.findViewById(R.id.defaultConnectionsContainer);
        searchContainer = (LinearLayout)rootView.findViewById(R.id.searchResultContainer);
        inviteFriendsView = (TextView)rootView.findViewById(R.id.inviteFriends);

        // Before a first request finishes the progress bar shows; after, the content is shown at
        // once.
        if (!cancelInitialProgressBar){
            connectionsProgressBar.setVisibility(View.VISIBLE);
        }
        else{
            defaultContainer.setVisibility(View.VISIBLE);
            searchNameText.setVisibility(View.VISIBLE);
            searchLocationText.setVisibility(View.VISIBLE);
            inviteFriendsView.setVisibility(View.VISIBLE);
        }
        // Search mode from before a view recreation wins over the default view.
        if (isSearching){
            defaultContainer.setVisibility(View.GONE);
            searchContainer.setVisibility(View.VISIBLE);
        }

        // Looked up last, but before onCreateView sets their visibility and bindEvents adds their
        // listeners.
        seeMoreConnections = (LinearLayout)rootView.findViewById(R.id.myFriendsSeeMore);
        seeMoreRecommendedConnections = (LinearLayout)rootView.findViewById(R.id.recommendedConnectionsSeeMore);
    }

    /*
     * if search is on then, on clicking back
     * search is removed and default layout is initialised
     */
    public boolean onBackPressed(){
        // Returns true after leaving search mode, and false when search is not showing, leaving
        // the back press unhandled here.
        if (searchContainer.getVisibility() ==View.VISIBLE){
            searchNameText.setText("");
            searchLocationText.setText("");
            searchContainer.setVisibility(View.GONE);
            defaultContainer.setVisibility(View.VISIBLE);
            isSearching = false;
            // Clearing both boxes triggers the text watcher, which returns early on empty text.
            // The icons are then reset to the search icon only, so the cancel touch listener finds
            // no end drawable.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                searchLocationText.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.search_grey), null, null, null);
                searchNameText.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.search_grey), null, null, null);
            } else {
                searchLocationText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.search_grey), null, null, null);
                searchNameText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.search_grey), null, null, null);
            }
            return true;
        }
        else{
            return false;
        }
    }
}
