package com.pritario.app.anytable;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/* Test helper: starts stubs/server once per test JVM (the ports the pom's surefire settings name) and talks to it. */
public final class StubServer {
    static final int PORT = Integer.getInteger("stub.port", 8085);
    static final int SOCKET_PORT = Integer.getInteger("stub.socket.port", 8086);
    private static Process process;

    private StubServer() {
    }

    public static synchronized void start() throws Exception {
        if (process != null || open(PORT)) return;
        ProcessBuilder pb = new ProcessBuilder("node", "stubs/server/server.js");
        pb.environment().put("ANYTABLE_HOST", "127.0.0.1");
        pb.environment().put("ANYTABLE_PORT", String.valueOf(PORT));
        pb.environment().put("ANYTABLE_SOCKET_PORT", String.valueOf(SOCKET_PORT));
        pb.redirectErrorStream(true).redirectOutput(new File("target/stub-server.log"));
        process = pb.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
        long end = System.currentTimeMillis() + 20000;
        while (!(open(PORT) && open(SOCKET_PORT))) {
            if (System.currentTimeMillis() > end || !process.isAlive()) {
                throw new IllegalStateException("stubs/server did not start: see target/stub-server.log");
            }
            Thread.sleep(100);
        }
    }

    private static boolean open(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /* POSTs form fields (name, value, name, value, ...) to /api/<endpoint>; token may be null. */
    public static JSONObject post(String endpoint, String token, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(fields[i], "UTF-8")).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/api/" + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) c.setRequestProperty("Authorization", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /* Runs the main looper until the condition holds (replies from the server arrive on other threads). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /* Runs the main looper for a second, long enough for the local server's replies to be delivered. */
    public static void awaitReplies() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /* Makes the server answer one call with HTTP 503 until called again ("" ends the outage). */
    public static void outage(String call) throws Exception {
        admin("outage", "call=" + call);
    }

    /* POSTs a form body to one of the stand-in admin's switches (stubs/server /admin/<name>). */
    static void admin(String name, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/admin/" + name).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        if (c.getResponseCode() != 200) throw new AssertionError("/admin/" + name + " answered " + c.getResponseCode());
    }

    public static String unique(String prefix) {
        return prefix + System.nanoTime() + "@test.example";
    }

    /* A new diner account; its session (user_id, access_token, ...) is the reply's result. */
    public static JSONObject diner() throws Exception {
        return post("signup", null, "full_name", "Dana Diner", "email", unique("diner"), "password", "secret1",
                "type", "user", "language", "en").getJSONObject("result");
    }

    /* A new host with a restaurant (Italian, veg and non-veg, near 12.97,77.59); the reply is the host's login session. */
    public static JSONObject host(String hotelName) throws Exception {
        String email = unique("host");
        JSONObject r = post("hotelsignup", null, "full_name", "Harry Host", "email", email, "password", "secret1",
                "phone_number", "+1555" + (System.nanoTime() % 10000000), "country", "US", "hotel_name", hotelName,
                "cuisines_id", "[\"1\"]", "tags_id", "[]", "facilities_id", "[]", "hotel_images", "[]",
                "certification_upload", "[]", "profile_image", "", "hotel_description", "Fresh food",
                "hotel_private_info", "", "hotel_parking_info", "", "location", "Main Street", "lat", "12.97",
                "lon", "77.59", "city", "Bengaluru", "state", "KA", "website_url", "", "hotel_type", "0", "language", "en");
        if (!"true".equals(r.getString("status"))) throw new IllegalStateException(r.toString());
        return post("login", null, "email", email, "password", "secret1", "type", "hotel", "language", "en")
                .getJSONObject("result");
    }

    /* Opens the host's booking calendar: every day, one lunch (12:00-13:00) and one dinner (19:00-20:00) slot. */
    public static void calendar(JSONObject host, String bookingType) throws Exception {
        JSONObject r = post("setcalendarsetting", null, "user_id", host.getString("user_id"), "booking_type", bookingType,
                "booking_time", "1", "approximate_price", "40", "hotel_from_time", "10:00", "hotel_to_time", "23:00",
                "slots", "[{\"slot_fromtime\":\"12:00\",\"slot_totime\":\"13:00\",\"type\":\"[\\\"2\\\"]\"},"
                        + "{\"slot_fromtime\":\"19:00\",\"slot_totime\":\"20:00\",\"type\":\"[\\\"1\\\",\\\"2\\\"]\"}]",
                "holiday", "[]", "policy_id", "1", "language", "en");
        if (!"true".equals(r.getString("status"))) throw new IllegalStateException(r.toString());
    }

    /* Every text shown by the latest dialog (title, message, buttons), or "" when none is showing. */
    public static String dialogText() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return "";
        StringBuilder b = new StringBuilder();
        texts(d.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void texts(android.view.View v, StringBuilder b) {
        if (v instanceof android.widget.TextView) b.append(((android.widget.TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) texts(((android.view.ViewGroup) v).getChildAt(i), b);
        }
    }

    /* What the system does at app start and Robolectric doesn't: creates the manifest's content providers
       (Picasso's gets its context there). FileProvider's static root cache still holds an earlier test's directories. */
    public static void startProviders() throws Exception {
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PROVIDERS | android.content.pm.PackageManager.GET_META_DATA);
        for (android.content.pm.ProviderInfo p : info.providers) {
            org.robolectric.Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(android.content.ContentProvider.class)).create(p);
        }
    }

    /* Logs the app in with a session as the app's own sign-up does (prefs and GetSet). */
    public static void loginAs(JSONObject session, String userType) {
        SignUpActivity.saveSession(org.robolectric.RuntimeEnvironment.getApplication(), session, userType);
    }
}
