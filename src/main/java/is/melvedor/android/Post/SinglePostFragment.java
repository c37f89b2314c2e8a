/*
 * Loads one post and shows it using the same view holder and binding the feed uses, inside a
 * scroll container. With no company id the post is fetched through Post.findById; otherwise it is
 * fetched through Company.findById with both ids. The fragment is retained, so once the post has
 * loaded, a rebuilt view binds the kept post without a new request. While the request runs, a
 * loading layout is visible. loadUserPost swaps it for the content and sets the toolbar title from
 * the post's type.
 */
package is.melvedor.android.Post;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import is.melvedor.android.Adapters.FeedAdapter;
import is.melvedor.android.Adapters.MyFriendsAdapter;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.view_libraries.LoadMoreListView;
import is.melvedor.android.resources.pojo.Company;
import is.melvedor.android.resources.pojo.Friend;
import is.melvedor.android.resources.pojo.post.GeneralPost;
import is.melvedor.android.resources.pojo.post.Post;

import java.util.ArrayList;

/**
 * Fragment to load post detail
 */
public class SinglePostFragment extends Fragment {

    private View rootView;
    private LoadMoreListView friendsListView;
    private ArrayList<Friend> friendsListItems;
    private MyFriendsAdapter myFriendsAdapter;
    ScrollView postContainer;
    LinearLayout loadinProgress;

    /**
     * Null until a fetch succeeds; kept across view rebuilds because the instance is retained.
     */
    private GeneralPost post;
    private int postId;
    private int companyId;
    private int postType;

    public SinglePostFragment() {
        // Retaining the instance lets a loaded post survive configuration changes.
        setRetainInstance(true);
    }

    private int pageNo = 1;
    private boolean isLoading = false;


    private TextView txtFeedPosterName , txtFeedContent , linkInPost , txtFeedLikeCount;
    private TextView txtFeedCommentCount , seeMoreButton,txtFeedRelativeDate,txtFeedPosterRelatedOperation;
    private ImageView imgFeedLikePost , imgFeedCommentPost , imgFeedPosterImage,photoImg,optionsButton;
    private ProgressBar inFeedConnectProgress;
    private ActionBar actionBar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        postId = getArguments().getInt("postId");
        companyId = getArguments().getInt("companyId");
        postType = getArguments().getInt("postType");
        // A postId of -1 means no id was passed, so the activity is closed; the rest of this
        // method still runs.
        if(postId==-1){
            getActivity().finish();
        }
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_single_post_view, container,false);

        loadinProgress = (LinearLayout) rootView.findViewById(R.id.singlePostLoading);
        postContainer = (ScrollView) rootView.findViewById(R.id.singlePostContainer);

        //to apply custom action bar
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.materialToolbar);
        if(toolbar!=null) {

            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.show();
            actionBar.setTitle("Post");
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.action_bar_up_button));
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setBackgroundDrawable(CommonMethods.actionBarTopDrawable);
        }
        // A fetch starts only when no post is kept and the loading layout is showing.
        if(post==null && loadinProgress.getVisibility()== View.VISIBLE){
            // A companyId of -1 selects the plain post lookup; any other value fetches the post
            // through the company with both ids.
            if(companyId==-1){
                Post.findById(postId, new ViewCallback<GeneralPost>(SinglePostFragment.this.getActivity()) {
                    @Override public void onFinish() {}
                    @Override public void onBefore() {}
                    @Override public void displaySuccess(GeneralPost data) {
                        if(SinglePostFragment.this.getActivity()!=null){
                            post=data;
                            loadUserPost(data);
                        }
                    }
                    @Override public void displayFail(String errors) {
                        if(SinglePostFragment.this.getActivity()!=null) {
                            Toast.makeText(getContext(), "Could not load Post", Toast.LENGTH_SHORT).show();
                            // When loading fails, the user sees a message and the screen is
                            // closed.
                            SinglePostFragment.this.getActivity().finish();
                        }
                    }
                });
            }else{
                //load company
                if(loadinProgress.getVisibility()==View.VISIBLE){
                    Company.findById(companyId,postId, new ViewCallback<GeneralPost>(SinglePostFragment.this.getActivity()) {
                        @Override public void onFinish() {}
                        @Override public void onBefore() {}
                        @Override public void displaySuccess(GeneralPost data) {
                            if(SinglePostFragment.this.getActivity()!=null){
                               post=data;
                               loadUserPost(data);
                            }
                        }
                        @Override public void displayFail(String errors) {
                            if(SinglePostFragment.this.getActivity()!=null) {
                                Toast.makeText(SinglePostFragment.this.getActivity(), "Could not load Post", Toast.LENGTH_SHORT).show();
                                SinglePostFragment.this.getActivity().finish();
                            }
                        }
                    });


                }
            }
        }else{
            // A kept post is bound straight into the new view.
            loadUserPost(post);
        }

        return rootView;
    }

    /**
     * Builds a view for data with the feed's view holder, binds it in single-post mode, adds it to
     * the scroll container, and hides the loading layout. The title step reads the post field, so
     * that field must already refer to data, as it does when this is called from the success
     * callbacks.
     */
    private void loadUserPost(GeneralPost data) {
        FeedAdapter.ViewHolder viewHolder = data.getViewHolder(getActivity(),null);
        data.singlePostBindView(viewHolder,getActivity());
        postContainer.addView(viewHolder.itemView);
        this.postContainer.setVisibility(View.VISIBLE);
        loadinProgress.setVisibility(View.GONE);
        try {
            switch (post.detectedPostType) {
                case Post.TEXT_POST_TYPE:
                case Post.PHOTO_POST_TYPE:
                case Post.VIDEO_POST_TYPE:
                case Post.LINK_POST_TYPE:
                    // Text, photo, video and link posts are cast to Post so the poster's first
                    // name can be used as the title.
                    actionBar.setTitle(((Post)post).from.firstName);
                    break;

                default:
                    // Any other type gets a fixed title.
                    actionBar.setTitle("Bevy");
                    break;
            }
        } catch (Exception e) {

        }
    }

    //For the custom action bar...

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up button acts like the back button.
                getActivity().onBackPressed();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
