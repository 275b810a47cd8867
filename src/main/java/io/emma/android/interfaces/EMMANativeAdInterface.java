package io.emma.android.interfaces;

import io.emma.android.model.EMMANativeAd;

/**
 * Receives the single native ad answered for the template it was registered with.
 */
public interface EMMANativeAdInterface extends EMMAInAppMessageInterface {

    void onReceived(EMMANativeAd nativeAd);
}
