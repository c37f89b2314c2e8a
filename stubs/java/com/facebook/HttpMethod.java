/*
 * Stand-in for the Facebook Android SDK 3.x Graph request methods, which are not served here.
 */
package com.facebook;

public enum HttpMethod {
    GET
}
