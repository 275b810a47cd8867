package io.emma.android.model.internal;

import io.emma.android.model.EMMAResponse;

/**
 * Answer for one transmitted object, matched to it by id.
 */
public class EMMAOperationStatusResponse {

    public String id;
    public String type;
    public String action;
    public int status;
    public EMMAResponse response;

    /**
     * 2xx: the object was accepted.
     */
    public boolean isTransmittedOk() {
        return status >= 200 && status < 300;
    }

    /**
     * 4xx or 5xx: the server refused the object, so it is dropped. Any other status keeps it
     * queued to be sent again.
     */
    public boolean isServerError() {
        return status >= 400;
    }
}
