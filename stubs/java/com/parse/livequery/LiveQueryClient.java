/*
 * Local stand-in for the Parse LiveQuery Android client (com.parse.livequery), which no package
 * registry serves. A websocket (OkHttp) to the Parse Server LiveQuery endpoint named by the app's
 * string resource "parse_live_query_url", authenticated with "parse_application_id",
 * "parse_client_key" and the current user's session token. Subscriptions made before the server
 * answers "connected" are queued; there is no reconnect.
 */
package com.parse.livequery;

import android.content.Context;
import android.util.Log;

import com.parse.LiveQueryCodec;
import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

class LiveQueryClient extends WebSocketListener implements ParseLiveQueryClient {

    private static final String TAG = "ParseLiveQuery";
    private static final OkHttpClient HTTP = new OkHttpClient();

    private final WebSocket socket;
    private final Map<Integer, SubscriptionHandling<?>> subscriptions = new LinkedHashMap<>();
    // subscribe messages waiting for "connected", by request id
    private final Map<Integer, String> pending = new LinkedHashMap<>();
    private int nextRequestId = 1;
    private boolean connected;

    LiveQueryClient() {
        Context context = Parse.getApplicationContext();
        JSONObject connect = new JSONObject();
        try {
            connect.put("op", "connect")
                    .put("applicationId", string(context, "parse_application_id"))
                    .put("clientKey", string(context, "parse_client_key"));
            putSessionToken(connect);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String url = string(context, "parse_live_query_url");
        socket = HTTP.newWebSocket(new Request.Builder().url(url).build(), this);
        // OkHttp holds messages sent before the handshake and writes them once it is open
        socket.send(connect.toString());
    }

    @Override
    public void disconnect() {
        socket.close(1000, null);
    }

    @Override
    public synchronized <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query) {
        SubscriptionHandling<T> handling = new SubscriptionHandling<>(query, nextRequestId++);
        subscriptions.put(handling.requestId, handling);
        try {
            JSONObject message = new JSONObject()
                    .put("op", "subscribe")
                    .put("requestId", handling.requestId)
                    .put("query", LiveQueryCodec.queryJSON(query));
            putSessionToken(message);
            if (connected) {
                socket.send(message.toString());
            } else {
                pending.put(handling.requestId, message.toString());
            }
        } catch (JSONException e) {
            Log.e(TAG, "Cannot encode the query of " + query.getClassName(), e);
        }
        return handling;
    }

    @Override
    public synchronized <T extends ParseObject> void unsubscribe(ParseQuery<T> query) {
        Iterator<SubscriptionHandling<?>> it = subscriptions.values().iterator();
        while (it.hasNext()) {
            SubscriptionHandling<?> handling = it.next();
            if (handling.query == query) {
                it.remove();
                if (connected) {
                    socket.send("{\"op\":\"unsubscribe\",\"requestId\":" + handling.requestId + "}");
                } else {
                    pending.remove(handling.requestId);
                }
            }
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        try {
            JSONObject message = new JSONObject(text);
            String op = message.optString("op");
            if ("connected".equals(op)) {
                synchronized (this) {
                    connected = true;
                    for (String queued : pending.values()) {
                        webSocket.send(queued);
                    }
                    pending.clear();
                }
            } else if ("error".equals(op)) {
                // A server error is only logged and no subscription hears of it, unlike the Parse
                // LiveQuery client, which hands errors to the error callbacks registered on the
                // subscription.
                Log.e(TAG, "LiveQuery error: " + text);
            } else if (message.has("object")) {
                SubscriptionHandling.Event event = SubscriptionHandling.Event.valueOf(op.toUpperCase(Locale.US));
                SubscriptionHandling<?> handling;
                synchronized (this) {
                    handling = subscriptions.get(message.optInt("requestId"));
                }
                if (handling != null) {
                    handling.dispatch(event, message.getJSONObject("object"));
                }
            }
        } catch (JSONException | IllegalArgumentException e) {
            Log.e(TAG, "Unexpected LiveQuery message: " + text, e);
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(code, null);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // A failed socket is only logged and nothing else is told, unlike the Parse LiveQuery
        // client, which passes socket errors to the listeners registered on the client.
        Log.e(TAG, "LiveQuery connection failed", t);
    }

    private static void putSessionToken(JSONObject message) throws JSONException {
        ParseUser user = ParseUser.getCurrentUser();
        if (user != null && user.getSessionToken() != null) {
            message.put("sessionToken", user.getSessionToken());
        }
    }

    private static String string(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getString(id);
    }
}
