/*
 * Shows one floating ad ball over the current activity for an adball campaign. treatAdBallResponse
 * lets a campaign through only when its campaign URL and image URL both pass the security
 * whitelist and its checkTimes test passes. It then hands the campaign to the main controller's
 * showCampaign. show replaces any ball already on screen with a new EMMAAdBallView.
 */
package io.emma.android.controllers;

import io.emma.android.messaging.EMMAAdBallView;
import io.emma.android.model.EMMAAdBallCampaign;
import io.emma.android.utils.EMMALog;
import io.emma.android.utils.EMMAUtils;

public class EMMAAdBallController extends EMMABaseController {

    /**
     * Horizontal positions. The vertical ones below reuse 0 and 1, so a value means nothing
     * without knowing which axis it belongs to.
     */
    public static final int SCREEN_LOCATION_LEFT = 0;
    public static final int SCREEN_LOCATION_RIGHT = 1;

    public static final int SCREEN_LOCATION_TOP = 0;
    public static final int SCREEN_LOCATION_CENTER = 1;
    public static final int SCREEN_LOCATION_BOTTOM = 2;
    private EMMAAdBallView adBall;

    EMMAAdBallController(EMMAController emmaController) {
        super(emmaController);
    }

    public void show(EMMAAdBallCampaign campaign) {
        // Closing first keeps at most one ball alive, and it still removes the old ball when the
        // activity check below fails and nothing new is shown.
        closeAdBall();
        if (!EMMAUtils.isValidActivityAtRuntime(getEMMAController().getCurrentActivity())) {
            EMMALog.d("The adball will not be shown in a null context or in activity finished or destroyed");
            return;
        }
        adBall = new EMMAAdBallView(getEMMAController(), getEMMAController().getCurrentActivity(), campaign);
        adBall.show();
    }

    void closeAdBall() {
        if (adBall != null) {
            adBall.close();
            adBall = null;
        }
    }

    void treatAdBallResponse(EMMAAdBallCampaign adBallCampaign) {
        if (EMMASecurityController.getInstance().urlInWhitelist(adBallCampaign.getCampaignUrl())) {
            if (EMMASecurityController.getInstance().urlInWhitelist((adBallCampaign.getImageURL()))) {
                // The true argument is passed to checkTimes along with the application context,
                // and a false result drops the campaign silently.
                if (adBallCampaign.checkTimes(getEMMAController().getApplicationContext(), true)) {
                    getEMMAController().showCampaign(adBallCampaign);
                }
            } else {
                EMMALog.d("URL of adBall image is not whitelisted: " + adBallCampaign.getImageURL());
            }
        } else {
            EMMALog.d("URL of adBall is not whitelisted: " + adBallCampaign.getCampaignUrl());
        }
    }


}
