/*
 * Admin post whose Gson-filled post field carries a photo URL. It creates its feed row through
 * AdminPhotoPostAdapterView and forwards both bind calls to a view object built around this same
 * instance, which serves both the feed and single-post screens.
 */
package is.melvedor.android.resources.pojo.post;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.annotations.Expose;

import is.melvedor.android.Adapters.FeedAdapter;

public class AdminPhotoPost extends AdminPost {

    private final AdminPhotoPostAdapterView view = new AdminPhotoPostAdapterView(this);

    @Expose
    public PostPhotoPost post;

    @Override
    public FeedAdapter.ViewHolder getViewHolder(Context context, ViewGroup parent) {
       return AdminPhotoPostAdapterView.getViewHolder(context, parent);
    }

    @Override
    public void bindView(FeedAdapter.ViewHolder holder, Context context) {
           view.bindView(holder, context);
    }

    @Override
    public void singlePostBindView(FeedAdapter.ViewHolder holder, Context context) {
            view.singlePostBindView(holder, context);
    }

    public class PostPhotoPost {
        @Expose
        public String photo;
    }
}
