package is.melvedor.android.lib.http;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import is.melvedor.android.Bevy;
import is.melvedor.android.Util.ParseErrorResponse;
import is.melvedor.android.lib.Auth.Auth;
import is.melvedor.android.lib.db.DB;
import is.melvedor.android.lib.handlers.json.Deserializer;
import is.melvedor.android.lib.handlers.json.Serializer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One call to the app's server through Ion. The body may be null, a JsonObject, a
 * Map<String,String> (form fields, or query parameters for GET) or an object whose @Expose fields
 * become the JSON body. onBefore runs inside send; then onSuccess or onError, and always onFinish
 * after them, on the main thread.
 *
 * Successful GET answers are stored in the cache table under the full URL; with cache true and a
 * cache timeout set, a stored answer younger than the timeout is delivered without a call.
 */
public class Request<T> implements Response {

    public String method = "GET";
    public boolean cache = true;
    public boolean noCallbacks = false;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;
    private final String url;
    private final Object body;
    private final Class<T> type;
    private final Callback<T> callback;

    private int cacheTimeout = 0;
    private String filePartName;
    private File file;

    // false for third-party hosts: neither the token nor the client credentials are sent
    private boolean credentials = true;
    // the token call of sendAuth: no bearer header, no silent re-auth, no cache
    private boolean authCall = false;
    // a 401 leads to one silent re-auth and one more send
    private boolean resent = false;
    private String sentToken;
    private String pendingError;

    public Request(Context context, String url, Class<T> type, Callback<T> callback) {
        this(context, url, null, type, callback);
    }

    public Request(Context context, String url, Object body, Class<T> type, Callback<T> callback) {
        this.context = context != null ? context : Bevy.context;
        this.url = url;
        this.body = body;
        this.type = type;
        this.callback = callback;
    }

    /**
     * In seconds; 0 (the default) never reads the cache.
     */
    public void setCacheTimeout(int seconds) {
        cacheTimeout = seconds;
    }

    public void setCache() {
        cache = true;
    }

    /**
     * Makes the request multipart: this file part plus a text part for each non-null exposed
     * field of the body.
     */
    public void addFile(String partName, File file) {
        filePartName = partName;
        this.file = file;
    }

    public void send() {
        send(method, true);
    }

    public void send(String method) {
        send(method, true);
    }

    /**
     * credentials false leaves out the bearer token and the client credentials, for hosts other
     * than the app's server.
     */
    public void send(boolean credentials) {
        send(method, credentials);
    }

