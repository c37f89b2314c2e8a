/*
 * Shows the comments of one post in a paged list and lets the user add a new one. onCreateView
 * builds the toolbar and list, then either starts loading page 1 or reuses the comments kept from
 * an earlier view. Scrolling near the top pulls the next page of 20 through getNextPageOfComments,
 * which puts older comments above the current ones. A posted comment is shown at once and removed
 * again if the request fails. A Handler redraws the list every 10 seconds until onDestroyView
 * clears it.
 */
package is.melvedor.android.Post;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import is.melvedor.android.BevyFont;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.view_libraries.LoadMoreListView;
import is.melvedor.android.resources.pojo.PostComment;
import is.melvedor.android.resources.pojo.post.Post;

import java.util.ArrayList;

public class PostCommentersFragment extends Fragment {


    //to make loading of comments smooth
    private boolean isLoading = false;
    /**
     * Last page that loaded successfully, 0 before any page has arrived; scrolling asks for
     * pageRequestd + 1.
     */
    private int pageRequestd = 0;
    /**
     * Set once a page comes back with fewer than 20 comments, after which scrolling starts no more
     * requests.
     */
    private boolean noMoreData = false;


    private EditText txt_feedComment;
    private TextView noCommentsTextView;
    /**
     * Comment list shared with the adapter; because the instance is retained, it outlives the view
     * and lets a rebuilt view skip the first request.
     */
    ArrayList<PostComment> postCommentArrayList;
    private FeedCommentsAdapter feedCommentsAdapter;
    private LoadMoreListView listView;
    private Handler handler;
    /**
     * Only the id is filled in, from the arguments in onCreateView; it is used to fetch and post
     * comments.
     */
    private Post post = new Post();

