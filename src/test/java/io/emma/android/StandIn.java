package io.emma.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import io.emma.android.controllers.EMMAController;
import io.emma.android.net.EMMAOperationQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** The SDK's server stand-in (stubs/emma-server): what the SDK sent, and replies queued for it. */
final class StandIn {

    private StandIn() {
    }

    /**
     * The SDK keeps its operation queue's timer in static fields, made by the first session in this
     * JVM; the test's new Application gets a timer of its own, as a new process would.
     */
    static void ownQueue() {
        try {
            Field field = EMMA.class.getDeclaredField("emmaController");
            field.setAccessible(true);
            EMMAController controller = (EMMAController) field.get(EMMA.getInstance());
            controller.getOperationQueue().reset();
            new EMMAOperationQueue(controller).setRuleHandler(controller.getCampaignController());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits, running the main looper, for a request to {@code operation} recorded from {@code sinceMs} on that holds {@code text}. */
    static JSONObject await(String operation, String text, long sinceMs) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            JSONArray requests = new JSONArray(http("GET", "_requests", null));
            for (int i = requests.length() - 1; i >= 0; i--) {
                JSONObject request = requests.getJSONObject(i);
                if (request.getString("operation").equals(operation) && request.toString().contains(text)
                        && Instant.parse(request.getString("time")).toEpochMilli() >= sinceMs) {
                    return request;
                }
            }
            idle();
        }
        throw new AssertionError("the stand-in got no " + operation + " with " + text);
    }

    static JSONObject await(String operation, String text) throws Exception {
        return await(operation, text, 0);
    }

    /** Queues one reply: {@code match} is a form operation, "type/action" or "event:name". */
    static void reply(String match, Object reply) throws Exception {
        http("POST", "_replies", new JSONObject().put("match", match).put("reply", reply).toString());
    }

    static void campaign(JSONObject campaign) throws Exception {
        http("POST", "_campaigns", campaign.toString());
    }

    /** The device id the SDK stored when its session started. */
    static String udid() {
        waitFor(() -> !prefs().getString("eMMa_GoogleAID", "").isEmpty());
        return prefs().getString("eMMa_GoogleAID", "");
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("kEMMAFilesName", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (or 20 s pass). */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 130 && !condition.getAsBoolean(); i++) {
            idle();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String http(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:1338/ws/" + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }
}
