/*
 * Stand-in REST server (see Server): the signed-in user's and other users' profiles, profile
 * updates (fields, password, photo) and the dashboard's analytics counts. Also builds the user
 * shapes other areas reuse (profile, MiniUser).
 */
package is.melvedor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static is.melvedor.server.Server.fail;

final class UserHandlers {

    static void register(Server s) {
        Store st = s.store;
        s.route("GET", "/api/v2/users/me", true, r -> profile(st, r.user, r.user, r));
        s.route("PUT", "/api/v2/users/me", true, r -> updateMe(st, r));
        s.route("GET", "/api/v2/users/{id}", true, r -> {
            Store.User u = user(st, r.param("id"));
            if (u != r.user) {
                st.notify(u, r.user, "viewed_profile", null);
            }
            return profile(st, u, r.user, r);
        });
        s.route("GET", "/api/v2/analytics/profile_score", true, r -> number("score", profileScore(r.user)));
        s.route("GET", "/api/v2/analytics/user_count", true, r -> number("count", st.users.size()));
    }

    static Store.User user(Store st, String id) {
        try {
            Store.User u = st.users.get(Integer.parseInt(id));
            if (u != null) {
                return u;
            }
        } catch (NumberFormatException ignored) {
            // falls through to 404
        }
        throw fail(404, "No user with id " + id);
    }

    /** "yes"/"requestSent"/"requestReceived"/"no" as seen by viewer; null for the viewer himself. */
    static String isFriend(Store.User u, Store.User viewer) {
        return u == viewer ? null : viewer.friends.contains(u.id) ? "yes" : u.requests.contains(viewer.id) ? "requestSent"
                : viewer.requests.contains(u.id) ? "requestReceived" : "no";
    }

    /** Ten parts of a profile, 10 points each. */
    static int profileScore(Store.User u) {
        Object[] parts = {u.photo, u.university, u.course, u.phone, u.address, u.about, u.experience,
                section(u, "work"), section(u, "education"), section(u, "skills")};
        int score = 0;
        for (Object p : parts) {
            score += p != null && !p.toString().isEmpty() ? 10 : 0;
        }
        return score;
    }

    private static JsonArray section(Store.User u, String key) {
        JsonArray a = u.professional.getAsJsonArray(key);
        return a.size() == 0 ? null : a;
    }

