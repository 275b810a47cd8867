/*
 * Models a banner campaign: an image with a link, a display time, a position, a webview flag and a
 * show limit. Three static factories fill it from a rule response, a JSON object or an in-app
 * response, and each takes the limit from its own banner-max field. As with adballs, the show
 * count lives in persistent storage through EMMADataController. It sits under a prefix-plus-ID key
 * built when setCampaignID runs, and checkTimes compares it with getTimes().
 */
package io.emma.android.model;

import android.content.Context;

import io.emma.android.controllers.EMMADataController;
import io.emma.android.model.internal.EMMAInAppResponse;
import io.emma.android.model.internal.EMMARuleResponse;
import io.emma.android.utils.EMMALog;

import org.json.JSONException;
import org.json.JSONObject;

public class EMMABannerCampaign extends EMMACampaign {
    private String imageURL;
    /**
     * Defaults: bannerTime 0, showOn 0 (so showOnWebview is true) and position 1 (so showOnTop is
     * false).
     */
    private Integer bannerTime = 0;
    private Integer showOn = 0;
    private Integer position = 1;
    /**
     * Storage key prefix for the show counter; setKeyStored appends the campaign ID, e.g.
     * EMMA_banner_7.
     */
    private String keyStored = "EMMA_banner_";

    /**
     * Unlike the adball constructor, this leaves canClose and times unset: getCanClose then
     * reports false, and getTimes returns null until a factory sets it.
     */
    public EMMABannerCampaign() {
    }

    /**
     * Overridden so the counter's storage key is built from the same ID.
     */
    @Override
    public void setCampaignID(Integer campaignID) {
        super.setCampaignID(campaignID);
        setKeyStored(campaignID);
    }

    /**
     * Sets the banner image URL
     *
     * @param imageURL
     */
    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * Returns the banner image URL
     *
     * @return Returns a String with the image url
     */
    public String getImageURL() {
        return imageURL;
    }

    public void setBannerTime(Integer bannerTime) {
        this.bannerTime = bannerTime;
    }

    public Integer getBannerTime() {
        return bannerTime;
    }

    public void setShowOn(Integer showOn) {
        this.showOn = showOn;
    }

    /**
     * Indicates whether the banner should be shown on the webview.
     *
     * @return <code>true</code> if showOn is 0 or less, <code>false</code> otherwise
     */
    public Boolean showOnWebview() {
        return (this.showOn > 0) ? false : true;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Integer getPosition() {
        return position;
    }

    /**
     * A position of 0 or below means top; the default 1 and any larger value do not.
     */
    public Boolean showOnTop() {
        return (this.position > 0) ? false : true;
    }

    /**
     * Appends on each call, so the key holds every ID passed so far.
     */
    public void setKeyStored(Integer campaignID) {
        this.keyStored += campaignID;
    }

    /**
     * Parses the stored string, with "0" passed as the default for a missing key; non-numeric
     * content makes parseInt throw.
     */
    public Integer getTimesShowed(Context context) {
        EMMADataController dataController = new EMMADataController(context);

        return Integer.parseInt(dataController.getStringValueFromKey(this.keyStored, "0"));
    }

    public void setTimesShowed(Context context, Integer times) {
        EMMADataController dataController = new EMMADataController(context);

        dataController.commitValueToKey(this.keyStored, times.toString());
    }

    /**
     * The read and the write are separate calls: a stored 4 becomes 5, and 5 is returned.
     */
    public Integer incTimesShowed(Context context) {
        Integer times = this.getTimesShowed(context);

        times = times + 1;
        this.setTimesShowed(context, times);

        return times;
    }

    /**
     * A limit of 0 means unlimited. Otherwise, once the stored count reaches the limit, it returns
     * false without incrementing. For example, limit 2 and count 1 with inc returns true and
     * stores 2, and the next call returns false.
     */
    public Boolean checkTimes(Context context, Boolean inc) {
        Integer maxTimes = getTimes();
        Integer showedTimes = getTimesShowed(context);

        if (maxTimes != 0 && showedTimes >= maxTimes) {
            // reached max times to show
            EMMALog.d("Banner " + this.getCampaignID() + " reached max times to be shown: " + showedTimes);
            return false;
        }

        if (inc) {
            Integer newTimesShowed = incTimesShowed(context);
            EMMALog.d("Banner " + this.getCampaignID() + " shown " + newTimesShowed + " times.");
        }

        return true;

    }

    /**
     * Rule responses use emma_-prefixed fields: the limit comes from emma_banner_max and the image
     * from emma_url_banner_sp, and canClose means closable only when it equals 1.
     */
    public static EMMABannerCampaign fromRuleResponse(EMMARuleResponse ruleResponse) {
        EMMABannerCampaign bannerCampaign = new EMMABannerCampaign();

        bannerCampaign.setCampaignID(ruleResponse.id);
        bannerCampaign.setCampaignUrl(ruleResponse.URL);
        bannerCampaign.setCanClose(ruleResponse.canClose.intValue() == 1);
        bannerCampaign.setTimes(ruleResponse.emma_banner_max);

        bannerCampaign.setImageURL(ruleResponse.emma_url_banner_sp);
        bannerCampaign.setBannerTime(ruleResponse.emma_banner_time);
        bannerCampaign.setShowOn(ruleResponse.emma_show_on);
        bannerCampaign.setPosition(ruleResponse.emma_position);

        return bannerCampaign;
    }

    /**
     * Only URL is required; getString throws JSONException without it. The other fields fall back
     * to opt defaults: 0 for the numbers, id included, and null for the image URL. canClose is not
     * read.
     */
    public static EMMABannerCampaign fromJSONObject(JSONObject jsonObject) throws JSONException {
        EMMABannerCampaign bannerCampaign = new EMMABannerCampaign();

        bannerCampaign.setCampaignID(jsonObject.optInt("id"));
        bannerCampaign.setCampaignUrl(jsonObject.getString("URL"));
        bannerCampaign.setImageURL(jsonObject.optString("emma_url_banner_sp", null));
        bannerCampaign.setBannerTime(jsonObject.optInt("emma_banner_time"));
        bannerCampaign.setPosition(jsonObject.optInt("emma_position"));
        bannerCampaign.setShowOn(jsonObject.optInt("emma_show_on"));
        bannerCampaign.setTimes(jsonObject.optInt("emma_banner_max"));

        return bannerCampaign;
    }

    /**
     * canClose is not set here, so getCanClose reports false for banners built from in-app
     * responses.
     */
    public static EMMABannerCampaign fromResponse(EMMAInAppResponse inAppResponse) {
        EMMABannerCampaign bannerCampaign = new EMMABannerCampaign();

        bannerCampaign.setCampaignID(Integer.valueOf(inAppResponse.id));
        bannerCampaign.setCampaignUrl(inAppResponse.URL);
        bannerCampaign.setImageURL(inAppResponse.bannerUrl);
        bannerCampaign.setBannerTime(inAppResponse.bannerTime);
        bannerCampaign.setPosition(inAppResponse.position);
        bannerCampaign.setShowOn(inAppResponse.showOn);
        bannerCampaign.setTimes(inAppResponse.bannerMax);

        return bannerCampaign;
    }
}
