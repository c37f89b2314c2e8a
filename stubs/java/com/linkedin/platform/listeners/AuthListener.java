/*
 * Stand-in for the LinkedIn Mobile SDK's sign-in listener, as the SDK is not served here.
 */
package com.linkedin.platform.listeners;

import com.linkedin.platform.errors.LIAuthError;

public interface AuthListener {

    void onAuthSuccess();

    void onAuthError(LIAuthError error);
}
