/*
 * An admin post that carries link preview data in its nested post field. It delegates creating and
 * binding its feed row to an AdminLinkPostAdapterView made with this post.
 */
package is.melvedor.android.resources.pojo.post;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.annotations.Expose;

import is.melvedor.android.Adapters.FeedAdapter;

public class AdminLinkPost extends AdminPost {
	private final AdminLinkPostAdapterView view = new AdminLinkPostAdapterView(this);
	@Expose
	public PostLinkPost post;

	@Override
	public FeedAdapter.ViewHolder getViewHolder(Context context, ViewGroup parent) {
		return AdminLinkPostAdapterView.getViewHolder(context, parent);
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
	 * Holds the parsed link preview: a title, a photo, a description and the link itself.
	 */
	public class PostLinkPost {
		@Expose
		public String title;
		@Expose
		public String photo;
		@Expose
		public String description;
		@Expose
		public String link;
	}
}
