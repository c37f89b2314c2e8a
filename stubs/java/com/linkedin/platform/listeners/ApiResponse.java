/*
 * Stand-in for the LinkedIn Mobile SDK's REST API response, as the SDK is not served here: the JSON
 * answer of the stand-in APIHelper.
 */
package com.linkedin.platform.listeners;

import org.json.JSONObject;

public class ApiResponse {

    private final JSONObject responseData;

    public ApiResponse(JSONObject responseData) {
        this.responseData = responseData;
    }

    public JSONObject getResponseDataAsJson() {
        return responseData;
    }
}
