/*
 * Stand-in for the Facebook Android SDK 3.x LoginButton, which is not served here. A click opens a
 * new active session for the fragment given by setFragment (see com.facebook.Session), which signs
 * in the stand-in's test account.
 */
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

    private Fragment parentFragment;

    private List<String> readPermissions = new ArrayList<>();

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
    }

    public void setFragment(Fragment fragment) {
        parentFragment = fragment;
    }

    public void setLoginBehavior(SessionLoginBehavior loginBehavior) {
        // The stand-in has no single sign-on; every behaviour signs in the same way.
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = new ArrayList<>(permissions);
    }

    private void logIn() {
        Session session = Session.getActiveSession();
        if (session == null || session.getState().isClosed()) {
            session = new Session(getContext());
            Session.setActiveSession(session);
        }
        if (session.getState() == SessionState.CREATED) {
            session.openForRead(new Session.OpenRequest(parentFragment).setPermissions(readPermissions));
        }
    }
}
