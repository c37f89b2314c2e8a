/*
 * Stand-in for the Facebook Android SDK 3.x Graph Request, which is not served here. No Graph
 * server is called: "/me" answers with the test account's profile (id, name, first_name,
 * last_name, email, gender) and "/me/picture" with {"data": {"url": ..., "is_silhouette": false}},
 * the shape the Graph API gives with redirect=false. Other paths answer with no graph object. The
 * answer reaches the callback on the main looper, as executeAsync does in the SDK.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    private final String graphPath;

    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new Response(answer()));
            }
        });
    }

    private JSONObject answer() {
        String path = graphPath.replaceAll("^/+|/+$", "");
        try {
            if (path.equals("me")) {
                return new JSONObject()
                        .put("id", TestAccount.id())
                        .put("name", TestAccount.name())
                        .put("first_name", TestAccount.firstName())
                        .put("last_name", TestAccount.lastName())
                        .put("email", TestAccount.email())
                        .put("gender", TestAccount.gender());
            }
            if (path.equals("me/picture")) {
                JSONObject data = new JSONObject()
                        .put("url", TestAccount.pictureUrl())
                        .put("is_silhouette", false);
                return new JSONObject().put("data", data);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }
}
