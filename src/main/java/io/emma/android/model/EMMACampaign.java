package io.emma.android.model;

import java.io.Serializable;

/**
 * Base for all campaign types; subclasses overriding setCampaignID rely on this setter being
 * called first.
 */
public class EMMACampaign implements Serializable {
    private Boolean canClose;
    private String campaignUrl;
    private Integer campaignID;
    private Integer times;

    /**
     * The Campaign Type
     */
    private Type type;

    /**
     * Gets the campaignUrl. This may be the location where the webview should navigate to or a landing
     * page.
     *
     * @return Returns an URL String
     */
    public String getCampaignUrl() {
        return campaignUrl;
    }

    /**
     * Sets the campaign URL
     *
     * @param campaignUrl a String with the campaign URL
     */
    public void setCampaignUrl(String campaignUrl) {
        this.campaignUrl = campaignUrl;
    }

    /**
     * Indicates whether the campaing can be closed or not
     *
     * @return Returns <code>true</code> if the campaign can be closed, <code>false</code> otherwise
     */
    public Boolean getCanClose() {
        // A null canClose is reported as not closable so callers can unbox the result without a
        // null check.
        if (this.canClose == null) {
            return false;
        } else {
            return this.canClose;
        }
    }

    /**
     * Sets the canClose state
     *
     * @param canClose A boolean which is true if the campaign can be closed
     */
    public void setCanClose(Boolean canClose) {
        this.canClose = canClose;
    }

    /**
     * Returns ID of the campaign
     *
     * @return Returns an Integer with the campaign ID
     */
    public Integer getCampaignID() {
        return campaignID;
    }

    /**
     * Sets the campaign ID
     *
     * @param campaignID An Integer value with the campaign ID
     */
    public void setCampaignID(Integer campaignID) {
        this.campaignID = campaignID;
    }

    /**
     * Sets the times the campaign should be shown
     *
     * @param times An Integer value with the times the campaign should be shown
     */
    public void setTimes(Integer times) {
        this.times = times;
    }

    /**
     * times the campaign should be shown
     *
     * @return times the campaign will be shown
     */
    public Integer getTimes() {
        return this.times;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Campaign and request kinds, including coupon operations used as request types by
     * EMMAInAppRequest.
     */
    public enum Type {
        STARTVIEW,
        BANNER,
        ADBALL,
        STRIP,
        PUSH,
        COUPON,
        REDEEM_COUPON,
        CANCEL_COUPON,
        COUPON_VALID_REDEEMS,
        PROMOTAB,
        NATIVEAD
    }
}
