/*
 * Builds an immediate "coupon"/"validredeems" request for one coupon, with an optional customer
 * id. emmaCoupon must be non-null because its methods are called without checks.
 */
package io.emma.android.model.internal;

import io.emma.android.controllers.EMMAKeysController;
import io.emma.android.model.EMMAInAppRequest;

public class EMMAInternalCouponValidRedeems extends EMMAObservableTransmitObject {


    public EMMAInternalCouponValidRedeems(EMMADevice emmaDevice, String customerId, EMMAInAppRequest emmaCoupon) {

        setDevice(emmaDevice);
        setType(getType());
        setAction(getAction());

        if (customerId != null) {
            setValue(EMMAKeysController.ServerKey.CUSTOMER_ID, customerId);
        }

        // Set unconditionally, unlike the customer id, so a null message id is passed straight to
        // setValue.
        setValue(EMMAKeysController.ServerKey.COUPON_ID, emmaCoupon.getInAppMessageId());

        if (emmaCoupon.getRequestListener() != null) {
            setRequestListener(emmaCoupon.getRequestListener());
        }

        if (emmaCoupon.getCustomId() != null) {
            setCustomId(emmaCoupon.getCustomId());
        }

    }

    @Override
    public String getAction() {
        return "validredeems";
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
        return true;
    }

}
