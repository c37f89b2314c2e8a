/*
 * Builds and binds the feed row for an admin video post. getViewHolder inflates
 * fragment_admin_video_feed and caches its children, and both bind entry points reach the
 * three-argument bindView, with seeMore true for the feed or false for a single post. After
 * setCommonControls sets the shared header, like and comment controls, the message is shown and
 * linkified. The image slot then gets the fixed videoplay drawable instead of a loaded picture,
 * and a tap on it sends the post's link to whichever app handles it.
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

public class AdminVideoAdapterView extends AdminAdapterView {

        public AdminVideoAdapterView(GeneralPost post) {
            super(post);
        }

        /**
         * Ids must match the layout; a missing one leaves its field null and binding fails later.
         */
        public static FeedAdapter.ViewHolder getViewHolder(final Context context, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.fragment_admin_video_feed, parent, false);
            ViewHolder holder = new ViewHolder(view);

            holder.adminVideoFeedPosterImage = (ImageView)view.findViewById(R.id.adminVideoFeedPosterImage);
            holder.adminVideoFeedPosterName = (TextView) view.findViewById(R.id.adminVideoFeedPosterName);
            holder.adminVideoFeedPosterTime = (TextView) view.findViewById(R.id.adminVideoFeedPosterTime);

            holder.adminVideoFeedContent = (TextView)view.findViewById(R.id.adminVideoFeedContent);
            holder.adminVideoFeedPhoto = (ImageView)view.findViewById(R.id.adminVideoFeedPhoto);

            holder.adminVideoFeedPosterLike = view.findViewById(R.id.adminVideoFeedPosterLike);
            holder.adminVideoFeedPosterComment = (ImageView) view.findViewById(R.id.adminVideoFeedPosterComment);

            holder.adminVideoFeedPosterLikeCount = (TextView) view.findViewById(R.id.adminVideoFeedPosterLikeCount);
            holder.adminVideoFeedPosterCommentCount = (TextView) view.findViewById(R.id.adminVideoFeedPosterCommentCount);

            return holder;
        }

        /**
         * The holder must come from this class's getViewHolder, or the cast throws.
         */
        @Override
        public void bindView(FeedAdapter.ViewHolder vholder, final Context context) {
            bindView((ViewHolder)vholder, context, true);
        }

        @Override
        public void singlePostBindView(FeedAdapter.ViewHolder vholder, final Context context) {
            bindView((ViewHolder)vholder, context, false);
        }

        /**
         * this.post is cast to AdminVideoPost, so this view must wrap one.
         */
        public void bindView(final ViewHolder holder, final Context context, boolean seeMore) {
            final AdminVideoPost post = (AdminVideoPost)this.post;

            // Bind the common top view
            setCommonControls(context, holder.adminVideoFeedPosterName, holder.adminVideoFeedPosterImage,
                    holder.adminVideoFeedPosterTime, holder.adminVideoFeedPosterLike, holder.adminVideoFeedPosterLikeCount,
                    holder.adminVideoFeedPosterComment, holder.adminVideoFeedPosterCommentCount);


            // The message is first set with a see-more control here, whatever seeMore is. The
            // branch below then sets it again, so the single-post path ends with the full text.
            setTextContentWithSeeMore(holder.adminVideoFeedContent, post.message);

            if (seeMore) {
                setTextContentWithSeeMore(holder.adminVideoFeedContent, post.message);
            } else {
                holder.adminVideoFeedContent.setText(post.message);
            }

            // Linkify prefixes bevylink: to each web URL it finds, so tapped links in the text go
            // out under that scheme, unlike the image tap below.
            Linkify.addLinks(holder.adminVideoFeedContent, Patterns.WEB_URL,"bevylink:");
            holder.adminVideoFeedPhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.videoplay));
            holder.adminVideoFeedPhoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {


                        // The link is parsed as is, with no bevylink: prefix. A null link, or no
                        // activity for the URI, throws, and the catch drops the tap.
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(post.post.link));
                        context.startActivity(in);
                    } catch(Exception ex){

                    }

                }
            });

        }

        static class ViewHolder extends FeedAdapter.ViewHolder {

            public ImageView adminVideoFeedPosterImage;

            public TextView adminVideoFeedPosterName;

            public TextView adminVideoFeedPosterTime;

            public TextView adminVideoFeedContent;

            public ImageView adminVideoFeedPhoto;

            public View adminVideoFeedPosterLike;

            public ImageView adminVideoFeedPosterComment;

            public TextView adminVideoFeedPosterLikeCount;

            public TextView adminVideoFeedPosterCommentCount;


            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
