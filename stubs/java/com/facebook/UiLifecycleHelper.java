/*
 * Stand-in for the Facebook Android SDK 3.x UiLifecycleHelper, which is not served here. It keeps
 * an active session, lets the status callback follow the active session while resumed, and hands
 * activity results to the active session.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    private final Activity activity;

    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session(activity));
        }
    }

    public void onResume() {
        if (callback != null) {
            Session.addActiveSessionCallback(callback);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // The session lives in memory for the life of the process; nothing to save.
    }

    public void onPause() {
        Session.removeActiveSessionCallback(callback);
    }

    public void onDestroy() {
        Session.removeActiveSessionCallback(callback);
    }
}
