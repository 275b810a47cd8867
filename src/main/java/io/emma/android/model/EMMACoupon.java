/*
 * Data holder with setters only. Gson ignores the setters and writes the fields directly under the
 * upper-case keys below, so changing a key breaks parsing of the in-app answer while renaming a
 * field does not.
 */
package io.emma.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A coupon, filled from the legacy JSON by EMMACouponsController.parseCoupon or by Gson from the
 * in-app answer (same upper-case names).
 */
public class EMMACoupon {

    /**
     * An int field whose key is absent from the answer stays 0.
     */
    @SerializedName("ID")
    private int couponId;
    @SerializedName("CURRENT_REDEEMS")
    private int currentRedeems;
    /**
     * Gson turns BEGIN and END into Date with its own date handling, so a text it cannot read
     * fails the whole parse.
     */
    @SerializedName("BEGIN")
    private Date dateBegin;
    @SerializedName("END")
    private Date dateEnd;
    @SerializedName("IMAGE_URL")
    private String imageUrl;
    @SerializedName("DESCRIPTION")
    private String description;
    @SerializedName("TITLE")
    private String title;
    @SerializedName("MAX_REDEEM")
    private int maxRedeem;
    @SerializedName("OFFER_CODE")
    private String offerCode;

    /**
     * The setters assign fields one at a time, so a coupon can be filled partly, and any field
     * left unset keeps its default of 0 or null.
     */
    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public void setCurrentRedemms(int currentRedeems) {
        this.currentRedeems = currentRedeems;
    }

    public void setDateBegin(Date dateBegin) {
        this.dateBegin = dateBegin;
    }

    public void setDateEnd(Date dateEnd) {
        this.dateEnd = dateEnd;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMaxRedeem(int maxRedeem) {
        this.maxRedeem = maxRedeem;
    }

    public void setOfferCode(String offerCode) {
        this.offerCode = offerCode;
    }
}
