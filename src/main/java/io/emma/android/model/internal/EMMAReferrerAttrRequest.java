/*
 * Builds a deferred attribution request of type "attribution" and action "add" from the device and
 * referrer data. The request is neither immediate nor removed on error.
 */
package io.emma.android.model.internal;

import com.google.gson.JsonObject;

public class EMMAReferrerAttrRequest extends EMMATransmitObject {

    /**
     * Writes under the literal keys "type" and "attribution_data" rather than through ServerKey
     * names. The JsonObject is stored as given, and a second call replaces both entries.
     */
    public void prepareAttributionData(JsonObject jsonObject) {
        getParams().put("type", "google_referrer_api");
        getParams().put("attribution_data", jsonObject);
    }

    @Override
    public String getAction() {
        return "add";
    }

    @Override
    public String getType() {
        return "attribution";
    }

    @Override
    public boolean isImmediateOperation() {
        return false;
    }

    @Override
    public boolean removeOnError() {
        return false;
    }

    /**
     * Device and type/action are set before the attribution data, which is added last.
     */
    public EMMAReferrerAttrRequest(EMMADevice mEMMADevice, JsonObject attributionData) {
        setDevice(mEMMADevice);
        setType(getType());
        setAction(getAction());

        prepareAttributionData(attributionData);
    }
}
