/*
 * Stand-in REST server (see Server): jobs from the seed, seen by the signed-in user
 * (applied/saved flags, company summary), in the app's JobMeta list shape: suggestions, keyword
 * and filter search with facets, saved and applied lists, one job, save and apply.
 */
package is.melvedor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class JobHandlers {

    static void register(Server s) {
        Store st = s.store;
        // Suggestions: every job not yet applied to, those sharing most skills with the profile
        // first, then newest first.
        s.route("GET", "/api/v2/jobs/suggestions", true, r -> {
            Set<String> mine = new HashSet<>();
            for (JsonElement skill : r.user.professional.getAsJsonArray("skills")) {
                mine.add(skill.getAsJsonObject().get("name").getAsString().trim().toLowerCase());
            }
            List<JsonObject> all = jobs(st, j -> !r.user.appliedJobs.contains(j.get("id").getAsInt()));
            // A stable sort: ties stay newest first.
            all.sort(Comparator.comparing((JsonObject j) -> {
                int shared = 0;
                for (String skill : j.get("skills").getAsString().toLowerCase().split(",")) {
                    shared += mine.contains(skill.trim()) ? 1 : 0;
                }
                return shared;
            }).reversed());
            return list(st, all, r, 40);
        });
        s.route("GET", "/api/v2/jobs/saved", true, r -> list(st, jobs(st, j -> r.user.savedJobs.contains(j.get("id").getAsInt())), r, 20));
        s.route("GET", "/api/v2/jobs/applied", true, r -> list(st, jobs(st, j -> r.user.appliedJobs.contains(j.get("id").getAsInt())), r, 20));
        s.route("GET", "/api/v2/jobs/{id}", true, r -> job(st, seedJob(st, r.param("id")), r.user));
        // Search: every word of the keyword in the job's text, then each filter given; the facets
        // count the keyword's matches, most frequent value first.
        s.route("GET", "/api/v2/jobs", true, r -> {
            String[] words = String.valueOf(r.query.getOrDefault("keyword", "")).toLowerCase().trim().split("\\s+");
            List<JsonObject> found = jobs(st, j -> {
                String text = String.join(" ", str(j, "name"), str(j, "description"), str(j, "skills"), str(j, "category"),
                        str(j, "industry"), str(j, "type"), str(j, "location"), company(st, j)).toLowerCase();
                for (String w : words) {
                    if (!text.contains(w)) {
                        return false;
                    }
                }
                return true;
            });
            JsonObject facets = new JsonObject();
            for (String[] f : new String[][] {{"jobtype", "type"}, {"category", "category"}, {"industry", "industry"},
                    {"company", null}, {"min_salary", "salary_min"}, {"max_salary", "salary_max"}}) {
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (JsonObject j : found) {
                    counts.merge(f[1] == null ? company(st, j) : str(j, f[1]), 1, Integer::sum);
                }
                JsonArray values = new JsonArray();
                counts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                        .forEach(e -> values.add(e.getKey()));
                facets.add(f[0], values);
            }
            found.removeIf(j -> !same(r, "type", str(j, "type")) || !same(r, "category", str(j, "category"))
                    || !same(r, "industry", str(j, "industry")) || !same(r, "department", str(j, "industry"))
                    || !same(r, "company", company(st, j)) || !near(r.query.get("location"), j)
                    || r.query.get("min_salary") != null && salary(j, "salary_max") < salary(r.query.get("min_salary"))
                    || r.query.get("max_salary") != null && salary(j, "salary_min") > salary(r.query.get("max_salary")));
            JsonObject o = list(st, found, r, 20);
            o.getAsJsonObject("meta").add("facets", facets);
            return o;
        });
        // Saving again keeps the job saved.
        s.route("POST", "/api/v2/jobs/{id}/save", true, r -> {
            r.user.savedJobs.add(seedJob(st, r.param("id")).get("id").getAsInt());
            return Server.success("Job saved");
        });
        s.route("POST", "/api/v2/jobs/{id}/apply", true, r -> {
            int id = seedJob(st, r.param("id")).get("id").getAsInt();
            if (UserHandlers.profileScore(r.user) < 60) {
                throw Server.fail(422, "Complete at least 60% of your profile to apply for jobs");
            }
            if (!r.user.appliedJobs.add(id)) {
                throw Server.fail(422, "You have already applied for this job");
            }
            return Server.success("Application sent");
        });
    }

    /** The seed's jobs that pass the test, newest first. */
    static List<JsonObject> jobs(Store st, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement j : st.jobs) {
            if (test.test(j.getAsJsonObject())) {
                out.add(j.getAsJsonObject());
            }
        }
        out.sort(Comparator.comparing((JsonObject j) -> j.get("created_at").getAsString()).reversed());
        return out;
    }

    private static JsonObject seedJob(Store st, String id) {
        for (JsonObject j : jobs(st, j -> j.get("id").getAsString().equals(id))) {
            return j;
        }
        throw Server.fail(404, "No job with id " + id);
    }

    private static String str(JsonObject j, String key) {
        return j.has(key) ? j.get(key).getAsString() : "";
    }

    private static String company(Store st, JsonObject j) {
        return st.company(j.get("company_id").getAsInt()).get("name").getAsString();
    }

    /** True when the filter is not given or equals the value, ignoring case. */
    private static boolean same(Server.Req r, String filter, String value) {
        String want = r.query.get(filter);
        return want == null || want.trim().equalsIgnoreCase(value);
    }

    /** True when no location is given, it names the job's city, or the job lies within about 50 km of its "lat,lng". */
    private static boolean near(String location, JsonObject j) {
        if (location == null || location.trim().equalsIgnoreCase(str(j, "location"))) {
            return true;
        }
        String[] at = location.split(",");
        if (at.length != 2 || !at[0].trim().matches("-?[0-9.]+") || !at[1].trim().matches("-?[0-9.]+")) {
            return false;
        }
        double dLat = Double.parseDouble(at[0].trim()) - Double.parseDouble(str(j, "lat"));
        double dLng = Double.parseDouble(at[1].trim()) - Double.parseDouble(str(j, "lng"));
        return Math.sqrt(dLat * dLat + dLng * dLng) < 0.45;
    }

    private static long salary(JsonObject j, String key) {
        return salary(str(j, key));
    }

    private static long salary(String value) {
        try {
            return Long.parseLong(value.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            throw Server.fail(422, "Not a salary: " + value);
        }
    }

    /** {"data": [job…], "meta": {…}} for one page of jobs. */
    static JsonObject list(Store st, List<JsonObject> all, Server.Req r, int defCount) {
        return Server.pagedList(all, r, defCount, j -> job(st, j, r.user));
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
