/*
 * Builds an immediate "native_ad"/"check" request from the device and an optional native ad
 * request. The template id, label, batch flag, listener and custom id are each copied only when
 * present, and a null request leaves just device, type and action.
 */
package io.emma.android.model.internal;

import io.emma.android.controllers.EMMAKeysController;
import io.emma.android.model.EMMANativeAdRequest;

public class EMMAInternalNativeAdRequest extends EMMAObservableTransmitObject {

    public EMMAInternalNativeAdRequest(EMMADevice emmaDevice, EMMANativeAdRequest emmaNativeAdRequest) {
        init(emmaDevice, emmaNativeAdRequest);
    }

    private void init(EMMADevice emmaDevice, EMMANativeAdRequest emmaNativeAdRequest) {

        setDevice(emmaDevice);
        setType(getType());
        setAction(getAction());

        if (emmaNativeAdRequest != null && emmaNativeAdRequest.getTemplateId() != null) {
            setValue(EMMAKeysController.ServerKey.NATIVEAD_TEMPLATE_ID, emmaNativeAdRequest.getTemplateId());
        }

        if (emmaNativeAdRequest != null && emmaNativeAdRequest.getLabel() != null) {
            setValue(EMMAKeysController.ServerKey.NATIVEAD_LABEL, emmaNativeAdRequest.getLabel());
        }

        if (emmaNativeAdRequest != null && emmaNativeAdRequest.isBatch()) {
            // The key is added only for batch requests; a non-batch request leaves it absent
            // rather than sending false.
            setValue(EMMAKeysController.ServerKey.NATIVEAD_BATCH, true);
        }

        if (emmaNativeAdRequest != null && emmaNativeAdRequest.getRequestListener() != null) {
            setRequestListener(emmaNativeAdRequest.getRequestListener());
        }

        if (emmaNativeAdRequest != null && emmaNativeAdRequest.getCustomId() != null) {
            setCustomId(emmaNativeAdRequest.getCustomId());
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
        return "native_ad";
    }
}
