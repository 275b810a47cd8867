/*
 * Builds an immediate "adball"/"check" request from the device and an optional in-app request. The
 * label, listener and custom id are each copied only when present, so a null request yields just
 * device, type and action.
 */
package io.emma.android.model.internal;

import io.emma.android.controllers.EMMAKeysController;
import io.emma.android.model.EMMAInAppRequest;

public class EMMAInternalAdballRequest extends EMMAObservableTransmitObject {


    public EMMAInternalAdballRequest(EMMADevice emmaDevice, EMMAInAppRequest emmaAdballRequest) {

        setDevice(emmaDevice);
        // Type and action come from this class's own overrides, which return constants.
        setType(getType());
        setAction(getAction());

        if (emmaAdballRequest != null && emmaAdballRequest.getLabel() != null) {
            setValue(EMMAKeysController.ServerKey.ADBALL_LABEL, emmaAdballRequest.getLabel());
        }

        if (emmaAdballRequest != null && emmaAdballRequest.getRequestListener() != null) {
            setRequestListener(emmaAdballRequest.getRequestListener());
        }

        if (emmaAdballRequest != null && emmaAdballRequest.getCustomId() != null) {
            setCustomId(emmaAdballRequest.getCustomId());
        }

    }

    @Override
    public boolean isImmediateOperation() {
        return true;
    }

    @Override
    public boolean removeOnError() {
        // Returns true like the other check requests, unlike the cancel and redeem coupon
        // requests, which return false.
        return true;
    }

    @Override
    public String getAction() {
        return "check";
    }

    @Override
    public String getType() {
        return "adball";
    }
}
