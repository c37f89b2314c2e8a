package is.melvedor.android.Adapters;

import android.graphics.drawable.Drawable;

import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.resources.pojo.post.GeneralPost;
import is.melvedor.android.resources.pojo.post.Post;

/**
 * A user photo post's image, zoomable, with its message and likes. Opens as a popup; it is the
 * company photo post dialog with a user's post in place of the company's. Likes here send no
 * LIKE_CHANGE broadcast, as in the feed rows.
 */
public class PhotoPostImageView extends CompanyPhotoPostImageView {
    /**
     * Set only by sendPostDetails, which must run before the view is created.
     */
    Post photoPost;

    /**
     * The post must be a Post (a PhotoPost from the feed), or the cast throws ClassCastException.
     * The image is the drawable Picasso put in the row's ImageView.
     */
    @Override
    public void sendPostDetails(GeneralPost post, Drawable image) {
        imageToShow = image;
        photoPost = ((Post) post);
    }

    @Override
    GeneralPost post() {
        return photoPost;
    }

    @Override
    boolean liked() {
        return photoPost.liked;
    }

    @Override
    int likesCount() {
        return photoPost.likesCount;
    }

    @Override
    void setLiked(boolean liked) {
        photoPost.liked = liked;
        photoPost.likesCount = photoPost.likesCount + (liked ? 1 : -1);
    }

    @Override
    void setLikeInProgress(boolean inProgress) {
        photoPost.likeInProgress = inProgress;
    }

    @Override
    void like(boolean like, ViewCallback<APIResult> callback) {
        if (like) {
            photoPost.like(false, callback);
        } else {
            photoPost.unlike(false, callback);
        }
    }
}
