/*
 * Part of the stand-in for the Facebook Android SDK 3.x sign-in service, which is not served here:
 * the one test account it signs in. Its details come from system properties, with plain defaults.
 */
package com.facebook;

final class TestAccount {

    private TestAccount() {
    }

    static String id() {
        return System.getProperty("facebook.test.id", "100000000000001");
    }

    static String firstName() {
        return System.getProperty("facebook.test.first_name", "Test");
    }

    static String lastName() {
        return System.getProperty("facebook.test.last_name", "User");
    }

    static String name() {
        return System.getProperty("facebook.test.name", firstName() + " " + lastName());
    }

    static String email() {
        return System.getProperty("facebook.test.email", "test.user@example.com");
    }

    static String gender() {
        return System.getProperty("facebook.test.gender", "male");
    }

    /** By default a picture on this machine (the app's server setting), so no run reaches outside hosts. */
    static String pictureUrl() {
        return System.getProperty("facebook.test.picture", System.getProperty("api.host", "http://127.0.0.1") + "/uploads/facebook-" + id());
    }

    static String token() {
        return System.getProperty("facebook.test.token", "test-facebook-token");
    }
}
