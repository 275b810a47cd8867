/*
 * Builds an immediate "coupon"/"redeem" request for one coupon with an optional customer id.
 * emmaCoupon must be non-null, and like cancel it returns false from removeOnError.
 */
package io.emma.android.model.internal;

import io.emma.android.controllers.EMMAKeysController;
import io.emma.android.model.EMMAInAppRequest;

public class EMMAInternalRedeemCouponRequest extends EMMAObservableTransmitObject {

    public EMMAInternalRedeemCouponRequest(EMMADevice emmaDevice, String customerId, EMMAInAppRequest emmaCoupon) {

        setDevice(emmaDevice);
        setType(getType());
        setAction(getAction());

        // Set without a presence check, so the coupon's message id is sent even when null.
        setValue(EMMAKeysController.ServerKey.COUPON_ID, emmaCoupon.getInAppMessageId());

        if (customerId != null) {
            setValue(EMMAKeysController.ServerKey.CUSTOMER_ID, customerId);
        }

        if (emmaCoupon.getRequestListener() != null) {
            setRequestListener(emmaCoupon.getRequestListener());
        }

        if (emmaCoupon.getCustomId() != null) {
            setCustomId(emmaCoupon.getCustomId());
        }

    }

    @Override
    public String getAction() {
        return "redeem";
    }

    @Override
    public String getType() {
        return "coupon";
    }

    @Override
    public boolean isImmediateOperation() {
        return true;
    }

    @Override
    public boolean removeOnError() {
        return false;
    }

}
