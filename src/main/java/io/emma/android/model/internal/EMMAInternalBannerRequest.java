/*
 * Builds an immediate "banner"/"check" request from the device and an optional in-app request. The
 * label goes under BANNER_LABEL, and the listener and custom id are copied only when present.
 */
package io.emma.android.model.internal;

import io.emma.android.controllers.EMMAKeysController;
import io.emma.android.model.EMMAInAppRequest;

public class EMMAInternalBannerRequest extends EMMAObservableTransmitObject {

    public EMMAInternalBannerRequest(EMMADevice emmaDevice, EMMAInAppRequest emmaBannerRequest) {

        setDevice(emmaDevice);
        setType(getType());
        setAction(getAction());

        // Every access is guarded by a null check on the request, so passing null is allowed.
        if (emmaBannerRequest != null && emmaBannerRequest.getLabel() != null) {
            setValue(EMMAKeysController.ServerKey.BANNER_LABEL, emmaBannerRequest.getLabel());
        }

        if (emmaBannerRequest != null && emmaBannerRequest.getRequestListener() != null) {
            setRequestListener(emmaBannerRequest.getRequestListener());
        }

        if (emmaBannerRequest != null && emmaBannerRequest.getCustomId() != null) {
            setCustomId(emmaBannerRequest.getCustomId());
        }


    }

    @Override
    public boolean isImmediateOperation() {
        return true;
    }

    @Override
    public boolean removeOnError() {
        return true;
    }

    @Override
    public String getAction() {
        return "check";
    }

    @Override
    public String getType() {
        return "banner";
    }
}
