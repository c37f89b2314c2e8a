/*
 * Request body for a link post: the message plus title, link, photo and description, all marked
 * for Gson, with postType set to LINK_POST so NewPost picks the link endpoints.
 */
package is.melvedor.android.resources.pojo.post.create;

import com.google.gson.annotations.Expose;

public class NewLinkPost extends NewPost {

    @Expose
    public String title;
    @Expose
    public String link;
    @Expose
    public String photo;
    @Expose
    public String description;

    public NewLinkPost(){
        postType = LINK_POST;
    }

    public NewLinkPost(String message, String title, String link, String photo, String description){
        super();
        this.message = message;
        this.title = title;
        this.link = link;
        this.photo = photo;
        this.description = description;
        this.postType = LINK_POST;
    }
}
