package io.emma.android.interfaces;

/**
 * Told when the stored device data has changed and the device description must be rebuilt.
 */
public interface EMMADeviceInfoUpdated {

    void onDeviceInfoUpdated();
}
