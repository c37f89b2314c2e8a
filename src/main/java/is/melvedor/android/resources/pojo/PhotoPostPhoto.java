/*
 * A photo attached to a post, with its photo string, a medium-size URL and a numeric id.
 */
package is.melvedor.android.resources.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PhotoPostPhoto {

    @Expose
    public String photo;
    @Expose
    @SerializedName("photo_url_medium")
    public String photoUrlMedium;
    @Expose
    public Integer id;
}
