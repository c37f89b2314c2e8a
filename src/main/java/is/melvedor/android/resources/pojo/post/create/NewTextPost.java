/*
 * Text-only post body; both constructors set postType to TEXT_POST, so NewPost sends it to the
 * text endpoints.
 */
package is.melvedor.android.resources.pojo.post.create;

public class NewTextPost extends NewPost {

    // Constructor
    public NewTextPost(){
        setPostType();
    }

    private void setPostType() {
        postType = TEXT_POST;
    }

    public NewTextPost(String message){
        this.message = message;
        setPostType();
    }
}
