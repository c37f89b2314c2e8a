/*
 * Holds a video post's server data and hands all rendering to a VideoPostAdapterView built around
 * itself. Gson fills the @Expose fields, including the nested title, link and description;
 * getViewHolder builds rows statically, while both bind methods go through the per-post view.
 */
package is.melvedor.android.resources.pojo.post;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.annotations.Expose;

import is.melvedor.android.Adapters.FeedAdapter;

public class VideoPost extends Post {

    @Expose
    public PostVideoPost post;

    public VideoPostAdapterView view;
    public class PostVideoPost {
        @Expose
        public String description;

        @Expose
        public String link;

        @Expose
        public String title;
    }

    public VideoPost(){
        view = new VideoPostAdapterView(this);
    }

    @Override
    public FeedAdapter.ViewHolder getViewHolder(Context context, ViewGroup parent){
        return VideoPostAdapterView.getViewHolder(context,parent);
    }

    @Override
    public void bindView(FeedAdapter.ViewHolder viewHolder, Context context){
        view.bindView(viewHolder,context);
    }

    @Override
    public void singlePostBindView(FeedAdapter.ViewHolder viewHolder, Context context) {
        view.singlePostBindView(viewHolder,context);
    }
}
