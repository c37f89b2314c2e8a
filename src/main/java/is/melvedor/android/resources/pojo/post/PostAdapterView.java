/*
 * Binds a text post into a feed row and supplies the header, like, comment and options controls
 * that the photo and stat variants reuse. getViewHolder inflates the text-feed layout and looks up
 * its views, then bindView calls setCommonControls. That method fills in name, time and avatar and
 * wires listeners that open the profile, likers, commenters and report screens or a feed-options
 * dialog. The object in the post field is shared state: the like listener changes its liked and
 * likesCount fields in place and redraws from them, rolling back when the request fails. The like,
 * delete and disconnect handlers cast the Context to AppCompatActivity.
 */
package is.melvedor.android.resources.pojo.post;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import is.melvedor.android.Adapters.FeedAdapter;
import is.melvedor.android.Bevy;
import is.melvedor.android.BevyFont;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.Post.PostCommentersActivity;
import is.melvedor.android.Post.PostLikersActivity;
import is.melvedor.android.Post.SinglePostActivity;
import is.melvedor.android.R;
import is.melvedor.android.Util.RoundedTransformation;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.service.BevyService;
import is.melvedor.android.view.BevyUserActivity;
import is.melvedor.android.view.ReportAbuseActivity;

public class PostAdapterView {
    /**
     * Set once by the constructor and read by subclasses and listeners. setCommonControls casts it
     * to Post, so it must be a Post instance when bound.
     */
    protected GeneralPost post;
    public PostAdapterView(GeneralPost post) {
        this.post = post;
    }

    /**
     * Holder for the text layout. bindView casts the generic holder to this type, so holders must
     * come from this class's getViewHolder.
     */
    static class ViewHolder extends FeedAdapter.ViewHolder {
        public ImageView textFeedPosterImage;
        public TextView textFeedPosterName, textFeedPosterTime, textFeedContent, textFeedPosterLikeCount, textFeedPosterCommentCount;
        public ImageView textFeedPosterFeedOptions, textFeedPosterLike, textFeedPosterComment;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Inflates with the parent's layout parameters but without attaching the view to it. Each view
     * is looked up once here, so binding reuses the stored references.
     */
    public static FeedAdapter.ViewHolder getViewHolder(Context context, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.fragment_text_feed, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);
        viewHolder.textFeedPosterImage = (ImageView) v.findViewById(R.id.textFeedPosterImage);
        viewHolder.textFeedPosterName = (TextView) v.findViewById(R.id.textFeedPosterName);
        viewHolder.textFeedPosterTime = (TextView) v.findViewById(R.id.textFeedPosterTime);
        viewHolder.textFeedContent = (TextView) v.findViewById(R.id.textFeedContent);
        viewHolder.textFeedPosterFeedOptions = (ImageView) v.findViewById(R.id.textFeedPosterFeedOptions);

        viewHolder.textFeedPosterLike = (ImageView) v.findViewById(R.id.textFeedPosterLike);
        viewHolder.textFeedPosterComment = (ImageView) v.findViewById(R.id.textFeedPosterComment);
        viewHolder.textFeedPosterLikeCount = (TextView) v.findViewById(R.id.textFeedPosterLikeCount);
        viewHolder.textFeedPosterCommentCount = (TextView) v.findViewById(R.id.textFeedPosterCommentCount);

        // Also stores the holder as the root view's tag, where it can be read back with getTag().
        v.setTag(viewHolder);
        return viewHolder;
    }

    /**
     * In the feed path, messages longer than 250 characters are cut and get a See More link;
     * singlePostBindView below passes false and shows the message in full.
     */
    public void bindView(FeedAdapter.ViewHolder holder, Context context) {
        bindView((ViewHolder) holder, context, true);
    }

    public void singlePostBindView(FeedAdapter.ViewHolder holder, Context context) {
        bindView((ViewHolder) holder, context, false);
    }

