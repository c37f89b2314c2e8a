/*
 * Video post body whose Java names differ from its JSON keys: @SerializedName sends videoLink as
 * link and embeddedUrl as description. postType is VIDEO_POST, routing NewPost to the video
 * endpoints.
 */
package is.melvedor.android.resources.pojo.post.create;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewVideoPost extends NewPost {

    @SerializedName("link")
    @Expose
    public String videoLink;

    @Expose
    public String title;

    @SerializedName("description")
    @Expose
    public String embeddedUrl;

    public NewVideoPost(){
        this.postType = VIDEO_POST;
    }

    public NewVideoPost(String message, String title, String videoLink, String embeddedUrl){
        super();
        this.postType = VIDEO_POST;
        this.videoLink = videoLink;
        this.embeddedUrl = embeddedUrl;
        this.title = title;
        this.message = message;
    }
}
