/*
 * A post with a nested photo URL, drawn by a PhotoPostAdapterView it creates for itself. Holder
 * creation goes through that view class's static getViewHolder, and both bind calls forward to
 * this post's own view instance.
 */
package is.melvedor.android.resources.pojo.post;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.annotations.Expose;

import is.melvedor.android.Adapters.FeedAdapter;

public class PhotoPost extends Post {
    @Expose
    public PostPhotoPost post;

    /**
     * Package-private and bound to this post, so binding reads this post's photo.
     */
    PhotoPostAdapterView view;

    /**
     * Gson builds feed posts through this no-argument constructor, which gives each its view.
     */
    public PhotoPost() {
        view = new PhotoPostAdapterView(this);
    }

    @Override
    public FeedAdapter.ViewHolder getViewHolder(Context context, ViewGroup parent) {
        return PhotoPostAdapterView.getViewHolder(context, parent);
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
     * The nested "post" object; photo is its only field.
     */
    public class PostPhotoPost {
        @Expose
        public String photo;
    }
}
