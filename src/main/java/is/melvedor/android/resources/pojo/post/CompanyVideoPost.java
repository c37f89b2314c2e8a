/*
 * A company post that also carries a nested "post" object with a video's title, description and
 * link. Rendering goes through a CompanyVideoPostAdapterView instead of the plain company layout.
 */
package is.melvedor.android.resources.pojo.post;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.annotations.Expose;

import is.melvedor.android.Adapters.FeedAdapter;

public class CompanyVideoPost extends CompanyPost {
    @Expose
    public PostVideoPost post;

    /**
     * This field hides CompanyPost.view. The overrides below use this one, while the superclass
     * constructor still builds its own CompanyAdapterView.
     */
    CompanyVideoPostAdapterView view;

    public CompanyVideoPost() {
        view = new CompanyVideoPostAdapterView(this);
    }

    @Override
    public FeedAdapter.ViewHolder getViewHolder(Context context, ViewGroup parent) {
        return CompanyVideoPostAdapterView.getViewHolder(context, parent);
    }

    @Override
    public void bindView(FeedAdapter.ViewHolder holder, Context context) {
        view.bindView(holder, context);
    }

    @Override
    public void singlePostBindView(FeedAdapter.ViewHolder holder, Context context) {
        view.singlePostBindView(holder, context);
    }

    public class PostVideoPost {
        @Expose
        public String title;

        @Expose
        public String description;

        @Expose
        public String link;
    }
}
