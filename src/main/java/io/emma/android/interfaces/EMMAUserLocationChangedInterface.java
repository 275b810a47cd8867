package io.emma.android.interfaces;

import io.emma.android.model.internal.EMMAUserLocationInfo;

/**
 * Told when the user location (and its reverse geocoded address) changes.
 */
public interface EMMAUserLocationChangedInterface {

    void userLocationChangedListener(EMMAUserLocationInfo userLocationInfo);
}
