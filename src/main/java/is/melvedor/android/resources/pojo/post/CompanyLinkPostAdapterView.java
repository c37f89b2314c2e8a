/*
 * Shows a company link post. CompanyAdapterView supplies the name, avatar, time, text and like
 * controls, and this class adds a link preview photo that opens the link when tapped. Its own
 * getViewHolder and nested ViewHolder hide the base ones of the same names, so rows must be
 * created here for the casts in bindView to succeed.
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

public class CompanyLinkPostAdapterView extends CompanyAdapterView {

    public CompanyLinkPostAdapterView (GeneralPost post) {
        super(post);
    }

    public CompanyLinkPostAdapterView () {
        super();
    }
    
    /**
     * Inflates the link-post layout, caches its seven child views, including the preview photo, in
     * a new holder and stores it as the view's tag.
     */
    public static FeedAdapter.ViewHolder getViewHolder (Context context, ViewGroup viewGroup) {
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_company_link_feed, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);

        viewHolder.companyLinkFeedPosterImage = (ImageView) v.findViewById(R.id.companyLinkFeedPosterImage);
        viewHolder.companyLinkFeedPosterName = (TextView) v.findViewById(R.id.companyLinkFeedPosterName);
        viewHolder.companyLinkFeedPosterTime = (TextView) v.findViewById(R.id.companyLinkFeedPosterTime);
        viewHolder.companyLinkFeedContent = (TextView) v.findViewById(R.id.companyLinkFeedContent);
        viewHolder.companyLinkFeedPhoto = (ImageView) v.findViewById(R.id.companyLinkFeedPhoto);
        viewHolder.companyLinkFeedPosterLike = v.findViewById(R.id.companyLinkFeedPosterLike);
        viewHolder.companyLinkFeedPosterLikeCount = (TextView) v.findViewById(R.id.companyLinkFeedPosterLikeCount);

        v.setTag(viewHolder);
        return viewHolder;
    }
    
    @Override
    public void bindView (FeedAdapter.ViewHolder posterView, final Context context) {
        // The holder is cast to this class's ViewHolder, so it must come from the getViewHolder
        // above; true turns on See More truncation.
        bindView((CompanyLinkPostAdapterView.ViewHolder) posterView, context, true);
    }
    
    @Override
    public void singlePostBindView (FeedAdapter.ViewHolder posterView, final Context context) {
        bindView((CompanyLinkPostAdapterView.ViewHolder) posterView, context, false);
    }

    public void bindView (CompanyLinkPostAdapterView.ViewHolder posterView, final Context context, boolean isFeed) {
        // this.post must be a CompanyLinkPost, whose nested post carries the link and preview
        // photo read below.
        final CompanyLinkPost post = (CompanyLinkPost)this.post;

        setCommonControls(context, 
                posterView.companyLinkFeedPosterName, 
                posterView.companyLinkFeedPosterImage,
                posterView.companyLinkFeedPosterTime,
                posterView.companyLinkFeedPosterLike,
                posterView.companyLinkFeedPosterLikeCount);

        if (isFeed) {
            setTextContentWithSeeMore(posterView.companyLinkFeedContent, post.message);
        } else {
            posterView.companyLinkFeedContent.setText(post.message);
        }
        Linkify.addLinks(posterView.companyLinkFeedContent, Patterns.WEB_URL, "bevylink:");
        
        // Set up photos url click
        posterView.companyLinkFeedPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Prefixes the link with the bevylink: scheme, as Linkify does for URLs in the
                    // text, and sends a view intent; any exception, such as no activity for the
                    // intent, is caught and the tap does nothing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bevylink:"+post.post.link));
                    context.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        

        // Loads the link's preview photo at 200x200, rounded, into the tappable view, with
        // default_company while loading or on error.
        Picasso.with(context).
                load(post.post.photo).
                placeholder(R.drawable.default_company).
                error(R.drawable.default_company).
                resize(200, 200).
                transform(new RoundedTransformation(200,0)).
                into(posterView.companyLinkFeedPhoto);
        
    }
    
    /**
     * Holds the link row's seven child views; bindView in this class casts to this type.
     */
    static class ViewHolder extends FeedAdapter.ViewHolder {
        
        public ImageView companyLinkFeedPosterImage;
        public TextView companyLinkFeedPosterName;
        public TextView companyLinkFeedPosterTime;
        public TextView companyLinkFeedContent;
        public ImageView companyLinkFeedPhoto;
        public View companyLinkFeedPosterLike;
        public TextView companyLinkFeedPosterLikeCount;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
