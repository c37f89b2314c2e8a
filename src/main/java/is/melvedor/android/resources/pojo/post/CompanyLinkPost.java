/*
 * A company post whose payload is a shared link, filled by Gson from its exposed fields; it hands
 * row creation and binding to a CompanyLinkPostAdapterView built around itself.
 */
package is.melvedor.android.resources.pojo.post;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.annotations.Expose;

import is.melvedor.android.Adapters.FeedAdapter;

public class CompanyLinkPost extends CompanyPost {
    
    @Expose
    public PostLinkPost post;
    
    /**
     * Created together with each post instance and bound to it, so every bind renders this post's
     * own data.
     */
    CompanyLinkPostAdapterView view = new CompanyLinkPostAdapterView(this);
    
    @Override
    public FeedAdapter.ViewHolder getViewHolder (Context context, ViewGroup viewGroup) {
        return CompanyLinkPostAdapterView.getViewHolder(context, viewGroup);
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
     * Gson fields for the link: target URL, preview photo, description and title.
     */
    public class PostLinkPost {
        @Expose
        public String link;
        
        @Expose
        public String photo;
        
        @Expose
        public String description;
        
        @Expose
        public String title;
        
    }
}
