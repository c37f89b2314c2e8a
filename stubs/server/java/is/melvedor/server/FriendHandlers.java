/*
 * Stand-in REST server (see Server): connections. User search (by name, or by "lat,lng" within
 * 50 km), recommended users, a user's friends paged, friend requests (add, accept, remove) with
 * their notifications, and e-mail invites (recorded).
 */
package is.melvedor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static is.melvedor.server.Server.fail;

final class FriendHandlers {

    static void register(Server s) {
        Store st = s.store;
        s.route("GET", "/api/v2/users", true, r -> {
            String name = r.str("name") == null ? "" : r.str("name").trim();
            String[] latLng = name.split(",");
            if (latLng.length == 2 && latLng[0].trim().matches("-?\\d+(\\.\\d+)?") && latLng[1].trim().matches("-?\\d+(\\.\\d+)?")) {
                double lat = Double.parseDouble(latLng[0]), lng = Double.parseDouble(latLng[1]);
                return users(st, r, u -> u.lat != null && u.lng != null && km(lat, lng, u.lat, u.lng) <= 50);
            }
            return users(st, r, u -> name.equals("*") || matches(u, name));
        });
        s.route("GET", "/api/v2/users/recommended", true, r ->
                users(st, r, u -> !r.user.friends.contains(u.id) && !u.requests.contains(r.user.id)));
        s.route("GET", "/api/v2/users/{id}/friends", true, r -> {
            List<Integer> ids = new ArrayList<>(UserHandlers.user(st, r.param("id")).friends);
            ids.sort(null);
            JsonArray a = new JsonArray();
            for (Integer id : Server.page(ids, r, 20)) {
                a.add(UserHandlers.mini(st.users.get(id), r.user));
            }
            return a;
        });
        s.route("GET", "/api/v2/users/{id}/friends/pending", true, r -> {
            JsonArray a = new JsonArray();
            for (Integer id : self(st, r).requests) {
                JsonObject o = UserHandlers.mini(st.users.get(id), r.user);
                o.addProperty("is_friend", "pending");
                a.add(o);
            }
            return a;
        });
        s.route("POST", "/api/v2/users/{id}/friends/{friend}/add", true, r -> {
            Store.User me = self(st, r), f = other(st, r);
            if (me.requests.contains(f.id)) {
                throw fail(409, "User " + f.id + " has already asked you to connect");
            }
            if (!me.friends.contains(f.id) && f.requests.add(me.id)) {
                st.notify(f, me, "friend_requested", null);
            }
            return Server.success("Friend request sent");
        });
        s.route("POST", "/api/v2/users/{id}/friends/{friend}/accept", true, r -> {
            Store.User me = self(st, r), f = other(st, r);
            if (!me.requests.remove(f.id)) {
                throw fail(404, "No friend request from user " + f.id);
            }
            me.friends.add(f.id);
            f.friends.add(me.id);
            settle(st, me, f);
            st.notify(f, me, "friend_accepted", null);
            return Server.success("Connected");
        });
        s.route("POST", "/api/v2/users/{id}/friends/{friend}/remove", true, r -> {
            Store.User me = self(st, r), f = other(st, r);
            me.friends.remove(f.id);
            f.friends.remove(me.id);
            me.requests.remove(f.id);
            f.requests.remove(me.id);
            settle(st, me, f);
            return Server.success("Disconnected");
        });
        s.route("POST", "/api/v2/invite", true, r -> {
            int before = st.invites.size();
            for (String email : String.valueOf(r.str("email")).split(",")) {
                if (email.contains("@")) {
                    st.invites.add(email.trim());
                }
            }
            if (st.invites.size() == before) {
                throw fail(422, "No e-mail address to invite");
            }
            return Server.success("Invite sent");
        });
    }

    /** The path's {id}, which must be the signed-in user. */
    private static Store.User self(Store st, Server.Req r) {
        if (UserHandlers.user(st, r.param("id")) != r.user) {
            throw fail(403, "Only your own connections can be changed");
        }
        return r.user;
    }

    /** The path's {friend}, another user. */
    private static Store.User other(Store st, Server.Req r) {
        Store.User f = UserHandlers.user(st, r.param("friend"));
        if (f == r.user) {
            throw fail(422, "You cannot connect with yourself");
        }
        return f;
    }

    /** A resolved request (accepted, rejected, cancelled) is no longer an open notification. */
    private static void settle(Store st, Store.User a, Store.User b) {
        for (Store.Notification n : st.notifications) {
            if (n.type.equals("friend_requested") && (n.userId == a.id && n.fromId == b.id || n.userId == b.id && n.fromId == a.id)) {
                n.read = true;
            }
        }
    }

    /** Every word of the keyword appears in the user's full name. */
    private static boolean matches(Store.User u, String keyword) {
        String full = (u.firstName + " " + u.lastName).toLowerCase();
        for (String word : keyword.toLowerCase().split("\\s+")) {
            if (!full.contains(word)) {
                return false;
            }
        }
        return !keyword.isEmpty();
    }

    /** A page of the other visible users that pass the filter, as MiniUsers. */
    private static JsonArray users(Store st, Server.Req r, Predicate<Store.User> filter) {
        List<Store.User> found = new ArrayList<>();
        for (Store.User u : st.users.values()) {
            if (u != r.user && !u.hidden && filter.test(u)) {
                found.add(u);
            }
        }
        JsonArray a = new JsonArray();
        for (Store.User u : Server.page(found, r, 20)) {
            a.add(UserHandlers.mini(u, r.user));
        }
        return a;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }
}
