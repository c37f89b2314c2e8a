/*
 * Shows one company photo post in a popup dialog: a zoomable picture, the post message with web
 * links turned into tappable links, and a like counter with a heart button. The caller must hand
 * over the post and its already loaded image through sendPostDetails before the dialog builds its
 * view, because onCreateView reads both fields at once. Liking works optimistically: the local
 * post object is flipped and redrawn first, then the request is sent, and a failure flips it back.
 * The post accessors (post, liked, likesCount, setLiked, like) are package-visible so a subclass
 * can point the same dialog at another post type.
 */
package is.melvedor.android.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;


import is.melvedor.android.Post.PostLikersActivity;
import is.melvedor.android.R;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.ZoomableImageView;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.resources.pojo.post.CompanyPhotoPost;
import is.melvedor.android.resources.pojo.post.GeneralPost;
import is.melvedor.android.service.BevyService;

/**
 * This is the separate company post image view.
 * Opens as a popup.
 */
public class CompanyPhotoPostImageView extends DialogFragment {
    View dialogView;
    /**
     * Set only by sendPostDetails. Every accessor below reads it, so it must be non-null before
     * the view is created.
     */
    CompanyPhotoPost companyPost;
    Drawable imageToShow;

    TextView likesCountView;
    TextView postsMessageView;
    ZoomableImageView postImageView;
    ImageView likeButton;

    Boolean postDetailsShown = true;

    /**
     * Keeps this fragment instance across configuration changes, so the post and image passed in
     * through sendPostDetails survive a rotation.
     */
    public CompanyPhotoPostImageView() {
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
// Inflate the layout for this fragment
        dialogView = inflater.inflate(R.layout.company_photo_post_image_view, container, false);

        // Must run before the dialog's content view is attached, which DialogFragment does after
        // onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Must come before setUserDataToViews, which uses the view fields this call fills in.
        initialiseViews();
        setUserDataToViews();

        return dialogView;
    }


