/*
 * Builds a "check" request for a "webview" in-app item from the device and an optional in-app
 * request. It copies the label, request listener and custom id only when present. Because the
 * action is "check", the base constructor also adds the impression-delegate flag.
 */
package io.emma.android.model.internal;

import io.emma.android.controllers.EMMAKeysController;
import io.emma.android.model.EMMAInAppRequest;

public class EMMAInternalStartViewRequest extends EMMAObservableTransmitObject {

    @Override
    public String getAction() {
        return "check";
    }

    @Override
    public String getType() {
        return "webview";
    }

    @Override
    public boolean isImmediateOperation() {
        return true;
    }

    @Override
    public boolean removeOnError() {
        return true;
    }

    public EMMAInternalStartViewRequest(EMMADevice emmaDevice, EMMAInAppRequest emmaInAppRequest) {
        setDevice(emmaDevice);
        setType(getType());
        setAction(getAction());

        // Each value is copied only when both the in-app request and that value are non-null; with
        // a null request only the device, timestamp and type/action data remain.
        if (emmaInAppRequest != null && emmaInAppRequest.getLabel() != null) {
            setValue(EMMAKeysController.ServerKey.WEBVIEW_LABEL, emmaInAppRequest.getLabel());
        }
        if (emmaInAppRequest != null && emmaInAppRequest.getRequestListener() != null) {
            setRequestListener(emmaInAppRequest.getRequestListener());
        }
        if (emmaInAppRequest != null && emmaInAppRequest.getCustomId() != null) {
            setCustomId(emmaInAppRequest.getCustomId());
        }
    }
}
