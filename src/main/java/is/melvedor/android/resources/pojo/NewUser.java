/*
 * Models a user account and profile and runs the user API calls built on it. create, update and
 * updatePassword send this object's fields through a Retrofit UserApiInterface, and resetPassword
 * needs only an email. The four profile list getters instead use the app's Request class to GET a
 * sub-resource under EndPoint.USER plus this.id, with a cache timeout of 60, and deserialize each
 * array element into the matching profile type. Every method signals onBefore on the given
 * ViewCallback, then a success or failure, then onFinish. The getters need id set, for example
 * through the one-argument constructor.
 */
package is.melvedor.android.resources.pojo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import is.melvedor.android.Bevy;
import is.melvedor.android.Util.ParseErrorResponse;
import is.melvedor.android.Util.ServiceGenerator;
import is.melvedor.android.Util.UserApiInterface;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.handlers.json.Deserializer;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.http.EndPoint;
import is.melvedor.android.lib.http.Request;
import is.melvedor.android.resources.user.UserProfileAward;
import is.melvedor.android.resources.user.UserProfileLanguages;
import is.melvedor.android.resources.user.UserProfileSkill;
import is.melvedor.android.resources.user.WorkHistory;
import is.melvedor.android.service.BevyService;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class NewUser {

    public static final String TAG                  = "NewUser";
    public static final int DEFAULT_CACHE_TIMEOUT   = 1;

    @Expose public String id;
    @Expose public String email;
    @Expose public String password;
    @Expose public String status;
    @Expose public String skype;
    @Expose public String phone;
    @Expose public String address;
    @Expose public Double lat;
    @Expose public Double lng;
    /**
     * From here on the Java name differs from the JSON key; the SerializedName key is what goes
     * over the wire, so "desc" fills about, "university_name" fills tenantName and
     * "graduation_year" fills pledgeYear.
     */
    @Expose @SerializedName("desc")                 public String about;
    @Expose @SerializedName("first_name")           public String firstName;
    @Expose @SerializedName("last_name")            public String lastName;
    @Expose @SerializedName("university_name")      public String tenantName;
    @Expose @SerializedName("course")               public String areaOfStudy;
    @Expose @SerializedName("experience")           public Integer experience;
    @Expose @SerializedName("graduation_year")      public Integer pledgeYear;
    /**
     * A primitive boolean, so it reads false rather than null when the key is absent.
     */
    @Expose @SerializedName("looking_for_job")      public boolean isLookingForJob;
    /**
     * currentPassword and passwordConfirmation are read only by updatePassword, together with
     * password.
     */
    @Expose @SerializedName("current_password")     public String currentPassword;
    @Expose @SerializedName("password_confirmation") public String passwordConfirmation;

    public NewUser() {}

    /**
     * Sets only the id, which is all the four profile list getters need to build their URLs.
     */
    public NewUser(String id) {
        this.id = id;
    }

    /**
     * Registers a new account with this whole object as the request body; the result carries the
     * new user's id.
     */
    public void create(final ViewCallback<NewUserResult> callback) {

        // A new service proxy is built on each call.
        UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);

        callback.onBefore();

        userApiInterface.createUser(this, new Callback<NewUserResult>() {
            @Override
            public void success(NewUserResult newUserResult, retrofit.client.Response response) {
                if (newUserResult != null) {
                    callback.sendSuccessToUI(newUserResult);
                    callback.onFinish();
                }
            }

            @Override
            public void failure(RetrofitError error) {

                // A failure with no HTTP response, such as a network error, skips sendFailureToUI
                // and reaches only onFinish; when a body exists, the view gets the text that
                // ParseErrorResponse.trimMessage extracts for the key "error".
                if (error.getResponse() != null && error.getResponse().getBody() != null)
                 {
                    // The body is cast to TypedByteArray and its bytes are decoded with the
                    // platform's default charset.
                    String message = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                    callback.sendFailureToUI(ParseErrorResponse.trimMessage(message, "error"));
                }
                callback.onFinish();
            }
        });
    }

    public void getAwards(final ViewCallback<ArrayList<UserProfileAward>> callback) {

        // For an id of "42" the URL is EndPoint.USER followed by "/42/awards.json"; a null id
        // yields "/null/awards.json".
        String url = EndPoint.USER + "/" + this.id + "/awards.json";
        // Request is given Bevy.context, the URL and JsonArray as the expected body type, and its
        // callbacks are bridged one to one onto the ViewCallback.
        Request<JsonArray> request = new Request<JsonArray>(
                Bevy.context,
                url,
                JsonArray.class,
                new is.melvedor.android.lib.http.Callback<JsonArray>() {
                    @Override
                    public void onBefore() {
                        callback.onBefore();
                    }

                    @Override
                    public void onSuccess(JsonArray data) {
                        ArrayList<UserProfileAward> awards = new ArrayList<UserProfileAward>();
                        for (JsonElement obj : data) {
                            // Each array element becomes one UserProfileAward, in the order
                            // returned.
                            awards.add((UserProfileAward) Deserializer.jsonToObj(obj, UserProfileAward.class));
                        }
                        callback.sendSuccessToUI(awards);
                    }

                    @Override
                    public void onError(int responseMessage, String errors) {
                        // The error code and text are dropped; the view receives null as its
                        // failure message.
                        callback.sendFailureToUI(null);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
        // Set before send, so the request goes out with a cache timeout of 60 in whatever unit
        // Request uses.
        request.setCacheTimeout(60);
        // send starts the request; the callback methods above run from Request's side.
        request.send("GET");
    }

    public void getAllSkills(final ViewCallback<ArrayList<UserProfileSkill>> callback) {

        // This path has no ".json" suffix, unlike awards and work histories.
        String url = EndPoint.USER + "/" + this.id + "/skills";
        Request<JsonArray> request = new Request<JsonArray>(
                Bevy.context,
                url,
                JsonArray.class,
                new is.melvedor.android.lib.http.Callback<JsonArray>() {
                    @Override
                    public void onBefore() {
                        callback.onBefore();
                    }

                    @Override
                    public void onSuccess(JsonArray data) {
                        ArrayList<UserProfileSkill> skills = new ArrayList<UserProfileSkill>();

                        for (JsonElement json : data) {
                            skills.add((UserProfileSkill) Deserializer.jsonToObj(json, UserProfileSkill.class));
                        }
                        callback.sendSuccessToUI(skills);
                        callback.onFinish();
                    }

                    @Override
                    public void onError(int responseMessage, String errors) {
                        callback.sendFailureToUI(null);
                        callback.onFinish();
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });

        request.setCacheTimeout(60);
        request.send("GET");
    }

    public void getAllWorkHistories(final ViewCallback<ArrayList<WorkHistory>> callback) {

        // Same pattern as getAwards, with each element parsed as a WorkHistory.
        String url = EndPoint.USER + "/" + this.id + "/work_histories.json";
        Request<JsonArray> request = new Request<JsonArray>(
                Bevy.context,
                url,
                JsonArray.class,
                new is.melvedor.android.lib.http.Callback<JsonArray>() {
                    @Override
                    public void onBefore() {
                        callback.onBefore();
                    }

                    @Override
                    public void onSuccess(JsonArray data) {
                        ArrayList<WorkHistory> work_histories = new ArrayList<WorkHistory>();

                        for (JsonElement json : data) {
                            work_histories.add((WorkHistory) Deserializer.jsonToObj(json, WorkHistory.class));
                        }
                        callback.sendSuccessToUI(work_histories);
                        callback.onFinish();
                    }

                    @Override
                    public void onError(int responseMessage, String errors) {
                        callback.sendFailureToUI(null);
                        callback.onFinish();
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });

        request.setCacheTimeout(60);
        request.send("GET");
    }

    public void getAllLanguages(final ViewCallback<ArrayList<UserProfileLanguages>> callback) {

        // Like skills, this path has no ".json" suffix.
        String url = EndPoint.USER + "/" + this.id + "/languages";
        Request<JsonArray> request = new Request<JsonArray>(
                Bevy.context,
                url,
                JsonArray.class,
                new is.melvedor.android.lib.http.Callback<JsonArray>() {
                    @Override
                    public void onBefore() {
                        callback.onBefore();
                    }

                    @Override
                    public void onSuccess(JsonArray data) {
                        ArrayList<UserProfileLanguages> languages = new ArrayList<UserProfileLanguages>();
                        for (JsonElement obj : data) {
                            languages.add((UserProfileLanguages) Deserializer.jsonToObj(obj, UserProfileLanguages.class));
                        }
                        callback.sendSuccessToUI(languages);
                        callback.onFinish();
                    }

                    @Override
                    public void onError(int responseMessage, String errors) {
                        callback.sendFailureToUI(null);
                        callback.onFinish();
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });

        request.setCacheTimeout(60);
        request.send("GET");
    }

    public void updatePassword(final ViewCallback<APIResult> callback) {

        UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);

        callback.onBefore();

        // Sends currentPassword, password and passwordConfirmation as stored on this object, so
        // all three must be set before the call; no other fields are sent.
        userApiInterface.updatePassword(currentPassword, password, passwordConfirmation, new Callback<APIResult>() {
            @Override
            public void success(APIResult result, retrofit.client.Response response) {
                if (result != null) {
                    callback.sendSuccessToUI(result);
                    callback.onFinish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The view gets error.toString(), not the server's parsed error text as in create.
                callback.sendFailureToUI(error.toString());
                callback.onFinish();
            }
        });
    }

    /**
     * Static because it needs only an email and no NewUser instance.
     */
    public static void resetPassword(String email, final ViewCallback<APIResult> callback) {
        UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);

        callback.onBefore();

        userApiInterface.resetPassword(email, new Callback<APIResult>() {
            @Override
            public void success(APIResult apiResult, retrofit.client.Response response) {
                if(apiResult != null){
                    callback.sendSuccessToUI(apiResult);
                    callback.onFinish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Same handling as create: only a failure that carries a response body reaches
                // sendFailureToUI, while onFinish runs either way.
                if (error.getResponse() != null && error.getResponse().getBody() != null)
                {
                    String message = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                    // Also prints the raw error body to standard output.
                    System.out.println("message : "+ message);
                    callback.sendFailureToUI(ParseErrorResponse.trimMessage(message, "error"));
                }
                callback.onFinish();
            }
        });

    }

    public void update(final ViewCallback<APIResult> callback) {

        UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);
        callback.onBefore();

        // The whole object is sent as the profile body.
        userApiInterface.updateProfile(this, new Callback<APIResult>() {
            @Override
            public void success(APIResult result, retrofit.client.Response response) {
                if (result != null) {
                    // After a successful update, profile data is reloaded for Bevy.LoggedInUserId
                    // rather than for this.id, and this happens before the view hears of success.
                    BevyService.reloadProfileData(Bevy.LoggedInUserId);
                    callback.sendSuccessToUI(result);
                    callback.onFinish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.sendFailureToUI(error.toString());
                callback.onFinish();
            }
        });
    }
}
