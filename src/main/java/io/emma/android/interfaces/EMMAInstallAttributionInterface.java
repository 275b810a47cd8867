package io.emma.android.interfaces;

import io.emma.android.model.EMMAInstallAttribution;

/**
 * Receives the install attribution info, either the saved one or the one answered by the server.
 */
public interface EMMAInstallAttributionInterface {

    void onAttributionReceived(EMMAInstallAttribution attribution);
}
