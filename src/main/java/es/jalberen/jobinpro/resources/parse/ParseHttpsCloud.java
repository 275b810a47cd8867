/*
 * Calls a Cloud Code function over plain HTTPS (POST <server>/functions/<function>) instead of
 * ParseCloud, so the caller gets the raw body: {"result": ...} on success, or the server's error
 * body. Callers either override onPostExecute or block on execute().get(); the task never returns
 * null, a failed connection gives an error response.
 */
package es.jalberen.jobinpro.resources.parse;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.mvp.model.CloudResponse;

public class ParseHttpsCloud extends AsyncTask<Void, Void, CloudResponse> {
    private static final String TAG = "ParseHttpsCloud";

    private final String function;
    private final String body;

    public ParseHttpsCloud(String function, JSONObject params) throws JSONException {
        this.function = function;
        // Copied now, so later changes to params do not reach the request.
        this.body = new JSONObject(params.toString()).toString();
    }

    @Override
    protected CloudResponse doInBackground(Void... voids) {
        Context context = Parse.getApplicationContext();
        HttpURLConnection connection = null;

        try {
            URL url = new URL(context.getString(R.string.parse_server_url) + "functions/" + function);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("X-Parse-Application-Id", context.getString(R.string.parse_application_id));
            connection.setRequestProperty("X-Parse-Client-Key", context.getString(R.string.parse_client_key));

            ParseUser user = ParseUser.getCurrentUser();
            if (user != null && user.getSessionToken() != null) {
                connection.setRequestProperty("X-Parse-Session-Token", user.getSessionToken());
            }

            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();

            int code = connection.getResponseCode();
            boolean success = code >= 200 && code < 300;
            String result = read(success ? connection.getInputStream() : connection.getErrorStream());

            if (!success) Log.e(TAG, function + ": HTTP " + code + " " + result);
            return new CloudResponse(success ? "SUCCESS" : "ERROR", result);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, function + ": " + e.getMessage());
            // Same shape as the server's error body, so callers parsing it take their error path.
            String result;
            try {
                result = new JSONObject().put("code", ParseException.CONNECTION_FAILED)
                        .put("error", String.valueOf(e.getMessage())).toString();
            } catch (JSONException ex) {
                result = "{}";
            }
            return new CloudResponse("ERROR", result);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";

        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }
        reader.close();

        return builder.toString();
    }
}