    public void bindView(ViewHolder viewHolder, Context context, boolean isSeeMoreVisible) {
        //Set up the poster details
        final Post post = (Post) this.post;
        setCommonControls(context, viewHolder.textFeedPosterName, viewHolder.textFeedPosterImage, viewHolder.textFeedPosterTime,
                viewHolder.textFeedPosterFeedOptions, viewHolder.textFeedPosterLike, viewHolder.textFeedPosterLikeCount,
                viewHolder.textFeedPosterComment, viewHolder.textFeedPosterCommentCount);
        if(isSeeMoreVisible) {
            setTextContentWithSeeMore(viewHolder.textFeedContent, post.message);
        }else{
            viewHolder.textFeedContent.setText(post.message);
        }
        // Turns URL-shaped text in the message into links under the "bevylink:" scheme, after
        // either text path has run.
        Linkify.addLinks(viewHolder.textFeedContent, Patterns.WEB_URL, "bevylink:");
    }

    /**
     * Wires the parts every post row shares. Callers pass their own layout's views, which lets the
     * photo layout reuse this with different view IDs. The time string is shown exactly as
     * received in createdAt.
     */
    protected void setCommonControls(final Context context, TextView textFeedPosterName, ImageView textFeedPosterImage,
                                     TextView textFeedPosterTime, ImageView textFeedPosterFeedOptions, ImageView textFeedPosterLike,
                                     TextView textFeedPosterLikeCount, ImageView textFeedPosterComment, TextView textFeedPosterCommentCount){
        final Post post = (Post) this.post;
        textFeedPosterName.setText(post.from.name());
        textFeedPosterTime.setText(post.createdAt);
        textFeedPosterFeedOptions.setOnClickListener(setFeedOptions(context, post));

        //Set up poster photo
        Picasso.with(context).load(post.from.photo).error(R.drawable.default_user)
                .placeholder(R.drawable.default_user)
                .resize(200, 200)
                .transform(new RoundedTransformation(200, 0))
                .into(textFeedPosterImage);
        // Name and avatar each get their own listener instance, and both open the poster's
        // profile.
        textFeedPosterName.setOnClickListener(openUserActivity(context, post));
        textFeedPosterImage.setOnClickListener(openUserActivity(context, post));

        setUpLikeAndComment(context, textFeedPosterLike, textFeedPosterLikeCount, textFeedPosterComment, textFeedPosterCommentCount, post);
    }

