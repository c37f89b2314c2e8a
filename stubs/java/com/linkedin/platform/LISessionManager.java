/*
 * Stand-in for the LinkedIn Mobile SDK's sign-in service (LISessionManager), as the SDK is not
 * served here. init signs in the test member at once (see APIHelper for the member's details) and
 * reports success; no LinkedIn app or web page is involved, so there is no activity result to
 * handle.
 */
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

public class LISessionManager {

    private static LISessionManager instance;

    private LISessionManager() {
    }

    public static LISessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new LISessionManager();
        }
        return instance;
    }

    public void init(Activity activity, Scope scope, AuthListener callback, boolean showGoToAppStoreDialog) {
        callback.onAuthSuccess();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The stand-in sign-in starts no activity.
    }
}
