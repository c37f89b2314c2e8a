/*
 * Renders a video post into a feed row: a static factory inflates the video layout and caches its
 * child views in a ViewHolder, then bindView fills them from the post. Both public bind entry
 * points funnel into one three-argument bindView that differs only in how the message is set.
 * Poster details and like/comment controls go to the shared setCommonControls; the message is
 * linkified, and the photo slot shows a fixed play icon whose tap opens the post's link with an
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

public class VideoPostAdapterView extends PostAdapterView {
    public VideoPostAdapterView(Post post) {
        super(post);
    }

    /**
     * Static so a row can be made before any post is bound, and the holder is reused across video
     * posts; inflate with attachToRoot false leaves attaching the row to the adapter.
     */
    public static FeedAdapter.ViewHolder getViewHolder(Context context, ViewGroup parent){
        LayoutInflater lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View created = lf.inflate(R.layout.fragment_video_feed, parent, false);
        ViewHolder viewHolder = new ViewHolder(created);
        viewHolder.videoFeedPosterImage = (ImageView)created.findViewById(R.id.videoFeedPosterImage);
        viewHolder.videoFeedPosterName = (TextView)created.findViewById(R.id.videoFeedPosterName);
        viewHolder.videoFeedPosterTime = (TextView)created.findViewById(R.id.videoFeedPosterTime);
        viewHolder.videoFeedContent = (TextView)created.findViewById(R.id.videoFeedContent);
        viewHolder.videoFeedPosterOptions = (ImageView)created.findViewById(R.id.videoFeedPosterFeedOptions);
        viewHolder.videoFeedPhoto = (ImageView)created.findViewById(R.id.videoFeedPhoto);

        viewHolder.videoFeedPosterLike = (ImageView)created.findViewById(R.id.videoFeedPosterLike);
        viewHolder.videoFeedPosterLikeCount = (TextView)created.findViewById(R.id.videoFeedPosterLikeCount);
        viewHolder.videoFeedPosterComment = (ImageView)created.findViewById(R.id.videoFeedPosterComment);
        viewHolder.videoFeedPosterCommentCount = (TextView)created.findViewById(R.id.videoFeedPosterCommentCount);


        return viewHolder;
    }

    @Override
    public void bindView(FeedAdapter.ViewHolder viewHolder, Context context){
        // The feed passes true here, which routes the message through setTextContentWithSeeMore.
        // The single-post screen passes false, which sets the whole message.
        bindView((ViewHolder) viewHolder, context, true);
    }

    @Override
    public void singlePostBindView(FeedAdapter.ViewHolder viewHolder, Context context) {
        bindView((ViewHolder) viewHolder, context, false);
    }

    /**
     * Casts the held post to VideoPost, so this view must have been built with a VideoPost, and
     * the holder must come from getViewHolder in this class or the casts in the two overrides
     * fail.
     */
    public void bindView(ViewHolder viewHolder, final Context context, boolean seeMore){
        final VideoPost post = (VideoPost) this.post;
        setCommonControls(context, viewHolder.videoFeedPosterName, viewHolder.videoFeedPosterImage,viewHolder.videoFeedPosterTime, viewHolder.videoFeedPosterOptions, viewHolder.videoFeedPosterLike, viewHolder.videoFeedPosterLikeCount, viewHolder.videoFeedPosterComment, viewHolder.videoFeedPosterCommentCount);
        if(!seeMore){
            viewHolder.videoFeedContent.setText(post.message);
        }else{

            setTextContentWithSeeMore(viewHolder.videoFeedContent, post.message);
        }

        // Runs after the text is set so it scans the final, possibly shortened text; matched web
        // URLs are given the supplied scheme prefix.
        Linkify.addLinks(viewHolder.videoFeedContent, Patterns.WEB_URL, "bevylink:");

        // The thumbnail is the bundled play icon, not an image taken from the post.
        viewHolder.videoFeedPhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.videoplay));

        viewHolder.videoFeedPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception, such as from a null link or no activity able to handle the
                // intent, is caught, so a tap does not propagate it.
                try {
                    Intent videoPlay = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(post.post.link));

                    context.startActivity(videoPlay);
                }catch(Exception e){

                }
            }
        });
    }
    static class ViewHolder extends FeedAdapter.ViewHolder {
        public TextView videoFeedPosterName, videoFeedPosterTime, videoFeedContent, videoFeedPosterLikeCount, videoFeedPosterCommentCount;
        public ImageView videoFeedPosterImage, videoFeedPhoto, videoFeedPosterOptions, videoFeedPosterLike, videoFeedPosterComment;

        public ViewHolder(View v) {
            super(v);
        }
    }
}
