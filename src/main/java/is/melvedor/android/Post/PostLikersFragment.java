/*
 * Shows the users who liked a post in a list that loads more as the user scrolls. The fragment is
 * retained, so the liker list, page counter and end-of-data flag survive view rebuilds.
 * onCreateView either loads page 1 or re-wraps the kept list, and a scroll listener calls
 * loadLikersInView when the user nears the bottom. Each page asks for 20 likers, and a shorter
 * page ends paging.
 */
package is.melvedor.android.Post;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import is.melvedor.android.BevyFont;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.view_libraries.LoadMoreListView;
import is.melvedor.android.resources.pojo.post.Post;
import is.melvedor.android.search.MiniUser;

import java.util.ArrayList;

public class PostLikersFragment extends Fragment {

    private View rootView;
    private LoadMoreListView likersListView;
    private TextView noLikes;
    private Post post;
    private LikesAdapter likesAdapter;
    // to make loading of likers smooth
    private Integer pageRequested = 0;
    private boolean isLoading = false;
    /**
     * Becomes true when a page returns fewer than 20 likers, which stops scroll-triggered loads.
     */
    private boolean noMoreData = false;
    /**
     * Null until the first view is created; afterwards it holds every liker loaded so far.
     */
    ArrayList<MiniUser> likersArrayList;


    public PostLikersFragment() {

        if (post == null) {
            pageRequested = 0;
        }
        // Keeps this instance, and so the liker list, across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Rebuilt from the "post" argument on every view creation.
        post = new Post(getArguments().getInt("post"));
        rootView = inflater.inflate(R.layout.fragment_post_likers, container,
                false);
        // rootView must already be assigned, because initializeUI looks up views through the
        // field.
        initializeUI(rootView);
        if(likersArrayList==null) {
            likersArrayList = new ArrayList<MiniUser>();
            likesAdapter = new LikesAdapter(getActivity(), likersArrayList);
            likersListView.setAdapter(likesAdapter);
            loadLikersInView(pageRequested+1);
        }else{
            likesAdapter = new LikesAdapter(getActivity(), likersArrayList);
            likersListView.setAdapter(likesAdapter);
            // When the list was fully loaded and empty, the empty-state text is shown again
            // without a request.
            if (noMoreData && likersArrayList.isEmpty()) {
                likersListView.setVisibility(View.GONE);
                noLikes.setVisibility(View.VISIBLE);
            }
        }
        if (isLoading) {
            // A request still running from the previous view keeps its bottom indicator visible on
            // the new list.
            likersListView.setLoadingBottom(true);
        }
        likersListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Triggers within five rows of the end. For example, with 20 rows, 10 visible and
                // firstVisibleItem 5, 15 >= 15 starts the next page.
                if (!isLoading && !noMoreData && firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
                    loadLikersInView(pageRequested+1);
                }
            }
        });
        return rootView;
    }

    /**
     * Requests one page of up to 20 likers and appends it. isLoading, set in onBefore and cleared
     * in onFinish, prevents a second request while one is running.
     */
    private void loadLikersInView(final Integer pageNo) {
        if (!isLoading) {
            final int maxCount=20;
            post.getAllLikes(pageNo,maxCount,new ViewCallback<ArrayList<MiniUser>>(PostLikersFragment.this.getActivity()) {
                @Override public void onFinish() {isLoading=false;}
                @Override public void onBefore() {
                    isLoading = true;
                    likersListView.setLoadingBottom(true);
                }
                @Override public void displaySuccess(ArrayList<MiniUser> data) {
                    // Recorded before the data is checked, so an empty page still counts as
                    // loaded.
                    pageRequested = pageNo;
                    likersListView.setLoadingBottom(false);
                    if(data.isEmpty()) {
                        // The empty-state view appears only when nothing was loaded before; an
                        // empty later page leaves the list as it is.
                        if(likesAdapter.isEmpty()) {
                            likersListView.setVisibility(View.GONE);
                            noLikes.setVisibility(View.VISIBLE);
                        }
                    }
                    else{
                        likesAdapter.addAll(data);
                        likesAdapter.notifyDataSetChanged();
                    }
                    // For example, 47 likers arrive as 20, 20 and 7, and the page of 7 ends
                    // paging.
                    if(data.size()<maxCount){noMoreData = true;}
                }
                @Override public void displayFail(String errors) {
                    likersListView.setLoadingBottom(false);
                    // A toast appears only when the failure carries non-empty error text.
                    if (errors != null && errors.length() > 0) {
                        errors.replace(',', '\n');
                        Toast.makeText(getContext(),"Sorry, some error occured", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    /**
     * Sets up the toolbar as the action bar when the layout has one, then looks up the list and
     * the empty-state text.
     */
    private void initializeUI(View rootView) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.materialToolbar);
        if(toolbar!=null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setTitle(R.string.likers_actionbar_text);
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.action_bar_up_button));
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setBackgroundDrawable(CommonMethods.actionBarTopDrawable);
        }

        likersListView = (LoadMoreListView) this.rootView.findViewById(R.id.postLikers);
        noLikes = (TextView) this.rootView.findViewById(R.id.noLikes);
        noLikes.setTypeface(BevyFont.getRobotoBold());
    }

}
