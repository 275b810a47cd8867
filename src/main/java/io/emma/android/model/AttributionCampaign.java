/*
 * Holds one attribution campaign's source hash, parameter map, attribution window and created and
 * updated dates, and exports part of it as JSON. The two export methods write the same three keys
 * in the same format. One builds a Gson object and the other an org.json object, so callers can
 * pick either library without the payload changing.
 */
package io.emma.android.model;

import com.google.gson.JsonObject;

import io.emma.android.utils.EMMAUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AttributionCampaign implements Serializable {
    private static final long serialVersionUID = 1L;
    private String hashSource;
    private Map<String, String> params;
    private int attributionWindow;
    private Date created;
    private Date updated;

    public AttributionCampaign() {

    }

    public String getHashSource() {
        return hashSource;
    }

    public void setHashSource(String hashSource) {
        this.hashSource = hashSource;
    }

    public int getAttributionWindow() {
        return attributionWindow;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setAttributionWindow(int attributionWindow) {
        this.attributionWindow = attributionWindow;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    /**
     * Only hash, creation date and attribution window are written; params and the update date are
     * left out. The date uses the pattern yyyy-MM-dd HH:mm:ss, so afternoon times come out in
     * 24-hour form such as 14:05:00.
     */
    public JsonObject toJson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("hash", this.getHashSource());
        jsonObject.addProperty("date", EMMAUtils.dateToString(this.getCreated(), "yyyy-MM-dd HH:mm:ss"));
        jsonObject.addProperty("attrw", this.getAttributionWindow());

        return jsonObject;
    }

    /**
     * Writes the same keys and date format as toJson, but into an org.json object; put can throw
     * JSONException, which is passed on to the caller.
     */
    public JSONObject toJsonLegacy() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("hash", this.getHashSource());
        jsonObject.put("date", EMMAUtils.dateToString(this.getCreated(), "yyyy-MM-dd HH:mm:ss"));
        jsonObject.put("attrw", this.getAttributionWindow());

        return jsonObject;
    }
}
