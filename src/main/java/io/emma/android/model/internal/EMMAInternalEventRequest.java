/*
 * Builds an event request whose name is cut to 255 characters. Rule events and events with an
 * engagement attribute value are sent immediately; only rule events return true from
 * removeOnError. The no-argument constructor throws, so instances come only from the device-based
 * constructors.
 */
package io.emma.android.model.internal;

import io.emma.android.controllers.EMMAKeysController;
import io.emma.android.model.EMMAEventRequest;

import java.util.HashMap;

public class EMMAInternalEventRequest extends EMMAObservableTransmitObject {

    private boolean isRule = false;

    public EMMAInternalEventRequest() {
        super();
        // Blocks construction without a device and event name.
        throw new UnsupportedOperationException();
    }

    public EMMAInternalEventRequest(EMMADevice emmaDevice, String customEventName, boolean isRule) {

        super();

        // Stores the flag through the private setter, which adds no EMMA_RULES value; only
        // setRule(true) adds it.
        setIsRule(isRule);
        // Starts with an empty map so hasImmediateAttributes can iterate even when the caller
        // supplies no attributes.
        setAttributes(new HashMap<String, Object>());
        setDevice(emmaDevice);

        customEventName = cleanName(customEventName);


        setValue(EMMAKeysController.ServerKey.EVENT_NAME, customEventName);
        setType(getType());
        setAction(getAction());

    }

    public EMMAInternalEventRequest(EMMADevice emmaDevice, EMMAEventRequest emmaEventRequest) {

        // The request's token becomes the event name, truncated by cleanName.
        this(emmaDevice, emmaEventRequest.getToken(), false);

        if (emmaEventRequest.getRequestListener() != null) {
            setRequestListener(emmaEventRequest.getRequestListener());
        }

        if (emmaEventRequest.getAttributes() != null) {
            setAttributes(emmaEventRequest.getAttributes());
        }

        if (emmaEventRequest.getCustomId() != null) {
            setCustomId(emmaEventRequest.getCustomId());
        }

    }

    private void setIsRule(boolean isRule) {
        this.isRule = isRule;
    }

    @Override
    public boolean isImmediateOperation() {
        return isRule() || hasImmediateAttributes();
    }

    @Override
    public String getAction() {
        return "none";
    }

    @Override
    public String getType() {
        return "event";
    }

    @Override
    public boolean removeOnError() {
        return isRule();
    }

    private boolean hasImmediateAttributes() {
        // Only String values are checked, and a substring match is enough: a value such as
        // "x_e_click_engagement" also counts.
        for (Object object : getAttributtes().values()) {
            if (object instanceof String) {
                if (((String) object).contains("e_click_engagement")) {
                    return true;
                }
            }
        }
        return false;
    }

    private String cleanName(String customEventName) {
        // Example: a 300-character name keeps its first 255 characters. A null name throws
        // NullPointerException on length().
        if (customEventName.length() > 255) {
            customEventName = customEventName.substring(0, 255);
        }
        return customEventName;
    }

    public boolean isRule() {
        return isRule;
    }

    public void setRule(boolean isRule) {
        if (isRule) {
            // setRule(false) only clears the field; an EMMA_RULES value added earlier remains.
            setValue(EMMAKeysController.ServerKey.EMMA_RULES, "1");
        }
        this.isRule = isRule;
    }
}
