/*
 * Start-session event built from the device and the start-session key, and flagged to ask the
 * server for configuration.
 */
package io.emma.android.model.internal;

import io.emma.android.controllers.EMMAKeysController;

public class EMMAStartSessionEvent extends EMMAInternalEventRequest {

    public EMMAStartSessionEvent(EMMADevice mEMMADevice) {
        super(mEMMADevice, EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.START_SESSION), true);
        // Adds the retrieve-config flag as the string "1" on top of what the parent constructor
        // sets.
        setValue(EMMAKeysController.ServerKey.RETRIEVE_CONFIG, "1");
    }
}
