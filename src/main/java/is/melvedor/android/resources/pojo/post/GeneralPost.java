/*
 * Base type for every feed item. It holds the id, creation time and sender type shared by posts,
 * and declares the three view hooks each item type implements: create a holder for a parent, bind
 * it for the feed, and bind it for the single-post screen.
 */
package is.melvedor.android.resources.pojo.post;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import is.melvedor.android.Adapters.FeedAdapter;
import is.melvedor.android.lib.http.APIResult;

public abstract class GeneralPost extends APIResult {
    @Expose
    public Integer id;

    @Expose
    @SerializedName("created_at")
    public String createdAt;

    @Expose
    @SerializedName("from_type")
    public String fromType;

    public int detectedPostType;

    public abstract void bindView(FeedAdapter.ViewHolder holder, Context context);
    public abstract void singlePostBindView(FeedAdapter.ViewHolder holder, Context context);
    public abstract FeedAdapter.ViewHolder getViewHolder(Context context, ViewGroup parent);

}
