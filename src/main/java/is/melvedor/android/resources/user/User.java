/*
 * Gateway for user-level server calls: searching users, recommended users and professionals,
 * friend and pending-friend lists, and deleting the account. Each request method builds a Retrofit
 * UserApiInterface through ServiceGenerator and calls onBefore on the given ViewCallback. On the
 * asynchronous reply it turns the data into MiniUser or Friend lists, or an APIResult for delete,
 * and passes that to sendSuccessToUI followed by onFinish. Only search keeps state across calls:
 * it remembers its last callback so that a newer search cancels the older one. The class is
 * reached through one lazily created shared instance.
 */
package is.melvedor.android.resources.user;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import is.melvedor.android.Bevy;
import is.melvedor.android.Util.ServiceGenerator;
import is.melvedor.android.Util.UserApiInterface;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.handlers.json.Deserializer;
import is.melvedor.android.lib.handlers.json.ObjectMapper;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.resources.pojo.Friend;
import is.melvedor.android.search.MiniUser;
import is.melvedor.android.service.BevyService;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class User {

    /**
     * Created on the first getInstance call and returned to every later caller.
     */
    private static User singletonInstance;
    /**
     * Callback of the most recent search, kept only so the next search can cancel it; the other
     * methods never touch it.
     */
    private ViewCallback viewCallbackReference;

    public static User getInstance() {
        if (singletonInstance == null) {
            singletonInstance = new User();
        }
        return singletonInstance;
    }

    public void search(int pageNo, String keyword, final ViewCallback<ArrayList<MiniUser>> callback) {

        // A new search first cancels through the previous search's callback, so typing "ab" then
        // "abc" asks the "ab" callback to drop its request before "abc" is sent.
        if (viewCallbackReference != null) {
            viewCallbackReference.cancelPreviousRequest();
        }
        viewCallbackReference = callback;

        UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);

        // onBefore is called before the request is queued, and each handled reply ends with
        // onFinish after the UI has been sent a result.
        callback.onBefore();

        userApiInterface.searchUser(keyword, pageNo, new Callback<JsonArray>() {
            @Override
            public void success(JsonArray data, Response response) {
                if (data != null) {
                    Log.d("", "Response : Success " + data.toString());

                    ArrayList<MiniUser> users = new ArrayList<MiniUser>();
                    // Each array element is deserialized on its own, keeping the server's order in
                    // the list.
                    for (JsonElement obj : data) {
                        MiniUser usr = (MiniUser) Deserializer.jsonToObj(obj, MiniUser.class);
                        users.add(usr);
                    }
                    Log.d("success", data.toString());
                    // Reports to the callback this search was started with.
                    callback.sendSuccessToUI(users);
                    // The analytics event fires after the UI has the results, and before onFinish.
                    GA.getInstance().sendEvent("bevydroid-user", "user_search", "user_searched");
                    callback.onFinish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
                callback.sendFailureToUI(null);
                callback.onFinish();

            }
        });
    }

    /**
     * Same flow as search but with no cancelling of earlier calls, and the elements are mapped in
     * one pass by ObjectMapper.objectFor, whose items are cast to MiniUser.
     */
    public void getRecommendedUsers(int pageNo, int count, final ViewCallback<ArrayList<MiniUser>> callback) {
        UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);

        callback.onBefore();

        userApiInterface.getRecommendedUsers(pageNo, count, new Callback<JsonArray>() {
            @Override
            public void success(JsonArray result, Response response) {

                if (result != null) {
                    Log.d("Success", "Response : Success " + result.toString());
                    ArrayList<MiniUser> users = new ArrayList<MiniUser>();
                    for (Object user : ObjectMapper.objectFor(result, MiniUser.class)) {
                        users.add((MiniUser) user);
                    }
                    callback.sendSuccessToUI(users);
                    callback.onFinish();
                }
            }

            @Override
            public void failure(RetrofitError error) {

                Log.d("Success", "Response : Failure " + error.getMessage());
                callback.onFinish();
            }
        });
    }

    // get professionals in my network
    public void getProfessionalsInNetwork(int pageNo, int count, final ViewCallback<ArrayList<MiniUser>> callback) {
        // Mirrors getRecommendedUsers step for step; only the UserApiInterface method differs.
        UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);

        callback.onBefore();

        userApiInterface.getProfessionalsInNetwork(pageNo, count, new Callback<JsonArray>() {
            @Override
            public void success(JsonArray result, Response response) {

                if (result != null) {
                    Log.d("Success", "Response : Success " + result.toString());
                    ArrayList<MiniUser> users = new ArrayList<MiniUser>();
                    for (Object user : ObjectMapper.objectFor(result, MiniUser.class)) {
                        users.add((MiniUser) user);
                    }
                    callback.sendSuccessToUI(users);
                    callback.onFinish();
                }
            }

            @Override
            public void failure(RetrofitError error) {

                Log.d("Success", "Response : Failure " + error.getMessage());
                callback.onFinish();
            }
        });
    }


    /**
     * Asks the server to delete the account; deleteUser is called with only a callback and no user
     * id.
     */
    public void delete(final ViewCallback<APIResult> callback) {
        UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);

        callback.onBefore();
        userApiInterface.deleteUser(new Callback<APIResult>() {

            @Override
            public void success(APIResult data, Response response) {
                if (data != null) {
                    callback.sendSuccessToUI(data);
                    callback.onFinish();
                } else {
                    // A delete answered with no content still counts as done.
                    success(new APIResult(), response);
                }
            }

            @Override
            public void failure(RetrofitError error) {

                Log.d("Success", "Response : Failure " + error.getMessage());
                callback.sendFailureToUI(null);
                callback.onFinish();
            }
        });
    }

    /**
     * Shortcut for getFriendsFor with Bevy.LoggedInUserId, read at call time.
     */
    public void getMyFriends(int pageNo,int count,ViewCallback<List<Friend>> viewCallback) {
        getFriendsFor(Bevy.LoggedInUserId,pageNo, count, viewCallback);
    }

    /**
     * Fetches one page of any user's friends; userId, pageNo and count are passed straight through
     * to getMyFriends on the API interface.
     */
    public void getFriendsFor(String userId, int pageNo,int count,ViewCallback<List<Friend>> viewCallback){
        UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);

        viewCallback.onBefore();

        userApiInterface.getMyFriends(userId,pageNo,count,new Callback<JsonArray>() {
            @Override
            public void success(JsonArray data, Response response) {
                if(data!=null){
                    Log.d("", "Response : Success " + data.toString());
                    // Sized to the array length, since each element yields exactly one Friend.
                    ArrayList<Friend> friends = new ArrayList<Friend>(data.size());
                    for(JsonElement friend : data){
                        friends.add((Friend)Deserializer.jsonToObj(friend,Friend.class));
                    }
                    viewCallback.sendSuccessToUI(friends);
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
     * Defaults cache to true, so no per-friend profile reload is triggered.
     */
    public void getPendingFriends(ViewCallback<ArrayList<Friend>> viewCallback) {
        getPendingFriends(true, viewCallback);
    }

        /**
         * With cache false, every returned friend also gets BevyService.reloadProfileData on its
         * id before the list reaches the UI; with true the list is passed on as received. The
         * request always targets the logged-in user.
         */
        public void getPendingFriends(final boolean cache, ViewCallback<ArrayList<Friend>> viewCallback) {
        UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);

        viewCallback.onBefore();

        userApiInterface.getPendingFriends(Bevy.LoggedInUserId,new Callback<JsonArray>() {
            @Override
            public void success(JsonArray data, Response response) {
                if(data!=null){
                    Log.d("", "Response : Success " + data.toString());
                    ArrayList<Friend> friends = new ArrayList<Friend>(data.size());
                    for(JsonElement friend : data){
                        Friend object = (Friend) Deserializer.jsonToObj(friend, Friend.class);
                        if(!cache){
                            // Runs once per friend, so a reply with 20 pending friends starts 20
                            // profile reloads.
                            BevyService.reloadProfileData(object.id);
                        }
                        friends.add(object);
                    }
                    viewCallback.sendSuccessToUI(friends);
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

}