    /** The user profile (app classes UserViewProfile / Friend) as seen by viewer. */
    static JsonObject profile(Store st, Store.User u, Store.User viewer, Server.Req r) {
        String fields = r.query.getOrDefault("fields", "profile_photo,professional,detailed,stats");
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(u.id));
        o.addProperty("first_name", u.firstName);
        o.addProperty("last_name", u.lastName);
        o.addProperty("name", ((u.firstName == null ? "" : u.firstName) + " " + (u.lastName == null ? "" : u.lastName)).trim());
        o.addProperty("gender", u.gender);
        o.addProperty("visible", u.hidden ? "inactive" : "active");
        o.addProperty("email", u.email);
        o.addProperty("confirmed", u.confirmed);
        o.addProperty("course", u.course);
        o.addProperty("graduation_year", u.graduationYear);
        o.addProperty("about", u.about);
        o.addProperty("photo", u.photo);
        o.addProperty("status", u.status);
        for (var uni : st.universities) {
            if (uni.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(String.valueOf(u.university))) {
                o.add("tenant_id", uni.getAsJsonObject().get("module_id"));
            }
        }
        if (fields.contains("profile_photo")) {
            JsonObject p = new JsonObject();
            for (String size : new String[] {"thumb", "small", "medium", "original"}) {
                p.addProperty(size, u.photo);
            }
            o.add("profile_photo", p);
        }
        if (fields.contains("professional")) {
            o.add("professional", u.professional.deepCopy());
        }
        // The app needs detailed and stats on every profile.
        JsonObject d = new JsonObject();
        d.addProperty("dob", u.dob);
        d.addProperty("experience", u.experience);
        d.addProperty("skype", u.skype);
        d.addProperty("status", u.status);
        d.addProperty("phone", u.phone);
        d.addProperty("lat", u.lat);
        d.addProperty("lng", u.lng);
        d.addProperty("university", u.university);
        d.addProperty("about", u.about);
        d.addProperty("resume", u.resume);
        d.addProperty("linkedin", u.linkedin);
        d.addProperty("address", u.address);
        d.addProperty("looking_for_job", u.lookingForJob);
        d.addProperty("phone_verified", u.phoneVerified);
        o.add("detailed", d);
        JsonObject stats = new JsonObject();
        stats.addProperty("friend_count", u.friends.size());
        stats.addProperty("group_count", 0);
        stats.addProperty("profile_progress", profileScore(u));
        o.add("stats", stats);
        String friend = isFriend(u, viewer);
        if (friend != null) {
            o.addProperty("is_friend", friend);
            o.addProperty("friendStatus", friend.equals("yes"));
        }
        return o;
    }

    /** The compact user of lists, posts, messages and notifications (app class MiniUser). */
    static JsonObject mini(Store.User u, Store.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(u.id));
        o.addProperty("first_name", u.firstName);
        o.addProperty("last_name", u.lastName);
        o.addProperty("course", u.course);
        o.addProperty("verified", u.confirmed);
        o.addProperty("photo", u.photo);
        o.addProperty("is_friend", isFriend(u, viewer));
        o.addProperty("graduation_year", u.graduationYear);
        o.addProperty("status", u.status);
        return o;
    }

    /** One route, three bodies: a photo file, a password change, or profile fields. */
    private static Object updateMe(Store st, Server.Req r) {
        Store.User u = r.user;
        Server.Upload photo = r.files.get("photo");
        if (photo != null) {
            String name = st.nextId() + "-photo";
            st.uploads.put(name, photo);
            u.photo = "http://" + (r.host != null ? r.host : "127.0.0.1") + "/uploads/" + name;
            JsonObject o = Server.success("Photo updated");
            o.addProperty("photo", u.photo);
            return o;
        }
        if (u.password != null && !u.password.equals(r.str("current_password"))) {
            throw fail(403, "Current password is incorrect");
        }
        if (r.str("password") != null) {
            AuthHandlers.checkNewPassword(r.str("password"), r.str("password_confirmation"));
            u.password = r.str("password");
            return Server.success("Password changed");
        }
        applyProfile(st, u, r);
        return Server.success("Profile updated");
    }

    /** Copies the profile fields present in the request (app class NewUser) into u. */
    static void applyProfile(Store st, Store.User u, Server.Req r) {
        int year;
        Double lat, lng;
        try {
            year = r.str("graduation_year") != null ? Integer.parseInt(r.str("graduation_year")) : u.graduationYear;
            lat = r.str("lat") != null ? Double.valueOf(r.str("lat")) : u.lat;
            lng = r.str("lng") != null ? Double.valueOf(r.str("lng")) : u.lng;
        } catch (NumberFormatException e) {
            throw fail(422, "Not a number: " + e.getMessage());
        }
        String email = r.str("email");
        if (email != null && !email.trim().equalsIgnoreCase(u.email)) {
            if (!email.contains("@")) {
                throw fail(422, "Email is invalid");
            }
            if (st.userByEmail(email) != null) {
                throw fail(422, "Email has already been taken");
            }
            u.email = email.trim();
        }
        String phone = r.str("phone");
        if (phone != null && !phone.equals(u.phone)) {
            u.phone = phone;
            u.phoneVerified = false;
        }
        u.graduationYear = year;
        u.lat = lat;
        u.lng = lng;
        u.lookingForJob = r.str("looking_for_job") != null ? Boolean.valueOf(r.str("looking_for_job")) : u.lookingForJob;
        u.firstName = or(r.str("first_name"), u.firstName);
        u.lastName = or(r.str("last_name"), u.lastName);
        u.status = or(r.str("status"), u.status);
        u.university = or(r.str("university_name"), u.university);
        u.course = or(r.str("course"), u.course);
        u.experience = or(r.str("experience"), u.experience);
        u.about = or(r.str("desc"), u.about);
        u.skype = or(r.str("skype"), u.skype);
        u.address = or(r.str("address"), u.address);
    }

    private static String or(String value, String old) {
        return value != null ? value : old;
    }

    private static JsonObject number(String key, int value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }
}
