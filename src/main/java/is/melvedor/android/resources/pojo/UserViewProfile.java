/*
 * UserViewProfile holds one user's profile as the API returns it, and also serves as the entry
 * point for the user-related network calls. Gson fills its fields from JSON through the Expose and
 * SerializedName mappings, and the whole object moves between components as a single JSON string
 * inside a Parcel. The request methods build a UserApiInterface through ServiceGenerator on every
 * call. They report through a ViewCallback, mostly in the order onBefore, then sendSuccessToUI or
 * sendFailureToUI, then onFinish. Several of them also write shared state: the Bevy globals,
 * default SharedPreferences keys, the local cache table and local broadcasts.
 */
package is.melvedor.android.resources.pojo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import is.melvedor.android.Bevy;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.Util.ServiceGenerator;
import is.melvedor.android.Util.UserApiInterface;
import is.melvedor.android.lib.Auth.Auth;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.db.DB;
import is.melvedor.android.lib.handlers.json.Deserializer;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.notification.NotificationsView;
import is.melvedor.android.resources.Notifications.FriendAcceptedNotification;
import is.melvedor.android.resources.Notifications.FriendRequestedNotification;
import is.melvedor.android.resources.Notifications.Notification;
import is.melvedor.android.resources.Notifications.PostCommentedNotification;
import is.melvedor.android.resources.Notifications.PostLikedNotification;
import is.melvedor.android.resources.Notifications.ProfileViewNotification;
import is.melvedor.android.resources.Notifications.UpdatePicNotification;
import is.melvedor.android.resources.Notifications.UserMessagedNotification;
import is.melvedor.android.resources.Notifications.VerifyEmailNotification;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserViewProfile extends APIResult implements Parcelable {

    /**
     * Mirrors writeToParcel, which writes exactly one string. createFromParcel reads that string
     * back and turns the JSON into a new instance, so both sides must keep using the same field
     * names.
     */
    public static final Creator<UserViewProfile> CREATOR = new Creator<UserViewProfile>() {
        @Override
        public UserViewProfile createFromParcel(Parcel parcel) {
            return (UserViewProfile) Deserializer.jsonToObj(parcel.readString(), UserViewProfile.class);
        }

        @Override
        public UserViewProfile[] newArray(int i) {
            return new UserViewProfile[i];
        }
    };
    /**
     * USER_PROFILE_SCORE, TOTAL_USERS_COUNT and TOTAL_VIEWS_COUNT are keys in the default
     * SharedPreferences. getUserScore, updateUserScore, getUsersCount and getCompanyViewsCount
     * write to them, so readers elsewhere must use these same constants.
     */
    public static final String USER_PROFILE_SCORE = "use_profile_score";
    public static final String TOTAL_USERS_COUNT = "total_users_count";
    public static final String TOTAL_VIEWS_COUNT = "total_views_count";
    public static final int DEFAULT_CACHE_TIMEOUT = 180;
    /**
     * This is used as the action of the local broadcast sent after notifications load, so a
     * receiver has to register for this exact string.
     */
    public static final String UPDATE_NOTIFICATION_COUNT = "notificaiton_count";
    @Expose
    public String id;
    @Expose
    public String username;
    @SerializedName("first_name")
    @Expose
    public String firstName;
    @SerializedName("last_name")
    @Expose
    public String lastName;
    @Expose
    public String gender;

    @SerializedName("visible")
    @Expose
    public String visible = "";

    @Expose
    public String email;
    @Expose
    public boolean confirmed;
    @Expose
    public Professional professional;
    @Expose
    public Detailed detailed;
    @SerializedName("profile_photo")
    @Expose
    public ProfilePhoto profilePhoto;
    @SerializedName("course")
    @Expose
    public String areaOfStudy;
    @SerializedName("graduation_year")
    @Expose
    public int pledgeYear;
    @Expose
    public String about;

    @SerializedName("tenant_id")
    @Expose
    public int tenantId;

    @SerializedName("photo")
    @Expose
    public String defaultPhoto;

    @Expose
    public UserProfileStats stats;

    // object
    private static Object mLock = new Object();
    private static Drawable sDefaultImage;

    public UserViewProfile() {}

    public UserViewProfile(String userId) {
        this.id = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The default Gson built here writes every non-static, non-transient field and ignores the
     * Expose marks. mLock and sDefaultImage are static, so they never end up in the parcel.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(this, UserViewProfile.class);
        parcel.writeString(json);
    }

    /**
     * Joins the names with one space only when both are present. For example, "Ann" and "Lee" give
     * "Ann Lee", "Ann" with a null last name gives "Ann", and two nulls give an empty string. An
     * empty string counts as present here, so "Ann" and "" give "Ann ".
     */
    public String getFullName() {
        if (firstName == null && lastName == null) {
            return "";
        } else if (firstName != null && lastName != null) {
            return (firstName + " " + lastName);
        } else if (firstName == null) {
            return lastName;
        } else {
            return firstName;
        }
    }

    /**
     * Loads the drawable once and shares it across all instances. The synchronized block stops two
     * threads from both loading it while the field is still null. Bevy.context must already be set
     * before the first call.
     */
    public Drawable getDefaultImage() {
        synchronized (mLock) {
            if (sDefaultImage == null) {
                sDefaultImage = Bevy.context
                        .getResources()
                        .getDrawable(R.drawable.default_user);
            }
        }
        return sDefaultImage;
    }

    /**
     * Builds up to two initials from the first character of each name. For example, "ann" and
     * "lee" give "AL". The last name is only read when a first name is present, so an empty or
     * null first name gives an empty string. With only a first name, its single character is
     * returned without the upper-casing step.
     */
    public String getProfilePicLetters() {
        String temp = "";
        if (firstName != null && !firstName.isEmpty()) { //found firstname
            temp += firstName.toCharArray()[0];
            if (lastName != null && !lastName.isEmpty()) {
                temp += lastName.toCharArray()[0];
                return temp.toUpperCase();
            }
        }
        return temp;
    }

    /**
     * Picks orange only when detailed and its status are both present and the status is not
     * "student", compared without regard to case. A missing detailed, a null status, or "Student"
     * all give blue.
     */
    public int getProfileRoundColor() {
        if (detailed != null && (detailed.status != null && !detailed.status.equalsIgnoreCase("student"))) {
            return Bevy.context.getResources().getColor(R.color.bevyOrange);
        } else {
            return Bevy.context.getResources().getColor(R.color.bevyBlue);
        }
    }

    /**
     * Sends the text as {"message": text} together with the type to reportUser. onBefore runs
     * before the request starts. On success, sendSuccessToUI runs only for a non-null result, but
     * onFinish runs either way.
     */
    public void report(String text, int type, final ViewCallback<APIResult> viewCallback) {
        JsonObject obj = new JsonObject();
        obj.addProperty("message", text);

        UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);
        viewCallback.onBefore();
        userApiInterface.reportUser(type, obj, new Callback<APIResult>() {
            @Override
            public void success(APIResult apiResult, Response response) {
                if (apiResult != null) {
                    Log.d("", "Response : Success " + apiResult.toString());
                    viewCallback.sendSuccessToUI(apiResult);
                }
                viewCallback.onFinish();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
                viewCallback.sendFailureToUI(error.toString());
                viewCallback.onFinish();
            }
        });
    }

    /**
     * Same as getMe(false, ...), so this form always refreshes the stored preferences and clears
     * the cached responses.
     */
    public static void getMe(final ViewCallback<UserViewProfile> viewCallback) {
        getMe(false, viewCallback);
    }

    /**
     * The cache flag decides whether the fetched user is also written to preferences and whether
     * cached responses are dropped. When it is true, only the in-memory globals and the broadcast
     * are updated.
     */
    public static void getMe(final boolean cache, final ViewCallback<UserViewProfile> viewCallback) {
        UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);
        userApiInterface.loadUser(new Callback<UserViewProfile>() {
            @Override
            public void success(UserViewProfile user, Response response) {
                if (user != null) {
                    //get user id and save it
                    Bevy.LoggedInUserId = user.id;
                    Bevy.visible = user.visible;
                    Bevy.me = user;
                    if (!cache) {
                        // store the user locally and drop cached responses for this user
                        updateUserDataToSharedPreferences(user);
                        // Removes every cache row whose url contains "users/<id>". For id 42 the
                        // pattern becomes '%users/42%', and sqlEscapeString quotes it and escapes
                        // any quote marks inside the id.
                        DB.get().execSqlAsync("delete from cache where url like "
                                + DatabaseUtils.sqlEscapeString("%users/" + Bevy.LoggedInUserId + "%"));
                    }
                    // Broadcast only after Bevy.me is replaced, so receivers of
                    // "CURRENT_USER_UPDATE" read the new user.
                    LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(new Intent("CURRENT_USER_UPDATE"));
                    viewCallback.sendSuccessToUI(user);
                    viewCallback.onFinish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
                viewCallback.sendFailureToUI(null);
                viewCallback.onFinish();
            }
        });
    }

    /**
     * Expects user.detailed to be present, since its status is both stored and passed on. The keys
     * come from the Auth instance, so other code reading the logged-in name, id, photo or status
     * must use those same keys.
     */
    private static void updateUserDataToSharedPreferences(UserViewProfile user) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Bevy.context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(Auth.getInstance().LOGGED_IN_FIRST_NAME, user.firstName);
        edit.putString(Auth.getInstance().LOGGED_IN_LAST_NAME, user.lastName);
        edit.putString(Auth.getInstance().LOGGED_IN_USER_ID, user.id);
        edit.putString(Auth.getInstance().LOGGED_IN_USER_PHOTO, user.defaultPhoto);
        edit.putString(Auth.getInstance().LOGGED_IN_USER_STATUS, user.detailed.status);
        // apply() saves the edits to disk in the background. The in-memory preferences already
        // hold the new values when the next line runs.
        edit.apply();

        // call intialize AppColor
        CommonMethods.initializeAppColor(user.detailed.status);
    }

    /**
     * Calls the full form with useCache set to true.
     */
    public static void findByID(String id, final ViewCallback<Friend> viewCallback) {
        findByID(true, id, viewCallback);
    }

    /**
     * The response is read as a raw JsonObject and turned into a Friend, not into a
     * UserViewProfile. A null body skips sendSuccessToUI but still calls onFinish.
     */
    public static void findByID(boolean useCache, String id , final ViewCallback<Friend> viewCallback) {
        UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);
        userApiInterface.loadUserById( id, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject user, Response response) {
                if (user != null) {
                    Friend friend = (Friend) Deserializer.jsonToObj(user, Friend.class);
                    viewCallback.sendSuccessToUI(friend);
                }
                viewCallback.onFinish();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
                viewCallback.sendFailureToUI(null);
                viewCallback.onFinish();
            }
        });
    }

    public void getAllNotifications(final ViewCallback<ArrayList<NotificationsView>> viewCallback) {

        // Uses the callback's context when it has one and otherwise falls back to the application
        // context held in Bevy.
        Context context = viewCallback.getContext();
        if (context == null) {
            context = Bevy.context;
        }

        UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);
        userApiInterface.getAllNotifications(new Callback<JsonArray>() {
            @Override
            public void success(JsonArray array, Response response) {
                if (array != null) {
                    SharedPreferences sp = Bevy.context.getSharedPreferences("BEVY-PREF", Context.MODE_PRIVATE);
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    ArrayList<NotificationsView> notificationViews = new ArrayList<>();
                    Notification curNotification = null;
                    for (JsonElement obj : array) {
                        curNotification = null;
                        // Each element must be an object with a string "type" field. A type that
                        // getNotificationType does not recognise returns null, and that entry is
                        // skipped.
                        Notification.NOTIFICATION_TYPE notificationType = Notification.getNotificationType(obj.getAsJsonObject().get("type").getAsString());
                        if (notificationType != null) {
                            // Each known type is deserialized into its own Notification subclass.
                            // Any enum value not listed here leaves curNotification null, so that
                            // entry never reaches the list.
                            switch (notificationType) {
                                case POST_LIKED:
                                    curNotification = (Notification) Deserializer.jsonToObj(obj, PostLikedNotification.class);
                                    break;
                                case POST_COMMENTED:
                                    curNotification = (Notification) Deserializer.jsonToObj(obj, PostCommentedNotification.class);
                                    break;
                                case FRIEND_ACCECPTED:
                                    curNotification = (Notification) Deserializer.jsonToObj(obj, FriendAcceptedNotification.class);
                                    break;
                                case USER_MESSAGED:
                                    curNotification = (Notification) Deserializer.jsonToObj(obj, UserMessagedNotification.class);
                                    break;
                                case VERIFY_EMAIL:
                                    curNotification = (Notification) Deserializer.jsonToObj(obj, VerifyEmailNotification.class);
                                    break;
                                case VIEWED_PROFILE:
                                    curNotification = (Notification) Deserializer.jsonToObj(obj, ProfileViewNotification.class);
                                    break;
                                case PROFILE_PHOTO:
                                    curNotification = (Notification) Deserializer.jsonToObj(obj, UpdatePicNotification.class);
                                    break;
                                case FRIEND_REQUESTED:
                                    curNotification = (Notification) Deserializer.jsonToObj(obj, FriendRequestedNotification.class);
                                    break;
                                default:
                                    curNotification = null;
                            }
                        }
                        // Only entries that parsed into a Notification get a NotificationsView,
                        // and the list keeps the server's order.
                        if (curNotification != null) {
                            NotificationsView notify = new NotificationsView(curNotification);
                            notificationViews.add(notify);
                        }
                    }
                    viewCallback.sendSuccessToUI(notificationViews);
                    // Stores the time the fetch finished under "NOTIFICATION_REFRESH_COUNT" in the
                    // "BEVY-PREF" preferences.
                    sp.edit().putLong("NOTIFICATION_REFRESH_COUNT", currentTime).apply();
                    // Stores the raw array size, which counts skipped entries too. For example, 5
                    // elements with one unknown type give 4 views but a stored count of 5.
                    sp.edit().putInt("notification_count", array.size()).apply();
                    // Tells listeners the stored count has changed. They read it from "BEVY-PREF".
                    LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(new Intent(UPDATE_NOTIFICATION_COUNT));
                }
                viewCallback.onFinish();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
                viewCallback.sendFailureToUI(null);
                viewCallback.onFinish();
            }
        });
    }

    /**
     * Replaces null with an empty string for lastName, gender and areaOfStudy only. firstName and
     * the other fields keep whatever they hold.
     */
    public void clearNulls() {
        if (lastName == null) {
            lastName = "";
        }
        if (gender == null) {
            gender = "";
        }
        if (areaOfStudy == null) {
            areaOfStudy = "";
        }
    }

    /**
     * Reads the stats of Bevy.me, so getMe must have stored a user with stats first. The check is
     * inclusive: a progress of 60 passes and 59 fails.
     */
    public boolean isProfileCompleteForJob() {
       return (Bevy.me.stats.profileProgress >= 60);
    }

    /**
     * Sends the given JSON body to sendVerificationCode as it is. Success reaches the UI only with
     * a non-null result, and failure passes the error's text.
     */
    public void sendPhoneVerificationCode(JsonObject obj, final ViewCallback<APIResult> viewCallback) {

        UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);
        viewCallback.onBefore();
        userApiInterface.sendVerificationCode(obj, new Callback<APIResult>() {
            @Override
            public void success(APIResult apiResult, Response response) {
                if (apiResult != null) {
                    viewCallback.sendSuccessToUI(apiResult);
                    viewCallback.onFinish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
                viewCallback.sendFailureToUI(error.toString());
                viewCallback.onFinish();
            }
        });
    }

    /**
     * Sends the given body to validateVerificationCode and reports back in the same way as
     * sendPhoneVerificationCode.
     */
    public void verfiyVerificationCode(JsonObject obj, final ViewCallback<APIResult> viewCallback) {

        UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);
        viewCallback.onBefore();
        userApiInterface.validateVerificationCode(obj, new Callback<APIResult>() {
            @Override
            public void success(APIResult apiResult, Response response) {
                if (apiResult != null) {
                    viewCallback.sendSuccessToUI(apiResult);
                    viewCallback.onFinish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
                viewCallback.sendFailureToUI(error.toString());
                viewCallback.onFinish();
            }
        });
    }

    /**
     * The response must carry a numeric "score". The UI gets the full float, but preferences keep
     * its int value. For example, 72.9 reaches the UI as 72.9 and is stored as 72.
     */
    public static void getUserScore(final ViewCallback<Float> viewCallback) {
        UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);
        viewCallback.onBefore();
        userApiInterface.userProfileScore(new Callback<JsonObject>() {
            @Override
            public void success(JsonObject obj, Response response) {
                if (obj != null) {
                    Float score = obj.get("score").getAsFloat();
                    viewCallback.sendSuccessToUI(score);
                    PreferenceManager.getDefaultSharedPreferences(Bevy.context).edit().putInt(USER_PROFILE_SCORE, score.intValue()).apply();
                    viewCallback.onFinish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
                viewCallback.sendFailureToUI(error.toString());
                viewCallback.onFinish();
            }
        });
    }

    /**
     * Does the same fetch and store as getUserScore but has no callback. A failure is only logged,
     * and any value already stored stays as it was.
     */
    public static void updateUserScore() {
        UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);
        userApiInterface.userProfileScore(new Callback<JsonObject>() {
            @Override
            public void success(JsonObject obj, Response response) {
                if (obj != null) {
                    Float score = obj.get("score").getAsFloat();
                    PreferenceManager.getDefaultSharedPreferences(Bevy.context).edit().putInt(USER_PROFILE_SCORE, score.intValue()).apply();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
            }
        });
    }

    /**
     * Reads "count" as an int, sends it to the UI, and stores the same value under
     * TOTAL_USERS_COUNT.
     */
    public static void getUsersCount(final ViewCallback<Integer> viewCallback) {
        UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);
        viewCallback.onBefore();
        userApiInterface.userProfileCount(new Callback<JsonObject>() {
            @Override
            public void success(JsonObject obj, Response response) {
                if (obj != null) {
                    viewCallback.sendSuccessToUI(obj.get("count").getAsInt());
                    PreferenceManager.getDefaultSharedPreferences(Bevy.context).edit().putInt(TOTAL_USERS_COUNT, obj.get("count").getAsInt()).apply();
                    viewCallback.onFinish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
                viewCallback.sendFailureToUI(error.toString());
                viewCallback.onFinish();
            }
        });
    }

    /**
     * Uses the same endpoint as getCompanyViewsDetails but passes on only companyMeta.totalCount,
     * which it also stores under TOTAL_VIEWS_COUNT.
     */
    public static void getCompanyViewsCount(final ViewCallback<Integer> viewCallback) {
        UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);
        viewCallback.onBefore();
        userApiInterface.userCompanyView(new Callback<JsonObject>() {
            @Override
            public void success(JsonObject obj, Response response) {
                if (obj != null) {
                    Log.d("", "Response : Success " + obj.toString());
                    Company company = (Company) Deserializer.jsonToObj(obj, Company.class);
                    viewCallback.sendSuccessToUI(company.companyMeta.totalCount);
                    PreferenceManager.getDefaultSharedPreferences(Bevy.context).edit()
                            .putInt(TOTAL_VIEWS_COUNT, company.companyMeta.totalCount).apply();
                }
                viewCallback.onFinish();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
                viewCallback.sendFailureToUI(error.toString());
                viewCallback.onFinish();
            }
        });
    }

    /**
     * Passes the whole parsed Company to the UI and stores nothing. A null body still ends with
     * onFinish.
     */
    public static void getCompanyViewsDetails(final ViewCallback<Company> viewCallback) {
        UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);
        viewCallback.onBefore();
        userApiInterface.userCompanyView(new Callback<JsonObject>() {
            @Override
            public void success(JsonObject obj, Response response) {
                if (obj != null) {
                    Log.d("", "Response : Success " + obj.toString());
                    Company company = (Company) Deserializer.jsonToObj(obj, Company.class);
                    viewCallback.sendSuccessToUI(company);
                }
                viewCallback.onFinish();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
                viewCallback.sendFailureToUI(error.toString());
                viewCallback.onFinish();
            }
        });
    }
}
