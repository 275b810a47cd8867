/*
 * Only the token is fixed at construction. The attributes, listener and custom id stay null until
 * set, so readers must handle null.
 */
package io.emma.android.model;

import io.emma.android.interfaces.EMMARequestListener;

import java.util.Map;

/**
 * A custom event to track: its token and the optional attributes, request listener and custom id.
 */
public class EMMAEventRequest {

    private final String token;
    private Map<String, Object> attributes;
    private EMMARequestListener requestListener;
    private String customId;

    public EMMAEventRequest(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    /**
     * The map is stored as given, so later changes the caller makes to it are seen by anything
     * that reads the request.
     */
    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public EMMARequestListener getRequestListener() {
        return requestListener;
    }

    public void setRequestListener(EMMARequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public String getCustomId() {
        return customId;
    }

    /**
     * When this is left null, progress reports use the generated id instead.
     */
    public void setCustomId(String customId) {
        this.customId = customId;
    }
}
