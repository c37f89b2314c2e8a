/*
 * Shows a company text post in a feed row or on the single-post screen, and handles taps on its
 * like button, company and likers. The static getViewHolder inflates a row once, then bindView
 * fills it from the post given to the constructor. The link and photo subclasses reuse
 * setCommonControls and setTextContentWithSeeMore for their own layouts. Liking is optimistic: the
 * post's liked flag and count change and the heart redraws at once, then the server call runs and
 * undoes the change if it fails. The two heart drawables are static and shared by every instance.
 */
package is.melvedor.android.resources.pojo.post;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import is.melvedor.android.Adapters.FeedAdapter;
import is.melvedor.android.Bevy;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.Post.PostLikersActivity;
import is.melvedor.android.Post.SinglePostActivity;
import is.melvedor.android.R;
import is.melvedor.android.UserCompanies.CompanyActivity;
import is.melvedor.android.Util.RoundedTransformation;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.icon.FontAwesomeIcon;
import is.melvedor.android.lib.icon.IconicFontDrawable;
import is.melvedor.android.service.BevyService;

public class CompanyAdapterView {
    
    /**
     * Built by the no-arg constructor on the first construction and shared by all instances and
     * subclasses; checking likedImage alone guards both, since the two are always set together.
     */
    public static IconicFontDrawable likedImage;
    public static IconicFontDrawable notLikedImage;
    
    /**
     * The post being shown; bindView and setCommonControls cast it to CompanyPost, so it must be a
     * CompanyPost or a subclass of it.
     */
    protected GeneralPost post;
    
    public CompanyAdapterView (GeneralPost post) {
        // Runs the no-arg constructor first so the shared heart icons exist before any bind.
        this();
        this.post = post;
    }
    
    public CompanyAdapterView () {
        if (likedImage == null) {
            // Built from the static Bevy.context, not a caller's context, so Bevy.context must be
            // set before the first instance is made; liked is heart_liked_color, not liked is a
            // gray outline.
            likedImage = CommonMethods.getFontIcon(Bevy.context, FontAwesomeIcon.HEART, Bevy.context.getResources().getColor(R.color.heart_liked_color));
            notLikedImage = CommonMethods.getFontIcon(Bevy.context, FontAwesomeIcon.HEART_O, Color.GRAY);
        }
    }
    
    public static FeedAdapter.ViewHolder getViewHolder (Context context, ViewGroup viewGroup) {
        // attachToRoot is false, so the caller attaches the row; each child is looked up once
        // here, and the holder is stored in the view's tag.
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_company_text_feed, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        
        viewHolder.companyTextFeedPosterImage = (ImageView) v.findViewById(R.id.companyTextFeedPosterImage);
        viewHolder.companyTextFeedPosterName = (TextView) v.findViewById(R.id.companyTextFeedPosterName);
        viewHolder.companyTextFeedPosterTime = (TextView) v.findViewById(R.id.companyTextFeedPosterTime);
        viewHolder.companyTextFeedContent = (TextView) v.findViewById(R.id.companyTextFeedContent);
        viewHolder.companyTextFeedPosterLike = v.findViewById(R.id.companyTextFeedPosterLike);
        viewHolder.companyTextFeedPosterLikeCount = (TextView) v.findViewById(R.id.companyTextFeedPosterLikeCount);

        v.setTag(viewHolder);
        return viewHolder;
    }
    
    public void bindView (FeedAdapter.ViewHolder posterView, final Context context) {
        // Feed binding, where long messages get a See More link; the holder must come from this
        // class's getViewHolder, because it is cast to the nested ViewHolder.
        bindView((ViewHolder) posterView, context, true);
    }
    
    public void singlePostBindView (FeedAdapter.ViewHolder posterView, final Context context) {
        // Single-post binding, which shows the whole message.
        bindView((ViewHolder) posterView, context, false);
    }
    
    public void bindView (ViewHolder posterView, final Context context, boolean isFeed) {
        final CompanyPost post = (CompanyPost)this.post;

        setCommonControls(context, 
                posterView.companyTextFeedPosterName, 
                posterView.companyTextFeedPosterImage,
                posterView.companyTextFeedPosterTime,
                posterView.companyTextFeedPosterLike,
                posterView.companyTextFeedPosterLikeCount);
        
        if (isFeed) {
            setTextContentWithSeeMore(posterView.companyTextFeedContent, post.message);
        } else {
            posterView.companyTextFeedContent.setText(post.message);
        }
        // Runs after the text is set, so it scans the text as shown, truncated or not, and turns
        // web URL matches into links with the bevylink: scheme.
        Linkify.addLinks(posterView.companyTextFeedContent, Patterns.WEB_URL, "bevylink:");

    }
    
