/*
 * Holds profile details decoded from JSON by Gson. The primitive booleans linkedin and
 * phoneVerified read false when their keys are absent. lookingForJob is boxed and stays null in
 * that case. registrationStage is taken from the profile_stage key.
 */
package is.melvedor.android.resources.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Detailed {

    @Expose
    public String dob;
    @SerializedName("experience")
    @Expose
    public String experience;
    @Expose
    public String skype;
    @Expose
    public String status;
    @Expose
    public String phone;
    @Expose
    public Double lat;
    @Expose
    public Double lng;
    @Expose
    public String university;

    @Expose
    public String about;
    @Expose
    public String resume;

    @Expose
    public boolean linkedin;
    @Expose
    @SerializedName("address")
    public String address;

    @Expose
    @SerializedName("looking_for_job")
    public Boolean lookingForJob;

    @Expose
    @SerializedName("profile_stage")
    public String registrationStage;

    @Expose
    @SerializedName("phone_verified")
    public boolean phoneVerified;


}
