/*
 * A feed placeholder for the "loading more" row. It holds no post data, marks itself with
 * Post.LOAD_MORE_TYPE, and its two bind methods do nothing. getViewHolder returns an empty View in
 * a PostAdapterView.ViewHolder. The static getMyViewHolder builds the spinner row: a full-width,
 * centered vertical LinearLayout holding an indeterminate ProgressBar drawn with bevy_new_loading.
 */
package is.melvedor.android.resources.pojo.post;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import is.melvedor.android.Adapters.FeedAdapter;
import is.melvedor.android.R;

public class LoadingMorePost extends GeneralPost {
    static class ViewHolder extends FeedAdapter.ViewHolder {
        ProgressBar progressBar;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public LoadingMorePost() {
        // The type is fixed at construction, so every instance reports Post.LOAD_MORE_TYPE.
        detectedPostType = Post.LOAD_MORE_TYPE;
    }

    /**
     * Nothing to bind: the spinner row shows no post data.
     */
    @Override
    public void bindView(FeedAdapter.ViewHolder holder, Context context) {

    }

    @Override
    public void singlePostBindView(FeedAdapter.ViewHolder holder, Context context) {

    }

    @Override
    public FeedAdapter.ViewHolder getViewHolder(Context context, ViewGroup parent) {
        // A bare View with no content, so this holder draws nothing.
        View mItemView = new View(context);
        return new PostAdapterView.ViewHolder(mItemView);
    }

    public static FeedAdapter.ViewHolder getMyViewHolder(Context context, ViewGroup parent) {
        LinearLayout layout = new LinearLayout(context);

        ProgressBar pb = new ProgressBar(context);
        pb.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.bevy_new_loading));
        layout.addView(pb);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, giving 20 px above and below the spinner and none at the sides.
        params.setMargins(0,20,0,20);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.CENTER);

        ViewHolder viewHolder = new ViewHolder(layout);
        viewHolder.progressBar = pb;
        return viewHolder;
    }
}
