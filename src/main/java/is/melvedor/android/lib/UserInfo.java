/*
 * Gson model of the user profile held in LinkedInLogin's info object. Snake_case JSON keys such as
 * first_name and updated_time map to camelCase fields. Only fields marked @Expose take part when
 * Gson is configured to require that annotation.
 */
package is.melvedor.android.lib;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfo
{

    @Expose
    public String name;
    @SerializedName("first_name")
    @Expose
    public String firstName;
    @SerializedName("last_name")
    @Expose
    public String lastName;
    @Expose
    public String email;
    @Expose
    public String image;
    @Expose
    public String gender;
    @Expose
    public String link;
    @Expose
    public String locale;
    /**
     * Held as a Double, so a fractional JSON number such as 5.5 keeps its fraction.
     */
    @Expose
    public Double timezone;
    @Expose
    public Boolean verified;
    @SerializedName("updated_time")
    @Expose
    public String updatedTime;
    @SerializedName("linkedin_id")
    @Expose
    public String linkedin_id;

    public UserInfo() {
        super();
    }
}
