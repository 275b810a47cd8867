/*
 * Builds strip campaigns (a message with background and text colours and a display time) from a
 * raw JSON object, a rule response or an in-app response. Each factory fills the same four strip
 * fields, and the two response-based ones also set campaign id and times.
 */
package io.emma.android.model;

import io.emma.android.model.internal.EMMAInAppResponse;
import io.emma.android.model.internal.EMMARuleResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class EMMAStripCampaign extends EMMACampaign {

    public String message;
    public String backgroundColor;
    public String textColor;
    /**
     * Display time in milliseconds in the JSON and in-app paths, which multiply the server's
     * seconds by 1000.
     */
    public long shownTime;

    public EMMAStripCampaign() {
    }

    public static EMMAStripCampaign fromJSONObject(JSONObject jsonObject) throws JSONException {
        EMMAStripCampaign stripCampaign = new EMMAStripCampaign();

        stripCampaign.message = jsonObject.getString("emma_message");
        stripCampaign.backgroundColor = jsonObject.getString("emma_background_color");
        stripCampaign.textColor = jsonObject.getString("emma_text_color");
        // Example: emma_shown_time 5 becomes 5000. Any missing key makes getString or getLong
        // throw JSONException.
        stripCampaign.shownTime = jsonObject.getLong("emma_shown_time") * 1000;

        return stripCampaign;

    }

    public static EMMAStripCampaign fromRuleResponse(EMMARuleResponse ruleResponse) {
        EMMAStripCampaign stripCampaign = new EMMAStripCampaign();

        stripCampaign.message = ruleResponse.emma_message;
        // Colours are upper-cased in this path and the in-app path, but kept as given in the JSON
        // path.
        stripCampaign.backgroundColor = ruleResponse.emma_background_color.toUpperCase();
        stripCampaign.textColor = ruleResponse.emma_text_color.toUpperCase();
        stripCampaign.shownTime = ruleResponse.getStripShownTime();
        stripCampaign.setCampaignID(ruleResponse.id);
        stripCampaign.setTimes(ruleResponse.times);

        return stripCampaign;
    }

    public static EMMAStripCampaign fromResponse(EMMAInAppResponse response) {
        EMMAStripCampaign stripCampaign = new EMMAStripCampaign();

        stripCampaign.message = response.message;
        stripCampaign.backgroundColor = response.backgrounColor.toUpperCase();
        stripCampaign.textColor = response.textColor.toUpperCase();
        stripCampaign.shownTime = response.showTime * 1000;
        // The in-app id is a String; Integer.valueOf throws NumberFormatException if it is not
        // numeric.
        stripCampaign.setCampaignID(Integer.valueOf(response.id));
        stripCampaign.setTimes(response.times);

        return stripCampaign;
    }

}
