package io.emma.android.model.internal;

import io.emma.android.model.EMMAAdBallCampaign;
import io.emma.android.model.EMMABannerCampaign;
import io.emma.android.model.EMMACampaign;
import io.emma.android.model.EMMAStartViewCampaign;
import io.emma.android.model.EMMAStripCampaign;

/**
 * A campaign the server asks to show in answer to a tracked event.
 */
public class EMMARule {

    private final EMMACampaign campaign;

    private EMMARule(EMMACampaign campaign) {
        this.campaign = campaign;
    }

    /**
     * Builds the campaign matching the rule type; null for a type that is not shown by rules.
     */
    public static EMMARule createFromResponse(EMMARuleResponse ruleResponse) {
        EMMACampaign campaign;
        switch (ruleResponse.type) {
            case "startview":
                campaign = EMMAStartViewCampaign.fromRuleResponse(ruleResponse);
                break;
            case "banner":
                campaign = EMMABannerCampaign.fromRuleResponse(ruleResponse);
                break;
            case "adball":
                campaign = EMMAAdBallCampaign.fromRuleResponse(ruleResponse);
                break;
            case "strip":
                campaign = EMMAStripCampaign.fromRuleResponse(ruleResponse);
                break;
            default:
                return null;
        }
        return new EMMARule(campaign);
    }

    public EMMACampaign getCampaign() {
        return campaign;
    }
}
