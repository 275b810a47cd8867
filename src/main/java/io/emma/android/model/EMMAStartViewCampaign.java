/*
 * Builds start-view campaigns from the two server response shapes, copying URL, id, close flag and
 * times count; only canClose == 1 counts as closable.
 */
package io.emma.android.model;

import io.emma.android.model.internal.EMMAInAppResponse;
import io.emma.android.model.internal.EMMARuleResponse;

public class EMMAStartViewCampaign extends EMMACampaign {

    public static EMMAStartViewCampaign fromRuleResponse(EMMARuleResponse ruleResponse) {
        EMMAStartViewCampaign campaign = new EMMAStartViewCampaign();

        campaign.setCampaignUrl(ruleResponse.URL);
        campaign.setCampaignID(ruleResponse.id);
        campaign.setCanClose(ruleResponse.canClose == 1);
        campaign.setTimes(ruleResponse.times);

        return campaign;
    }

    public static EMMAStartViewCampaign fromResponse(EMMAInAppResponse response) {
        EMMAStartViewCampaign campaign = new EMMAStartViewCampaign();

        campaign.setCampaignUrl(response.URL);
        // The in-app response carries its id as a String, so a non-numeric id throws
        // NumberFormatException here.
        campaign.setCampaignID(Integer.valueOf(response.id));
        campaign.setCanClose(response.canClose == 1);
        campaign.setTimes(response.times);

        return campaign;
    }

}
