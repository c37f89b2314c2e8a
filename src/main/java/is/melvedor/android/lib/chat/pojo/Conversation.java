/*
 * Models one chat conversation parsed from JSON and wraps the network calls around it. Each
 * network method creates a UserApiInterface through ServiceGenerator and calls onBefore on the
 * caller's ViewCallback. It then starts an asynchronous Retrofit call, whose callback maps the
 * response and reports it with sendSuccessToUI, or with sendFailureToUI(null), and then onFinish.
 * getAsList is static and lists conversations. getMessages and delete act on this instance's id.
 * getMembers takes the conversation id as an argument. LatestMessage holds the newest message
 * nested in each conversation.
 */
package is.melvedor.android.lib.chat.pojo;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import is.melvedor.android.Util.ServiceGenerator;
import is.melvedor.android.Util.UserApiInterface;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.db.DB;
import is.melvedor.android.lib.handlers.json.Deserializer;
import is.melvedor.android.lib.handlers.json.ObjectMapper;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.search.MiniUser;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Conversation {

    private static final int default_cache_timeout = 60;

    @Expose
    public int id;

    @Expose
    public String title;
    @Expose
    public LatestMessage message;

    @Expose
    @SerializedName("created_at")
    public String createdAt;

    /**
     * The JSON "members" array lands in a field named from. It starts as an empty list, but parsed
     * JSON can still leave it null.
     */
    @Expose
    @SerializedName("members")
    public ArrayList<MiniUser> from = new ArrayList<>();

    @Expose
    @SerializedName("member_count")
    public int memberCount;

    /**
     * Takes an Integer, so passing null throws a NullPointerException when it is unboxed into the
     * int id.
     */
    public Conversation(Integer chatId){
        this.id = chatId;
    }

    public Conversation() {}

    /**
     * Same as the four-argument form with cache set to true, so no cached message responses are
     * deleted.
     */
    public static void getAsList(Integer pageNo, Integer count,
                                 final ViewCallback<List<Conversation>> callback) {
        getAsList(true, pageNo, count, callback);
    }

    /**
     * With cache false, cached rows whose url contains /messages are deleted through execSqlAsync
     * after the request has been started.
     */
    public static void getAsList(boolean cache, Integer pageNo, Integer count,
                                 final ViewCallback<List<Conversation>> callback) {
        UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);
        callback.onBefore();
        userApiInterface.getMessageConversation(pageNo, count,
                new Callback<JsonArray>() {


                    @Override
                    public void success(JsonArray data,
                                               Response response) {
                        if (data != null) {
                            // Sized to the number of JSON elements, the most it can hold, since
                            // the filter below only drops items.
                            ArrayList<Conversation> conversations = new ArrayList<>(data.size());
                            Conversation object;
                            for (JsonElement json : data) {
                                object = ((Conversation) ObjectMapper
                                        .objectFor(json, Conversation.class));
                                // Conversations with a null or empty member list, or with no
                                // latest message, are skipped entirely.
                                if (object.from != null && object.from.size() != 0 && object.message != null) {
                                    // When the latest message has no sender, the first member
                                    // stands in. For members [A, B] and message.from null, the
                                    // sender becomes A; the size check above ensures index 0
                                    // exists.
                                    if (object.message.from == null) {
                                        object.message.from = object.from.get(0);
                                    }
                                    conversations.add(object);
                                }
                            }
                            callback.sendSuccessToUI(conversations);
                            callback.onFinish();
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure sendFailureToUI is called with null, then onFinish.
                        Log.d("Success", "Response : Failure " + error.getMessage());
                        callback.sendFailureToUI(null);
                        callback.onFinish();
                    }
                });
        if (!cache) {
            DB.get().execSqlAsync("delete from cache where url like '%/messages%'");
        }
    }

    /**
     * Asks for page pageNO of messages in the conversation given by this.id, so that field must be
     * set before calling.
     */
    public void getMessages(int pageNO, final ViewCallback<ArrayList<Message>> callback) {
        UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);
        callback.onBefore();
        userApiInterface.getMessageForChat(id, pageNO,
                new Callback<JsonArray>() {
                    @Override
                    public void success(JsonArray data, Response response) {

                        if (data != null) {
                            ArrayList<Message> messages = new ArrayList<>();
                            Message object;
                            for (JsonElement obj : data) {
                                object = (Message) Deserializer.jsonToObj(obj, Message.class);
                                // Only messages with both a sender and a message value are kept;
                                // the rest are dropped without notice.
                                if (object.from != null && object.message != null) {
                                    messages.add(object);
                                }
                            }
                            callback.sendSuccessToUI(messages);
                            callback.onFinish();
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // As in getAsList, a failure reaches the caller as sendFailureToUI(null)
                        // followed by onFinish.
                        Log.d("Success", "Response : Failure " + error.getMessage());
                        callback.sendFailureToUI(null);
                        callback.onFinish();
                    }
                });
    }

    /**
     * Deletes the conversation given by this.id and passes the server's APIResult straight to the
     * UI without checking it.
     */
    public void delete(final ViewCallback<APIResult> callback) {
        UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);
        callback.onBefore();
        userApiInterface.deleteMessage(id,
                new Callback<APIResult>() {


                    @Override
                    public void success(APIResult data,
                                               Response response) {
                        callback.sendSuccessToUI(data);
                        callback.onFinish();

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
     * Uses the messagesID argument, not this.id, so any Conversation instance can fetch members
     * for any conversation.
     */
    public void getMembers(int messagesID, final ViewCallback<ArrayList<MiniUser>> callback) {
        UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);
        callback.onBefore();
        userApiInterface.getMemberForConversation(messagesID,
                new Callback<JsonArray>() {


                    @Override
                    public void success(JsonArray data,
                                               Response response) {
                        if (data != null) {
                            ArrayList<MiniUser> members = new ArrayList<>();
                            for (JsonElement obj : data) {
                                // Unlike getMessages, nothing is filtered here: each array element
                                // adds one MiniUser to the list.
                                members.add((MiniUser) Deserializer.jsonToObj(obj, MiniUser.class));
                            }
                            callback.sendSuccessToUI(members);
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
     * The newest message shown for a conversation. JSON "title" maps to subject and "message" maps
     * to body, and createdAt stays an unparsed string.
     */
    public class LatestMessage {

        @Expose
        @SerializedName("created_at")
        public String createdAt;

        @Expose
        public MiniUser from;

        @Expose
        @SerializedName("title")
        public String subject;

        @Expose
        @SerializedName("message")
        public String body;
    }
}
