/*
 * Stand-in REST server (see Server): sign-in, sign-up and password-reset routes, plus the
 * university list the registration screen reads before anyone is signed in.
 */
package is.melvedor.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static is.melvedor.server.Server.fail;

final class AuthHandlers {

    static final int MIN_PASSWORD = 7;

    static void register(Server s) {
        Store st = s.store;
        // Password grant (JSON or form body) and refresh grant (form body, or query on GET).
        s.route("POST", "/oauth/token", false, r -> token(st, r));
        s.route("GET", "/oauth/token", false, r -> token(st, r));
        s.route("POST", "/api/v2/authorizations", false, r -> socialLogin(st, r));
        s.route("POST", "/api/v2/users", false, r -> signUp(st, r));
        s.route("POST", "/api/v2/users/forgot", false, r -> {
            Store.User u = st.userByEmail(r.str("email"));
            if (u == null) {
                throw fail(404, "No account with that e-mail address");
            }
            st.resetMails.add(u.email);
            return Server.success("Password reset instructions sent to " + u.email);
        });
        s.route("GET", "/api/v2/university", false, r -> st.universities);
    }

    // Bad credentials answer 400, not 401: a 401 would make the app's authenticator retry.
    private static Object token(Store st, Server.Req r) {
        String grant = r.str("grant_type");
        if ("password".equals(grant)) {
            Store.User u = st.userByEmail(r.str("username"));
            if (u == null || u.password == null || !u.password.equals(r.str("password"))) {
                throw fail(400, "Invalid e-mail or password");
            }
            return st.issueTokens(u, null);
        }
        if ("refresh_token".equals(grant)) {
            String refresh = r.str("refresh_token");
            Integer id = refresh == null ? null : st.refreshTokens.get(refresh);
            if (id == null || !st.users.containsKey(id)) {
                throw fail(400, "Invalid refresh token");
            }
            return st.issueTokens(st.users.get(id), refresh);
        }
        throw fail(400, "Unsupported grant_type: " + grant);
    }

    /** Finds the user of that provider id (else of that e-mail) or creates one from info. */
    private static Object socialLogin(Store st, Server.Req r) {
        String uid = r.str("uid"), provider = r.str("provider");
        if (uid == null || provider == null) {
            throw fail(400, "uid and provider are required");
        }
        JsonElement i = r.body.get("info");
        JsonObject info = i != null && i.isJsonObject() ? i.getAsJsonObject() : new JsonObject();
        Store.User u = null;
        for (Store.User each : st.users.values()) {
            if (uid.equals(each.logins.get(provider))) {
                u = each;
            }
        }
        if (u == null) {
            u = st.userByEmail(text(info, "email"));
        }
        if (u == null) {
            u = st.newUser();
            u.email = text(info, "email");
            u.firstName = text(info, "first_name");
            u.lastName = text(info, "last_name");
            u.gender = text(info, "gender");
            u.photo = text(info, "image");
            st.add(u);
        }
        u.logins.put(provider, uid);
        return st.issueTokens(u, null);
    }

    private static Object signUp(Store st, Server.Req r) {
        if (r.str("email") == null) {
            throw fail(422, "Email can't be blank");
        }
        checkNewPassword(r.str("password"), r.str("password_confirmation"));
        Store.User u = st.newUser();
        u.password = r.str("password");
        UserHandlers.applyProfile(st, u, r);
        st.add(u);
        JsonObject o = Server.success("Account created");
        o.addProperty("id", String.valueOf(u.id));
        return o;
    }

    static void checkNewPassword(String password, String confirmation) {
        if (password == null || password.length() < MIN_PASSWORD) {
            throw fail(422, "Password must have at least " + MIN_PASSWORD + " characters");
        }
        if (confirmation != null && !confirmation.equals(password)) {
            throw fail(422, "Password confirmation doesn't match the password");
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
