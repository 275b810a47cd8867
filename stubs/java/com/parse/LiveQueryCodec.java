/*
 * Part of a local stand-in for the Parse LiveQuery Android client (com.parse.livequery), which no
 * package registry serves. It lives in package com.parse because the query state and the JSON
 * encoder/decoder of parse-android 1.17.3 are only reachable from this package.
 */
package com.parse;

import org.json.JSONException;
import org.json.JSONObject;

public final class LiveQueryCodec {

    private LiveQueryCodec() {
    }

    /** The "query" of a LiveQuery subscribe message: {"className": ..., "where": {...}}. */
    public static JSONObject queryJSON(ParseQuery<?> query) throws JSONException {
        JSONObject state = query.getBuilder().build().toJSON(PointerOrLocalIdEncoder.get());
        JSONObject where = state.optJSONObject("where");
        return new JSONObject()
                .put("className", state.getString("className"))
                .put("where", where != null ? where : new JSONObject());
    }

    /** Builds a ParseObject from the "object" of a LiveQuery event. */
    public static <T extends ParseObject> T decodeObject(JSONObject json, String className) {
        return ParseObject.fromJSON(json, className, ParseDecoder.get());
    }
}
