/*
 * Stand-in REST server (see Server): the signed-in user's notifications. The list holds the
 * unread ones (the app shows its length as the unread count); marking one read removes it.
 */
package is.melvedor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static is.melvedor.server.Server.fail;

final class NotificationHandlers {

    static void register(Server s) {
        Store st = s.store;
        s.route("GET", "/api/v2/notifications", true, r -> {
            JsonArray a = new JsonArray();
            for (int i = st.notifications.size() - 1; i >= 0; i--) {
                Store.Notification n = st.notifications.get(i);
                if (n.userId == r.user.id && !n.read) {
                    a.add(json(st, n, r.user));
                }
            }
            return a;
        });
        s.route("DELETE", "/api/v2/notifications/{id}/read", true, r -> {
            for (Store.Notification n : st.notifications) {
                if (n.userId == r.user.id && String.valueOf(n.id).equals(r.param("id"))) {
                    n.read = true;
                    return json(st, n, r.user);
                }
            }
            throw fail(404, "No notification with id " + r.param("id"));
        });
    }

    static JsonObject json(Store st, Store.Notification n, Store.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("target_id", n.targetId);
        o.addProperty("type", n.type);
        o.addProperty("read", n.read);
        o.addProperty("created_at", n.createdAt);
        o.add("from", UserHandlers.mini(st.users.get(n.fromId), viewer));
        return o;
    }
}
