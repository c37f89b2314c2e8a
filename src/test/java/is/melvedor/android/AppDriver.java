package is.melvedor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import is.melvedor.android.lib.Auth.Auth;
import is.melvedor.android.lib.db.DB;
import is.melvedor.android.view.intro.SplashActivity;
import is.melvedor.server.Server;

/** Runs the app as its host does here: starts the server's replacement and drives the main looper. */
public class AppDriver {
    public static Server server;

    /** Starts the replacement once per JVM and points the app's base URL at it. */
    public static Server startServer() {
        if (server == null) {
            server = Server.start(0);
            System.setProperty("api.host", "http://127.0.0.1:" + server.port());
        }
        return server;
    }

    /** Clears what the app keeps in static fields, as a new process would start. */
    public static void reset() {
        startServer();
        setStatic(Auth.class, "authSingletonInstance", null);
        setStatic(DB.class, "_instance", null);
        Bevy.me = null;
        Bevy.LoggedInUserId = null;
    }

    private static void setStatic(Class<?> type, String field, Object value) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls the server's replacement directly, as another client would; answers the body. */
    public static String call(String method, String path, String token, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers a user with the server's replacement directly; answers its access token. */
    public static String register(String email, String password, String firstName, String lastName) {
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.addProperty("first_name", firstName);
        user.addProperty("last_name", lastName);
        user.addProperty("university_name", "Northfield University");
        user.addProperty("status", "student");
        call("POST", "/api/v2/users/", null, user.toString());
        JsonObject grant = new JsonObject();
        grant.addProperty("grant_type", "password");
        grant.addProperty("username", email);
        grant.addProperty("password", password);
        String answer = call("POST", "/oauth/token/", null, grant.toString());
        return com.google.gson.JsonParser.parseString(answer).getAsJsonObject().get("access_token").getAsString();
    }

    /** Starts the app, signs in through the intro's form and answers the screen it opens. */
    public static Activity signInFromStart(String email, String password) {
        reset();
        Activity intro = follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        submitSignIn(intro, email, password);
        waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null, 10000);
        Activity next = follow(intro);
        settle(500);
        return next;
    }

    /** Opens the intro's sign-in form, fills it and taps its button. */
    public static void submitSignIn(Activity intro, String email, String password) {
        intro.findViewById(R.id.introSignInButton).performClick();
        ((EditText) intro.findViewById(R.id.signInEmail)).setText(email);
        ((EditText) intro.findViewById(R.id.signInPassword)).setText(password);
        intro.findViewById(R.id.signInSubmit).performClick();
    }

    /** Drives the main looper (and its clock) until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    public static void settle(long ms) {
        waitFor(() -> false, ms);
    }

    /** Starts the activity the app started last, as the system would. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        return launch(next);
    }

    public static Activity launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What the system does when the process dies behind the activity and the user comes back: the
     * saved state alone builds a new activity, with new fragments.
     */
    public static <T extends Activity> T restartAfterTheProcessDied(ActivityController<T> controller, Class<T> type) {
        Bundle saved = new Bundle();
        controller.pause().saveInstanceState(saved).stop().destroy();
        T restarted = Robolectric.buildActivity(type).setup(saved).get();
        settle(300);
        return restarted;
    }

    /** The texts of the shown views of an activity, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Whether the view or one inside it shows a text that starts with the given one. */
    public static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static ShadowApplication app() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
    }
}
