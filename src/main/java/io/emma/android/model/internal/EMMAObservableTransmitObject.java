package io.emma.android.model.internal;

import io.emma.android.interfaces.EMMARequestListener;

/**
 * Transmit object whose progress is reported to a request listener, under its custom id when
 * one is set. Both stay on the device: they are transient, so Gson leaves them out of the body.
 */
public abstract class EMMAObservableTransmitObject extends EMMATransmitObject {

    private transient EMMARequestListener requestListener;
    private transient String customId;

    public EMMARequestListener getRequestListener() {
        return requestListener;
    }

    public void setRequestListener(EMMARequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }
}
