/*
 * Builds and fills the feed row for a link post. getViewHolder inflates fragment_link_feed and
 * collects its views. Both bind entry points reach the three-argument bindView, which sets the
 * shared poster controls and shows the message in full or through the see-more path. It then turns
 * web URLs in that text into "bevylink:" links, makes the photo open the post's link under the
 * same scheme, and loads the photo with Picasso.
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

import com.squareup.picasso.Picasso;

import is.melvedor.android.Adapters.FeedAdapter;
import is.melvedor.android.R;
import is.melvedor.android.Util.RoundedTransformation;

public class LinkPostAdapterView extends PostAdapterView {
    public LinkPostAdapterView(Post post) {
        super(post);
    }

    static class ViewHolder extends FeedAdapter.ViewHolder {
        public TextView linkFeedPosterName;
        public ImageView linkFeedPosterImage;
        public TextView linkFeedPosterTime;
        public ImageView linkFeedPosterOptions;
        public TextView linkFeedContent;
        public ImageView linkFeedPosterLike;
        public TextView linkFeedPosterLikeCount;
        public ImageView linkFeedPosterComment;
        public ImageView linkFeedPhoto;
        public TextView linkFeedPosterCommentCount;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Unlike the video row, the inflated view is not tagged with its holder. Each findViewById
     * cast assumes the layout's widget types, and the options field reads the id
     * linkFeedPosterFeedOptions.
     */
    public static FeedAdapter.ViewHolder getViewHolder(Context context, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mItemView = mInflater.inflate(R.layout.fragment_link_feed, parent, false);
        final ViewHolder viewHolder = new ViewHolder(mItemView);
        viewHolder.linkFeedPosterImage = (ImageView) mItemView.findViewById(R.id.linkFeedPosterImage);
        viewHolder.linkFeedPosterName = (TextView) mItemView.findViewById(R.id.linkFeedPosterName);
        viewHolder.linkFeedPosterTime = (TextView) mItemView.findViewById(R.id.linkFeedPosterTime);
        viewHolder.linkFeedContent = (TextView) mItemView.findViewById(R.id.linkFeedContent);
        viewHolder.linkFeedPosterOptions = (ImageView) mItemView.findViewById(R.id.linkFeedPosterFeedOptions);
        viewHolder.linkFeedPhoto = (ImageView) mItemView.findViewById(R.id.linkFeedPhoto);
        viewHolder.linkFeedPosterLike = (ImageView) mItemView.findViewById(R.id.linkFeedPosterLike);
        viewHolder.linkFeedPosterLikeCount = (TextView) mItemView.findViewById(R.id.linkFeedPosterLikeCount);
        viewHolder.linkFeedPosterComment = (ImageView) mItemView.findViewById(R.id.linkFeedPosterComment);
        viewHolder.linkFeedPosterCommentCount = (TextView) mItemView.findViewById(R.id.linkFeedPosterCommentCount);
        return viewHolder;
    }

    @Override
    public void bindView(final FeedAdapter.ViewHolder viewHolder1, final Context context) {
        // The holder must come from this class's getViewHolder, or the cast throws.
        bindView((ViewHolder) viewHolder1, context, true);
    }

    @Override
    public void singlePostBindView(FeedAdapter.ViewHolder viewHolder1, Context context) {
        bindView((ViewHolder) viewHolder1, context, false);
    }

    /**
     * seeMoreVisible true routes the message through setTextContentWithSeeMore. false shows
     * the whole message.
     */
    public void bindView(final ViewHolder viewHolder, final Context context, boolean seeMoreVisible) {
        final LinkPost post = (LinkPost) this.post;

        // This overload also takes the options, comment and comment count views, which the link
        // layout has.
        setCommonControls(context, viewHolder.linkFeedPosterName, viewHolder.linkFeedPosterImage, viewHolder.linkFeedPosterTime, viewHolder.linkFeedPosterOptions, viewHolder.linkFeedPosterLike, viewHolder.linkFeedPosterLikeCount, viewHolder.linkFeedPosterComment, viewHolder.linkFeedPosterCommentCount);

        // false is the single-post screen, where the whole message is shown.
        if(!seeMoreVisible) {
            viewHolder.linkFeedContent.setText(post.message);
        } else {
            setTextContentWithSeeMore(viewHolder.linkFeedContent, post.message);
        }
        // Runs after the text is chosen, so links are added to whichever version is on screen;
        // matches of Patterns.WEB_URL get the "bevylink:" scheme.
        Linkify.addLinks(viewHolder.linkFeedContent, Patterns.WEB_URL, "bevylink:");

        viewHolder.linkFeedPhoto.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Failures from building or starting the intent are caught and ignored,
                        // leaving the tap with no effect.
                        try {
                            // The link gets the same scheme prefix the message links use: a link
                            // "abc" becomes "bevylink:abc".
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("bevylink:" + post.post.link));
                            context.startActivity(browserIntent);
                        } catch (Exception e) {
                        }
                    }
                }
        );

        // default_user shows while the photo loads and if it fails. The image is resized to 200 by
        // 200 and then rounded before it goes into the same view that has the click listener.
        Picasso.with(context).load(post.post.photo).placeholder(R.drawable.default_user).error(R.drawable.default_user).resize(200, 200).transform(new RoundedTransformation(200, 0)).into(viewHolder.linkFeedPhoto);

    }
}
