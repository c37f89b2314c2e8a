/*
 * Stand-in REST server (see Server): posts of users (text, link, video, photo with its file) and
 * of companies (from the seed), the feed, likes and likers, comments and reports. A like or a
 * comment on another user's post notifies the post's owner ("liked" / "commented").
 */
package is.melvedor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static is.melvedor.server.Server.fail;

final class PostHandlers {

    /** Posts per feed page (the app's feed request has no count). */
    static final int FEED_PAGE = 10;

    static class Post {
        int id;
        Integer userId, companyId;
        String type, message, createdAt;
        JsonObject post;
        final Set<Integer> likers = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    record Comment(int id, int userId, String message, String createdAt) {
    }

    static void register(Server s) {
        Store st = s.store;
        for (JsonElement e : st.companyPosts) {
            JsonObject o = e.getAsJsonObject();
            Post p = new Post();
            p.id = st.nextId();
            p.companyId = o.get("company_id").getAsInt();
            p.type = o.get("type").getAsString();
            p.message = o.get("message").getAsString();
            p.createdAt = o.get("created_at").getAsString();
            p.post = o.has("post") ? o.getAsJsonObject("post") : new JsonObject();
            st.posts.put(p.id, p);
        }
        s.route("POST", "/api/v2/posts/{id}/like", true, r -> like(st, r, post(st, r.param("id"), false), true));
        s.route("POST", "/api/v2/posts/{id}/unlike", true, r -> like(st, r, post(st, r.param("id"), false), false));
        // The app's likers screen asks here for company posts too (one id space holds both).
        s.route("GET", "/api/v2/posts/{id}/likers", true, r -> likers(st, r, post(st, r.param("id"), null)));
        s.route("GET", "/api/v2/posts/{id}/comments", true, r -> {
            Post p = post(st, r.param("id"), false);
            // Page 1 holds the latest comments and later pages the older ones, each page oldest first.
            JsonArray a = new JsonArray();
            for (Comment c : Server.pageFromEnd(p.comments, r, 20)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", c.id());
                o.addProperty("message", c.message());
                o.addProperty("created_at", c.createdAt());
                o.add("from", UserHandlers.mini(st.users.get(c.userId()), r.user));
                a.add(o);
            }
            return a;
        });
        s.route("POST", "/api/v2/posts/{id}/comments", true, r -> {
            Post p = post(st, r.param("id"), false);
            String message = r.str("message");
            if (message == null || message.isBlank()) {
                throw fail(422, "Message can't be blank");
            }
            p.comments.add(new Comment(st.nextId(), r.user.id, message, Store.now()));
            if (p.userId != null && p.userId != r.user.id) {
                st.notify(st.users.get(p.userId), r.user, "commented", p.id);
            }
            return Server.success("Commented");
        });
        // The app sends the comment's id here (PostComment.delete); only one's own comment goes.
        s.route("DELETE", "/api/v2/posts/{id}/comments", true, r -> {
            for (Post p : st.posts.values()) {
                if (p.comments.removeIf(c -> String.valueOf(c.id()).equals(r.param("id")) && c.userId() == r.user.id)) {
                    return Server.success("Comment deleted");
                }
            }
            throw fail(404, "No comment of yours with id " + r.param("id"));
        });
        s.route("GET", "/api/v2/posts/all_posts", true, r -> {
            // The user's, their connections' and the companies' posts, newest first.
            List<Post> all = new ArrayList<>();
            for (Post p : st.posts.values()) {
                if (p.companyId != null || p.userId == r.user.id || r.user.friends.contains(p.userId)) {
                    all.add(p);
                }
            }
            all.sort((a, b) -> b.createdAt.compareTo(a.createdAt) != 0 ? b.createdAt.compareTo(a.createdAt) : b.id - a.id);
            JsonArray data = new JsonArray();
            for (Post p : Server.page(all, r, FEED_PAGE)) {
                data.add(json(st, p, r.user));
            }
            JsonObject o = new JsonObject();
            o.add("data", data);
            return o;
        });
        s.route("GET", "/api/v2/posts/{id}", true, r -> json(st, post(st, r.param("id"), false), r.user));
        s.route("DELETE", "/api/v2/posts/{id}", true, r -> {
            Post p = post(st, r.param("id"), false);
            if (p.userId == null || p.userId != r.user.id) {
                throw fail(403, "You can only delete your own posts");
            }
            st.posts.remove(p.id);
            return Server.success("Post deleted");
        });
        for (String type : new String[] {"text", "link", "video", "photo"}) {
            s.route("POST", "/api/v2/posts/" + type, true, r -> create(st, r, type));
        }
        s.route("POST", "/api/v2/reports/post/{id}", true, r -> {
            Post p = post(st, r.param("id"), false);
            st.reports.add(p.id + ": " + r.str("message"));
            return Server.success("Reported");
        });
        s.route("GET", "/api/v2/company/{cid}/all_posts", true, r -> {
            List<Post> all = new ArrayList<>();
            for (Post p : st.posts.values()) {
                if (String.valueOf(p.companyId).equals(r.param("cid"))) {
                    all.add(p);
                }
            }
            all.sort((a, b) -> b.createdAt.compareTo(a.createdAt));
            JsonArray data = new JsonArray();
            for (Post p : Server.page(all, r, 20)) {
                data.add(json(st, p, r.user));
            }
            JsonObject o = new JsonObject();
            o.add("data", data);
            return o;
        });
        s.route("GET", "/api/v2/company/{cid}/all_posts/{pid}", true, r -> json(st, companyPost(st, r), r.user));
        s.route("POST", "/api/v2/company/{cid}/posts/{pid}/like", true, r -> like(st, r, companyPost(st, r), true));
        s.route("POST", "/api/v2/company/{cid}/posts/{pid}/unlike", true, r -> like(st, r, companyPost(st, r), false));
        s.route("GET", "/api/v2/company/{cid}/posts/{pid}/likers", true, r -> likers(st, r, companyPost(st, r)));
    }

