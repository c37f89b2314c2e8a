/*
 * Stand-in for the Facebook Android SDK 3.x sign-in service (Session), which is not served here.
 * Opening a session for a support Fragment starts LoginActivity for a result, as the SDK starts its
 * login dialog; the stand-in activity signs in the test account at once (see TestAccount), and the
 * result, handed back through UiLifecycleHelper.onActivityResult, opens the session with that
 * account's token. State changes of the active session reach the callbacks of resumed
 * UiLifecycleHelpers, posted on the main looper as the SDK does.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class Session {

    static final int LOGIN_REQUEST_CODE = 0xface;

    private static Session activeSession;

    /** Callbacks of resumed UiLifecycleHelpers; they follow whichever session is active. */
    private static final List<StatusCallback> activeSessionCallbacks = new ArrayList<>();

    private SessionState state = SessionState.CREATED;

    private String accessToken;

    private List<String> permissions = new ArrayList<>();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {

        private final Fragment fragment;

        private List<String> permissions = new ArrayList<>();

        public OpenRequest(Fragment fragment) {
            this.fragment = fragment;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }
    }

    public Session(Context currentContext) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    static void addActiveSessionCallback(StatusCallback callback) {
        if (!activeSessionCallbacks.contains(callback)) {
            activeSessionCallbacks.add(callback);
        }
    }

    static void removeActiveSessionCallback(StatusCallback callback) {
        activeSessionCallbacks.remove(callback);
    }

    public final SessionState getState() {
        return state;
    }

    public final boolean isOpened() {
        return state.isOpened();
    }

    public final void openForRead(OpenRequest openRequest) {
        permissions = new ArrayList<>(openRequest.permissions);
        setState(SessionState.OPENING, null);
        Fragment fragment = openRequest.fragment;
        fragment.startActivityForResult(new Intent(fragment.getActivity(), LoginActivity.class), LOGIN_REQUEST_CODE);
    }

    public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || state != SessionState.OPENING) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            accessToken = TestAccount.token();
            setState(SessionState.OPENED, null);
        } else {
            setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Log in attempt aborted."));
        }
        return true;
    }

    public final void closeAndClearTokenInformation() {
        accessToken = null;
        if (state.isOpened()) {
            setState(SessionState.CLOSED, null);
        } else if (!state.isClosed()) {
            setState(SessionState.CLOSED_LOGIN_FAILED, null);
        }
    }

    private void setState(final SessionState newState, final Exception exception) {
        state = newState;
        if (this != activeSession) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        for (final StatusCallback callback : new ArrayList<>(activeSessionCallbacks)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.call(Session.this, newState, exception);
                }
            });
        }
    }

    @Override
    public String toString() {
        String token = accessToken == null ? "null" : "{AccessToken token:ACCESS_TOKEN_REMOVED permissions:" + permissions + "}";
        return "{Session state:" + state + ", token:" + token + "}";
    }
}
