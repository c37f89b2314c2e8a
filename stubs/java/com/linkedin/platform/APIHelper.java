/*
 * Stand-in for the LinkedIn Mobile SDK's REST API helper, as the SDK is not served here. No LinkedIn
 * server is called: a GET of the signed-in member's profile (https://api.linkedin.com/v1/people/~...)
 * answers with the test member's details in the v1 JSON shape (id, firstName, lastName, and
 * emailAddress when the field selector asks for email-address), taken from system properties with
 * plain defaults. Other URLs answer with an error. The answer reaches the listener on the main
 * looper, as the SDK delivers it.
 */
package com.linkedin.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class APIHelper {

    private static final String PROFILE_URL = "https://api.linkedin.com/v1/people/~";

    private static APIHelper instance;

    private APIHelper() {
    }

    public static APIHelper getInstance(Context context) {
        if (instance == null) {
            instance = new APIHelper();
        }
        return instance;
    }

    public void getRequest(Context context, final String url, final ApiListener apiListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!url.startsWith(PROFILE_URL)) {
                    apiListener.onApiError(new LIApiError("The stand-in answers only " + PROFILE_URL + ", not " + url));
                    return;
                }
                apiListener.onApiSuccess(new ApiResponse(member(url.contains("email-address"))));
            }
        });
    }

    private static JSONObject member(boolean withEmail) {
        try {
            JSONObject member = new JSONObject()
                    .put("id", System.getProperty("linkedin.test.id", "TestMember01"))
                    .put("firstName", System.getProperty("linkedin.test.first_name", "Test"))
                    .put("lastName", System.getProperty("linkedin.test.last_name", "Member"));
            if (withEmail) {
                member.put("emailAddress", System.getProperty("linkedin.test.email", "test.member@example.com"));
            }
            return member;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
