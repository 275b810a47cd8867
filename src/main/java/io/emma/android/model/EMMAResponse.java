package io.emma.android.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import io.emma.android.model.internal.EMMADashboardEvent;
import io.emma.android.model.internal.EMMAInAppResponse;
import io.emma.android.model.internal.EMMANativeAdResponse;
import io.emma.android.model.internal.EMMARuleResponse;

import java.util.List;

/**
 * The "response" of one operation in the API answer. Each part is optional; the queue looks at
 * them in this order: rule, in-app message (or native ads), config, data.
 */
public class EMMAResponse {

    /**
     * Result code of the request as text, e.g. "211" for a redeemed coupon.
     */
    public String status;
    public EMMARuleResponse rule;
    /**
     * An in-app message object, a coupon list or a number of valid redeems.
     */
    @SerializedName("inapp")
    public EMMAInAppResponse inAppResponse;
    @SerializedName("native_ad")
    public EMMANativeAdResponse nativeAdResponse;
    @SerializedName("native_ads")
    public List<EMMANativeAdResponse> nativeAdsResponse;
    public Config config;
    public JsonElement data;

    /**
     * App configuration answered to the start session event.
     */
    public static class Config {
        public List<EMMADashboardEvent> events;
    }
}
