/*
 * Stand-in REST server (see Server): companies from the seed as the app's CompanyDetails, with
 * their follower and job counts; follow and unfollow, followers paged, the company's jobs, keyword
 * search, followed companies, suggestions, and the companies that viewed the user's profile (the
 * seed's "company_views": no request of the app records such a view). Company posts: PostHandlers.
 */
package is.melvedor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import static is.melvedor.server.Server.fail;

final class CompanyHandlers {

    static void register(Server s) {
        Store st = s.store;
        // Every word of the keyword in the company's name, description, area or location.
        s.route("GET", "/api/v2/company", true, r -> {
            String[] words = String.valueOf(r.query.getOrDefault("keyword", "")).toLowerCase().trim().split("\\s+");
            return list(st, r, companies(st, c -> {
                String text = String.join(" ", str(c, "name"), str(c, "description"), str(c, "area"), str(c, "location")).toLowerCase();
                for (String w : words) {
                    if (!text.contains(w)) {
                        return false;
                    }
                }
                return true;
            }));
        });
        s.route("GET", "/api/v2/company/following", true, r -> list(st, r, companies(st, c -> followers(st, c).contains(r.user.id))));
        // Suggestions: the companies not followed, most followed first.
        s.route("GET", "/api/v2/company/suggestions", true, r -> {
            List<JsonObject> all = companies(st, c -> !followers(st, c).contains(r.user.id));
            all.sort((a, b) -> followers(st, b).size() - followers(st, a).size());
            return list(st, r, all);
        });
        s.route("GET", "/api/v2/analytics/company_views", true, r -> list(st, r, companies(st, c -> st.companyViews.contains(c.get("id")))));
        s.route("GET", "/api/v2/company/{id}", true, r -> details(st, company(st, r), r.user));
        s.route("POST", "/api/v2/company/{id}/follow", true, r -> {
            if (!followers(st, company(st, r)).add(r.user.id)) {
                throw fail(422, "You already follow this company");
            }
            return Server.success("Following");
        });
        s.route("POST", "/api/v2/company/{id}/unfollow", true, r -> {
            if (!followers(st, company(st, r)).remove(r.user.id)) {
                throw fail(422, "You do not follow this company");
            }
            return Server.success("Unfollowed");
        });
        // Newest follower first; "bevy_user_id" is the id of the follower's profile.
        s.route("GET", "/api/v2/company/{id}/followers", true, r -> {
            List<Integer> ids = new ArrayList<>(followers(st, company(st, r)));
            Collections.reverse(ids);
            JsonArray data = new JsonArray();
            for (Integer id : Server.page(ids, r, 20)) {
                JsonObject u = UserHandlers.mini(st.users.get(id), r.user);
                u.addProperty("bevy_user_id", String.valueOf(id));
                data.add(u);
            }
            JsonObject o = new JsonObject();
            o.add("data", data);
            return o;
        });
        s.route("GET", "/api/v2/company/{id}/jobs", true, r -> {
            int id = company(st, r).get("id").getAsInt();
            return JobHandlers.list(st, JobHandlers.jobs(st, j -> j.get("company_id").getAsInt() == id), r, 20);
        });
    }

    private static JsonObject company(Store st, Server.Req r) {
        try {
            JsonObject c = st.company(Integer.parseInt(r.param("id")));
            if (c != null) {
                return c;
            }
        } catch (NumberFormatException ignored) {
            // falls through to 404
        }
        throw fail(404, "No company with id " + r.param("id"));
    }

    private static Set<Integer> followers(Store st, JsonObject c) {
        return st.companyFollowers.computeIfAbsent(c.get("id").getAsInt(), k -> new LinkedHashSet<>());
    }

    private static String str(JsonObject c, String key) {
        return c.has(key) ? c.get(key).getAsString() : "";
    }

    /** A seed company as the app's CompanyDetails, seen by u. */
    private static JsonObject details(Store st, JsonObject c, Store.User u) {
        JsonObject o = c.deepCopy();
        int id = c.get("id").getAsInt();
        o.addProperty("follow", followers(st, c).contains(u.id));
        o.addProperty("follow_count", followers(st, c).size());
        o.addProperty("jobs_count", JobHandlers.jobs(st, j -> j.get("company_id").getAsInt() == id).size());
        return o;
    }

    /** The seed's companies that pass the test, in seed order. */
    private static List<JsonObject> companies(Store st, Predicate<JsonObject> test) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement c : st.companies) {
            if (test.test(c.getAsJsonObject())) {
                all.add(c.getAsJsonObject());
            }
        }
        return all;
    }

    /** {"meta": {…}, "data": [CompanyDetails…]} for one page (20 by default) of the companies. */
    private static JsonObject list(Store st, Server.Req r, List<JsonObject> all) {
        return Server.pagedList(all, r, 20, c -> details(st, c, r.user));
    }
}
