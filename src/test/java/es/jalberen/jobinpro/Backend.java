package es.jalberen.jobinpro;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Test data through the Parse stand-in's REST API with its master key: what an operator or the
 * client app would have put on the hosted backend.
 */
public final class Backend {

    public static final String URL = "http://127.0.0.1:1337/parse/";
    private static final String APP_ID = "jobinpro-local";
    private static final String MASTER_KEY = "jobinpro-master-key";

    private Backend() {
    }

    public static JSONObject request(String method, String path, JSONObject body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(URL + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("X-Parse-Application-Id", APP_ID);
            connection.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
            connection.setRequestProperty("Content-Type", "application/json");
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            String text = bytes.toString("UTF-8");
            if (code >= 400) {
                throw new AssertionError(method + " " + path + " -> " + code + " " + text);
            }
            return text.startsWith("{") ? new JSONObject(text) : new JSONObject().put("result", text);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Creates a row and returns its objectId. */
    public static String create(String className, JSONObject fields) {
        String path = className.equals("_User") ? "users" : "classes/" + className;
        return request("POST", path, fields).optString("objectId");
    }

    public static void update(String className, String id, JSONObject fields) {
        request("PUT", (className.equals("_User") ? "users/" : "classes/" + className + "/") + id, fields);
    }

    public static JSONArray find(String className, JSONObject where) {
        try {
            String path = (className.equals("_User") ? "users" : "classes/" + className)
                    + "?where=" + URLEncoder.encode(where.toString(), "UTF-8");
            return request("GET", path, null).getJSONArray("results");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static JSONObject get(String className, String id) {
        return request("GET", (className.equals("_User") ? "users/" : "classes/" + className + "/") + id, null);
    }

    public static JSONObject pointer(String className, String id) {
        return json("__type", "Pointer", "className", className, "objectId", id);
    }

    public static JSONObject point(double latitude, double longitude) {
        return json("__type", "GeoPoint", "latitude", latitude, "longitude", longitude);
    }

    /** A JSON object from name, value pairs. */
    public static JSONObject json(Object... pairs) {
        try {
            JSONObject object = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                object.put((String) pairs[i], pairs[i + 1]);
            }
            return object;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** A phone number no other test uses: 6 followed by eight digits. */
    public static String newPhone() {
        return "6" + String.format("%08d", Math.abs(UUID.randomUUID().getLeastSignificantBits()) % 100000000L);
    }

    /**
     * A jober who has finished registering (name, e-mail, phone, work zone, credit); fields may add
     * or replace any. Returns the user's objectId; the password is "secret".
     */
    public static String jober(Object... fields) {
        String username = "jober" + UUID.randomUUID().toString().substring(0, 8);
        JSONObject user = json("username", username, "password", "secret", "Name", "Ana Pérez",
                "email", username + "@example.com", "Phone", newPhone(), "Jober", true, "Active", true,
                "Location", point(40.4168, -3.7038), "nJobs", 3, "Level", 1, "Tasks", 0,
                "Terms", json("__type", "Date", "iso", "2030-01-01T00:00:00.000Z"));
        JSONObject extra = json(fields);
        for (java.util.Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                user.put(key, extra.get(key));
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return create("_User", user);
    }

    /** Signs the app in as that user, as the sign-in screen does. */
    public static ParseUser signIn(String userId) {
        try {
            String username = get("_User", userId).getString("username");
            return ParseUser.logIn(username, "secret");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The sign-in code last sent by SMS to a phone (the stand-in records instead of sending). */
    public static String smsCode(String phone) {
        try {
            JSONArray sent = request("GET", "classes/StandInOutbox?order=-createdAt&limit=1&where="
                    + URLEncoder.encode(json("channel", "sms", "to", phone).toString(), "UTF-8"), null)
                    .getJSONArray("results");
            return sent.length() == 0 ? null : sent.getJSONObject(0).getString("code");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Sets a Parse Config key; master-key-only keys stay hidden from the app. */
    public static void config(String key, Object value, boolean masterKeyOnly) {
        request("PUT", "config", json("params", json(key, value), "masterKeyOnly", json(key, masterKeyOnly)));
    }

    /**
     * Enrols the jober in the job as the stand-in's buyJobForJober does: an "aceptoT" Notifications
     * row to the job's client; hidden as unsuscribeJober leaves a deleted one. Returns its objectId.
     */
    public static String enrol(String joberId, String jobId, boolean hidden) {
        return create("Notifications", json("FromUser", pointer("_User", joberId), "ToUser", get("Jobs", jobId).opt("CreatedBy"),
                "Jobs", pointer("Jobs", jobId), "Type", "aceptoT", "Hidden", hidden, "Read", false));
    }
}