    public PostCommentersFragment() {
        // The fragment object survives configuration changes, so paging state and the loaded list
        // stay in place while only the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_feed_comment, container, false);
        handler = new Handler();

        Bundle bundle = getArguments();
        // Falls back to -1 when the caller passed no "POSTID" argument.
        post.id = bundle.getInt("POSTID", -1);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.materialToolbar);
        if(toolbar!=null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.show();
            actionBar.setTitle(R.string.comment_actionbar_text);
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.action_bar_up_button));
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setBackgroundDrawable(CommonMethods.actionBarTopDrawable);
        }



        final ImageView btnComment = (ImageView) view.findViewById(R.id.btnCommentFeed);
        listView = (LoadMoreListView) view.findViewById(R.id.list_feedComments);
        txt_feedComment = (EditText) view.findViewById(R.id.txt_feedComment);
        noCommentsTextView = (TextView) view.findViewById(R.id.noCommentsTextView);

        txt_feedComment.setTypeface(BevyFont.getRobotoRegular());

        // A null list means this is the first view for this instance, so page 1 is requested;
        // otherwise the kept list is wrapped in a new adapter and shown without a network call.
        if(postCommentArrayList==null) {
            postCommentArrayList = new ArrayList<PostComment>();
            feedCommentsAdapter = new FeedCommentsAdapter(getActivity(), postCommentArrayList);
            listView.setAdapter(feedCommentsAdapter);
            getNextPageOfComments(1);
        }else{
            //this is not a first equest
            feedCommentsAdapter = new FeedCommentsAdapter(getActivity(), postCommentArrayList);
            listView.setAdapter(feedCommentsAdapter);
            // An empty kept list means the earlier load found no comments, so the placeholder text
            // is shown again.
            if(postCommentArrayList.size()==0){
                noCommentsTextView.setVisibility(View.VISIBLE);
            }
        }
        // A request may still be running from the previous view, so the new list shows the top
        // loading indicator too.
        if (isLoading) {
            listView.setLoadingTop(true);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Older pages are added above, so a load starts when one of the first four rows is
                // visible. For example, firstVisibleItem 2 with pageRequestd 1 requests page 2.
                if (!isLoading && !noMoreData && firstVisibleItem <= 3) {
                    getNextPageOfComments(pageRequestd + 1);
                }
            }
        });


        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is blank after trimming posts nothing.
                if (!txt_feedComment.getText().toString().trim().isEmpty()) {
                    final PostComment postComment = new PostComment();
                    postComment.message = txt_feedComment.getText().toString().trim();
                    postComment.from = CommonMethods.createMiniUserPojoFromUserViewProfilePojo();
                    //addingLocal Comment
                    post.comment(postComment, new ViewCallback<APIResult>(PostCommentersFragment.this.getActivity()) {
                        @Override public void onFinish() {}
                        // The comment is added to the list before the request finishes, and the
                        // input box is cleared.
                        @Override public void onBefore() {
                            txt_feedComment.setText("");
                            feedCommentsAdapter.add(postComment);
                            feedCommentsAdapter.notifyDataSetChanged();
                            listView.setVisibility(View.VISIBLE);
                            noCommentsTextView.setVisibility(View.GONE);
                            // The new comment sits at the end of the adapter, so the list scrolls
                            // there.
                            listView.smoothScrollToPosition(feedCommentsAdapter.getCount());
                        }
                        @Override public void displaySuccess(APIResult data) {
                            if(PostCommentersFragment.this.getActivity()!=null) {
                                // A reply whose status is not "success" is handled the same way as
                                // a failed request.
                                if(!data.status.equalsIgnoreCase("success")){
                                    displayFail(null);
                                }
                            }
                        }
                        @Override public void displayFail(String errors) {
                            if(PostCommentersFragment.this.getActivity()!=null) {
                                // Rolling back puts the text back in the input box and removes the
                                // comment that was added early.
                                txt_feedComment.setText(postComment.message);
                                feedCommentsAdapter.remove(postComment);
                                feedCommentsAdapter.notifyDataSetChanged();
                                Toast.makeText(getContext(),"Failed to comment", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });


        // Starts the 10-second redraw loop for this view.
        refreshCommentsTime();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the refresh loop bound to this view; onCreateView starts a new one.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Schedules a redraw of the visible rows in 10 seconds. Each run schedules the next one only
     * while the fragment is attached and the list and adapter exist.
     */
    private void refreshCommentsTime() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    if (listView != null && feedCommentsAdapter != null) {
                        listView.invalidateViews();
                        refreshCommentsTime();

                    }
                }
            }
        }, 10000);
    }


    /**
     * Loads one page of 20 comments for pageNo and prepends it. isLoading, set in onBefore and
     * cleared in onFinish, blocks overlapping calls. For example, 45 comments load as 20, 20 and
     * then 5, and the short third page sets noMoreData.
     */
    private void getNextPageOfComments(final int pageNo) {
        if (!isLoading) {
            post.getAllComments(pageNo, 20, new ViewCallback<ArrayList<PostComment>>(PostCommentersFragment.this.getActivity()) {
                @Override public void onFinish() { isLoading = false; }
                @Override public void onBefore() {
                    isLoading = true;
                    listView.setLoadingTop(true);
                }
                @Override public void displaySuccess(ArrayList<PostComment> data) {
                    //we have got the comments
                    listView.setLoadingTop(false);
                    // The page number is recorded only on success, so after a failure the next
                    // scroll asks for the same page again.
                    pageRequestd = pageNo;
                    // Each later page holds older comments and goes above the ones already shown.
                    feedCommentsAdapter.addAllAtTop(data);
                    // Only an empty first page switches to the no-comments view; an empty later
                    // page does not.
                    if(feedCommentsAdapter.getCount()==0 && pageNo==1){
                        noCommentsTextView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    // A page shorter than 20 is taken as the last page; for example, 12 comments
                    // stop further paging.
                    if (data.size() == 0 || data.size()<20) {
                        listView.setLoadingTop(false);
                        noMoreData = true;
                    }
                    try {
                        // Page 1 jumps to the last row. Later pages scroll to the row just below
                        // the block that was prepended: with 20 prepended, position 21 is where
                        // the reader was before.
                        if (pageNo == 1) {
                            listView.smoothScrollToPosition(feedCommentsAdapter.getCount());
                        } else {
                            listView.smoothScrollToPosition(data.size() + 1);
                        }
                    } catch (Exception e) {
                    }
                }
                @Override public void displayFail(String errors) {
                    listView.setLoadingTop(false);
                    if(PostCommentersFragment.this.getActivity()!=null) {
                        Toast.makeText(getContext(), "Failed to load comments, try again.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
