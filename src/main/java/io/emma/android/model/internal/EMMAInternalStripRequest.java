/*
 * Builds a "check" request for a "textbanner" in-app item, mirroring the webview request but
 * storing the label under the strip label key. Because the action is "check", the base constructor
 * also adds the impression-delegate flag.
 */
package io.emma.android.model.internal;

import io.emma.android.controllers.EMMAKeysController;
import io.emma.android.model.EMMAInAppRequest;

public class EMMAInternalStripRequest extends EMMAObservableTransmitObject {

    @Override
    public String getAction() {
        return "check";
    }

    @Override
    public String getType() {
        return "textbanner";
    }

    @Override
    public boolean isImmediateOperation() {
        return true;
    }

    @Override
    public boolean removeOnError() {
        return true;
    }

    public EMMAInternalStripRequest(EMMADevice mEMMADevice, EMMAInAppRequest emmaInAppRequest) {
        setDevice(mEMMADevice);
        setType(getType());
        setAction(getAction());

        // Each value is copied only when both the in-app request and that value are non-null, so a
        // null request sends only device, timestamp and type/action data.
        if (emmaInAppRequest != null && emmaInAppRequest.getLabel() != null) {
            setValue(EMMAKeysController.ServerKey.STRIP_LABEL, emmaInAppRequest.getLabel());
        }
        if (emmaInAppRequest != null && emmaInAppRequest.getRequestListener() != null) {
            setRequestListener(emmaInAppRequest.getRequestListener());
        }
        if (emmaInAppRequest != null && emmaInAppRequest.getCustomId() != null) {
            setCustomId(emmaInAppRequest.getCustomId());
        }
    }
}
