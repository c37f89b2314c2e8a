/*
 * Inflates and binds the feed row for an admin link post. The static getViewHolder builds a
 * ViewHolder that caches each child view once, and bindView fills it from the AdminLinkPost this
 * view was built around. The feed calls bindView, which truncates the message behind a see-more
 * control, while the single-post screen calls singlePostBindView, which shows the full text; both
 * end in the same three-argument bindView. After the inherited setCommonControls fills the header,
 * like and comment controls, the message is linkified, the photo is loaded through Picasso, and a
 * tap on the photo opens the post's link.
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

public class AdminLinkPostAdapterView extends AdminAdapterView {

        public AdminLinkPostAdapterView(GeneralPost post) {
            super(post);
        }

        /**
         * Called once per new row. Each id looked up here must exist in fragment_admin_link_feed,
         * or its field stays null and bindView fails when it uses it. The like control is kept as
         * a plain View, unlike the comment icon.
         */
        public static FeedAdapter.ViewHolder getViewHolder(final Context context, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.fragment_admin_link_feed, parent, false);
            ViewHolder holder = new ViewHolder(view);

            holder.adminLinkFeedPosterImage = (ImageView)view.findViewById(R.id.adminLinkFeedPosterImage);
            holder.adminLinkFeedPosterName = (TextView) view.findViewById(R.id.adminLinkFeedPosterName);
            holder.adminLinkFeedPosterTime = (TextView) view.findViewById(R.id.adminLinkFeedPosterTime);

            holder.adminLinkFeedContent = (TextView)view.findViewById(R.id.adminLinkFeedContent);
            holder.adminLinkFeedPhoto = (ImageView)view.findViewById(R.id.adminLinkFeedPhoto);

            holder.adminLinkFeedPosterLike = view.findViewById(R.id.adminLinkFeedPosterLike);
            holder.adminLinkFeedPosterComment = (ImageView) view.findViewById(R.id.adminLinkFeedPosterComment);

            holder.adminLinkFeedPosterLikeCount = (TextView) view.findViewById(R.id.adminLinkFeedPosterLikeCount);
            holder.adminLinkFeedPosterCommentCount = (TextView) view.findViewById(R.id.adminLinkFeedPosterCommentCount);

            return holder;
        }

        /**
         * The cast requires a holder made by this class's getViewHolder; a holder built for
         * another post type throws ClassCastException.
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
         * Shared by the feed and single-post paths. this.post is cast to AdminLinkPost, so this
         * view must have been built around one.
         */
        public void bindView(final ViewHolder holder, final Context context, boolean seeMore) {
            final AdminLinkPost post = (AdminLinkPost)this.post;

            // Bind the common top view
            setCommonControls(context, holder.adminLinkFeedPosterName, holder.adminLinkFeedPosterImage,
                    holder.adminLinkFeedPosterTime, holder.adminLinkFeedPosterLike, holder.adminLinkFeedPosterLikeCount,
                    holder.adminLinkFeedPosterComment, holder.adminLinkFeedPosterCommentCount);



            // The text must be set before the Linkify call below, which scans only what the view
            // holds at that moment. Linkify prefixes bevylink: to each matched web URL, so a tap
            // on a link goes out as an intent for that scheme.
            if(seeMore) {
                setTextContentWithSeeMore(holder.adminLinkFeedContent, post.message);
            } else {
                holder.adminLinkFeedContent.setText(post.message);
            }
            //enable link
            Linkify.addLinks(holder.adminLinkFeedContent, Patterns.WEB_URL,"bevylink:");

            //open the post's link
        holder.adminLinkFeedPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {


                    // The tap target is the photo, not the text. The URI is bevylink: followed by
                    // the post's link; if building it throws or no activity takes it, the
                    // exception is caught and the tap does nothing.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("bevylink:" + post.post.link));
                    context.startActivity(i);
                    } catch(Exception ex){

                }

            }
        });

            // Loads the photo as a 200 by 200 image with the app's RoundedTransformation, showing
            // default_user while loading and again if the load fails.
            Picasso.with(context)
                    .load(post.post.photo)
                    .placeholder(R.drawable.default_user)
                    .error(R.drawable.default_user)
                    .resize(200,200)
                    .transform(new RoundedTransformation(200, 0))
                    .into(holder.adminLinkFeedPhoto);
        }

        static class ViewHolder extends FeedAdapter.ViewHolder {

            public ImageView adminLinkFeedPosterImage;

            public TextView adminLinkFeedPosterName;

            public TextView adminLinkFeedPosterTime;

            public TextView adminLinkFeedContent;

            public ImageView adminLinkFeedPhoto;

            public View adminLinkFeedPosterLike;

            public ImageView adminLinkFeedPosterComment;

            public TextView adminLinkFeedPosterLikeCount;

            public TextView adminLinkFeedPosterCommentCount;


            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
