/*
 * Holds one company's profile as decoded from JSON, plus the calls that act on a company: follow,
 * unfollow, fetch by id, and paging through its posts or followers. Each network call builds a
 * Request on the callback's context and relays onBefore, success or failure, and onFinish to the
 * ViewCallback. Follow and unfollow first queue a deletion of cached company responses and then
 * send a POST. The reads are GETs given a fixed cache timeout. getAllPosts and getAllMembers use
 * this instance's id, whereas follow, unfollow and getCompanyById take the id as an argument. The
 * placeholder avatar combines a process-wide default image, a fixed colour and the name's first
 * letter.
 */
package is.melvedor.android.resources.pojo;

import android.graphics.drawable.Drawable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import is.melvedor.android.Bevy;
import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.db.DB;
import is.melvedor.android.lib.handlers.json.Deserializer;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.http.Callback;
import is.melvedor.android.lib.http.EndPoint;
import is.melvedor.android.lib.http.Request;
import is.melvedor.android.resources.pojo.post.GeneralPost;
import is.melvedor.android.resources.pojo.post.Post;
import is.melvedor.android.search.CompanyFollower;

import java.util.ArrayList;

public class CompanyDetails {

    /**
     * Loaded on first use and then shared by every instance.
     */
    private static Drawable sDefaultImage;
    /**
     * Applied to the GET requests below; the follow and unfollow POSTs set no timeout.
     */
    private static final int DEFAULT_CACHE_TIMEOUT = 600;

    @SerializedName("jobs_count")
    @Expose
    public Integer jobsCount;

    @SerializedName("cover_photo_medium")
    @Expose
    public String coverPhotoMedium;

    /**
     * Follow flag from the server; it is boxed, so it stays null when the key is absent.
     */
    @Expose
    public Boolean follow;
    @Expose
    public String type;

    @Expose
    public Integer credit;
    /**
     * Maps the follow_count key.
     */
    @SerializedName("follow_count")
    @Expose
    public Integer followersCount;
    @Expose
    public String url;
    @Expose
    public String area;
    @Expose
    public String video;

    @SerializedName("career_desc")
    @Expose
    public String careerDesc;

    @SerializedName("cover_photo_original")
    @Expose
    public String coverPhotoOriginal;

    @Expose
    public Integer id;

    @Expose
    public String location;

    @SerializedName("profile_photo_thumb")
    @Expose
    public String profilePhotoThumb;

    @SerializedName("start_date")
    @Expose
    public String startDate;

    @SerializedName("profile_photo_medium")
    @Expose
    public String profilePhotoMedium;

    @Expose
    public String name;

    @Expose
    public String description;


    public Drawable getDefaultImage() {

        // Locking on the class makes concurrent first calls load the drawable only once.
        synchronized (CompanyDetails.class) {
            if (sDefaultImage == null)
                sDefaultImage = Bevy.context.getResources().getDrawable(R.drawable.default_company);
        }
        return sDefaultImage;
    }

    public int getProfileRoundColor() {
        // Returns the same colour for every company, independent of any field.
        return Bevy.context.getResources().getColor(R.color.bevyOrange);
    }

    /**
     * Returns the first character upper-cased, so "acme" gives "A". A null or empty name gives an
     * empty string. Only one char is taken, so a name starting with a space gives " ".
     */
    public String getProfilePicLetters() {
        String temp = "";
        if (name == null || name.isEmpty())
            return temp;
        temp += name.toCharArray()[0];
        temp = temp.toUpperCase();
        return temp;
    }

    /* Follow the company, clearing cached company responses first
     */
    public void followCompany(Integer companyId, final ViewCallback<APIResult> viewCallback) {
        // Clear cache
        DB.get().execSqlAsync("delete from cache where url like '%/company%' ");

        // The cache delete above is only queued asynchronously before this request, and it matches
        // every cached url containing /company. The id comes from the argument, not from this.id.
        Request<APIResult> request = new Request<APIResult>(viewCallback.getContext(),
                EndPoint.followCompany(companyId),
                APIResult.class, new Callback<APIResult>() {
            @Override
            public void onBefore() {

                viewCallback.onBefore();
            }

            @Override
            public void onSuccess(APIResult data) {

                viewCallback.sendSuccessToUI(data);

                // The follow event is sent after the UI is updated, whereas unFollowCompany sends
                // its event first.
                GA.getInstance().sendEvent("bevydroid-user", "company", "join_company");

            }

            @Override
            public void onError(int errorType, String errors) {
                viewCallback.sendFailureToUI(errors);
            }

            @Override
            public void onFinish() {
                viewCallback.onFinish();
            }
        });

        request.send("POST");
    }


