/*
 * Shows a paged list of connections for the user named in the arguments, loading 20 at a time
 * through User.getFriendsFor and asking for the next page as the list nears its end. The fragment
 * is retained, so the item list, page counter and loading flags outlive the view, and onCreateView
 * rebuilds the adapter around them. isLoading and noMoreData gate the scroll listener so it starts
 * no new page while one is loading and stops after a short page. For the logged-in user the title
 * reads "My Connections" and the adapter gets that same section title. An empty result swaps the
 * list for a message, which for the logged-in user links to the search screen.
 */
package is.melvedor.android.UserFriends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import is.melvedor.android.Adapters.MyFriendsAdapter;
import is.melvedor.android.Bevy;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.view_libraries.LoadMoreListView;
import is.melvedor.android.resources.pojo.Friend;
import is.melvedor.android.resources.user.User;

import java.util.ArrayList;
import java.util.List;

public class MyFriendsFragment extends Fragment {

    private ArrayList<Friend> friendsListItems;
    private MyFriendsAdapter myFriendsAdapter;
    private TextView seeMoreButton;
    private View rootView;
    private LoadMoreListView friendsListView;
    private String userId;
    private boolean isLoading = false;
    private boolean noMoreData = false;
    private int pageRequested = 0;

    public MyFriendsFragment() {
        // Retaining the instance across activity recreation is what keeps the fields below alive.
        // That is why onCreateView checks friendsListItems for null.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        userId = getArguments().getString("userId");
        String userName = getArguments().getString("userName");
        // The "My" marker set here chooses both the toolbar title ("My Connections") and the
        // adapter's section title below.
        if(userId != null && userId.equalsIgnoreCase(Bevy.LoggedInUserId)){
            userName = "My";
        }
        super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to the activity's inflater service if no inflater was passed in.
        if (inflater == null) {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        rootView = inflater.inflate(R.layout.fragment_myfriends, container, false);

        // get the layout views
        friendsListView = (LoadMoreListView) rootView.findViewById(R.id.myFriendsListView);

        // set the adapter
        if (friendsListItems == null) {
            friendsListItems = new ArrayList<>();
            // "My Connections" is the section title the row views compare against. Any other user
            // gets an empty title.
            if(userName.equals("My"))
            myFriendsAdapter = new MyFriendsAdapter(getActivity(), friendsListItems,"My Connections");
            else
                myFriendsAdapter = new MyFriendsAdapter(getActivity(), friendsListItems,"");

            friendsListView.setAdapter(myFriendsAdapter);

            // get friends

            fetchFriends(1);

        } else {
            // Rebuilds the adapter over the retained items for the new list view. It shows the
            // empty message again if nothing was loaded and no request is still running.
            if(userName.equals("My"))
            myFriendsAdapter = new MyFriendsAdapter(getActivity(), friendsListItems,"My Connections");
            else
                myFriendsAdapter = new MyFriendsAdapter(getActivity(), friendsListItems,"");

            // A request that is still loading is left to show its own result, so the empty message
            // is not forced early.
            if (myFriendsAdapter.getCount() == 0 && !isLoading)
                setNoFriendsText();

            friendsListView.setAdapter(myFriendsAdapter);
        }
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.materialToolbar);
        if (toolbar != null) {

            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            actionBar.setTitle(userName+" Connections");
            actionBar.setBackgroundDrawable (CommonMethods.actionBarTopDrawable);
            actionBar.setHomeAsUpIndicator (getResources().getDrawable(R.drawable.action_bar_up_button));
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_HOME
                    | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setDisplayHomeAsUpEnabled(true);
            CommonMethods.setUpButtonToBack(toolbar,getActivity());
        }
        if (isLoading) {
            // A request that started before the view was rebuilt turned on the old list's
            // indicator. onFinish reads the friendsListView field, so it will clear this new one.
            friendsListView.setLoadingBottom(true);

        }
        friendsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //fetch the next page
                if (!noMoreData && !isLoading && firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
                    // pageRequested only advances on success. After a failed page, the next scroll
                    // event asks for the same page again.
                    fetchFriends(pageRequested + 1);
                }
            }
        });
        return rootView;
    }

    private void setNoFriendsText() {

        TextView emptyDataMessageView = (TextView) rootView.findViewById(R.id.noFriends);
        // Hides the list and shows the noFriends text view in its place.
        friendsListView.setVisibility(View.GONE);
        emptyDataMessageView.setVisibility(View.VISIBLE);
        if(userId.equalsIgnoreCase(Bevy.LoggedInUserId)) {
            // Only the logged-in user's own empty list gets the clickable "Find People Now" link.
            // Other users get plain text.
            Spannable emptyDataMessageViewMessage = new SpannableString("You have not made any connections \n Find People Now");
            // Characters 36 to 51 are exactly "Find People Now" at the end of the message.
            // Changing the text means moving both spans.
            emptyDataMessageViewMessage.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bevy)), 36, 51, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The empty updateDrawState drops the default link underline and colour, so only the
            // foreground colour span styles the link.
            emptyDataMessageViewMessage.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    // no link styling; the color comes from the ForegroundColorSpan
                }

                @Override
                public void onClick(View widget) {

                    Intent intent = new Intent(getActivity(), MyFriendsWithSearchActivity.class);
                    // Only userId is passed, so the search activity forwards a null userName to
                    // its fragment.
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                }
            }, 36, 51, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without a link movement method the ClickableSpan would not receive taps.
            emptyDataMessageView.setMovementMethod(LinkMovementMethod.getInstance());
            emptyDataMessageView.setText(emptyDataMessageViewMessage);
        }else{
            emptyDataMessageView.setText("No connections found for this user");
        }

    }

    /**
     * Method to fetch friends for current User
     *
     * @param pageNo int
     */
    private void fetchFriends(final int pageNo) {

        User currentUser = User.getInstance();
        // Page size 20 must match the short-page check in displaySuccess.
        currentUser.getFriendsFor(userId, pageNo, 20, new ViewCallback<List<Friend>>(getActivity()) {
            @Override
            public void onBefore() {
                friendsListView.setLoadingBottom(true);
                // Set together with the indicator so the scroll listener starts no second request
                // while this one is loading.
                isLoading = true;
            }

            @Override
            public void displaySuccess(List<Friend> data) {
                // The page counter is recorded only after the data arrives, so the next scroll
                // asks for the page after this one.
                pageRequested = pageNo;
                myFriendsAdapter.addAll(data);
                myFriendsAdapter.notifyDataSetChanged();

                // A page under 20 is treated as the last one. For example, pages of 20, 20 and 7
                // stop paging after the third. A total that is an exact multiple of 20 costs one
                // extra request that returns nothing.
                if (data.size() < 20) {
                    noMoreData = true;
                }
                // Only an empty adapter after a success switches to the empty message, which
                // normally happens on the first page.
                if (myFriendsAdapter.getCount() == 0) {
                    setNoFriendsText();
                    friendsListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void displayFail(String errors) {
                Toast.makeText(getContext(),"Network error",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Clearing isLoading re-enables scroll paging for the next page.
                friendsListView.setLoadingBottom(false);
                isLoading = false;
            }
        });
    }
}
