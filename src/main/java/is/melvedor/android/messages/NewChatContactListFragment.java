/*
 * Lets the user pick one or more friends from a paged list and open a chat with them. onCreateView
 * builds the views with an empty adapter, then defers setUpPage by 500 ms. setUpPage wires the
 * send button and a scroll listener and starts the first fetch through getNextPageOfFriends, which
 * adds pages of 20 friends to the adapter. A long press switches the list from tap-to-send into
 * multiple choice, and the send button turns the checked rows into comma-separated extras for
 * ChatActivity. The fields loading, noMoreData and pageNo are shared by the fetch callback and the
 * scroll listener to keep one request at a time and to stop after a short page.
 */
package is.melvedor.android.messages;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.UserFriends.InviteFriendsActivity;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.view_libraries.LoadMoreListView;
import is.melvedor.android.resources.pojo.Friend;
import is.melvedor.android.resources.user.User;

import java.util.ArrayList;
import java.util.List;

public class NewChatContactListFragment extends Fragment {

    private LoadMoreListView newChatFriendsList;
    private NewChatContactsListAdapter newChatContactsListAdapter;
    TextView newChatFriendsListSendMsg;
    private TextView inviteFriendsView;

    /**
     * Next page to request, starting at 1; it advances only after a successful fetch, so a failed
     * page is asked for again on the next trigger.
     */
    private int pageNo = 1;
    /**
     * True from onBefore to onFinish of a fetch; getNextPageOfFriends and the scroll trigger both
     * refuse to start another request while it is set.
     */
    private boolean loading = false;
    /**
     * Set once a page returns fewer than 20 friends; after that the scroll listener no longer
     * fetches.
     */
    private boolean noMoreData = false;

    public NewChatContactListFragment() {
        // Opts the fragment into options-menu callbacks for the host's action bar.
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_new_chat_contacts_list, container, false);

        setUpActionBar(rootView);
        newChatFriendsList = (LoadMoreListView) rootView.findViewById(R.id.newChatFriendsList);
        newChatFriendsListSendMsg = (TextView) rootView.findViewById(R.id.newChatFriendsListSendMsg);
        newChatFriendsListSendMsg.setBackgroundColor(CommonMethods.actionBarTopColor);
        // The send button stays hidden until a long press turns on multiple selection.
        newChatFriendsListSendMsg.setVisibility(View.GONE);
        inviteFriendsView = (TextView) rootView.findViewById(R.id.inviteFriendsFromChat);
        inviteFriendsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inviteIntent = new Intent(getActivity(), InviteFriendsActivity.class);
                startActivity(inviteIntent);
            }
        });
        // The adapter starts empty, which is why setUpPage sees a count of zero and loads the
        // first page.
        newChatContactsListAdapter = new NewChatContactsListAdapter(getActivity(), new ArrayList<Friend>());
        newChatFriendsList.setAdapter(newChatContactsListAdapter);
        // Until the first long press, a tap on a row is routed to the send button's handler.
        setSingleClickListener();
        newChatFriendsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // With the item click listener removed, taps no longer send at once, and in
                // multiple choice mode the list only toggles each tapped row's checked state.
                newChatFriendsList.setOnItemClickListener(null);
                newChatFriendsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                inviteFriendsView.setVisibility(View.GONE);
                newChatFriendsListSendMsg.setVisibility(View.VISIBLE);
                return false;
            }
        });
        // Page setup and the first fetch run 500 ms after the view is created; until then the send
        // button has no click listener.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setUpPage();
            }
        }, 500);

        return rootView;
    }

    private void setSingleClickListener() {
        newChatFriendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reuses the send logic, which reads the list's checked positions rather than the
                // tapped position.
                newChatFriendsListSendMsg.performClick();
            }
        });
    }

    private void setUpPage() {
        newChatFriendsListSendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newChatFriendsList.getCheckedItemCount() == 0) {
                    Toast.makeText(getActivity(), "Select at least one Contact", Toast.LENGTH_SHORT).show();
                } else {
                    // Both strings keep a trailing comma: checked rows 0 and 2 holding ids 7 and 9
                    // give "7,9," and the matching first names in the same order.
                    StringBuilder ids = new StringBuilder();
                    StringBuilder idName = new StringBuilder();
                    SparseBooleanArray checkedItemPositions = newChatFriendsList.getCheckedItemPositions();
                    // Positions missing from the sparse array read as false, so only checked rows
                    // within the adapter's current count are collected.
                    for (int i = 0; i < newChatContactsListAdapter.getCount(); i++) {
                        if (checkedItemPositions.get(i)) {
                            ids.append(newChatContactsListAdapter.getItem(i).id).append(",");
                            idName.append(newChatContactsListAdapter.getItem(i).firstName).append(",");
                        }
                    }
                    // The chat starts only if at least one checked position matched a row in the
                    // adapter.
                    if (ids.length() != 0) {
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        intent.putExtra("CHAT_RECIPENTS", ids.toString());
                        intent.putExtra("CHAT_RECIPENTS_NAME", idName.toString());
                        startActivity(intent);
                        // Finishing the host activity removes the contact picker, so going back
                        // from the chat does not return to it.
                        getActivity().finish();
                    }
                }


            }
        });
        // Skips the first fetch if the adapter already holds rows.
        if (newChatContactsListAdapter.getCount() == 0) {
            getNextPageOfFriends();
        }
        newChatFriendsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fetches only when at least one full page of 20 is loaded, the last visible row
                // is within 5 of the end, no request runs and the last page was full; with 20
                // rows, first visible 10 and 5 visible, 15 >= 15 triggers the next page.
                if (newChatContactsListAdapter != null &&
                        newChatContactsListAdapter.getCount() >= 20 &&
                        (firstVisibleItem + visibleItemCount >= totalItemCount - 5) &&
                        !loading &&
                        !noMoreData) {
                    getNextPageOfFriends();
                }
            }
        });


    }

    private void getNextPageOfFriends() {
        if (!loading) {
            User.getInstance().getMyFriends(pageNo, 20, new ViewCallback<List<Friend>>(getActivity()) {
                @Override
                public void onFinish() {
                    loading = false;
                }

                @Override
                public void onBefore() {
                    loading = true;
                    newChatFriendsList.setLoadingBottom(true);
                }

                @Override
                public void displaySuccess(List<Friend> data) {
                    // A page shorter than 20 marks the end: the bottom loader is hidden and
                    // scrolling stops fetching; a full page shows the "Load More" footer instead.
                    if (data.size() == 0 || data.size() < 20) {
                        noMoreData = true;
                        newChatFriendsList.setLoadingBottom(false);
                    } else {
                        newChatFriendsList.showBottomLoadMoreText(true, "Load More");
                    }
                    // Page 1 replaces any rows already in the adapter; later pages are appended.
                    if (pageNo == 1) {
                        newChatContactsListAdapter.clear();
                    }
                    newChatContactsListAdapter.addAll(data);
                    pageNo++;
                }

                @Override
                public void displayFail(String errors) {
                    // noMoreData and pageNo stay unchanged, so the next scroll near the end
                    // retries the same page.
                    newChatFriendsList.showBottomLoadMoreText(true, "Failed to fetch Friends");
                }
            });
        }

    }

    private void setUpActionBar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.materialToolbar);
        // Action bar setup is skipped when the layout has no toolbar; the casts need the host to
        // be an AppCompatActivity.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.action_bar_up_button));
            actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_HOME_AS_UP | android.app.ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setTitle("My Connections");
            actionBar.setBackgroundDrawable(CommonMethods.actionBarTopDrawable);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result;
        // The home (up) item acts as a back press; every other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }
}
