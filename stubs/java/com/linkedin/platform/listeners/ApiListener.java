/*
 * Stand-in for the LinkedIn Mobile SDK's REST API listener, as the SDK is not served here.
 */
package com.linkedin.platform.listeners;

import com.linkedin.platform.errors.LIApiError;

public interface ApiListener {

    void onApiSuccess(ApiResponse apiResponse);

    void onApiError(LIApiError error);
}
