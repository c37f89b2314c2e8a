/*
 * Stand-in for the Facebook Android SDK 3.x login behaviours, which are not served here. The
 * stand-in sign-in service has no single sign-on, so every behaviour signs in the same way.
 */
package com.facebook;

public enum SessionLoginBehavior {
    SUPPRESS_SSO
}
