/*
 * Builds and binds the feed row for an admin photo post, with the same steps as the link-post
 * view. getViewHolder inflates fragment_admin_photo_feed and caches its children. bindView and
 * singlePostBindView both reach the three-argument bindView, with seeMore true or false, and the
 * inherited setCommonControls fills the header, like and comment controls. The difference is the
 * photo tap: instead of opening a link, it hands the bitmap currently in the view, together with
 * the post, to an AdminPhotoPostImageView dialog that shows it larger.
 */
package is.melvedor.android.resources.pojo.post;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import android.graphics.drawable.BitmapDrawable;
import com.squareup.picasso.Picasso;

import is.melvedor.android.Adapters.AdminPhotoPostImageView;
import is.melvedor.android.Adapters.FeedAdapter;
import is.melvedor.android.R;
import is.melvedor.android.Util.RoundedTransformation;

public class AdminPhotoPostAdapterView extends AdminAdapterView {

        public AdminPhotoPostAdapterView(GeneralPost post) {
            super(post);
        }

        /**
         * Each id must exist in the inflated layout, or that field stays null and binding fails
         * later.
         */
        public static FeedAdapter.ViewHolder getViewHolder(final Context context, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.fragment_admin_photo_feed, parent, false);
            ViewHolder holder = new ViewHolder(view);

            holder.adminPhotoFeedPosterImage = (ImageView)view.findViewById(R.id.adminPhotoFeedPosterImage);
            holder.adminPhotoFeedPosterName = (TextView) view.findViewById(R.id.adminPhotoFeedPosterName);
            holder.adminPhotoFeedPosterTime = (TextView) view.findViewById(R.id.adminPhotoFeedPosterTime);

            holder.adminPhotoFeedContent = (TextView)view.findViewById(R.id.adminPhotoFeedContent);
            holder.adminPhotoFeedPhoto = (ImageView)view.findViewById(R.id.adminPhotoFeedPhoto);

            holder.adminPhotoFeedPosterLike = view.findViewById(R.id.adminPhotoFeedPosterLike);
            holder.adminPhotoFeedPosterComment = (ImageView) view.findViewById(R.id.adminPhotoFeedPosterComment);

            holder.adminPhotoFeedPosterLikeCount = (TextView) view.findViewById(R.id.adminPhotoFeedPosterLikeCount);
            holder.adminPhotoFeedPosterCommentCount = (TextView) view.findViewById(R.id.adminPhotoFeedPosterCommentCount);

            return holder;
        }

        /**
         * Feed path. The holder must come from this class's getViewHolder, or the cast throws.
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
         * seeMore picks either truncated text with a see-more control (feed) or the full message
         * (single post). The text is set before Linkify so that the links cover the final text.
         */
        public void bindView(final ViewHolder holder, final Context context, boolean seeMore) {
            final AdminPhotoPost post = (AdminPhotoPost)this.post;

            // Bind the common top view
            setCommonControls(context, holder.adminPhotoFeedPosterName, holder.adminPhotoFeedPosterImage,
                    holder.adminPhotoFeedPosterTime, holder.adminPhotoFeedPosterLike, holder.adminPhotoFeedPosterLikeCount,
                    holder.adminPhotoFeedPosterComment, holder.adminPhotoFeedPosterCommentCount);

            if(seeMore) {
                setTextContentWithSeeMore(holder.adminPhotoFeedContent, post.message);
            } else {
                holder.adminPhotoFeedContent.setText(post.message);
            }
            //enable link
            Linkify.addLinks(holder.adminPhotoFeedContent, Patterns.WEB_URL,"bevylink:");
            // The view shows default_user while loading or after a failed load. The tap handler
            // below reads whatever drawable is current at tap time, which can be that fallback.
            Picasso.with(context)
                    .load(post.post.photo)
                    .placeholder(R.drawable.default_user)
                    .error(R.drawable.default_user)
                    .resize(200,200)
                    .transform(new RoundedTransformation(200, 0))
                    .into(holder.adminPhotoFeedPhoto);

         //display image in large size
        holder.adminPhotoFeedPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The drawable Picasso put in the view.
                    BitmapDrawable localIonDrawable = (BitmapDrawable)holder.adminPhotoFeedPhoto.getDrawable();
                    // A null drawable, or one without a bitmap, skips the dialog. A drawable that
                    // is not a BitmapDrawable makes the cast above throw; the catch swallows it
                    // and the tap does nothing.
                    if (localIonDrawable != null && localIonDrawable.getBitmap() != null) {

                        AdminPhotoPostImageView dlg =new AdminPhotoPostImageView();
                        dlg.sendPostDetails(post, localIonDrawable);
                        // The context must be an AppCompatActivity, because the dialog is shown
                        // through its support fragment manager under the tag imageDialog; any
                        // other context ends in the catch.
                        dlg.show(((AppCompatActivity) context).getSupportFragmentManager(), "imageDialog");
                    }

                } catch(Exception ex){

                }

               }
        });

        }

        static class ViewHolder extends FeedAdapter.ViewHolder {

            public ImageView adminPhotoFeedPosterImage;

            public TextView adminPhotoFeedPosterName;

            public TextView adminPhotoFeedPosterTime;

            public TextView adminPhotoFeedContent;

            public ImageView adminPhotoFeedPhoto;

            public View adminPhotoFeedPosterLike;

            public ImageView adminPhotoFeedPosterComment;

            public TextView adminPhotoFeedPosterLikeCount;

            public TextView adminPhotoFeedPosterCommentCount;


            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
