/*
 * One profile photo as four strings, one for each size.
 */
package is.melvedor.android.resources.pojo;

import com.google.gson.annotations.Expose;

public class ProfilePhoto {
    @Expose
    public String thumb;
    @Expose
    public String medium;
    @Expose
    public String small;
    @Expose
    public String original;
}
