/*
 * Builds the user reset request, typed "user" with action "reset", carrying the device fields; it
 * is marked immediate and to be removed on error.
 */
package io.emma.android.model.internal;

public class EMMAInternalResetUser extends EMMATransmitObject {


    public EMMAInternalResetUser(EMMADevice emmaDevice) {
        // Copies this class's constant type and action into the base fields that the base getters
        // would otherwise read.
        setType(getType());
        setAction(getAction());
        setDevice(emmaDevice);
    }

    @Override
    public String getAction() {
        return "reset";
    }

    @Override
    public String getType() {
        return "user";
    }

    @Override
    public boolean isImmediateOperation() {
        return true;
    }

    @Override
    public boolean removeOnError() {
        return true;
    }
}
