/*
 * Stand-in for the LinkedIn Mobile SDK's sign-in error, as the SDK is not served here. The stand-in
 * sign-in never fails, so nothing makes one; the type is there for AuthListener.
 */
package com.linkedin.platform.errors;

public class LIAuthError {

    private final String message;

    public LIAuthError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
