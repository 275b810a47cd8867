/*
 * Models an adball campaign: an image with a link, a close option, a screen position and a limit
 * on how often it is shown. Three static factories build it from a rule response, a JSON object or
 * an in-app response. The show count is not held in the object but in persistent storage through
 * EMMADataController. Its key is a fixed prefix plus the campaign ID, so setCampaignID must run
 * before any count method. checkTimes compares that count with getTimes() and can increment it.
 */
package io.emma.android.model;

import android.content.Context;

import io.emma.android.controllers.EMMADataController;
import io.emma.android.model.internal.EMMAInAppResponse;
import io.emma.android.model.internal.EMMARuleResponse;
import io.emma.android.utils.EMMALog;

import org.json.JSONException;
import org.json.JSONObject;

public class EMMAAdBallCampaign extends EMMACampaign {

    private String imageURL;
    /**
     * Prefix of the storage key for the show counter; setKeyStored appends the campaign ID to it.
     */
    private String keyStored = "EMMA_adball_";
    private int horizontalLocation;
    private int verticalLocation;

    /**
     * Adballs start closable and with a limit of 0, which checkTimes treats as no limit.
     */
    public EMMAAdBallCampaign() {
        super.setCanClose(true);
        super.setTimes(0);
    }

    /**
     * Overridden so that setting the ID also builds the storage key for the show counter.
     */
    @Override
    public void setCampaignID(Integer campaignID) {
        super.setCampaignID(campaignID);
        setKeyStored(campaignID);
    }

    /**
     * Sets the adball image URL
     *
     * @param imageURL
     */
    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * Returns the adball image URL
     *
     * @return Returns a String with the image url
     */
    public String getImageURL() {
        return imageURL;
    }

    /**
     * Appends rather than replaces: ID 42 turns EMMA_adball_ into EMMA_adball_42, and a second
     * call would append again.
     */
    public void setKeyStored(Integer campaignID) {
        this.keyStored += campaignID;
    }

    /**
     * Reads the stored count as a string, passing "0" as the default, and parses it; a stored
     * value that is not a decimal integer makes parseInt throw NumberFormatException.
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
     * Reads, adds one and writes back, so a stored 2 becomes 3 and 3 is returned; the read and the
     * write are separate calls.
     */
    public Integer incTimesShowed(Context context) {
        Integer times = this.getTimesShowed(context);

        times = times + 1;
        this.setTimesShowed(context, times);

        return times;
    }

    /**
     * With times 3, a count of 3 returns false and stays 3, while a count of 2 with inc returns
     * true and stores 3. A limit of 0 always passes and counts showings only when inc is set.
     */
    public Boolean checkTimes(Context context, Boolean inc) {
        Integer maxTimes = getTimes();
        Integer showedTimes = getTimesShowed(context);

        if (maxTimes != 0 && showedTimes >= maxTimes) {
            // reached max times to show
            EMMALog.d("AdBall " + this.getCampaignID() + " reached max times to be shown: " + showedTimes);
            return false;
        }

        if (inc) {
            Integer newTimesShowed = incTimesShowed(context);
            EMMALog.d("AdBall " + this.getCampaignID() + " shown " + newTimesShowed + " times.");
        }


        return true;

    }

    public static EMMAAdBallCampaign fromRuleResponse(EMMARuleResponse ruleResponse) {
        EMMAAdBallCampaign adBallCampaign = new EMMAAdBallCampaign();

        adBallCampaign.setCampaignID(ruleResponse.id);
        adBallCampaign.setCampaignUrl(ruleResponse.URL);
        adBallCampaign.setImageURL(ruleResponse.IMAGE_URL);
        // canClose arrives as a number, and only 1 means closable.
        adBallCampaign.setCanClose(ruleResponse.canClose.intValue() == 1);
        adBallCampaign.setTimes(ruleResponse.times);

        adBallCampaign.setHorizontalLocation(ruleResponse.horizontalLocation);
        adBallCampaign.setVerticalLocation(ruleResponse.verticalLocation);

        return adBallCampaign;
    }

    /**
     * id, URL and IMAGE_URL are required, and getInt or getString throws JSONException when one is
     * missing. canClose and times default to 0, and the screen locations are not read, so they
     * stay 0.
     */
    public static EMMAAdBallCampaign fromJSONObject(JSONObject jsonObject) throws JSONException {
        EMMAAdBallCampaign adBallCampaign = new EMMAAdBallCampaign();

        adBallCampaign.setCampaignID(jsonObject.getInt("id"));
        adBallCampaign.setCampaignUrl(jsonObject.getString("URL"));
        adBallCampaign.setImageURL(jsonObject.getString("IMAGE_URL"));
        adBallCampaign.setCanClose(jsonObject.optInt("canClose", 0) == 1);
        adBallCampaign.setTimes(jsonObject.optInt("times", 0));

        return adBallCampaign;
    }

    public int getHorizontalLocation() {
        return horizontalLocation;
    }

    public void setHorizontalLocation(int horizontalLocation) {
        this.horizontalLocation = horizontalLocation;
    }

    public int getVerticalLocation() {
        return verticalLocation;
    }

    public void setVerticalLocation(int verticalLocation) {
        this.verticalLocation = verticalLocation;
    }

    public static EMMAAdBallCampaign fromResponse(EMMAInAppResponse inAppResponse) {
        EMMAAdBallCampaign adBallCampaign = new EMMAAdBallCampaign();

        adBallCampaign.setCampaignID(Integer.valueOf(inAppResponse.id));
        adBallCampaign.setCanClose(inAppResponse.canClose == 1);
        adBallCampaign.setTimes(inAppResponse.times);

        adBallCampaign.setCampaignUrl(inAppResponse.URL);
        adBallCampaign.setImageURL(inAppResponse.IMAGE_URL);

        adBallCampaign.setHorizontalLocation(inAppResponse.horizontalLocation);
        adBallCampaign.setVerticalLocation(inAppResponse.verticalLocation);

        return adBallCampaign;
    }
}
