package io.emma.android.model;

import io.emma.android.interfaces.EMMARequestListener;

/**
 * Parameters for one in-app request; only the type is set at construction, the rest are optional
 * and may stay null.
 */
public class EMMAInAppRequest {
    private EMMACampaign.Type type;
    private String label;
    private String customId;
    private String inAppMessageId;
    private EMMARequestListener requestListener;

    /**
     * Leaves type null; use the type constructor so getType always returns a value.
     */
    @SuppressWarnings("unused")
    @Deprecated
    public EMMAInAppRequest() {
    }

    /**
     * Creates a request with the provided {@link io.emma.android.model.EMMACampaign.Type}
     *
     * @param type Type of the request to be perfomed
     */
    public EMMAInAppRequest(EMMACampaign.Type type) {
        this.type = type;
    }

    /**
     * Sets a custom Id to be sent with the rule
     */
    public void setCustomId(String customId) {
        this.customId = customId;
    }

    /**
     * Sets an specific inAppMessageId to be shown to the user
     *
     * @param inAppMessageId The id of the message to be shown
     */
    public void setInAppMessageId(String inAppMessageId) {
        this.inAppMessageId = inAppMessageId;
    }

    /**
     * Defines the rule label
     *
     * @param label The Label defined in the server
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Sets the request listener which will be called in case of an error
     * or success
     *
     * @param requestListener A {@link EMMARequestListener}
     */
    public void setRequestListener(EMMARequestListener requestListener) {
        // The listener is stored only; whether and when it is called is decided by whoever handles
        // the request.
        this.requestListener = requestListener;
    }

    public String getInAppMessageId() {
        return inAppMessageId;
    }

    public String getLabel() {
        return label;
    }

    public EMMARequestListener getRequestListener() {
        return requestListener;
    }

    public EMMACampaign.Type getType() {
        return type;
    }

    public String getCustomId() {
        return customId;
    }
}
