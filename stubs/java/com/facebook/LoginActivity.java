/*
 * Stand-in for the Facebook Android SDK 3.x login dialog activity, which is not served here. It
 * shows nothing: it signs in the test account at once and returns RESULT_OK to the fragment that
 * opened the session (see Session.openForRead / Session.onActivityResult).
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
