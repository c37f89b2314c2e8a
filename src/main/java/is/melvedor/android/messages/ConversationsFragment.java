/*
 * Shows conversations as a paged list, fetched ten at a time through Conversation.getAsList, with
 * the LoadMoreListView spinner at the top for page one and at the bottom for later pages. A load
 * starts on first display, on pull-to-refresh, on a MESSAGES_UPDATED local broadcast, on a tap of
 * the load-more text, and when scrolling near the end. The isLoading, noMoreData and pageRequested
 * fields coordinate these triggers so that overlapping fetches are skipped and paging stops after
 * a short page. Tapping a row opens ChatActivity. A long press offers open or delete; delete
 * removes the row first and puts it back on failure.
 */
package is.melvedor.android.messages;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import is.melvedor.android.Adapters.ConversationsAdapter;
import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.chat.pojo.Conversation;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.view_libraries.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class ConversationsFragment extends Fragment {
    public static final String MESSAGES_UPDATED = "ReloadMessage";
    /**
     * Page size; a page that returns fewer rows than this marks the end of the data.
     */
    private static final Integer MESSAGE_LOAD_COUNT = 10;
    ConversationsAdapter conversationsAdapter;
    /**
     * Request code for the contact picker started from the new-chat button.
     */
    int SELECT_CONTACTS = 10002;
    private ArrayList<Conversation> conversationArrayList;
    private LoadMoreListView listView;
    SwipeRefreshLayout conversationScrollView;
    int pageNo = 1;
    private boolean previouslyHidden = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance, and with it conversationArrayList, survives configuration changes;
        // onCreateView then reuses the list and skips the initial fetch when the list holds rows.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_conversations_list, container, false);
        listView = (LoadMoreListView) view.findViewById(R.id.listView_conversationsList);
        conversationScrollView = (SwipeRefreshLayout) view.findViewById(R.id.conversationScrollView);

        Toolbar v7Toolbar = (Toolbar) view.findViewById(R.id.materialToolbar);
        if (v7Toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(v7Toolbar);
            v7Toolbar.setTitle(getResources().getString(R.string.title_activity_conversation));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }

        if (conversationArrayList == null) {
            conversationArrayList = new ArrayList<>();
        }
        // A fresh adapter wraps the retained list each time the view is rebuilt.
        conversationsAdapter = new ConversationsAdapter(getActivity(), R.layout.fragment_a_conversation_item, conversationArrayList);

        listView.setAdapter(conversationsAdapter);
        listView.setLoadMoreListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the page after the last one that loaded successfully, allowing cached
                // data.
                getNextPage(true, pageRequested + 1);
            }
        });

        conversationScrollView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe indicator stops at once because the list's own top spinner shows
                // progress; page one is fetched without the cache and replaces the rows.
                conversationScrollView.setRefreshing(false);
                pageNo = 1;
                getNextPage(false, 1);
            }
        });
        // With no rows and nothing loading, the prompt sits at the top until a fetch's onBefore
        // clears it.
        if (!isLoading && conversationArrayList.size() == 0) {
            listView.setLoadMoreText("No Conversations.\nMake one");
            listView.showTopLoadMoreText(true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // HeaderViewListAdapter gives header and footer rows an id of -1, so this range
                // check keeps the spinner and prompt rows from opening a chat; id then serves as
                // the adapter index.
                if (conversationsAdapter.getCount() > id && id >= 0) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra(ChatActivity.chatId, conversationsAdapter.getItem((int) id).id);
                    intent.putExtra(ChatActivity.chatName, String.valueOf(conversationsAdapter.getItem((int) id).title));
                    // Course and graduation year come from the first entry in from; String.valueOf
                    // turns a null into the text "null".
                    intent.putExtra(ChatActivity.chatCourse, String.valueOf(conversationsAdapter.getItem((int) id).from.get(0).course));
                    intent.putExtra(ChatActivity.chatGradYear, String.valueOf(conversationsAdapter.getItem((int) id).from.get(0).graduationYear));
                    // No recipient extra is sent, so ChatActivity opens the chat by its id.
                    intent.putExtra(ChatActivity.CHAT_MEMBER_COUNT, conversationsAdapter.getItem((int) id).memberCount);
                    startActivity(intent);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, final long id) {
                // Returning true consumes the long press so that no normal click follows; header
                // and footer rows return false.
                if (conversationsAdapter.getCount() > id && id >= 0) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                    dialog.setTitle("Operations");
                    dialog.setItems(new String[]{"Open Conversation", "Delete Conversation"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            switch (which) {
                                // Index 1 is "Delete Conversation"; any other choice, which is
                                // "Open Conversation", replays the normal click.
                                case 1:
                                    dialog.dismiss();
                                    final Conversation item = conversationsAdapter.getItem((int) id);
                                    item.delete(new ViewCallback<APIResult>(getActivity()) {
                                        @Override
                                        public void onBefore() {
                                            // The row disappears before the server answers.
                                            conversationsAdapter.remove(item);
                                            conversationsAdapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onFinish() {

                                        }

                                        @Override
                                        public void displaySuccess(APIResult data) {
                                            Toast.makeText(getContext(), "Conversation Deleted", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void displayFail(String errors) {
                                            Toast.makeText(getContext(), "Failed to delete conversation", Toast.LENGTH_SHORT).show();
                                            // Restores the row at the index it was removed from.
                                            conversationsAdapter.insert(item, (int) id);
                                            conversationsAdapter.notifyDataSetChanged();
                                        }
                                    });
                                    break;
                                default:
                                    dialog.dismiss();
                                    listView.performItemClick(view, position, id);
                            }
                        }
                    });
                    dialog.show();
                    return true;
                }
                return false;
            }
        });

        LinearLayout newChat = (LinearLayout) view.findViewById(R.id.conversationNewChat);
        newChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), NewChatContactsActivity.class), SELECT_CONTACTS);
            }
        });
        if (conversationArrayList.isEmpty()) {
            // First fetch for an empty list, which may use cached data.
            getNextPage(true, 1);
        }

        if (conversationChangeListener != null) {
            // onCreateView runs again for the retained instance whenever the view is rebuilt, so
            // the earlier receiver is removed before a new one is registered below.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(conversationChangeListener);
        }
        conversationChangeListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An update broadcast reloads page one without the cache.
                pageNo = 1;
                getNextPage(false, 1);
            }
        };

        //load the next page when scrolling near the end of the list
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!isLoading && !noMoreData) {
                    // Fires when the last visible row is within five of the total, which includes
                    // header and footer rows. For example, 3 + 5 = 8 against 12 - 5 = 7 loads the
                    // next page. The isLoading and noMoreData checks keep the frequent onScroll
                    // calls from piling up requests.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
                        getNextPage(true, pageRequested + 1);
                    }
                }
            }
        });
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(conversationChangeListener, new IntentFilter(MESSAGES_UPDATED));
        return view;
    }

    /**
     * Last page that loaded successfully; it advances only in displaySuccess, so the next trigger
     * asks for a failed page again.
     */
    private int pageRequested = 0;
    private void getNextPage(boolean cache, final int pageNo) {
        // isLoading is set only in onBefore, so this guard covers calls made after that callback
        // has run.
        if (!isLoading) {
            Conversation.getAsList(cache, pageNo, MESSAGE_LOAD_COUNT, new ViewCallback<List<Conversation>>(getActivity()) {
                @Override
                public void onBefore() {
                    isLoading = true;
                    // Clears the prompt text and removes it from the top before the spinner shows.
                    listView.setLoadMoreText("");
                    listView.showTopLoadMoreText(false);
                    listView.setVisibility(View.VISIBLE);
                    if (pageNo == 1) {
                        listView.setLoadingTop(true);
                    } else {
                        listView.setLoadingBottom(true);

                    }
                    // Stops the pull-to-refresh indicator in favour of the list's spinner.
                    conversationScrollView.setRefreshing(false);
                }

                @Override
                public void onFinish() {
                    isLoading = false;
                }

                @Override
                public void displaySuccess(List<Conversation> data) {
                    pageRequested = pageNo;
                    // Page one replaces the rows; later pages append.
                    if (pageNo == 1) {
                        listView.setLoadingTop(false);
                        conversationsAdapter.clear();
                    } else {
                        listView.setLoadingBottom(false);
                    }
                    conversationsAdapter.addAll(data);
                    conversationsAdapter.notifyDataSetChanged();
                    // A short page, such as 7 of 10, ends paging until a refresh returns a full
                    // page and resets noMoreData; an empty result brings back the prompt.
                    if (data.size() < MESSAGE_LOAD_COUNT) {
                        noMoreData = true;
                        if (conversationsAdapter.getCount() == 0) {
                            listView.setLoadMoreText("No Conversations.\nMake one");
                            listView.showTopLoadMoreText(true);
                        }
                    } else {
                        if(conversationsAdapter.getCount()==0){
                            listView.setVisibility(View.GONE);
                        }
                        else {
                            noMoreData = false;
                        }
                    }
                }

                @Override
                public void displayFail(String errors) {
                    // Hides whichever spinner onBefore showed; pageRequested stays unchanged.
                    if (pageNo == 1) {
                        listView.setLoadingTop(false);
                    } else {
                        listView.setLoadingBottom(false);
                    }
                    conversationsAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Loading state read by getNextPage, the scroll listener and the initial prompt check.
     */
    private boolean isLoading = false;
    private boolean noMoreData = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(conversationChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first display.
        GA.getInstance().sendScreen("inbox_screen");
    }

    /**
     * Receiver for MESSAGES_UPDATED, kept so it can be replaced and unregistered.
     */
    private BroadcastReceiver conversationChangeListener;

}
