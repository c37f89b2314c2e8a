/*
 * Binds photo posts into feed rows. A static factory inflates the photo-feed layout and caches its
 * views in a ViewHolder, and the instance binds one post into such a holder. The poster header,
 * like and comment controls come from setCommonControls in PostAdapterView, while this class adds
 * the message text, the post's picture and a tap handler that opens the picture in a dialog. Feed
 * rows go through bindView, which shortens long text with See More, and singlePostBindView shows
 * the full message.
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

import is.melvedor.android.Adapters.FeedAdapter;
import is.melvedor.android.Adapters.PhotoPostImageView;
import is.melvedor.android.R;
import is.melvedor.android.Util.RoundedTransformation;

public class PhotoPostAdapterView extends PostAdapterView {

    public PhotoPostAdapterView (Post post) {
        super(post);
    }

    /**
     * Holder for the photo layout. Both bind entry points cast the generic FeedAdapter holder to
     * this type, so it must have been created by this class's getViewHolder.
     */
    static class ViewHolder extends FeedAdapter.ViewHolder {
        public ImageView photoFeedPosterImage;
        public TextView photoFeedPosterName, photoFeedPosterTime, photoFeedContent,
                        photoFeedPosterLikeCount, photoFeedPosterCommentCount;
        public ImageView photoFeedPosterOptions, photoFeedPhoto, photoFeedPosterLike,
                        photoFeedPosterComment;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static FeedAdapter.ViewHolder getViewHolder(Context context, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.fragment_photo_feed, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);
        viewHolder.photoFeedPosterImage = (ImageView) v.findViewById(R.id.photoFeedPosterImage);
        viewHolder.photoFeedPosterName = (TextView) v.findViewById(R.id.photoFeedPosterName);
        viewHolder.photoFeedPosterTime = (TextView) v.findViewById(R.id.photoFeedPosterTime);
        viewHolder.photoFeedContent = (TextView) v.findViewById(R.id.photoFeedContent);
        viewHolder.photoFeedPosterOptions = (ImageView) v.findViewById(R.id.photoFeedPosterFeedOptions);

        viewHolder.photoFeedPhoto = (ImageView) v.findViewById(R.id.photoFeedPhoto);
        viewHolder.photoFeedPosterLike = (ImageView) v.findViewById(R.id.photoFeedPosterLike);
        viewHolder.photoFeedPosterLikeCount = (TextView) v.findViewById(R.id.photoFeedPosterLikeCount);
        viewHolder.photoFeedPosterComment = (ImageView) v.findViewById(R.id.photoFeedPosterComment);
        viewHolder.photoFeedPosterCommentCount = (TextView) v.findViewById(R.id.photoFeedPosterCommentCount);

        return viewHolder;
    }

    public void bindView(FeedAdapter.ViewHolder holder, Context context) {
        bindView((ViewHolder) holder, context, true);
    }

    public void singlePostBindView(FeedAdapter.ViewHolder holder, Context context) {
        bindView((ViewHolder) holder, context, false);
    }

    /**
     * This overloads the parent's three-argument bindView rather than overriding it, because its
     * holder parameter is this class's own ViewHolder. this.post must be a PhotoPost here, and
     * setCommonControls also casts it to Post.
     */
    public void bindView(final ViewHolder viewHolder, final Context context, boolean isSeeMoreVisible) {

        //Set up the poster details
        final PhotoPost post = (PhotoPost) this.post;
        setCommonControls(context, viewHolder.photoFeedPosterName, viewHolder.photoFeedPosterImage, viewHolder.photoFeedPosterTime,
                viewHolder.photoFeedPosterOptions, viewHolder.photoFeedPosterLike, viewHolder.photoFeedPosterLikeCount,
                viewHolder.photoFeedPosterComment, viewHolder.photoFeedPosterCommentCount);

        if(isSeeMoreVisible) {
            setTextContentWithSeeMore(viewHolder.photoFeedContent, post.message);
        }else {
            viewHolder.photoFeedContent.setText(post.message);
        }
        // Rescans the text just set and turns URL-shaped text into links under the "bevylink:"
        // scheme. This runs for both the shortened and the full message.
        Linkify.addLinks(viewHolder.photoFeedContent, Patterns.WEB_URL, "bevylink:");

        // Loads the post's picture at 200 by 200 pixels, showing default_user while loading and
        // also when the load fails.
        Picasso.with(context).load(post.post.photo).placeholder(R.drawable.default_user)
                .error(R.drawable.default_user)
                .resize(200, 200)
                .transform(new RoundedTransformation(200, 0))
                .into(viewHolder.photoFeedPhoto);

        viewHolder.photoFeedPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a BitmapDrawable that has a bitmap opens the dialog. The dialog receives
                // the post and that drawable and is shown through the context's support fragment
                // manager under the tag "imageDialog". Any exception here, such as a context that
                // is not an AppCompatActivity or a drawable of another class, is caught and the
                // tap does nothing.
                try {
                    BitmapDrawable drawable = (BitmapDrawable) viewHolder.photoFeedPhoto.getDrawable(); //retrieve the drawable
                    if (drawable != null && drawable.getBitmap() != null) {
                        PhotoPostImageView imageViewDialog = new PhotoPostImageView();
                        imageViewDialog.sendPostDetails(post, drawable);
                        imageViewDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "imageDialog");
                    }
                }catch(Exception e){

                }
            }

        });

    }
}