    /**
     * Draws the current like state first, then attaches the like toggle. Tapping the like count
     * opens the likers list, passing the post id under the "post" extra. The comment count is
     * rendered as HTML, so a commentsCount of 3 reads as a bold "3" followed by " Comments".
     */
    private void setUpLikeAndComment(final Context context, final ImageView textFeedPosterLike, final TextView textFeedPosterLikeCount,
                                      ImageView textFeedPosterComment, TextView textFeedPosterCommentCount, final Post post){
        setLikeCount(context, textFeedPosterLike, textFeedPosterLikeCount, post);
        textFeedPosterLike.setOnClickListener(performLikeUnlike(context, textFeedPosterLike, textFeedPosterLikeCount, post));
        textFeedPosterLikeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent likerIntent = new Intent(context, PostLikersActivity.class);
                likerIntent.putExtra("post", post.id);
                context.startActivity(likerIntent);
            }
        });

        textFeedPosterCommentCount.setText(Html.fromHtml("<b>" + String.valueOf(post.commentsCount) + "</b> Comments"));
        // The comment icon and the comment count both open the commenters list.
        textFeedPosterComment.setOnClickListener(comment(context, post));
        textFeedPosterCommentCount.setOnClickListener(comment(context, post));
    }

    /**
     * Updates the post optimistically: the model and the views change before the request is sent,
     * and displayFail undoes the change. For example, with likesCount 4 and liked false, a tap
     * shows 5 and the full heart at once; if the like request fails, the count returns to 4 with
     * the empty heart. likeInProgress is set in onBefore and cleared in onFinish of each request.
     */
    private View.OnClickListener performLikeUnlike(final Context context, final ImageView likeImage, final TextView likeCount, final Post post){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!post.liked) {
                    post.liked = true;
                    post.likesCount += 1;
                    setLikeCount(context, likeImage, likeCount, post);
                    post.like(false, new ViewCallback<APIResult>((AppCompatActivity) context) {
                        @Override
                        public void onFinish() {
                            post.likeInProgress = false;
                        }

                        @Override
                        public void onBefore() {
                            post.likeInProgress = true;
                        }

                        @Override
                        public void displaySuccess(APIResult data) {
                            // After a successful like, asks BevyService to reload likes for this
                            // post id. A successful unlike does nothing further.
                            BevyService.reloadNewLikes(post.id);
                        }

                        @Override
                        public void displayFail(String errors) {
                            post.liked = false;
                            post.likesCount -= 1;
                            setLikeCount(context, likeImage, likeCount, post);
                        }
                    });
                }else{
                    post.liked = false;
                    post.likesCount -= 1;
                    setLikeCount(context, likeImage, likeCount, post);
                    post.unlike(false, new ViewCallback<APIResult>((AppCompatActivity) context) {
                        @Override
                        public void onFinish() {
                            post.likeInProgress = false;
                        }

                        @Override
                        public void onBefore() {
                            post.likeInProgress = true;
                        }

                        @Override
                        public void displaySuccess(APIResult data) {

                        }

                        @Override
                        public void displayFail(String errors) {
                            post.liked = true;
                            post.likesCount += 1;
                            setLikeCount(context, likeImage, likeCount, post);
                        }
                    });
                }
            }
        };
    }
    /**
     * Rebuilds the count text and the heart icon from the post alone, so it can be called after
     * any change to liked or likesCount, rollbacks included.
     */
    private void setLikeCount(Context context, ImageView likeImage, TextView likeCount, Post post) {
        likeCount.setText(Html.fromHtml("<b>" + String.valueOf(post.likesCount) + "</b> Likes"));
        if(post.liked){
            likeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_full));
        }else{
            likeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.heart));
        }
    }


    /**
     * The id sent under "POSTID" is read from this adapter's post field.
     */
    private View.OnClickListener comment(Context context, Post post) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PostCommentersActivity.class);
                intent.putExtra("POSTID", PostAdapterView.this.post.id);
                context.startActivity(intent);
            }
        };
    }

    /**
     * Passes the poster's id, first name and isFriend string to the profile screen.
     */
    private View.OnClickListener openUserActivity(final Context context, final Post post) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BevyUserActivity.class);
                intent.putExtra("userId", post.from.id);
                intent.putExtra("userName", post.from.firstName);
                intent.putExtra("isFriend", post.from.isFriend);
                context.startActivity(intent);
            }
        };
    }

    /**
     * Builds the options dialog anew on each tap. The disconnect row depends on the poster. For a
     * "user" poster it is hidden when isFriend is null or "no", and otherwise reads "Disconnect
     * with" plus the first name. For any other fromType it reads "Leave" plus the first name.
     */
    private View.OnClickListener setFeedOptions(final Context context, final Post post) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                    LayoutInflater li = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = li.inflate(R.layout.feed_options, null);
                    builder.setView(v);

                    TextView txtFeedTitle = (TextView) v.findViewById(R.id.feedOptionsTitle);
                    TextView txtDeletePost = (TextView) v.findViewById(R.id.feedOptionsDeletePost);
                    TextView txtDisconnectUser = (TextView) v.findViewById(R.id.feedOptionsDisconnectUser);
                    TextView txtReportAbuse = (TextView) v.findViewById(R.id.feedOptionsReportAbuse);

                    txtFeedTitle.setTypeface(BevyFont.getRobotoBold());

                    if (post.fromType.equalsIgnoreCase("user")) {
                        if (post.from.isFriend == null || post.from.isFriend.equalsIgnoreCase("no")) {
                            txtDisconnectUser.setVisibility(View.GONE);
                        } else {
                            txtDisconnectUser.setText("Disconnect with " + post.from.firstName);
                            txtDisconnectUser.setTypeface(BevyFont.getRobotoRegular());
                        }
                    } else {
                        txtDisconnectUser.setText("Leave " + post.from.firstName);
                        txtDisconnectUser.setTypeface(BevyFont.getRobotoRegular());
                    }

                    // The dialog is created before the row listeners are attached, because those
                    // listeners receive it in order to dismiss it.
                    builder.setCancelable(true);
                    AlertDialog dialog = builder.create();

                    // Ownership decides the remaining rows. On the logged-in user's own post only
                    // Delete remains. On anyone else's post Delete is hidden and Disconnect and
                    // Report are wired, and a disconnect row hidden above stays hidden.
                    if (post.from.id.equals(Bevy.LoggedInUserId)) {
                        txtDisconnectUser.setVisibility(View.GONE);
                        txtReportAbuse.setVisibility(View.GONE);
                        txtDeletePost.setOnClickListener(getFeedOptionsDeletePost(context, dialog, post));
                        txtDeletePost.setTypeface(BevyFont.getRobotoRegular());

                    } else {
                        txtDeletePost.setVisibility(View.GONE);
                        txtDisconnectUser.setOnClickListener(getFeedOptionsDisconnectUser(context, dialog, post));
                        txtReportAbuse.setOnClickListener(getFeedOptionsReportAbuse(dialog, post));
                        txtReportAbuse.setTypeface(BevyFont.getRobotoRegular());
                    }
                    dialog.show();
                }catch(Exception e){
                    // Any failure while building or showing the dialog is logged, and the tap has
                    // no visible effect.
                    Log.e("PostAdapterView", "Failed to show feed options", e);
                }
            }
        };
    }

    /**
     * Dismisses the menu and opens the report screen. isFriend may be null here. The "no"
     * extra is true only when isFriend equals "yes".
     */
    View.OnClickListener getFeedOptionsReportAbuse(final AlertDialog dialog, final Post post) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Uses the dialog's context because this method receives no Context.
                Intent intent = new Intent(dialog.getContext(), ReportAbuseActivity.class);
                intent.putExtra("postID", post.id);
                if ("yes".equals(post.from.isFriend))
                    intent.putExtra("no", true);
                else
                    intent.putExtra("no", false);
                intent.putExtra("postUserName", post.from.name());
                intent.putExtra("postUserID", post.from.id);
                dialog.getContext().startActivity(intent);
            }
        };
    }
    /**
     * Acts only when fromType is "user"; for other poster types the Delete row does nothing. The
     * dialog closes in onBefore and a failure shows a toast. Success changes nothing in this row
     * from here.
     */
    private View.OnClickListener getFeedOptionsDeletePost(final Context context, final AlertDialog dialog, final Post post) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (post.fromType.equalsIgnoreCase("user")) {
                    post.delete(new ViewCallback<APIResult>((AppCompatActivity) context){

                        @Override
                        public void onBefore() {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void displaySuccess(APIResult data) {
                        }

                        @Override
                        public void displayFail(String errors) {
                            Toast.makeText(context, "Deleted Post failed", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                }
            }
        };
    }

    private View.OnClickListener getFeedOptionsDisconnectUser(final Context context, final AlertDialog dialog, final Post post) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading indicator appears in onBefore and is hidden in both displaySuccess
                // and displayFail. Each of those is followed by a toast naming the poster, and
                // onFinish does nothing.
                post.from.disconnectUser(new ViewCallback<APIResult>((AppCompatActivity) context) {

                    @Override
                    public void onBefore() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        CommonMethods.showLoading(context, "Disconnecting "+post.from.firstName, false);
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void displaySuccess(APIResult data) {
                        CommonMethods.hideLoading();
                        Toast.makeText(context, "Disconnected from " + post.from.firstName, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void displayFail(String errors) {
                        CommonMethods.hideLoading();
                        Toast.makeText(context, "Failed to disconnect from " + post.from.firstName, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
    }

    /**
     * Text longer than 250 characters is cut to its first 239 characters plus "... See More", 251
     * characters in all. The span from 243 to 251 covers exactly "See More", because 239
     * characters plus "... " end at 243. Tapping it opens SinglePostActivity with the post's id
     * and detectedPostType.
     */
    protected void setTextContentWithSeeMore(final TextView textView, String content) {
        // Null content is treated as empty, which falls through to the plain setText branch.
        if(content == null){
            content = "";
        }
        //Create the see more functionality
        if(content.length() > 250) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent singlePostIntent = new Intent(textView.getContext(), SinglePostActivity.class);
                    singlePostIntent.putExtra("postId", post.id);
                    singlePostIntent.putExtra("postType", post.detectedPostType);
                    textView.getContext().startActivity(singlePostIntent);
                }
            };

            String substring = content.substring(0, 239) + "... See More";
            SpannableString spanableText = SpannableString.valueOf(substring);
            spanableText.setSpan(clickableSpan, 243, 251, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod makes the ClickableSpan respond to taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(spanableText);
        }else{
            textView.setText(content);
        }
    }
}
