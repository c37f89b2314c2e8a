/*
 * Builds and fills the feed row for a company video post. getViewHolder inflates
 * fragment_company_video_feed, keeps its child views in a ViewHolder and tags the row with it.
 * bindView and singlePostBindView both end in the three-argument bindView and differ only in
 * whether the message goes through the see-more path. The post is read from the inherited post
 * field and cast to CompanyVideoPost. Tapping the play image opens the video link with an
 * ACTION_VIEW intent.
 */
package is.melvedor.android.resources.pojo.post;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import is.melvedor.android.Adapters.FeedAdapter;
import is.melvedor.android.R;

public class CompanyVideoPostAdapterView extends CompanyAdapterView {
    public CompanyVideoPostAdapterView(GeneralPost post) {
        super(post);
    }

    static class ViewHolder extends FeedAdapter.ViewHolder {
        public ImageView companyVideoFeedPhoto;
        public TextView companyVideoFeedContent;
        public TextView companyVideoFeedPosterName;
        public ImageView companyVideoFeedPosterImage;
        public TextView companyVideoFeedPosterTime;
        public TextView companyVideoFeedPosterLikeCount;
        public View companyVideoFeedPosterLike;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Static because it needs no post: every video row shares the layout, and binding to a
     * particular post comes later. The casts assume the layout ids hold these widget types; the
     * like control is kept as a plain View.
     */
    public static FeedAdapter.ViewHolder getViewHolder(Context context, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mItemView = mInflater.inflate(R.layout.fragment_company_video_feed, parent, false);
        final ViewHolder viewHolder = new ViewHolder(mItemView);
        viewHolder.companyVideoFeedPosterImage = (ImageView) mItemView.findViewById(R.id.companyVideoFeedPosterImage);
        viewHolder.companyVideoFeedPosterName = (TextView) mItemView.findViewById(R.id.companyVideoFeedPosterName);
        viewHolder.companyVideoFeedPosterTime = (TextView) mItemView.findViewById(R.id.companyVideoFeedPosterTime);
        viewHolder.companyVideoFeedContent = (TextView) mItemView.findViewById(R.id.companyVideoFeedContent);
        viewHolder.companyVideoFeedPhoto = (ImageView) mItemView.findViewById(R.id.companyVideoFeedPhoto);
        viewHolder.companyVideoFeedPosterLike = mItemView.findViewById(R.id.companyVideoFeedPosterLike);
        viewHolder.companyVideoFeedPosterLikeCount = (TextView) mItemView.findViewById(R.id.companyVideoFeedPosterLikeCount);

        // The holder is stored as the row's tag, so code that has only the row view can recover
        // its fields.
        mItemView.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void bindView(final FeedAdapter.ViewHolder viewHolder1, final Context context) {
        // The cast assumes the holder came from this class's getViewHolder; a holder from another
        // post type throws ClassCastException.
        bindView((ViewHolder) viewHolder1, context, true);
    }

    @Override
    public void singlePostBindView(FeedAdapter.ViewHolder viewHolder1, Context context) {
        bindView((ViewHolder) viewHolder1, context, false);
    }

    /**
     * seeMoreVisible is true for feed rows, which go through setTextContentWithSeeMore, and false
     * for the single-post screen, which gets the full message.
     */
    public void bindView(final ViewHolder viewHolder, final Context context, boolean seeMoreVisible) {
        // The inherited post must be a CompanyVideoPost, because its nested post.link is read
        // below.
        final CompanyVideoPost post = (CompanyVideoPost) this.post;

        // Only name, image, time, like and like count are passed; this layout has no options or
        // comment controls.
        setCommonControls(context, viewHolder.companyVideoFeedPosterName, viewHolder.companyVideoFeedPosterImage, viewHolder.companyVideoFeedPosterTime, viewHolder.companyVideoFeedPosterLike, viewHolder.companyVideoFeedPosterLikeCount);

        setTextContentWithSeeMore(viewHolder.companyVideoFeedContent, post.message);
        Linkify.addLinks(viewHolder.companyVideoFeedContent, Patterns.WEB_URL, "bevylink:");

        // false is the single-post case: the full message replaces whatever text was set above.
        if(!seeMoreVisible) {
            viewHolder.companyVideoFeedContent.setText(post.message);
        } else {
            setTextContentWithSeeMore(viewHolder.companyVideoFeedContent, post.message);
        }

        // Every row gets the same fixed play drawable; no thumbnail is loaded.
        viewHolder.companyVideoFeedPhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.videoplay));
        viewHolder.companyVideoFeedPhoto.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Any exception from parsing the link or starting the activity is caught
                        // and ignored, so the tap then has no visible effect. Examples are a null
                        // link or no app able to view the URI.
                        try {
                            // post.post is the nested video object, not this post.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(post.post.link));
                            context.startActivity(browserIntent);
                        } catch (Exception e) {
                        }
                    }
                }
        );
    }
}
