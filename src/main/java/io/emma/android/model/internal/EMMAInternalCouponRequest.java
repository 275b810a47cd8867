/*
 * Builds an immediate "coupon"/"check" request. The coupon id, customer id, listener and custom id
 * are each added only when present, and a null emmaCoupon is accepted.
 */
package io.emma.android.model.internal;

import io.emma.android.controllers.EMMAKeysController;
import io.emma.android.model.EMMAInAppRequest;

public class EMMAInternalCouponRequest extends EMMAObservableTransmitObject {


    public EMMAInternalCouponRequest(EMMADevice emmaDevice, String customerId, EMMAInAppRequest emmaCoupon) {

        setDevice(emmaDevice);
        setType(getType());
        setAction(getAction());

        if (emmaCoupon != null && emmaCoupon.getInAppMessageId() != null) {
            setValue(EMMAKeysController.ServerKey.COUPON_ID, emmaCoupon.getInAppMessageId());
        }

        // A null customerId leaves the CUSTOMER_ID key out of the request.
        if (customerId != null) {
            setValue(EMMAKeysController.ServerKey.CUSTOMER_ID, customerId);
        }

        if (emmaCoupon != null && emmaCoupon.getRequestListener() != null) {
            setRequestListener(emmaCoupon.getRequestListener());
        }

        if (emmaCoupon != null && emmaCoupon.getCustomId() != null) {
            setCustomId(emmaCoupon.getCustomId());
        }

    }

    @Override
    public String getAction() {
        return "check";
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
