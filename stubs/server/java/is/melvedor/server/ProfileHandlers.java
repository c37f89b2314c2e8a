/*
 * Stand-in REST server (see Server): the signed-in user's own profile actions beyond PUT users/me:
 * phone verification (the code is made here and written to the log, since no SMS can be sent),
 * the resume upload, the LinkedIn import and hiding or showing the profile.
 */
package is.melvedor.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Random;

import static is.melvedor.server.Server.fail;

final class ProfileHandlers {

    private static final Random RANDOM = new Random();

    static void register(Server s) {
        Store st = s.store;
        s.route("POST", "/api/v2/users/phone_send_code", true, r -> {
            String phone = r.str("phone");
            if (phone == null || !phone.equals(r.user.phone)) {
                throw fail(422, "Save the phone number on your profile before verifying it");
            }
            String code = String.valueOf(100000 + RANDOM.nextInt(900000));
            st.phoneCodes.put(phone, code);
            System.out.println("[server] verification code for " + phone + ": " + code);
            return Server.success("Verification Code Sent");
        });
        s.route("POST", "/api/v2/users/phone_verify_code", true, r -> {
            String code = r.str("code");
            if (r.user.phone == null || code == null || !code.trim().equals(st.phoneCodes.get(r.user.phone))) {
                throw fail(422, "Wrong verification code");
            }
            st.phoneCodes.remove(r.user.phone);
            r.user.phoneVerified = true;
            return Server.success("Verification Successful");
        });
        s.route("POST", "/api/v2/users/me/resume", true, r -> {
            Server.Upload file = r.files.get("file");
            if (file == null) {
                throw fail(422, "No resume file in the request");
            }
            String name = st.nextId() + "-" + file.fileName();
            st.uploads.put(name, file);
            r.user.resume = "http://" + (r.host != null ? r.host : "127.0.0.1") + "/uploads/" + name;
            JsonObject o = Server.success("Resume uploaded");
            o.addProperty("resume", r.user.resume);
            return o;
        });
        s.route("POST", "/api/v2/users/linkedin_import", true, r -> {
            JsonObject member;
            try {
                JsonElement data = JsonParser.parseString(String.valueOf(r.str("data")));
                member = data.getAsJsonObject();
            } catch (RuntimeException e) {
                throw fail(422, "LinkedIn data is missing or not a JSON object");
            }
            Store.User u = r.user;
            u.firstName = member.has("firstName") ? member.get("firstName").getAsString() : u.firstName;
            u.lastName = member.has("lastName") ? member.get("lastName").getAsString() : u.lastName;
            if (member.has("id")) {
                u.logins.put("linkedin", member.get("id").getAsString());
            }
            u.linkedin = true;
            return Server.success("Profile imported from LinkedIn");
        });
        s.route("PUT", "/api/v2/change_user_status", true, r -> {
            String id = r.str("id"), status = r.str("status");
            if (id != null && !id.equals(String.valueOf(r.user.id))) {
                throw fail(403, "You can change only your own profile's status");
            }
            if (!"true".equals(status) && !"false".equals(status)) {
                throw fail(422, "status must be true or false");
            }
            r.user.hidden = status.equals("false");
            return Server.success(r.user.hidden ? "Profile hidden" : "Profile visible");
        });
    }
}
