/*
 * Stand-in REST server (see Server): conversations between users. A conversation has members, a
 * subject and messages (text and/or a photo upload); each member may move it to his trash, which
 * hides it from his list until a new message arrives. A message notifies the other members
 * ("messaged", target = conversation id).
 */
package is.melvedor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static is.melvedor.server.Server.fail;

final class MessageHandlers {

    static class Conversation {
        int id;
        String title, createdAt;
        final Set<Integer> members = new LinkedHashSet<>(), trashedBy = new HashSet<>();
        final List<Message> messages = new ArrayList<>();
    }

    record Message(int seq, int fromId, String text, String photo, String createdAt) {
    }

    static void register(Server s) {
        Store st = s.store;
        List<Conversation> all = new ArrayList<>();
        // The user's conversations, the one with the newest message first.
        s.route("GET", "/api/v2/messages", true, r -> {
            List<Conversation> mine = new ArrayList<>();
            for (Conversation c : all) {
                if (c.members.contains(r.user.id) && !c.trashedBy.contains(r.user.id)) {
                    mine.add(c);
                }
            }
            mine.sort(Comparator.comparingInt((Conversation c) -> last(c).seq()).reversed());
            JsonArray a = new JsonArray();
            for (Conversation c : Server.page(mine, r, 10)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", c.id);
                o.addProperty("title", c.title);
                o.addProperty("created_at", c.createdAt);
                JsonArray others = new JsonArray();
                for (int id : c.members) {
                    if (id != r.user.id) {
                        others.add(UserHandlers.mini(st.users.get(id), r.user));
                    }
                }
                o.add("members", others);
                o.addProperty("member_count", others.size());
                o.add("message", json(st, c, last(c), r.user));
                a.add(o);
            }
            return a;
        });
        // One page of a conversation's messages, oldest first; page 1 holds the newest ones.
        s.route("GET", "/api/v2/messages/{id}", true, r -> {
            Conversation c = member(all, r);
            JsonArray a = new JsonArray();
            for (Message m : Server.pageFromEnd(c.messages, r, 20)) {
                a.add(json(st, c, m, r.user));
            }
            return a;
        });
        s.route("POST", "/api/v2/messages", true, r -> {
            Conversation c = new Conversation();
            c.members.add(r.user.id);
            for (String id : String.valueOf(r.str("recipients")).split(",")) {
                if (!id.isBlank() && !id.trim().equals("null")) {
                    c.members.add(UserHandlers.user(st, id.trim()).id);
                }
            }
            if (c.members.size() < 2) {
                throw fail(400, "Choose at least one recipient");
            }
            c.id = st.nextId();
            c.title = r.str("subject");
            c.createdAt = Store.now();
            add(st, c, r);
            all.add(c);
            return sent(c);
        });
        s.route("POST", "/api/v2/messages/{id}/reply", true, r -> {
            Conversation c = member(all, r);
            add(st, c, r);
            return sent(c);
        });
        s.route("GET", "/api/v2/members/{id}", true, r -> {
            JsonArray a = new JsonArray();
            for (int id : member(all, r).members) {
                a.add(UserHandlers.mini(st.users.get(id), r.user));
            }
            return a;
        });
        s.route("POST", "/api/v2/members/{id}/trash", true, r -> {
            member(all, r).trashedBy.add(r.user.id);
            return Server.success("Conversation deleted");
        });
    }

    private static Message last(Conversation c) {
        return c.messages.get(c.messages.size() - 1);
    }

    /** The conversation of the path's id, if the user is one of its members. */
    private static Conversation member(List<Conversation> all, Server.Req r) {
        for (Conversation c : all) {
            if (String.valueOf(c.id).equals(r.param("id")) && c.members.contains(r.user.id)) {
                return c;
            }
        }
        throw fail(404, "No conversation with id " + r.param("id"));
    }

    /** Adds the request's text and photo as a message, brings the conversation back for all and notifies the others. */
    private static void add(Store st, Conversation c, Server.Req r) {
        String text = r.str("content") == null ? "" : r.str("content").trim();
        Server.Upload file = r.files.get("photo");
        if (text.isEmpty() && file == null) {
            throw fail(400, "A message needs text or a photo");
        }
        String photo = null;
        if (file != null) {
            String name = st.nextId() + "-message";
            st.uploads.put(name, file);
            photo = "http://" + (r.host != null ? r.host : "127.0.0.1") + "/uploads/" + name;
        }
        Message m = new Message(st.nextId(), r.user.id, text, photo, Store.now());
        c.messages.add(m);
        c.trashedBy.clear();
        for (int id : c.members) {
            if (id != r.user.id) {
                st.notify(st.users.get(id), r.user, "messaged", c.id);
            }
        }
    }

    private static JsonObject sent(Conversation c) {
        JsonObject o = Server.success("Message sent");
        o.addProperty("id", c.id);
        return o;
    }

    private static JsonObject json(Store st, Conversation c, Message m, Store.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("created_at", m.createdAt());
        o.addProperty("photo", m.photo());
        o.add("from", UserHandlers.mini(st.users.get(m.fromId()), viewer));
        o.addProperty("title", c.title);
        o.addProperty("message", m.text());
        return o;
    }
}