    /** The post with this id; a company post only when company is true or null, a user post when false or null. */
    static Post post(Store st, String id, Boolean company) {
        try {
            Post p = st.posts.get(Integer.parseInt(id));
            if (p != null && (company == null || (p.companyId != null) == company)) {
                return p;
            }
        } catch (NumberFormatException ignored) {
            // falls through to 404
        }
        throw fail(404, "No post with id " + id);
    }

    private static Post companyPost(Store st, Server.Req r) {
        Post p = post(st, r.param("pid"), true);
        if (!String.valueOf(p.companyId).equals(r.param("cid"))) {
            throw fail(404, "No post " + p.id + " of company " + r.param("cid"));
        }
        return p;
    }

    private static Object like(Store st, Server.Req r, Post p, boolean like) {
        if (like && p.likers.add(r.user.id) && p.userId != null && p.userId != r.user.id) {
            st.notify(st.users.get(p.userId), r.user, "liked", p.id);
        } else if (!like) {
            p.likers.remove(r.user.id);
        }
        JsonObject o = Server.success(like ? "Liked" : "Unliked");
        o.addProperty("likes_count", p.likers.size());
        return o;
    }

    private static JsonArray likers(Store st, Server.Req r, Post p) {
        JsonArray a = new JsonArray();
        for (Integer id : Server.page(new ArrayList<>(p.likers), r, 20)) {
            a.add(UserHandlers.mini(st.users.get(id), r.user));
        }
        return a;
    }

    /** A new post of the user; a photo post stores its "photo" file part and links to it. */
    private static JsonObject create(Store st, Server.Req r, String type) {
        Post p = new Post();
        p.userId = r.user.id;
        p.type = Character.toUpperCase(type.charAt(0)) + type.substring(1);
        p.message = r.str("message") == null ? "" : r.str("message");
        p.createdAt = Store.now();
        p.post = new JsonObject();
        Server.Upload photo = r.files.get("photo");
        if (type.equals("photo") && photo == null && r.str("url") == null) {
            throw fail(422, "A photo post needs a photo file or url");
        }
        p.id = st.nextId();
        if (photo != null) {
            String name = p.id + "-post-photo";
            st.uploads.put(name, photo);
            p.post.addProperty("photo", "http://" + (r.host != null ? r.host : "127.0.0.1") + "/uploads/" + name);
        } else if (type.equals("photo")) {
            p.post.addProperty("photo", r.str("url"));
        }
        for (String key : type.equals("link") ? new String[] {"title", "description", "link", "photo"}
                : type.equals("video") ? new String[] {"title", "description", "link"} : new String[0]) {
            p.post.addProperty(key, r.str(key));
        }
        st.posts.put(p.id, p);
        return json(st, p, r.user);
    }

    /** A post as the app reads it (Post.createPostFromJson), seen by viewer. */
    static JsonObject json(Store st, Post p, Store.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("created_at", p.createdAt);
        o.addProperty("type", p.type);
        o.addProperty("message", p.message);
        o.addProperty("likes_count", p.likers.size());
        o.addProperty("liked", p.likers.contains(viewer.id));
        o.add("post", p.post.deepCopy());
        if (p.companyId != null) {
            JsonObject c = st.company(p.companyId), from = new JsonObject();
            from.add("id", c.get("id"));
            from.add("name", c.get("name"));
            from.add("location", c.get("location"));
            from.add("photo", c.get("profile_photo_medium"));
            o.addProperty("from_type", "Company");
            o.add("from", from);
        } else {
            o.addProperty("from_type", "user");
            o.add("from", UserHandlers.mini(st.users.get(p.userId), viewer));
            o.addProperty("comments_count", p.comments.size());
        }
        return o;
    }
}
