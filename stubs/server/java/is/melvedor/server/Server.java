/*
 * A small stand-in for the app's own REST server, for tests and local runs. All state lives in
 * memory (see Store), starting from seed.json; every answer is computed from that state.
 * This class is the HTTP plumbing: routing, body parsing, bearer tokens, JSON answers.
 * The handlers of each area register their routes from the *Handlers classes.
 */
package is.melvedor.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Server {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Store store = new Store();
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    record Route(String method, String[] parts, boolean auth, Handler handler) {
    }

    /** A failure answered as {"error": message} with the given status. */
    static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One uploaded file part; GET /uploads/{name} serves stored ones with their bytes as body. */
    record Upload(String fileName, String contentType, byte[] bytes) {
    }

    /** One request, parsed: path parameters, query, body fields (JSON, form or multipart), files. */
    static class Req {
        String method, path, host;
        Map<String, String> pathParams = new HashMap<>();
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        Map<String, Upload> files = new HashMap<>();
        Store.User user;

        /** A body field, else a query parameter, else null. */
        String str(String key) {
            JsonElement e = body.get(key);
            if (e != null && !e.isJsonNull()) {
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return query.get(key);
        }

        int intParam(String key, int def) {
            try {
                return Integer.parseInt(str(key).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        String param(String name) {
            return pathParams.get(name);
        }
    }

    private Server(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        // a thread per request: one slow upload does not hold up the others
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        AuthHandlers.register(this);
        FriendHandlers.register(this); // before UserHandlers: /users/recommended is not a user id
        ProfileHandlers.register(this);
        UserHandlers.register(this);
        NotificationHandlers.register(this);
        JobHandlers.register(this);
        MessageHandlers.register(this);
        PostHandlers.register(this);
        CompanyHandlers.register(this);
        SectionHandlers.register(this);
        AccountHandlers.register(this);
        route("GET", "/uploads/{name}", false, r -> {
            Upload file = store.uploads.get(r.param("name"));
            if (file == null) {
                throw fail(404, "No such upload");
            }
            return file;
        });
    }

    public static Server start(int port) {
        try {
            Server s = new Server(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start server on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Makes every current access token invalid: the next request with one gets 401. */
    public void expireAccessTokens() {
        synchronized (store) {
            store.accessTokens.clear();
        }
    }

    /** The e-mail addresses a password reset was requested for (POST /api/v2/users/forgot/), in order. */
    public List<String> passwordResetMails() {
        synchronized (store) {
            return new ArrayList<>(store.resetMails);
        }
    }

    /** The e-mail addresses invited (POST /api/v2/invite), in order. */
    public List<String> invitedEmails() {
        synchronized (store) {
            return new ArrayList<>(store.invites);
        }
    }

    /** The reports sent about posts (POST /api/v2/reports/post/{id}/), as "post id: message", in order. */
    public List<String> postReports() {
        synchronized (store) {
            return new ArrayList<>(store.reports);
        }
    }

    /** The last phone verification code sent to that number (POST /api/v2/users/phone_send_code), else null. */
    public String phoneCode(String phone) {
        synchronized (store) {
            return store.phoneCodes.get(phone);
        }
    }

    public static void main(String[] args) {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("listening on http://127.0.0.1:" + s.port());
    }

    /**
     * Registers a route. Pattern segments in braces match any one segment. Paths are matched with
     * "//" collapsed and without a trailing slash, so both spellings reach the same handler.
     */
    void route(String method, String pattern, boolean auth, Handler handler) {
        routes.add(new Route(method, normalise(pattern).split("/"), auth, handler));
    }

    static String normalise(String path) {
        String p = path.replaceAll("/+", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    static ApiError fail(int status, String message) {
        return new ApiError(status, message);
    }

    static JsonObject success(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        if (message != null) {
            o.addProperty("message", message);
        }
        return o;
    }

    /** Page {@code page} (from 1) of {@code count} items, taken from the query parameters. */
    static <T> List<T> page(List<T> all, Req r, int defCount) {
        int count = Math.max(1, r.intParam("count", defCount));
        int from = (Math.max(1, r.intParam("page", 1)) - 1) * count;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + count)));
    }

    /** One page counted from the end of the list (page 1 holds the last items), in the list's order. */
    static <T> List<T> pageFromEnd(List<T> all, Req r, int defCount) {
        List<T> reversed = new ArrayList<>(all);
        java.util.Collections.reverse(reversed);
        List<T> page = page(reversed, r, defCount);
        java.util.Collections.reverse(page);
        return page;
    }

    /** {"meta": {limit, current_page, next_page, prev_page, total_pages, total_count}, "data": [...]} for one page. */
    static <T> JsonObject pagedList(List<T> all, Req r, int defCount, java.util.function.Function<T, JsonElement> item) {
        int count = Math.max(1, r.intParam("count", defCount));
        int page = Math.max(1, r.intParam("page", 1));
        int pages = (all.size() + count - 1) / count;
        JsonArray data = new JsonArray();
        for (T t : page(all, r, defCount)) {
            data.add(item.apply(t));
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("limit", count);
        meta.addProperty("current_page", page);
        meta.addProperty("next_page", page < pages ? page + 1 : null);
        meta.addProperty("prev_page", page > 1 ? page - 1 : null);
        meta.addProperty("total_pages", pages);
        meta.addProperty("total_count", all.size());
        JsonObject o = new JsonObject();
        o.add("meta", meta);
        o.add("data", data);
        return o;
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object answer;
        try {
            Req r = parse(ex);
            synchronized (store) {
                answer = dispatch(ex, r);
            }
            if (answer instanceof Upload file) {
                send(ex, 200, file.contentType(), file.bytes());
                return;
            }
        } catch (ApiError e) {
            status = e.status;
            answer = error(e.getMessage());
            if (status == 401) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Bearer");
            }
        } catch (Exception e) {
            status = 500;
            answer = error(String.valueOf(e));
        }
        if (answer == null) {
            answer = success(null);
        }
        // Gson (unlike JsonElement.toString) leaves out keys whose value is null.
        String json = GSON.toJson(answer);
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private Object dispatch(HttpExchange ex, Req r) throws Exception {
        String[] parts = r.path.split("/");
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> params = match(route.parts(), parts);
            if (params == null) {
                continue;
            }
            pathKnown = true;
            if (!route.method().equals(r.method)) {
                continue;
            }
            r.pathParams = params;
            r.user = store.userForAccessToken(token(ex, r));
            if (route.auth() && r.user == null) {
                throw fail(401, "Authentication required: missing, unknown or expired access token");
            }
            return route.handler().handle(r);
        }
        throw pathKnown ? fail(405, "Method " + r.method + " not allowed on " + r.path) : fail(404, "No such resource: " + r.path);
    }

    private static Map<String, String> match(String[] pattern, String[] parts) {
        if (pattern.length != parts.length) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].startsWith("{") && pattern[i].endsWith("}") && !parts[i].isEmpty()) {
                params.put(pattern[i].substring(1, pattern[i].length() - 1), parts[i]);
            } else if (!pattern[i].equals(parts[i])) {
                return null;
            }
        }
        return params;
    }

    /** The last Authorization: Bearer header, else an access_token header, query or body field. */
    private static String token(HttpExchange ex, Req r) {
        List<String> auth = ex.getRequestHeaders().get("Authorization");
        if (auth != null) {
            for (int i = auth.size() - 1; i >= 0; i--) {
                if (auth.get(i).regionMatches(true, 0, "Bearer ", 0, 7)) {
                    return auth.get(i).substring(7).trim();
                }
            }
        }
        String header = ex.getRequestHeaders().getFirst("access_token");
        return header != null ? header : r.str("access_token");
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        java.net.URI uri = ex.getRequestURI();
        // A path starting with "//" parses as an authority; put it back.
        r.path = normalise((uri.getAuthority() != null ? "//" + uri.getAuthority() : "") + uri.getPath());
        r.host = ex.getRequestHeaders().getFirst("Host");
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            decodeForm(rawQuery, (k, v) -> r.query.put(k, v));
        }
        byte[] bytes = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(bytes, type, r);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(text, r.body::addProperty);
        } else if (!text.isBlank()) {
            try {
                JsonElement json = JsonParser.parseString(text);
                if (json.isJsonObject()) {
                    r.body = json.getAsJsonObject();
                }
            } catch (RuntimeException e) {
                throw fail(400, "Malformed JSON body");
            }
        }
        return r;
    }

    private static void decodeForm(String s, java.util.function.BiConsumer<String, String> put) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            put.accept(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Text parts become body fields, parts with a file name become files. */
    private static void parseMultipart(byte[] bytes, String type, Req r) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            throw fail(400, "Multipart body without boundary");
        }
        String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 maps bytes 1:1 to chars, so file bytes survive the string split.
        String all = new String(bytes, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String head = part.substring(0, end);
            String content = part.substring(end + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerParam(head, "name");
            String fileName = headerParam(head, "filename");
            if (name == null) {
                continue;
            }
            byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                String ct = "application/octet-stream";
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) {
                        ct = line.substring(13).trim();
                    }
                }
                r.files.put(name, new Upload(fileName, ct, data));
            } else {
                r.body.addProperty(name, new String(data, StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerParam(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
