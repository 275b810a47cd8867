/*
 * Builds an immediate "coupon"/"cancel" request carrying the coupon id and an optional customer
 * id. emmaCoupon is dereferenced without a null check, so callers must pass one. Like redeem, it
 * returns false from removeOnError.
 */
package io.emma.android.model.internal;

import io.emma.android.controllers.EMMAKeysController;
import io.emma.android.model.EMMAInAppRequest;

public class EMMAInternalCancelCouponRequest extends EMMAObservableTransmitObject {


    public EMMAInternalCancelCouponRequest(EMMADevice emmaDevice, String customerId, EMMAInAppRequest emmaCoupon) {

        setDevice(emmaDevice);
        setType(getType());
        setAction(getAction());

        // The in-app message id is sent as COUPON_ID, and only when it is present.
        if (emmaCoupon.getInAppMessageId() != null) {
            setValue(EMMAKeysController.ServerKey.COUPON_ID, emmaCoupon.getInAppMessageId());
        }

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
        return "cancel";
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
