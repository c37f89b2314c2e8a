/*
 * A user post whose nested "post" object holds a link's title, description, target and photo. It
 * builds a LinkPostAdapterView for itself and forwards holder creation and both bind calls to it.
 */
package is.melvedor.android.resources.pojo.post;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.annotations.Expose;

import is.melvedor.android.Adapters.FeedAdapter;

public class LinkPost extends Post {
    @Expose
    public PostLinkPost post;

    public LinkPostAdapterView view;

    public LinkPost() {
        view = new LinkPostAdapterView(this);
    }

    @Override
    public FeedAdapter.ViewHolder getViewHolder(Context context, ViewGroup parent) {
        return LinkPostAdapterView.getViewHolder(context, parent);
    }

    @Override
    public void bindView(FeedAdapter.ViewHolder holder, Context context) {
        view.bindView(holder, context);
    }

    @Override
    public void singlePostBindView(FeedAdapter.ViewHolder holder, Context context) {
        view.singlePostBindView(holder, context);
    }

    /**
     * The nested object behind post.post; LinkPostAdapterView opens link on tap and loads photo
     * into the row image.
     */
    public class PostLinkPost {
        @Expose
        public String title;

        @Expose
        public String description;

        @Expose
        public String link;

        @Expose
        public String photo;
    }
}
