package es.jalberen.jobinpro.mvp.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of a cloud function called through ParseHttpsCloud. The type is "SUCCESS" for a 2xx reply
 * and "ERROR" otherwise; the result is the raw body either way: {"result": ...} on success, the
 * server's {"code": ..., "error": ...} on error.
 */
public class CloudResponse {

    private final String type;
    private final String result;

    public CloudResponse(String type, String result) {
        this.type = type;
        this.result = result;
    }

    public String getType() {
        return type;
    }

    public String getResult() {
        return result;
    }

    /**
     * The "error" value of an error body, or the whole body when it has none; null on success.
     */
    public String getError() {
        if ("SUCCESS".equals(type)) return null;

        try {
            return new JSONObject(result).optString("error", result);
        } catch (JSONException e) {
            return result;
        }
    }
}
