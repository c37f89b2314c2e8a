/*
 * Stand-in REST server (see Server): jobs from the seed, seen by the signed-in user
 * (applied/saved flags, company summary), in the app's JobMeta list shape.
 */
package is.melvedor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class JobHandlers {

    static void register(Server s) {
        Store st = s.store;
        // Suggestions: every job not yet applied to, newest first.
        s.route("GET", "/api/v2/jobs/suggestions", true, r -> {
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement j : st.jobs) {
                if (!r.user.appliedJobs.contains(j.getAsJsonObject().get("id").getAsInt())) {
                    all.add(j.getAsJsonObject());
                }
            }
            all.sort(Comparator.comparing((JsonObject j) -> j.get("created_at").getAsString()).reversed());
            return list(st, all, r, 40);
        });
    }

    /** {"data": [job…], "meta": {…}} for one page of jobs. */
    static JsonObject list(Store st, List<JsonObject> all, Server.Req r, int defCount) {
        int count = Math.max(1, r.intParam("count", defCount));
        int page = Math.max(1, r.intParam("page", 1));
        int pages = (all.size() + count - 1) / count;
        JsonArray data = new JsonArray();
        for (JsonObject j : Server.page(all, r, defCount)) {
            data.add(job(st, j, r.user));
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("limit", count);
        meta.addProperty("current_page", page);
        meta.addProperty("next_page", page < pages ? page + 1 : null);
        meta.addProperty("prev_page", page > 1 ? page - 1 : null);
        meta.addProperty("total_pages", pages);
        meta.addProperty("total_count", all.size());
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.add("meta", meta);
        return o;
    }

    /** A seed job as the app's Job: company summary instead of company_id, plus the user's flags. */
    static JsonObject job(Store st, JsonObject seedJob, Store.User u) {
        JsonObject o = seedJob.deepCopy();
        int id = o.get("id").getAsInt();
        JsonObject c = st.company(o.remove("company_id").getAsInt());
        JsonObject company = new JsonObject();
        company.add("id", c.get("id"));
        company.add("name", c.get("name"));
        company.add("desc", c.get("description"));
        company.add("photo", c.get("profile_photo_medium"));
        o.add("company", company);
        o.addProperty("applied", u.appliedJobs.contains(id));
        o.addProperty("saved", u.savedJobs.contains(id));
        int applicants = 0;
        for (Store.User each : st.users.values()) {
            applicants += each.appliedJobs.contains(id) ? 1 : 0;
        }
        o.addProperty("applicant_count", applicants);
        o.addProperty("applications_count", applicants);
        return o;
    }
}
