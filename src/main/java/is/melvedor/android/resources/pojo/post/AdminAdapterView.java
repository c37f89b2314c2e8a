/*
 * Renders an AdminPost as a feed row. getViewHolder inflates the admin text layout and caches its
 * views. bindView fills the poster name, time, like and comment controls through
 * setCommonControls, then sets the message. A like tap changes the post object itself at once,
 * flipping its liked flag and count and redrawing through setLikeCount, and the request callback
 * reverts that change if the call fails. The two heart drawables are static and are created by the
 * instance initializer on the first construction, so Bevy.context must be ready before any
 * instance is built.
 */
package is.melvedor.android.resources.pojo.post;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import is.melvedor.android.Adapters.FeedAdapter;
import is.melvedor.android.Bevy;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.Post.PostCommentersActivity;
import is.melvedor.android.Post.PostLikersActivity;
import is.melvedor.android.Post.SinglePostActivity;
import is.melvedor.android.R;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.icon.FontAwesomeIcon;
import is.melvedor.android.lib.icon.IconicFontDrawable;
import is.melvedor.android.service.BevyService;

public class AdminAdapterView {
	protected GeneralPost post;
	/**
	 * Leaves post null, so post must be set before any bind; otherwise the reads in
	 * setCommonControls throw NullPointerException.
	 */
	public AdminAdapterView() {	}
	public AdminAdapterView(GeneralPost post) {
		this();
		this.post = post;
	}

	static public FeedAdapter.ViewHolder getViewHolder(Context context, ViewGroup parent){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View ret = inflater.inflate(R.layout.fragment_admin_text_feed, parent, false);
		ViewHolder retHolder = new ViewHolder(ret);
		retHolder.adminTextFeedPosterImage         = (ImageView) ret.findViewById(R.id.adminTextFeedPosterImage);
		retHolder.adminTextFeedPosterName          = (TextView) ret.findViewById(R.id.adminTextFeedPosterName);
		retHolder.adminTextFeedPosterTime          = (TextView) ret.findViewById(R.id.adminTextFeedPosterTime);
		retHolder.adminTextFeedContent             = (TextView) ret.findViewById(R.id.adminTextFeedContent);
		retHolder.adminTextFeedPosterLike          = ret.findViewById(R.id.adminTextFeedPosterLike);
		retHolder.adminTextFeedPosterComment       = (ImageView)ret.findViewById(R.id.adminTextFeedPosterComment);
		retHolder.adminTextFeedPosterLikeCount     = (TextView)ret.findViewById(R.id.adminTextFeedPosterLikeCount);
		retHolder.adminTextFeedPosterCommentCount  = (TextView)ret.findViewById(R.id.adminTextFeedPosterCommentCount);
		return retHolder;
	}

	public void bindView(FeedAdapter.ViewHolder holder, Context context) {
        bindView((ViewHolder) holder, context, true);
	}
	public void singlePostBindView(FeedAdapter.ViewHolder holder, Context context) {
        bindView((ViewHolder) holder, context, false);
	}
    /**
     * seeMoreVisible is true for feed rows, which cut long messages, and false on the single-post
     * screen, which shows the full message.
     */
    public void bindView(ViewHolder holder, final Context context, boolean seeMoreVisible){
        AdminPost post = (AdminPost) this.post;

        setCommonControls(context, holder.adminTextFeedPosterName, holder.adminTextFeedPosterImage, holder.adminTextFeedPosterTime, holder.adminTextFeedPosterLike, holder.adminTextFeedPosterLikeCount, holder.adminTextFeedPosterComment, holder.adminTextFeedPosterCommentCount);
        if(seeMoreVisible) {
            setTextContentWithSeeMore(holder.adminTextFeedContent, post.message);
        } else {
            holder.adminTextFeedContent.setText(post.message);
        }

        // Runs after the text is set in either branch because Linkify scans the current text;
        // matched URLs get "bevylink:" when they lack that scheme.
        Linkify.addLinks(holder.adminTextFeedContent, Patterns.WEB_URL, "bevylink:");
    }

    /**
	 * Binds the poster name, time, like and comment controls of the post.
     */
	protected void setCommonControls(final Context context, TextView adminTextFeedPosterName, ImageView adminTextFeedPosterImage,
									 TextView adminTextFeedPosterTime, View adminTextFeedPosterLike,
									 final TextView adminTextFeedPosterLikeCount, ImageView adminTextFeedPosterComment,
									 final TextView adminTextFeedPosterCommentCount) {
		final AdminPost post = (AdminPost) this.post;
		// Admin posts show a fixed poster name rather than one taken from the post.
		adminTextFeedPosterName.setText("Bevy");
		adminTextFeedPosterTime.setText(post.createdAt);
		setUpLikeAndComment(context, adminTextFeedPosterLike, adminTextFeedPosterLikeCount, adminTextFeedPosterComment, adminTextFeedPosterCommentCount, post);
	}

