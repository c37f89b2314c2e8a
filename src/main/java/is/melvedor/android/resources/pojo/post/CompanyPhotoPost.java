/*
 * A company post carrying one photo, filled by Gson from the exposed post field; it hands holder
 * creation and binding to a CompanyPhotoPostAdapterView built around itself.
 */
package is.melvedor.android.resources.pojo.post;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.annotations.Expose;

import is.melvedor.android.Adapters.FeedAdapter;

public class CompanyPhotoPost extends CompanyPost {
    
    @Expose
    public PostPhotoPost post;
    
    /**
     * One adapter view per post, created with the instance and tied to it.
     */
    CompanyPhotoPostAdapterView view = new CompanyPhotoPostAdapterView(this);
    
    @Override
    public FeedAdapter.ViewHolder getViewHolder (Context context, ViewGroup viewGroup) {
        return CompanyPhotoPostAdapterView.getViewHolder(context, viewGroup);
    }
    
    @Override
    public void bindView (FeedAdapter.ViewHolder posterView, final Context context) {
        view.bindView(posterView, context);
    }

    @Override
    public void singlePostBindView (FeedAdapter.ViewHolder posterView, final Context context) {
        view.singlePostBindView(posterView, context);
    }
    
    /**
     * Gson payload holding the photo URL that the adapter view loads.
     */
    public class PostPhotoPost {
        @Expose
        public String photo;
    }
}
