/*
 * Stat post model that hands row creation and binding to UserStatPostAdapterView. It keeps one
 * adapter view, created in the constructor and bound to this post.
 */
package is.melvedor.android.resources.pojo.post;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.annotations.Expose;

import is.melvedor.android.Adapters.FeedAdapter;

public class UserStatPost extends GeneralPost  {
    /**
     * 10 * 60 evaluates to 600.
     */
    public static final int default_cache_timeout = 10 * 60;     //The timeout of the stats if it's to be considered cached

    @Expose
    public String type;

    /**
     * Created once per post, so every bind of this post reuses the same adapter view.
     */
    private final UserStatPostAdapterView view;

    public UserStatPost () {
        super();
        view = new UserStatPostAdapterView(this);
    }

    @Override
    public FeedAdapter.ViewHolder getViewHolder(Context context, ViewGroup parent) {
        return UserStatPostAdapterView.getViewHolder(context, parent);
    }

    @Override
    public void bindView(FeedAdapter.ViewHolder holder, Context context) {
        view.bindView(holder, context);
    }

    @Override
    public void singlePostBindView(FeedAdapter.ViewHolder holder, Context context) {
        view.singlePostBindView(holder, context);
    }

}