    /**
     * set post details to the Views
     */
    private void setUserDataToViews() {
        postImageView.setIonDrawable(imageToShow);
        // The message is set first, then linkified below. Each web URL match becomes a link whose
        // target gets the "bevylink:" prefix, so a tap is routed to whatever handles that scheme
        // instead of a browser.
        postsMessageView.setText(post().message);

        //link message string
        Linkify.addLinks(postsMessageView,
                Patterns.WEB_URL, "bevylink:");

        //set likes & initialising the like component
        setLikeCount(getActivity(), likeButton, likesCountView);
        // The listener captures the hosting activity as its context, and that context is later
        // cast to AppCompatActivity.
        likeButton.setOnClickListener(performLikeUnlike(getActivity(), likeButton, likesCountView));

        likesCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The likers screen receives only the post id, under the "post" extra.
                Intent likerIntent = new Intent(getActivity(), PostLikersActivity.class);
                likerIntent.putExtra("post", post().id);
                getActivity().startActivity(likerIntent);
            }
        });
    }

    /**
     * General like/ unlike method.
     *
     * @param context   views' context.
     * @param likeImage imageview component of post like.
     * @param likeCount textview component of post like.
     * @return Onclicklistener.
     */
    private View.OnClickListener performLikeUnlike(final Context context, final ImageView likeImage, final TextView likeCount) {
        // The state is toggled locally before the server call, so the UI answers at once. For
        // example, with 5 likes and not liked, a tap shows 6 and a full heart, and a failed
        // request puts back 5 and an empty heart.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!liked()) {
                    setLiked(true);
                    //set likes
                    setLikeCount(context, likeImage, likeCount);

                    // The cast throws if the listener was built with a context that is not an
                    // AppCompatActivity.
                    like(true, new ViewCallback<APIResult>((AppCompatActivity) context) {
                        @Override
                        public void onFinish() {
                            setLikeInProgress(false);
                        }

                        @Override
                        public void onBefore() {
                            // likeInProgress is raised before the request and cleared in onFinish,
                            // marking an outstanding like or unlike on the post object.
                            setLikeInProgress(true);
                        }

                        @Override
                        public void displaySuccess(APIResult data) {
                            // Only a successful like triggers a refresh of the service's new-likes
                            // data. A successful unlike does nothing further.
                            BevyService.reloadNewLikes(post().id);
                        }

                        @Override
                        public void displayFail(String errors) {
                            // Reverts the optimistic change. setLiked(false) also takes the count
                            // back down by one.
                            setLiked(false);
                            setLikeCount(context, likeImage, likeCount);
                        }
                    });
                } else {
                    setLiked(false);
                    //set likes
                    setLikeCount(context, likeImage, likeCount);

                    like(false, new ViewCallback<APIResult>((AppCompatActivity) context) {
                        @Override
                        public void onFinish() {
                            setLikeInProgress(false);
                        }

                        @Override
                        public void onBefore() {
                            setLikeInProgress(true);
                        }

                        @Override
                        public void displaySuccess(APIResult data) {
                        }

                        @Override
                        public void displayFail(String errors) {
                            setLiked(true);
                            setLikeCount(context, likeImage, likeCount);
                        }
                    });
                }
            }
        };
    }

    /**
     * General set like count depending on post liked state.
     *
     * @param context   views context.
     * @param likeImage imageview component of like.
     * @param likeCount textview component of like.
     */
    private void setLikeCount(Context context, ImageView likeImage, TextView likeCount) {
        // The count is rendered as HTML with the number in bold. For example, 3 gives "<b>3</b>
        // Likes".
        likeCount.setText(Html.fromHtml("<b>" + String.valueOf(likesCount()) + "</b> Likes"));

        if (liked()) {
            // A full heart marks a liked post and an outline heart an unliked one.
            likeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_full));
        } else {
            likeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.heart));
        }
    }

    /*
     * The post's parts the dialog uses. PhotoPostImageView overrides them for a user's photo post.
     */
    GeneralPost post() {
        return companyPost;
    }

    boolean liked() {
        return companyPost.liked;
    }

    int likesCount() {
        return companyPost.likesCount;
    }

    /** Sets the liked flag and moves the count with it by one. */
    void setLiked(boolean liked) {
        companyPost.liked = liked;
        // The count moves by exactly one in the direction of the new flag and does not check the
        // old state. Callers must pass only the opposite of the current value, or the count
        // drifts: two setLiked(true) calls add 2.
        companyPost.likesCount = companyPost.likesCount + (liked ? 1 : -1);
    }

    void setLikeInProgress(boolean inProgress) {
        companyPost.likeInProgress = inProgress;
    }

    /** Likes (true) or unlikes the post. */
    void like(boolean like, ViewCallback<APIResult> callback) {
        if (like) {
            // Both calls pass true as their first argument, whatever the direction.
            companyPost.like(true, callback);
        } else {
            companyPost.unlike(true, callback);
        }
    }

    /**
     * initialise views
     */
    private void initialiseViews() {
        // These ids belong to company_photo_post_image_view. A layout without them leaves the
        // fields null, and setUserDataToViews then fails.
        likesCountView = (TextView) dialogView.findViewById(R.id.companyPhotoPostLikesCount);
        postsMessageView = (TextView) dialogView.findViewById(R.id.companyPhotoPostMessage);
        likeButton = (ImageView) dialogView.findViewById(R.id.companyPhotoPostLikesButton);
        postImageView = (ZoomableImageView) dialogView.findViewById(R.id.companyPhotoPostImageToShow);
    }

    /**
     * configure popup size.
     */
    @Override
    public void onStart() {
        super.onStart();

        // safety check
        if (getDialog() == null)
            return;

        // The popup spans the full screen width and is only as tall as its content, centred
        // vertically.
        int dialogWidth = WindowManager.LayoutParams.MATCH_PARENT;
        int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;

        Window currentWindow = getDialog().getWindow();

        currentWindow.setGravity(Gravity.CENTER);

        currentWindow.setLayout(dialogWidth, dialogHeight);
        setStyle(R.style.slowZoomEnterZoomExitAnimation, R.style.dialogBoxTheme);
    }

    /**
     * Must be called before the dialog is shown. The cast throws ClassCastException for any
     * GeneralPost that is not a CompanyPhotoPost.
     */
    public void sendPostDetails(GeneralPost post, Drawable image) {
        imageToShow = image;
        companyPost = ((CompanyPhotoPost) post);
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message keeps the dialog from being
        // dismissed when its view is torn down during a configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

}
