/*
 * Starts one ApiServer on this machine when the class is first loaded, publishes its address as a
 * system property, and holds the steps the Robolectric tests share. idleUntil drives the main
 * looper until a condition holds, and the nextStarted methods use it to wait for started
 * activities. call and form talk HTTP to the server. account and loggedIn chain them into
 * register, activate, login and questionnaire, then loggedIn writes the session into the app's
 * preferences and database.
 */
package pl.renrezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import apiserver.ApiServer;
import apiserver.Premium;
import pl.renrezo.objects.UsersQuestionarie;

/**
 * The API stand-in on this machine, started once per Robolectric sandbox before the app's classes
 * read APIRequests.BASE_URL, and the few steps the tests share.
 */
public final class TestSupport {

    public static final ApiServer SERVER = ApiServer.start(0);
    public static final String BASE = "http://127.0.0.1:" + SERVER.port();

    static {
        // Static initializers run in textual order, so BASE is already set here.
        System.setProperty("renrezo.api.url", BASE);
    }

    private TestSupport() {}

    /** Runs the main looper (Retrofit callbacks, AsyncTask results) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        idleUntil(condition, 20000);
    }

    /**
     * Each round advances the main looper by 100 ms, runs what is due, then sleeps 20 ms so worker
     * threads such as HTTP calls can post their results. The deadline is wall-clock: a 5000 ms
     * limit allows at most about 250 rounds.
     */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            // An AssertionError fails the test, and nextStartedOrNull catches exactly this type.
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs the tasks queued by whatever made the condition true.
        ShadowLooper.idleMainLooper();
    }

    /** The next activity the app started, waiting for it. */
    public static Intent nextStarted() {
        // The array lets the lambda keep the intent it found. getNextStartedActivity consumes that
        // intent, so each start is returned once.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Like nextStarted, or null when the app starts nothing more. */
    public static Intent nextStartedOrNull() {
        Intent[] next = new Intent[1];
        try {
            idleUntil(() -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
        } catch (AssertionError e) {
            // The timeout, or any other AssertionError from idleUntil, is taken to mean that
            // nothing more was started.
            return null;
        }
        return next[0];
    }

    /** Every shown text of the screen, one per line. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not visible cuts off its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Buttons and edit fields are TextViews too, so their labels and typed text are listed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** One HTTP call to the stand-in, as the app's adapter sends it; the answer's JSON. */
    public static JsonObject call(String method, String path, String key, String body, String type) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
            c.setRequestMethod(method);
            if (key != null)
                c.setRequestProperty("key", key);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", type);
                // The body is written before getResponseCode, which completes the request.
                try (OutputStream os = c.getOutputStream()) {
                    os.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // From status 400 up, getInputStream throws, so the error stream is read instead and
            // tests get the error JSON.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return JsonParser.parseString(bytes.toString(StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Arguments alternate key and value, and only the values are URL-encoded: form("a", "x y")
     * gives a=x+y.
     */
    public static String form(String... kv) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            s.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        return s.toString();
    }

    /** A registered and activated account on the stand-in. */
    public static void account(String email, String password, boolean premium) {
        // The next lines read the newest entry of the server's mail log as this registration's
        // mail.
        call("POST", "/users.json", null, form("email", email, "phone", "", "password", password, "name", " "), "application/x-www-form-urlencoded");
        List<String> mails = SERVER.mailLog();
        String link = mails.get(mails.size() - 1);
        // The + 10 skips the ten characters of /activate/. A tail of 7/abc gives user_id 7 and
        // hash abc.
        String[] parts = link.substring(link.indexOf("/activate/") + 10).split("/");
        call("POST", "/users/activate.json", null, form("user_id", parts[0], "hash", parts[1]), "application/x-www-form-urlencoded");
        if (premium)
            Premium.give(SERVER, email);
    }

    /**
     * The device state after a login and a filled questionnaire (meals at 8:00, 11:00, 14:00,
     * 17:00 and 20:00): key, user id, flags and the stored questionnaire row.
     */
    public static String loggedIn(String email, boolean premium) {
        account(email, "tajnehaslo", premium);
        JsonObject login = call("POST", "/sessions.json", null, form("email", email, "password", "tajnehaslo"),
                "application/x-www-form-urlencoded").getAsJsonObject("data");
        String key = login.getAsJsonObject("ApiKey").get("key").getAsString();
        int userId = login.getAsJsonObject("User").get("id").getAsInt();
        call("POST", "/users_questionaries.json", key, "{\"gender\":2,\"age\":35,\"weight\":90,\"height\":180,\"exercise\":1,"
                + "\"meals\":{\"1\":\"8:00\",\"2\":\"11:00\",\"3\":\"14:00\",\"4\":\"17:00\",\"5\":\"20:00\"}}", "application/json");
        call("POST", "/users_targets.json", key, "{\"target_weight\":80}", "application/json");
        // The same session goes into the app's preferences, so screens open as this user without
        // logging in.
        Context context = RuntimeEnvironment.getApplication();
        PreferecesHelper preferences = new PreferecesHelper(context);
        preferences.setApiKey(key);
        preferences.setUserId(userId);
        preferences.setLogedIn(true);
        preferences.setSetupSync(true);
        // Uses the same numbers as the posted questionnaire, tied to the server's user id.
        UsersQuestionarie questionarie = new UsersQuestionarie(2, 35, 90, 180, 1);
        questionarie.setUserid(userId);
        questionarie.save();
        return key;
    }
}