    /**
     * Shared by the subclasses: fills name, time and avatar, makes name and avatar open the
     * company, and wires the like controls.
     */
    protected void setCommonControls (final Context context, TextView name, ImageView image, TextView time, View like, TextView likeCount) {
        final CompanyPost post = (CompanyPost)this.post;

        name.setText(post.company.name);
        
        // createdAt is shown exactly as received, with no formatting.
        time.setText(post.createdAt);

        // Loads the company photo scaled to 200x200 and rounded; default_company shows while
        // loading and on failure.
        Picasso.with(context).
            load(post.company.photo).
            placeholder(R.drawable.default_company).
            error(R.drawable.default_company).
            resize(200, 200).
            transform(new RoundedTransformation(200,0)).
            into(image);
        
        name.setOnClickListener(openCompanyActivity(context, post));
        image.setOnClickListener(openCompanyActivity(context, post));

        // Set up Likes and Likes count
        setUpLike(context, like, likeCount, post);
    }
    
    private void setUpLike (final Context context, View like, TextView likeCount, final CompanyPost post) {
        setLikeCount(context, like, likeCount, post);


        // The listener captures this post and these views; binding a recycled row again replaces
        // it with one for the new post.
        like.setOnClickListener(performLikeUnlike(context, like, likeCount, post));
        
        likeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the likers list, passing the post id as the extra named post.
                Intent i = new Intent(context, PostLikersActivity.class);
                i.putExtra("post", post.id);
                context.startActivity(i);
            }
        });
    }
    
    /**
     * Flips liked, moves likesCount by one and redraws before the request; the fail callback
     * restores both. E.g. count 4, not liked: a tap shows 5 and the liked heart, and a failed like
     * returns it to 4 and gray. context must be an AppCompatActivity, since the callback casts it.
     */
    private View.OnClickListener performLikeUnlike (final Context context, final View likeImage, final TextView likeCount, final CompanyPost post) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!post.liked) {
                    post.liked = true;
                    post.likesCount ++;
                    setLikeCount(context, likeImage, likeCount, post);

                    post.like(false, new ViewCallback<APIResult>((AppCompatActivity) context) {
                        @Override
                        public void onFinish() {
                            // likeInProgress marks the request as in flight between onBefore and
                            // onFinish.
                            post.likeInProgress = false;
                        }

                        @Override
                        public void onBefore() {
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
                            post.liked = false;
                            post.likesCount --;
                            setLikeCount(context, likeImage, likeCount, post);
                        }
                    });

                } else {
                    post.liked = false;
                    post.likesCount --;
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
                            post.likesCount ++;
                            setLikeCount(context, likeImage, likeCount, post);

                        }
                    });
                }
            }
        };
    }
    
    private void setLikeCount (Context context, View likeImage, TextView likeCount, CompanyPost post) {
        // E.g. likesCount 3 renders as "3 Likes" with the 3 in bold; the heart is set as the
        // view's background, not as an image.
        likeCount.setText(Html.fromHtml("<b>"+String.valueOf(post.likesCount)+"</b> Likes"));
        if (post.liked) {
            // setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
            if(Build.VERSION.SDK_INT > 15) {
                likeImage.setBackground(likedImage);
            } else {
                likeImage.setBackgroundDrawable(likedImage);
            }
        } else {
            if(Build.VERSION.SDK_INT > 15) {
                likeImage.setBackground(notLikedImage);
            } else {
                likeImage.setBackgroundDrawable(notLikedImage);
            }
        }
    }
    
    /**
     * Passes the company's id, name and photo so the company screen has them at launch.
     */
    private View.OnClickListener openCompanyActivity (final Context context, final CompanyPost post) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CompanyActivity.class);
                intent.putExtra("companyId", post.company.id);
                intent.putExtra("companyName", post.company.name);
                intent.putExtra("companyPhoto", post.company.photo);
                context.startActivity(intent);
            }
        };
    }
    
    /**
     * Messages over 250 characters are cut to their first 239 and followed by "... See More", 251
     * characters in all: the kept text fills 0..238, the dots and space 239..242, and the span
     * 243..250 covers exactly "See More". A message of exactly 250 characters is shown whole.
     */
    protected void setTextContentWithSeeMore (final TextView textView, String content) {
        if (content.length() > 250 ) {
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(textView.getContext(), SinglePostActivity.class);
                    // Reads the adapter's post field, not the text, to open the single post with
                    // its id, company id and detected type.
                    intent.putExtra("postId", post.id);
                    intent.putExtra("companyId", ((CompanyPost)post).company.id);
                    intent.putExtra("postType", post.detectedPostType);
                    textView.getContext().startActivity(intent);
                }
            };
            SpannableString ss = SpannableString.valueOf(content.substring(0,239) + "... See More");
            ss.setSpan(span, 243, 251, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod makes the ClickableSpan respond to taps; without it the See More
            // text would not react.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(ss);
        } else {
            textView.setText(content);
        }
    }
    
    /**
     * Holds the text row's child views so binding avoids repeated lookups; each subclass declares
     * its own ViewHolder under the same name.
     */
    static class ViewHolder extends FeedAdapter.ViewHolder {

        public ImageView companyTextFeedPosterImage;
        public TextView companyTextFeedPosterName;
        public TextView companyTextFeedPosterTime;
        public TextView companyTextFeedContent;
        public View companyTextFeedPosterLike;
        public TextView companyTextFeedPosterLikeCount;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
