/*
 * Builds an outgoing chat message and posts it to the server. send picks the endpoint: with no
 * chatId it posts to the messages endpoint to start a conversation, otherwise to that
 * conversation's endpoint. Both paths send this object as the request body, attach file as a
 * "photo" part when set, and forward onBefore, success, failure and onFinish to the caller's
 * ViewCallback. After a success they trigger a BevyService reload of the affected data.
 */
package is.melvedor.android.lib.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import is.melvedor.android.Bevy;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.http.APIResultWithId;
import is.melvedor.android.lib.http.Callback;
import is.melvedor.android.lib.http.EndPoint;
import is.melvedor.android.lib.http.Request;
import is.melvedor.android.service.BevyService;

import java.io.File;

public class NewChatMessage extends APIResult {

    @Expose
    public String content;

    /**
     * Sent under the JSON key "recipients", not "chatRecipients".
     */
    @Expose
    @SerializedName("recipients")
    public String chatRecipients;

    @Expose
    public String subject;

    @Expose
    public String photo;

    public File file;

    public Integer chatId;

    /**
     * A null chatId means a new conversation. For example, chatId 12 posts to the endpoint
     * EndPoint.sendMessageForConversation(12) returns. The raw ViewCallback is passed on unchecked
     * to methods typed for APIResultWithId.
     */
    public void send(final ViewCallback callback) {
        if (chatId == null) {
            sendMessageForNewConversation(callback);
        } else {
            sendMessageForExistingConversation(callback);
        }
    }

    private void sendMessageForExistingConversation(final ViewCallback<APIResultWithId> callback) {
        Request<APIResultWithId> req = new Request<>(Bevy.context,
                EndPoint.sendMessageForConversation(chatId),
                this, APIResultWithId.class, new Callback<APIResultWithId>() {

            @Override
            public void onBefore() {
                callback.onBefore();
            }

            @Override
            public void onSuccess(APIResultWithId data) {
                callback.sendSuccessToUI(data);
                // Runs after the UI has the result, and reloads only the conversation with this
                // chatId.
                BevyService.reloadMessageWithId(chatId);
            }

            @Override
            public void onError(int errorType, String errors) {
                // The error type and error text are dropped; the caller gets only a null failure.
                callback.sendFailureToUI(null);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
        // Only when a file is set is it attached; a text-only message posts just the exposed
        // fields.
        if (file != null) {
            req.addFile("photo", file);
        }
        req.send("POST");
    }

    private void sendMessageForNewConversation(final ViewCallback<APIResultWithId> callback) {
        Request<APIResultWithId> req = new Request<>(Bevy.context, EndPoint.MESSAGES,
                this, APIResultWithId.class, new Callback<APIResultWithId>() {

            @Override
            public void onBefore() {
                callback.onBefore();
            }

            @Override
            public void onSuccess(APIResultWithId data) {
                callback.sendSuccessToUI(data);
                // A new conversation is not yet in the local list, so the whole conversation list
                // is reloaded.
                BevyService.reloadConversations();
            }

            @Override
            public void onError(int errorType, String errors) {
                callback.sendFailureToUI(null);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
        if (file != null) {
            req.addFile("photo", file);
        }
        req.send("POST");
    }
}
