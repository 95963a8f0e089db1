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

    public static String unique(String prefix) {
        return prefix + System.nanoTime() + "@test.example";
    }
}
