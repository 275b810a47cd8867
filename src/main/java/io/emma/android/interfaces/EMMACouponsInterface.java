/*
 * Each coupon operation reports here: the list or a failure, redeem and cancel outcomes as
 * booleans, and a valid-redeem count.
 */
package io.emma.android.interfaces;

import io.emma.android.model.EMMACoupon;

import java.util.List;

/**
 * Callbacks for the coupon operations.
 */
public interface EMMACouponsInterface {

    void onCouponsReceived(List<EMMACoupon> coupons);

    void onCouponsFailure();

    void onCouponRedemption(boolean success);

    void onCouponCancelled(boolean success);

    void onCouponValidRedeemsReceived(int validRedeems);
}