    /* Unfollow the company, clearing cached company responses first
     */
    public void unFollowCompany(Integer companyId, final ViewCallback<APIResult> viewCallback) {
        // Clear cache
        DB.get().execSqlAsync("delete from cache where url like '%/company%' ");

        // Mirrors followCompany against the unfollow endpoint, with the same cache purge and a
        // POST.
        Request<APIResult> request = new Request<APIResult>(viewCallback.getContext(),
                EndPoint.unFollowCompany(companyId),
                APIResult.class, new Callback<APIResult>() {
            @Override
            public void onBefore() {

                viewCallback.onBefore();
            }

            @Override
            public void onSuccess(APIResult data) {
                GA.getInstance().sendEvent("bevydroid-user", "company", "leave_company");
                viewCallback.sendSuccessToUI(data);

            }

            @Override
            public void onError(int errorType, String errors) {
                viewCallback.sendFailureToUI(errors);
            }

            @Override
            public void onFinish() {
                viewCallback.onFinish();
            }
        });
        request.send("POST");
    }

    /* Fetch the company detail by its id
	 */
    public void getCompanyById(Integer companyId, final ViewCallback<CompanyDetails> viewCallback) {

        // The URL is EndPoint.COMPANY with the id appended as text, so id 42 adds "42"; a null
        // companyId appends "null".
        Request<JsonObject> request = new Request<JsonObject>(viewCallback.getContext(),
                EndPoint.COMPANY + companyId,
                JsonObject.class, new Callback<JsonObject>() {
            @Override
            public void onBefore() {
                viewCallback.onBefore();
            }

            @Override
            public void onSuccess(JsonObject data) {
                // Decoded into a new CompanyDetails; this instance is left unchanged.
                CompanyDetails details = (CompanyDetails) Deserializer.jsonToObj(data, CompanyDetails.class);
                viewCallback.sendSuccessToUI(details);
            }

            @Override
            public void onError(int errorType, String errors) {
                viewCallback.sendFailureToUI(errors);
            }

            @Override
            public void onFinish() {
                viewCallback.onFinish();
            }
        });

        request.setCacheTimeout(DEFAULT_CACHE_TIMEOUT);
        request.send("GET");
    }

    /**
     * get list of posts by company id for the page
     *
     * @param pageNo
     * @param pageCount
     * @param viewCallback
     */
    public void getAllPosts(int pageNo, int pageCount, ViewCallback<ArrayList<GeneralPost>> viewCallback) {
        // Passes this.id, so the instance must already hold an id, for example one decoded from a
        // company list or from getCompanyById.
        Post.getAllCompanyPosts(this.id, pageNo, pageCount,true, viewCallback);
    }


    public void getAllMembers(int pageNo, int count,
                              final ViewCallback<ArrayList<CompanyFollower>> viewCallback) {

        // Uses this.id as the company and asks for page pageNo with count followers.
        Request<JsonObject> request = new Request<JsonObject>(viewCallback.getContext(),
                EndPoint.getCompanyFollowers(this.id, pageNo, count),
                JsonObject.class, new Callback<JsonObject>() {
            @Override
            public void onBefore() {
                viewCallback.onBefore();
            }

            @Override
            public void onSuccess(JsonObject data) {

                // Expects a "data" array in the reply; each element becomes one CompanyFollower,
                // kept in server order.
                JsonArray membersJson = data.get("data").getAsJsonArray();
                // Sized to the array up front so the list does not grow while it is filled.
                ArrayList<CompanyFollower> userList = new ArrayList<CompanyFollower>(membersJson.size());
                for (JsonElement obj : membersJson) {
                    CompanyFollower user = (CompanyFollower) Deserializer.jsonToObj(obj, CompanyFollower.class);
                    userList.add(user);
                }

                viewCallback.sendSuccessToUI(userList);
            }

            @Override
            public void onError(int errorType, String errors) {
                viewCallback.sendFailureToUI(errors);
            }

            @Override
            public void onFinish() {
                viewCallback.onFinish();
            }
        });

        request.setCacheTimeout(DEFAULT_CACHE_TIMEOUT);
        request.send("GET");
    }
}
