/*
 * Builds and sends a photo post, overriding both NewPost senders so the request can carry a
 * multipart file. The @Expose message, url and photo fields form the body; photoFile is not
 * exposed and travels only as the "photo" file part. On success it logs, reports to the
 * ViewCallback and asks the service to reload posts instead of sending the broadcasts NewPost
 * sends.
 */
package is.melvedor.android.resources.pojo.post.create;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import is.melvedor.android.Bevy;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.Callback;
import is.melvedor.android.lib.http.EndPoint;
import is.melvedor.android.lib.http.Request;
import is.melvedor.android.resources.pojo.PhotoPostPhoto;
import is.melvedor.android.service.BevyService;

import java.io.File;

public class NewPhotoPost extends NewPost {
    public File photoFile;

    @Expose
    public String url;

    @Expose
    public PhotoPostPhoto photo;

    public NewPhotoPost(){
        postType = PHOTO_POST;
    }

    /**
     * Leaves photo unset; f may be null, in which case the request goes out with no file part.
     */
    public NewPhotoPost(String m, String u, File f){
        message = m;
        url = u;
        photoFile = f;
        postType = PHOTO_POST;
    }

    /**
     * Creates a post
     */
    @Override
    public void create(final ViewCallback<JsonObject> callback){
        Request<JsonObject> request = new Request<JsonObject>(Bevy.context, EndPoint.CREATE_PHOTO_POST, this, JsonObject.class, new Callback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                Log.d("Post", result.toString());
                callback.sendSuccessToUI(result);
                BevyService.reloadPosts();

            }

            @Override
            public void onError(int errorCode, String message) {
                Log.d("Post", "Failed to create");
                callback.sendFailureToUI(message);
            }

            @Override
            public void onBefore() {
                callback.onBefore();
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });

        // The file must be attached before send is called.
        if(photoFile != null) {
            request.addFile("photo", photoFile);
        }

        request.send("POST");
    }

    @Override
    public void createInGroup(Integer groupId, final ViewCallback<JsonObject> callback){
        // Uses the group photo endpoint directly; unlike NewPost.createInGroup it clears no cache
        // rows and sends no GroupPost broadcast.
        String createUrl = EndPoint.groupCreatePhotoPost(groupId);
        Request<JsonObject> request = new Request<JsonObject>(Bevy.context, createUrl, this, JsonObject.class, new Callback<JsonObject>() {

            @Override
            public void onSuccess(JsonObject result) {
                Log.d("Post",result.toString());
                callback.sendSuccessToUI(result);
                BevyService.reloadPosts();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.d("Post","Failed to create");
                // The server message is dropped here, so the UI receives null on failure.
                callback.sendFailureToUI(null);

            }

            // Empty, so callback.onBefore is not called for group photo posts, while onFinish
            // still is.
            @Override
            public void onBefore() {

            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

        });
        if(photoFile != null) {
            request.addFile("photo", photoFile);
        }

        request.send("POST");
    }
}
