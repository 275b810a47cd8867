package io.emma.android.interfaces;

import io.emma.android.model.EMMANativeAd;

import java.util.List;

/**
 * Receives the native ads answered for a batch request of the template it was registered with.
 */
public interface EMMABatchNativeAdInterface extends EMMAInAppMessageInterface {

    void onBatchReceived(List<EMMANativeAd> nativeAds);
}