    public void send(String method, boolean credentials) {
        this.method = method;
        this.credentials = credentials;
        onBefore();
        if (isGet() && cache && cacheTimeout > 0) {
            final String cached = cachedResponse();
            if (cached != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(200, cached, false);
                    }
                });
                return;
            }
        }
        load();
    }

    /**
     * The token request of Auth: the map goes out with the current method, without the bearer
     * header; a 401 is an error here, and the cache is not used.
     */
    public void sendAuth() {
        authCall = true;
        onBefore();
        load();
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            context = Bevy.context;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void silentAuthSuccess() {
        load();
    }

    @Override
    public void silentAuthFail() {
        onError(401, pendingError);
        onFinish();
    }

    private boolean isGet() {
        return "GET".equalsIgnoreCase(method);
    }

    private void load() {
        Auth auth = Auth.getInstance();
        Builders.Any.B builder = Ion.with(context.getApplicationContext()).load(method, url);
        sentToken = null;
        if (credentials) {
            if (!authCall && auth.ACCESS_TOKEN != null) {
                sentToken = auth.ACCESS_TOKEN;
                builder.setHeader("Authorization", "Bearer " + sentToken);
            }
            builder.setHeader(auth.CLIENT_ID_PARAM_NAME, Auth.CLIENT_ID);
            builder.setHeader(auth.CLIENT_SECRET_PARAM_NAME, auth.CLIENT_SECRET);
        }

        Builders.Any.F future = builder;
        if (file != null) {
            Builders.Any.M multipart = builder.setMultipartFile(filePartName, file);
            JsonObject json = body instanceof JsonObject ? (JsonObject) body : Serializer.getJson(body);
            if (json != null) {
                for (Map.Entry<String, JsonElement> field : json.entrySet()) {
                    if (!field.getValue().isJsonNull()) {
                        multipart.setMultipartParameter(field.getKey(), field.getValue().isJsonPrimitive()
                                ? field.getValue().getAsString() : field.getValue().toString());
                    }
                }
            }
            future = multipart;
        } else if (body instanceof JsonObject) {
            future = builder.setJsonObjectBody((JsonObject) body);
        } else if (body instanceof Map) {
            Map<String, List<String>> params = new HashMap<>();
            for (Map.Entry<?, ?> param : ((Map<?, ?>) body).entrySet()) {
                if (param.getValue() != null) {
                    List<String> values = new ArrayList<>();
                    values.add(String.valueOf(param.getValue()));
                    params.put(String.valueOf(param.getKey()), values);
                }
            }
            if (isGet()) {
                builder.addQueries(params);
            } else {
                future = builder.setBodyParameters(params);
            }
        } else if (body != null) {
            JsonObject json = Serializer.getJson(body);
            if (json != null) {
                future = builder.setJsonObjectBody(json);
            }
        }

        future.group(MyHttp.class).asString().withResponse()
                .setCallback(new FutureCallback<com.koushikdutta.ion.Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, com.koushikdutta.ion.Response<String> response) {
                        if (e == null && response != null) {
                            e = response.getException();
                        }
                        if (e != null || response == null || response.getHeaders() == null) {
                            onError(-1, e != null && e.getMessage() != null ? e.getMessage() : String.valueOf(e));
                            onFinish();
                            return;
                        }
                        int status = response.getHeaders().code();
                        String text = response.getResult();
                        if (status == 401 && sentToken != null && !resent) {
                            resent = true;
                            pendingError = errorMessage(text, response.getHeaders().message());
                            // Another call has already fetched a new token: send again with it.
                            if (Auth.getInstance().ACCESS_TOKEN != null && !sentToken.equals(Auth.getInstance().ACCESS_TOKEN)) {
                                load();
                            } else {
                                Auth.getInstance().performSilentAuthentication(context, Request.this);
                            }
                            return;
                        }
                        if (status >= 200 && status < 300) {
                            deliver(status, text, true);
                        } else {
                            onError(status, errorMessage(text, response.getHeaders().message()));
                            onFinish();
                        }
                    }
                });
    }

    /**
     * Converts a 2xx body by T and hands it on; a GET body from the server is stored in the cache.
     */
    private void deliver(int status, String text, boolean fromServer) {
        T result;
        try {
            if (type == String.class) {
                result = type.cast(text);
            } else if (type == JsonObject.class) {
                result = type.cast(new JsonParser().parse(text).getAsJsonObject());
            } else if (type == JsonArray.class) {
                result = type.cast(new JsonParser().parse(text).getAsJsonArray());
            } else {
                result = type.cast(Deserializer.jsonToObj(text, type));
            }
        } catch (Exception e) {
            onError(status, e.getMessage());
            onFinish();
            return;
        }
        if (fromServer && isGet() && !authCall) {
            storeResponse(text);
        }
        onSuccess(result);
        onFinish();
    }

    private static String errorMessage(String text, String httpMessage) {
        String error = text != null ? ParseErrorResponse.trimMessage(text, "error") : null;
        if (error != null) {
            return error;
        }
        return text != null && !text.isEmpty() ? text : httpMessage;
    }

    /**
     * The stored answer for this URL when it is younger than the cache timeout, else null.
     */
    private String cachedResponse() {
        Cursor cursor = DB.get().select("select response, freshness from cache where url = ?", new String[]{url});
        try {
            if (cursor.moveToFirst()
                    && System.currentTimeMillis() - Long.parseLong(cursor.getString(1)) < cacheTimeout * 1000L) {
                return cursor.getString(0);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    private void storeResponse(String text) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("response", text);
        values.put("freshness", String.valueOf(System.currentTimeMillis()));
        DB.get().insert("cache", values);
    }

    private boolean hasCallbacks() {
        return !noCallbacks && callback != null;
    }

    private void onBefore() {
        if (hasCallbacks()) callback.onBefore();
    }

    private void onSuccess(T result) {
        if (hasCallbacks()) callback.onSuccess(result);
    }

    private void onError(int status, String message) {
        if (hasCallbacks()) callback.onError(status, message);
    }

    private void onFinish() {
        if (hasCallbacks()) callback.onFinish();
    }
}
