/*
 * Stand-in for the LinkedIn Mobile SDK's REST API error, as the SDK is not served here.
 */
package com.linkedin.platform.errors;

public class LIApiError extends Exception {

    public LIApiError(String message) {
        super(message);
    }
}
