/*
 * Checks banner campaigns against the security whitelist, hands accepted ones to the main
 * controller's showCampaign, and then displays them as a banner view on the current activity. Only
 * one banner reference is held, so showing a new banner first closes the one still held.
 * Caller-set params are used only when they apply to the current activity; otherwise default
 * params from the builder are used.
 */
package io.emma.android.controllers;

import io.emma.android.messaging.EMMABannerView;
import io.emma.android.model.EMMABannerCampaign;
import io.emma.android.model.EMMABannerParams;
import io.emma.android.utils.EMMALog;
import io.emma.android.utils.EMMAUtils;

public class EMMABannerController extends EMMABaseController {

    /**
     * The banner last shown by this controller, or null; showBanner closes it and drops the
     * reference before creating a replacement.
     */
    private EMMABannerView bannerView;

    private EMMABannerParams params;


    /*package*/ EMMABannerController(EMMAController emmaController) {
        super(emmaController);
    }

    /*package*/ void showBanner(EMMABannerCampaign bannerCampaign) {
        // Nothing is closed or shown unless the campaign's checkTimes passes for the application
        // context.
        if (bannerCampaign.checkTimes(getEMMAController().getApplicationContext(), true)) {

            // If currently we are showing another banner, close it...
            if (bannerView != null) {
                bannerView.closeBanner();
                bannerView = null;
            }

            if (EMMAUtils.isValidActivityAtRuntime(getEMMAController().getCurrentActivity())) {
                EMMABannerParams parameters;
                // Stored params win only when validParametersForCurrentActivity accepts them;
                // otherwise an empty builder supplies defaults, so a banner is still shown.
                if (params != null && validParametersForCurrentActivity()) {
                    parameters = params;
                } else {
                    parameters = new EMMABannerParams.Builder().build();
                }

                bannerView = new EMMABannerView(getEMMAController().getCurrentActivity(), getEMMAController(), bannerCampaign, parameters);
                bannerView.show();
            } else {
                EMMALog.d("The banner will not be shown in a null context or in activity finished or destroyed");
            }
        }
    }

    public void setBannerParams(EMMABannerParams parameters) {
        this.params = parameters;
    }

    /*package*/ void treatBannerResponse(EMMABannerCampaign bannerCampaign) {
        if (EMMASecurityController.getInstance().urlInWhitelist(bannerCampaign.getCampaignUrl())) {
            // A null image URL skips this check, so only a present image URL must also be
            // whitelisted before the campaign is shown.
            if (bannerCampaign.getImageURL() != null && !EMMASecurityController.getInstance().urlInWhitelist(bannerCampaign.getImageURL())) {
                EMMALog.d("URL of image banner for smartphone is not whitelisted: " + bannerCampaign.getImageURL());
            } else {
                getEMMAController().showCampaign(bannerCampaign);
            }
        } else {
            EMMALog.d("URL of banner is not whitelisted: " + bannerCampaign.getCampaignUrl());
        }
    }

    private boolean validParametersForCurrentActivity() {
        // Empty limitedTo means any activity is valid. Example: limitedTo {A.class} with current
        // activity of class B gives false, and so does a subclass of A, because Class objects are
        // compared by equality.
        return (params.getLimitedTo().size() > 0 && params.getLimitedTo().contains(getEMMAController().getCurrentActivity().getClass())) || params.getLimitedTo().size() == 0;
    }
}
