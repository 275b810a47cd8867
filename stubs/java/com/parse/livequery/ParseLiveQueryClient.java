/*
 * Local stand-in for the Parse LiveQuery Android client (com.parse.livequery), which no package
 * registry serves. Written from the chat screens' calls; it speaks the LiveQuery websocket protocol
 * of Parse Server through OkHttp (see LiveQueryClient).
 */
package com.parse.livequery;

import com.parse.ParseObject;
import com.parse.ParseQuery;

public interface ParseLiveQueryClient {

    <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query);

    <T extends ParseObject> void unsubscribe(ParseQuery<T> query);

    void disconnect();

    class Factory {
        /** Each client has its own websocket, closed by disconnect. */
        public static ParseLiveQueryClient getClient() {
            return new LiveQueryClient();
        }
    }
}
