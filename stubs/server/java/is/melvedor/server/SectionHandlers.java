/*
 * Stand-in REST server (see Server): the sections of the own profile. Each section's create
 * (POST /api/v2/users/{id}/<section>), update and delete (/api/v2/<section>/{id}) work on the
 * user's "professional" lists, which the profile shows; skills are replaced as a whole list,
 * languages come from the seed's catalogue, and projects and papers take a document upload.
 */
package is.melvedor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static is.melvedor.server.Server.fail;

final class SectionHandlers {

    /** URL name, profile key, then the item's fields as the app sends and reads them. */
    private static final String[][] SECTIONS = {
            {"work_histories", "work", "title", "company", "from_date", "to_date", "desc"},
            {"educations", "education", "school", "activities", "course", "degree", "start_date", "end_date"},
            {"projects", "projects", "title", "desc", "link", "start_date", "end_date"},
            {"papers", "papers", "title", "date"},
            {"certifications", "certifications", "name", "number", "date", "link"},
            {"test_scores", "tests", "name", "score", "date"},
            {"awards", "awards", "title", "desc", "date"},
    };

    static void register(Server s) {
        Store st = s.store;
        for (String[] sec : SECTIONS) {
            s.route("POST", "/api/v2/users/{id}/" + sec[0], true, r -> {
                JsonObject item = new JsonObject();
                item.addProperty("id", st.nextId());
                copy(sec, r, item);
                own(st, r).professional.getAsJsonArray(sec[1]).add(item);
                return answer(item);
            });
            s.route("PUT", "/api/v2/" + sec[0] + "/{id}", true, r -> {
                JsonObject item = find(r.user, sec[1], r.param("id"));
                Server.Upload doc = r.files.get("document_attributes[file]");
                if (doc != null) {
                    String name = st.nextId() + "-" + doc.fileName();
                    st.uploads.put(name, doc);
                    item.addProperty("file_url", "http://" + (r.host != null ? r.host : "127.0.0.1") + "/uploads/" + name);
                } else {
                    copy(sec, r, item);
                }
                return answer(item);
            });
            s.route("DELETE", "/api/v2/" + sec[0] + "/{id}", true, r -> {
                r.user.professional.getAsJsonArray(sec[1]).remove(find(r.user, sec[1], r.param("id")));
                return Server.success("Deleted");
            });
        }
        s.route("POST", "/api/v2/users/{id}/skills", true, r -> {
            JsonArray skills = new JsonArray();
            for (String name : (r.str("name") == null ? "" : r.str("name")).split(",")) {
                if (!name.trim().isEmpty()) {
                    JsonObject skill = new JsonObject();
                    skill.addProperty("id", st.nextId());
                    skill.addProperty("name", name.trim());
                    skills.add(skill);
                }
            }
            own(st, r).professional.add("skills", skills);
            return Server.success("Skills saved");
        });
        s.route("GET", "/api/v2/languages", true, r -> {
            String name = r.query.getOrDefault("name", "").toLowerCase();
            JsonArray out = new JsonArray();
            for (JsonElement l : st.languages) {
                if (out.size() < r.intParam("count", 20) && l.getAsJsonObject().get("name").getAsString().toLowerCase().contains(name)) {
                    out.add(l);
                }
            }
            return out;
        });
        // A user's language is keyed by its catalogue id, which the app sends as "id".
        s.route("POST", "/api/v2/users/{id}/languages", true, r -> {
            JsonObject lang = null;
            for (JsonElement l : st.languages) {
                if (l.getAsJsonObject().get("id").getAsString().equals(r.str("id"))) {
                    lang = l.getAsJsonObject();
                }
            }
            if (lang == null || r.str("level") == null) {
                throw fail(422, "Choose a language from the list and a level");
            }
            JsonArray mine = own(st, r).professional.getAsJsonArray("languages");
            for (JsonElement l : mine) {
                if (l.getAsJsonObject().get("id").getAsString().equals(r.str("id"))) {
                    throw fail(422, lang.get("name").getAsString() + " is already in your languages");
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", lang.get("id").getAsString());
            item.add("name", lang.get("name"));
            item.addProperty("level", r.str("level"));
            mine.add(item);
            return answer(item);
        });
        s.route("PUT", "/api/v2/languages/{id}", true, r -> {
            JsonObject item = find(r.user, "languages", r.param("id"));
            item.addProperty("level", r.str("level") != null ? r.str("level") : item.get("level").getAsString());
            return answer(item);
        });
        s.route("DELETE", "/api/v2/languages/{id}", true, r -> {
            r.user.professional.getAsJsonArray("languages").remove(find(r.user, "languages", r.param("id")));
            return Server.success("Deleted");
        });
    }

    /** The user of the path, who must be the signed-in user ("me" allowed). */
    private static Store.User own(Store st, Server.Req r) {
        Store.User u = r.param("id").equals("me") ? r.user : UserHandlers.user(st, r.param("id"));
        if (u != r.user) {
            throw fail(403, "You can only change your own profile");
        }
        return u;
    }

    private static JsonObject find(Store.User u, String key, String id) {
        for (JsonElement e : u.professional.getAsJsonArray(key)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw fail(404, "No such entry in your profile: " + id);
    }

    /**
     * Sets the section's fields from the request (the app always sends the whole entry); dates
     * "YYYY-M-D" become "YYYY-MM-DD", and an end date that is absent or in year 0 means "until now".
     */
    private static void copy(String[] sec, Server.Req r, JsonObject item) {
        for (int i = 2; i < sec.length; i++) {
            String v = r.str(sec[i]);
            if (v != null && sec[i].endsWith("date")) {
                String[] ymd = v.split("-");
                try {
                    int y = Integer.parseInt(ymd[0]), m = Integer.parseInt(ymd[1]), d = Integer.parseInt(ymd[2]);
                    v = y == 0 || m < 1 || m > 12 ? null : String.format("%04d-%02d-%02d", y, m, d);
                } catch (RuntimeException e) {
                    v = null;
                }
            }
            if (v == null && (sec[i].equals("from_date") || sec[i].equals("start_date") || sec[i].equals("date"))) {
                throw fail(422, sec[i] + " must be a date");
            }
            item.remove(sec[i]);
            if (v != null) {
                item.addProperty(sec[i], v);
            }
        }
    }

    private static JsonObject answer(JsonObject item) {
        JsonObject o = item.deepCopy();
        o.addProperty("status", "success");
        return o;
    }
}
