/*
 * Stand-in REST server (see Server): LinkedIn sign-in of a user already linked to LinkedIn, a
 * user's e-mail preferences, and deleting the signed-in user's account.
 */
package is.melvedor.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import static is.melvedor.server.Server.fail;

final class AccountHandlers {

    static final String[] EMAIL_FLAGS = {"daily", "weekly", "friend_requests", "group_invites"};

    static void register(Server s) {
        Store st = s.store;
        // User id to that user's e-mail preferences; every flag starts on.
        Map<Integer, JsonObject> emailPrefs = new HashMap<>();
        // Sign-in by the LinkedIn id a LinkedIn sign-in (POST /api/v2/authorizations/) linked.
        s.route("POST", "/api/v2/linkedin/check_user", false, r -> {
            String linkedin = r.str("linkedin");
            for (Store.User u : st.users.values()) {
                if (linkedin != null && linkedin.equals(u.logins.get("linkedin"))) {
                    return st.issueTokens(u, null);
                }
            }
            throw fail(404, "No user linked to that LinkedIn account");
        });
        // GET answers the preferences; PUT sets the flags the body carries, then answers them all.
        Server.Handler prefs = r -> {
            Store.User u = UserHandlers.user(st, r.param("id"));
            if (u != r.user) {
                throw fail(403, "Only your own e-mail preferences");
            }
            JsonObject p = emailPrefs.computeIfAbsent(u.id, k -> {
                JsonObject o = new JsonObject();
                o.addProperty("id", k);
                for (String f : EMAIL_FLAGS) {
                    o.addProperty(f, true);
                }
                return o;
            });
            for (String f : EMAIL_FLAGS) {
                JsonElement v = r.body.get(f);
                if (v != null && v.isJsonPrimitive()) {
                    p.addProperty(f, Boolean.parseBoolean(v.getAsString()));
                }
            }
            return p;
        };
        s.route("GET", "/api/v2/users/{id}/email", true, prefs);
        s.route("PUT", "/api/v2/users/{id}/email", true, prefs);
        s.route("DELETE", "/api/v2/users/me", true, r -> {
            int id = r.user.id;
            st.users.remove(id);
            emailPrefs.remove(id);
            st.accessTokens.values().removeIf(t -> t.userId() == id);
            st.refreshTokens.values().removeIf(u -> u == id);
            for (Store.User u : st.users.values()) {
                u.friends.remove(id);
                u.requests.remove(id);
            }
            st.notifications.removeIf(n -> n.userId == id || n.fromId == id);
            st.posts.values().removeIf(p -> p.userId != null && p.userId == id);
            for (PostHandlers.Post p : st.posts.values()) {
                p.likers.remove(id);
                p.comments.removeIf(c -> c.userId() == id);
            }
            st.companyFollowers.values().forEach(f -> f.remove(id));
            return Server.success("Account deleted");
        });
    }
}
