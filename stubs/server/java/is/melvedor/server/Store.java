/*
 * The in-memory state of the stand-in REST server (see Server): the seed catalogue from seed.json
 * (universities, languages, companies, jobs) plus everything requests create (users, tokens,
 * notifications, uploads, password-reset mails). Server calls in here under a lock on this object.
 */
package is.melvedor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {

    static final int ACCESS_TOKEN_SECONDS = 3600;
    /** The lists of a profile's "professional" object, by JSON key. */
    static final String[] SECTIONS = {"projects", "education", "languages", "work", "awards", "skills", "papers", "certifications", "tests"};
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    final JsonArray universities, languages, companies, jobs, companyPosts, companyViews;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Session> accessTokens = new HashMap<>();
    final Map<String, Integer> refreshTokens = new HashMap<>();
    final List<Notification> notifications = new ArrayList<>();
    final Map<String, Server.Upload> uploads = new HashMap<>();
    final List<String> resetMails = new ArrayList<>();
    /** Phone number to the verification code last sent to it. */
    final Map<String, String> phoneCodes = new HashMap<>();
    /** Posts by id (see PostHandlers), and the reports sent about posts as "post id: message". */
    final Map<Integer, PostHandlers.Post> posts = new LinkedHashMap<>();
    final List<String> reports = new ArrayList<>();
    /** The e-mail addresses invited (POST /api/v2/invite), in order. */
    final List<String> invites = new ArrayList<>();
    /** Company id to the ids of the users following it, in the order they followed. */
    final Map<Integer, Set<Integer>> companyFollowers = new HashMap<>();
    private int userSeq, seq;

    static class User {
        final int id;
        String email, password, firstName, lastName, gender, status, university, course, phone, skype, address, about, dob,
                experience, resume, photo;
        int graduationYear;
        Boolean lookingForJob;
        Double lat, lng;
        boolean confirmed, linkedin, phoneVerified, hidden;
        /** Social logins: provider name to the provider's user id. */
        final Map<String, String> logins = new HashMap<>();
        /** Section key (see SECTIONS) to the array of its items. */
        final JsonObject professional = new JsonObject();
        final Set<Integer> friends = new HashSet<>(), savedJobs = new HashSet<>(), appliedJobs = new HashSet<>();
        /** Ids of the users who asked this user to connect, oldest first. */
        final Set<Integer> requests = new java.util.LinkedHashSet<>();

        User(int id) {
            this.id = id;
            for (String s : SECTIONS) {
                professional.add(s, new JsonArray());
            }
        }
    }

    record Session(int userId, long expiresAt) {
    }

    static class Notification {
        int id, userId, fromId;
        Integer targetId;
        String type, createdAt;
        boolean read;
    }

    Store() {
        InputStream in = Store.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IllegalStateException("seed.json is not on the class path");
        }
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        universities = seed.getAsJsonArray("universities");
        languages = seed.getAsJsonArray("languages");
        companies = seed.getAsJsonArray("companies");
        jobs = seed.getAsJsonArray("jobs");
        companyPosts = seed.getAsJsonArray("company_posts");
        companyViews = seed.getAsJsonArray("company_views");
    }

    static String now() {
        return ISO.format(Instant.now());
    }

    int nextId() {
        return ++seq;
    }

    /** A new user with the next id; add() stores it once it is complete. */
    User newUser() {
        return new User(userSeq + 1);
    }

    void add(User u) {
        userSeq = u.id;
        users.put(u.id, u);
    }

    User userByEmail(String email) {
        for (User u : users.values()) {
            if (email != null && u.email != null && u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    User userForAccessToken(String token) {
        Session s = token == null ? null : accessTokens.get(token);
        return s == null || s.expiresAt() < System.currentTimeMillis() ? null : users.get(s.userId());
    }

    /** A new access token for u; refresh is kept (refresh grant) or made new when null. */
    JsonObject issueTokens(User u, String refresh) {
        String access = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, new Session(u.id, System.currentTimeMillis() + ACCESS_TOKEN_SECONDS * 1000L));
        if (refresh == null) {
            refresh = UUID.randomUUID().toString().replace("-", "");
            refreshTokens.put(refresh, u.id);
        }
        JsonObject t = new JsonObject();
        t.addProperty("access_token", access);
        t.addProperty("token_type", "bearer");
        t.addProperty("expires_in", ACCESS_TOKEN_SECONDS);
        t.addProperty("refresh_token", refresh);
        return t;
    }

    /** Adds a notification for to, unless the same one is still unread. */
    void notify(User to, User from, String type, Integer targetId) {
        for (Notification n : notifications) {
            if (!n.read && n.userId == to.id && n.fromId == from.id && n.type.equals(type) && java.util.Objects.equals(n.targetId, targetId)) {
                return;
            }
        }
        Notification n = new Notification();
        n.id = nextId();
        n.userId = to.id;
        n.fromId = from.id;
        n.type = type;
        n.targetId = targetId;
        n.createdAt = now();
        notifications.add(n);
    }

    JsonObject company(int id) {
        for (JsonElement c : companies) {
            if (c.getAsJsonObject().get("id").getAsInt() == id) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }
}
