/*
 * The professional section of a user profile as parsed by Gson, with one list for each kind of
 * entry, such as projects, education, languages, work history, awards, skills, publications,
 * certifications and test scores.
 */
package is.melvedor.android.resources.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import is.melvedor.android.resources.user.UserProfileAward;
import is.melvedor.android.resources.user.UserProfileCertifications;
import is.melvedor.android.resources.user.UserProfileLanguages;
import is.melvedor.android.resources.user.UserProfilePublication;
import is.melvedor.android.resources.user.UserProfileSkill;
import is.melvedor.android.resources.user.UserProfileTestScore;
import is.melvedor.android.resources.user.WorkHistory;

import java.util.ArrayList;
import java.util.List;

public class Professional {

    /**
     * Each list starts empty, so when the object comes from the default constructor, a key the
     * server omits leaves an empty list instead of null.
     */
    @Expose public List<UserProfileProject>         projects       = new ArrayList<UserProfileProject>();
    @Expose public List<UserFullProfileEducation>   education      = new ArrayList<UserFullProfileEducation>();
    @Expose public List<UserProfileLanguages>    languages      = new ArrayList<UserProfileLanguages>();
    @Expose public List<WorkHistory>                work           = new ArrayList<WorkHistory>();
    @Expose public List<UserProfileAward>           awards         = new ArrayList<UserProfileAward>();
    @Expose public List<UserProfileSkill>           skills         = new ArrayList<UserProfileSkill>();
    /**
     * The JSON key is "papers", which is read into publications.
     */
    @Expose @SerializedName("papers")        public List<UserProfilePublication>   publications   = new ArrayList<UserProfilePublication>();
    @Expose public List<UserProfileCertifications>  certifications = new ArrayList<UserProfileCertifications>();
    /**
     * The JSON key is "tests", which is read into testScores.
     */
    @Expose @SerializedName("tests")         public List<UserProfileTestScore>     testScores     = new ArrayList<UserProfileTestScore>();

}