    /**
     * Only the heart sends a request; the like count opens the likers list and the comment icon
     * and count open the comments screen.
     */
    private void setUpLikeAndComment(final Context context, View textFeedPosterLike, TextView textFeedPosterLikeCount, ImageView textFeedPosterComment, TextView textFeedPosterCommentCount, final AdminPost post) {
		setLikeCount(context, textFeedPosterLike, textFeedPosterLikeCount, post);
        textFeedPosterLike.setOnClickListener(performLikeUnlike(context, textFeedPosterLike, textFeedPosterLikeCount, post));

        // Like Counts
		textFeedPosterLikeCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent l = new Intent(context, PostLikersActivity.class);
				l.putExtra("post", post.id);
				context.startActivity(l);
			}
		});

		//set up comment
		textFeedPosterCommentCount.setText(Html.fromHtml("<b>" + String.valueOf(post.commentsCount) + "</b> Comments"));
		// The icon and the count each get their own listener, and both open the same comments
		// screen.
		textFeedPosterComment.setOnClickListener(comment(context, post));
		textFeedPosterCommentCount.setOnClickListener(comment(context, post));
    }

    /**
     * Optimistic update: the liked flag and count change and redraw before the request. On failure
     * the callback restores the flag and count and redraws them. The cast requires the context to be an
     * AppCompatActivity.
     */
    private View.OnClickListener performLikeUnlike(final Context context, final View likeImage, final TextView likeCount, final AdminPost post) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				//change state to liked  or disliked of parent post
				//make call to API to like or unlike
				if (post.liked == false) {
					post.liked = true;
					post.likesCount++;
					setLikeCount(context, likeImage, likeCount, post);
					post.like(false, new ViewCallback<APIResult>((AppCompatActivity) context) {
						@Override
						public void onFinish() {
							post.likeInProgress = false;
						}

						@Override
						public void onBefore() {
							// likeInProgress is true between the request's onBefore and onFinish
							// callbacks.
							post.likeInProgress = true;
						}

						@Override
						public void displaySuccess(APIResult data) {
							// Only a successful like asks BevyService to reload likes for this
							// post; a successful unlike does nothing more.
							BevyService.reloadNewLikes(post.id);
						}

						@Override
						public void displayFail(String errors) {
							//revert back on fail
							post.liked = false;
							// Undoes the tap, for example 4 likes became 5 on the tap and return
							// to 4 here.
							post.likesCount--;
							setLikeCount(context, likeImage, likeCount, post);
						}
					});
				} else {
					post.liked = false;
					post.likesCount--;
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
							post.likesCount++;
							setLikeCount(context, likeImage, likeCount, post);
						}
					});
				}
				// Plays on every tap, before either request has finished.
				likeImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.un_like_heart_anim));
            }
        };
    }

    /**
     * Writes the bold count and swaps the heart background to match post.liked. setBackground
     * exists from API 16, which is why SDK_INT above 15 is tested and older versions use
     * setBackgroundDrawable.
     */
    private void setLikeCount(Context context, View likeImage, TextView likeCount, final AdminPost post) {
        likeCount.setText(Html.fromHtml("<b>" + String.valueOf(post.likesCount) + "</b> Likes"));
        if (post.liked) {
            if (Build.VERSION.SDK_INT > 15) {
                likeImage.setBackground(likedImage);
            } else {
                likeImage.setBackgroundDrawable(likedImage);
            }
        }
        else {
            if (Build.VERSION.SDK_INT > 15) {
                likeImage.setBackground(notLikedImage);
            } else {
                likeImage.setBackgroundDrawable(notLikedImage);
            }
        }
    }

    private View.OnClickListener comment(final Context context, final AdminPost post) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent c = new Intent(context, PostCommentersActivity.class);
				// The id sent as "POSTID" comes from the view's own post field.
				c.putExtra("POSTID", AdminAdapterView.this.post.id);
				context.startActivity(c);
			}
		};
	}
    /**
     * Content longer than 250 characters keeps its first 239 and gets "... See More" appended. For
     * example, a 300-character message becomes 239 + 4 + 8 = 251 characters, and the span from 243
     * to 251 covers exactly "See More". Content of 250 characters or fewer is shown whole, and
     * content must be non-null.
     */
    protected void setTextContentWithSeeMore(final TextView textView, String content){
        if(content.length() > 250) {
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(textView.getContext(), SinglePostActivity.class);
                    // SinglePostActivity receives the post id and its detectedPostType as the
                    // extras postId and postType.
                    intent.putExtra("postId",AdminAdapterView.this.post.id);
                    intent.putExtra("postType" , AdminAdapterView.this.post.detectedPostType);
                    textView.getContext().startActivity(intent);
                }
            };

            // The clickable span covers the trailing "See More" text
            SpannableString spanner = SpannableString.valueOf( content.substring(0, 239) + "... See More" );
            spanner.setSpan(span, 243, 251,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The TextView needs LinkMovementMethod for the ClickableSpan to receive taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(spanner);
        } else {
            textView.setText(content);
        }
    }



    static class ViewHolder extends FeedAdapter.ViewHolder{
		public ViewHolder(View parent) {
			super(parent);
		}
		public ImageView adminTextFeedPosterImage;
		public TextView  adminTextFeedPosterName;
		public TextView  adminTextFeedPosterTime;
		public TextView  adminTextFeedContent;
		public View      adminTextFeedPosterLike;
		public ImageView adminTextFeedPosterComment;
		public TextView  adminTextFeedPosterLikeCount;
		public TextView  adminTextFeedPosterCommentCount;
	}


	/**
	 * Shared by every instance and every row, and assigned once by the initializer below.
	 */
	public static IconicFontDrawable likedImage;
	public static IconicFontDrawable notLikedImage;

	{
		// Runs on each construction but builds the drawables only while likedImage is null. The
		// liked heart is a filled heart in heart_liked_color, and the not-liked heart is a grey
		// outline.
		if(likedImage == null){
			likedImage = CommonMethods.getFontIcon(Bevy.context, FontAwesomeIcon.HEART, Bevy.context.getResources().getColor(R.color.heart_liked_color));
			notLikedImage = CommonMethods.getFontIcon(Bevy.context, FontAwesomeIcon.HEART_O, Color.GRAY);
		}
	}

}
