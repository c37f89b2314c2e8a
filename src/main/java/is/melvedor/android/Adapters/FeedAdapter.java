/*
 * Feeds a RecyclerView from a mixed list of posts, where each post's detectedPostType chooses
 * which row layout factory builds its view holder. Binding is delegated to the post itself through
 * bindView, so the adapter holds no per-type binding logic. A single LoadingMorePost placeholder
 * can be appended as a bottom spinner with showBottomLoading; add and addAll remove it again when
 * new posts arrive. add, addAll and clear do not notify the RecyclerView, so the caller must
 * trigger a refresh after using them.
 */
package is.melvedor.android.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import is.melvedor.android.resources.pojo.post.ActivityPostAdapterView;
import is.melvedor.android.resources.pojo.post.AdminAdapterView;
import is.melvedor.android.resources.pojo.post.AdminLinkPostAdapterView;
import is.melvedor.android.resources.pojo.post.AdminPhotoPostAdapterView;
import is.melvedor.android.resources.pojo.post.AdminVideoAdapterView;
import is.melvedor.android.resources.pojo.post.CompanyAdapterView;
import is.melvedor.android.resources.pojo.post.CompanyLinkPostAdapterView;
import is.melvedor.android.resources.pojo.post.CompanyPhotoPostAdapterView;
import is.melvedor.android.resources.pojo.post.CompanyVideoPostAdapterView;
import is.melvedor.android.resources.pojo.post.GeneralPost;
import is.melvedor.android.resources.pojo.post.LinkPostAdapterView;
import is.melvedor.android.resources.pojo.post.LoadingMorePost;
import is.melvedor.android.resources.pojo.post.Post;
import is.melvedor.android.resources.pojo.post.PhotoPostAdapterView;
import is.melvedor.android.resources.pojo.post.PostAdapterView;
import is.melvedor.android.resources.pojo.post.UserStatPostAdapterView;
import is.melvedor.android.resources.pojo.post.VideoPostAdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed adapter.
 */
public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.ViewHolder> {

    /**
     * This is the list passed to the constructor, not a copy, so the caller and the adapter see
     * each other's changes.
     */
    List<GeneralPost> postView;
    private final Context context;
    /**
     * Created lazily and reused, so that remove(loadingView) can find the exact instance that was
     * appended.
     */
    private LoadingMorePost loadingView;

    public void addAll(ArrayList<GeneralPost> data){
        // New posts are appended first, and the spinner is then removed from wherever it sits.
        // List.remove(Object) drops only its first occurrence.
        postView.addAll(data);
        postView.remove(loadingView);
    }
    public void clear() { postView.clear(); }

    public FeedAdapter(Context context, List<GeneralPost> objects) {
        this.context = context;
        this.postView = objects;
    }

    /**
     * Same pattern as addAll, for a single post.
     */
    public void add(GeneralPost object) {
        postView.add(object);
        postView.remove(loadingView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ViewHolder viewHolder;
        Log.d("Feed 3 ", "Type : " + String.valueOf(viewType));
        // The viewType here is whatever getItemViewType returned for that position, that is, the
        // post's detectedPostType.
        switch (viewType) {
            case Post.PHOTO_POST_TYPE :
                //photo post
                viewHolder = PhotoPostAdapterView.getViewHolder(context, viewGroup);
                break;
            case Post.VIDEO_POST_TYPE :
                //video post
                viewHolder = VideoPostAdapterView.getViewHolder(context, viewGroup);
                break;
            case Post.LINK_POST_TYPE :
                //link post
                viewHolder = LinkPostAdapterView.getViewHolder(context, viewGroup);
                break;
            case Post.ACTIVITY_POST_TYPE :
                //activity post
                viewHolder = ActivityPostAdapterView.getViewHolder(context, viewGroup);
                break;
            case Post.COMPANY_PHOTO_POST_TYPE :
                //company photo post
                viewHolder = CompanyPhotoPostAdapterView.getViewHolder(context, viewGroup);
                break;
            case Post.COMPANY_VIDEO_POST_TYPE :
                //company video post
                viewHolder = CompanyVideoPostAdapterView.getViewHolder(context, viewGroup);
                break;
            case Post.COMPANY_LINK_POST_TYPE :
                //company link post
                viewHolder = CompanyLinkPostAdapterView.getViewHolder(context, viewGroup);
                break;
            case Post.COMPANY_TEXT_POST_TYPE :
                //company
                viewHolder = CompanyAdapterView.getViewHolder(context, viewGroup);
                break;
            case Post.USER_STAT_POST_TYPE :
                //user stat post
                viewHolder = UserStatPostAdapterView.getViewHolder(context, viewGroup);
                break;
            // Job and friend stat posts reuse the user stat layout. Only their posts' own bindView
            // tells them apart.
            case Post.JOB_STAT_POST_TYPE :
                //user stat post
                viewHolder = UserStatPostAdapterView.getViewHolder(context, viewGroup);
                break;
            case Post.FRIEND_STAT_POST_TYPE :
                //user stat post
                viewHolder = UserStatPostAdapterView.getViewHolder(context, viewGroup);
                break;
            case Post.ADMIN_PHOTO_POST_TYPE :
                //admin photo post
                viewHolder = AdminPhotoPostAdapterView.getViewHolder(context, viewGroup);
                break;
            case Post.ADMIN_VIDEO_POST_TYPE :
                //admin video post
                viewHolder = AdminVideoAdapterView.getViewHolder(context, viewGroup);
                break;
            case Post.ADMIN_LINK_POST_TYPE :
                //admin link post
                viewHolder = AdminLinkPostAdapterView.getViewHolder(context, viewGroup);
                break;
            case Post.ADMIN_TEXT_POST_TYPE :
                //admin post
                viewHolder = AdminAdapterView.getViewHolder(context, viewGroup);
                break;
            case Post.LOAD_MORE_TYPE :
                //loading more item
                viewHolder = LoadingMorePost.getMyViewHolder(context, viewGroup);
                break;
            // Any type value not listed falls back to the basic post layout.
            default :
                //basic post
                viewHolder = PostAdapterView.getViewHolder(context, viewGroup);
                break;
        }

        return viewHolder;
    }

    /**
     * Bind view depending on viewholder type.
     * @param viewHolder view holder.
     * @param position position of the item being data set.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Log.d("Feed 1", "Pos " + String.valueOf(position) + " type: " + String.valueOf(getItemViewType(position)));
        // Each post binds itself, so the holder built for its type must match what that post's
        // bindView expects.
        postView.get(position).bindView(viewHolder, context);
    }

    /**
     * Get the viewholder type for particular data item.
     * @param position position of type in dataset.
     * @return view type with integer.
     */
    @Override
    public int getItemViewType(int position) {
        // The post type number doubles as the RecyclerView view type, so holders are only recycled
        // between posts of the same type.
        int detectedPostType = postView.get(position).detectedPostType;
        Log.d("Feed 2", "Pos " + String.valueOf(position) + " type: " + String.valueOf(detectedPostType));
        return detectedPostType;
    }

    /**
     * number of dataitems in dataset.
     * @return dataset size.
     */
    @Override
    public int getItemCount(){
        return postView.size();
    }

    /**
     * Load more list item.
     */
    public void showBottomLoading(){
        // The placeholder is built on first use only.
        if(loadingView == null){
            loadingView = new LoadingMorePost();
        }
        // Each call appends another reference to the same placeholder. add and addAll remove only
        // one of them.
        postView.add(loadingView);
        // Unlike add, addAll and clear, this method refreshes the RecyclerView itself.
        notifyDataSetChanged();
    }
}
