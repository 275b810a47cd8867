/*
 * Local stand-in for the Parse LiveQuery Android client (com.parse.livequery), which no package
 * registry serves. One subscription: the query it was made with and the callbacks for its events.
 */
package com.parse.livequery;

import android.os.Handler;
import android.os.Looper;

import com.parse.LiveQueryCodec;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SubscriptionHandling<T extends ParseObject> {

    public enum Event {CREATE, ENTER, UPDATE, LEAVE, DELETE}

    public interface HandleEventsCallback<T extends ParseObject> {
        void onEvents(ParseQuery<T> query, Event event, T object);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    final ParseQuery<T> query;
    final int requestId;
    private final List<HandleEventsCallback<T>> callbacks = new CopyOnWriteArrayList<>();

    SubscriptionHandling(ParseQuery<T> query, int requestId) {
        this.query = query;
        this.requestId = requestId;
    }

    public SubscriptionHandling<T> handleEvents(HandleEventsCallback<T> callback) {
        callbacks.add(callback);
        return this;
    }

    /** Called from the socket thread; the object is built and handed to the callbacks on the main thread. */
    void dispatch(Event event, JSONObject json) {
        MAIN.post(() -> {
            T object = LiveQueryCodec.decodeObject(json, query.getClassName());
            for (HandleEventsCallback<T> callback : callbacks) {
                callback.onEvents(query, event, object);
            }
        });
    }
}
