/*
 * Shows a company photo post. CompanyAdapterView supplies the name, avatar, time, text and like
 * controls, and this class loads the post's photo and opens it in a dialog when tapped.
 * getViewHolder builds the nested ViewHolder that bindView casts to, so the two must be used
 * together.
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

import is.melvedor.android.Adapters.CompanyPhotoPostImageView;
import is.melvedor.android.Adapters.FeedAdapter;
import is.melvedor.android.R;
import is.melvedor.android.Util.RoundedTransformation;

public class CompanyPhotoPostAdapterView extends CompanyAdapterView {

    public CompanyPhotoPostAdapterView (GeneralPost post) {
        super(post);
    }
    
    /**
     * The empty body still runs super() implicitly, so the shared heart icons are built here as
     * well.
     */
    public CompanyPhotoPostAdapterView () {
    }
    
    /**
     * Inflates the photo-post layout and looks up its seven child views once, into this class's
     * own ViewHolder.
     */
    public static FeedAdapter.ViewHolder getViewHolder (Context context, ViewGroup viewGroup) {
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_company_photo_feed, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);

        viewHolder.companyPhotoFeedPosterImage = (ImageView) v.findViewById(R.id.companyPhotoFeedPosterImage);
        viewHolder.companyPhotoFeedPosterName = (TextView) v.findViewById(R.id.companyPhotoFeedPosterName);
        viewHolder.companyPhotoFeedPosterTime = (TextView) v.findViewById(R.id.companyPhotoFeedPosterTime);
        viewHolder.companyPhotoFeedContent = (TextView) v.findViewById(R.id.companyPhotoFeedContent);
        viewHolder.companyPhotoFeedPhoto = (ImageView) v.findViewById(R.id.companyPhotoFeedPhoto);
        viewHolder.companyPhotoFeedPosterLike = v.findViewById(R.id.companyPhotoFeedPosterLike);
        viewHolder.companyPhotoFeedPosterLikeCount = (TextView) v.findViewById(R.id.companyPhotoFeedPosterLikeCount);

        return viewHolder;
    }

    @Override
    public void bindView (FeedAdapter.ViewHolder posterView, final Context context) {
        // Feed mode, where text over 250 characters is cut with a See More link.
        bindView((CompanyPhotoPostAdapterView.ViewHolder) posterView, context, true);
    }
    
    @Override
    public void singlePostBindView (FeedAdapter.ViewHolder posterView, final Context context) {
        bindView((CompanyPhotoPostAdapterView.ViewHolder) posterView, context, false);
    }

    public void bindView (CompanyPhotoPostAdapterView.ViewHolder viewHolder, final Context context, boolean isFeed) {
        // CompanyPhotoPost builds this view around itself, so the cast holds when used through it;
        // the photo URL below comes from its nested post.
        final CompanyPhotoPost post = (CompanyPhotoPost)this.post;

        setCommonControls(context, 
                viewHolder.companyPhotoFeedPosterName, 
                viewHolder.companyPhotoFeedPosterImage,
                viewHolder.companyPhotoFeedPosterTime,
                viewHolder.companyPhotoFeedPosterLike,
                viewHolder.companyPhotoFeedPosterLikeCount);
        
        if (isFeed) {
            setTextContentWithSeeMore(viewHolder.companyPhotoFeedContent, post.message);
        } else {
            viewHolder.companyPhotoFeedContent.setText(post.message);
        }
        // Runs after the text is set, so links are found in the truncated or full text as shown.
        Linkify.addLinks(viewHolder.companyPhotoFeedContent, Patterns.WEB_URL, "bevylink:");

        // Loads the photo at 200x200, rounded; default_company fills the view while loading and on
        // failure.
        Picasso.with(context).
            load(post.post.photo).
            placeholder(R.drawable.default_company).
            error(R.drawable.default_company).
            resize(200, 200).
            transform(new RoundedTransformation(200,0)).
            into(viewHolder.companyPhotoFeedPhoto);
        
        // Set up photo click
        viewHolder.companyPhotoFeedPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The dialog opens only when the view holds a BitmapDrawable with a loaded
                    // bitmap, and it is handed that drawable rather than loading the photo again.
                    // Any exception is swallowed, so a context that is not an AppCompatActivity,
                    // or any other failure, leaves the tap without effect.
                    BitmapDrawable drawable = (BitmapDrawable) viewHolder.companyPhotoFeedPhoto.getDrawable();
                    if (drawable != null && drawable.getBitmap() != null) {
                        // Each tap builds a new dialog and shows it under the tag imageDialog
                        // through the activity's support fragment manager.
                        CompanyPhotoPostImageView dialog = new CompanyPhotoPostImageView();
                        dialog.sendPostDetails(post, drawable);
                        dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "imageDialog");
                    }
                    
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Holds the photo row's seven child views; bindView in this class casts to this type.
     */
    static class ViewHolder extends FeedAdapter.ViewHolder {

        public ImageView companyPhotoFeedPosterImage;
        public TextView companyPhotoFeedPosterName;
        public TextView companyPhotoFeedPosterTime;
        public TextView companyPhotoFeedContent;
        public ImageView companyPhotoFeedPhoto;
        public View companyPhotoFeedPosterLike;
        public TextView companyPhotoFeedPosterLikeCount;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
