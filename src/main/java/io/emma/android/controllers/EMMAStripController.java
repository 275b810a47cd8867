/*
 * Keeps at most one strip on screen: each showStrip call first closes and drops any current strip,
 * then builds a new view only when the current activity passes the runtime validity check.
 * treatStripResponse does not display anything itself; it hands the campaign to the main
 * controller's showCampaign.
 */
package io.emma.android.controllers;

import io.emma.android.messaging.EMMAStripView;
import io.emma.android.model.EMMAStripCampaign;
import io.emma.android.utils.EMMALog;
import io.emma.android.utils.EMMAUtils;

public class EMMAStripController extends EMMABaseController{

    private EMMAStripView stripView;

    EMMAStripController(EMMAController EMMAController) {
        super(EMMAController);
    }

    public void treatStripResponse(EMMAStripCampaign campaign)
    {
        getEMMAController().showCampaign(campaign);
    }

    public void showStrip(EMMAStripCampaign campaign) {

        // Close strip if present
        if (stripView!=null) {
            stripView.closeStrip();
            // Cleared here so that, if the activity check below fails, no closed view stays
            // referenced.
            stripView = null;
        }

        // Check if current activity is visible (and thus can show fragment) (recommended)
        if (EMMAUtils.isValidActivityAtRuntime(getEMMAController().getCurrentActivity())) {

            // Display strip on current activity
            stripView = new EMMAStripView(getEMMAController(), getEMMAController().getCurrentActivity(), campaign);
            stripView.show();

        } else {
            EMMALog.d("The strip will not be shown in a null context or in activity finished or destroyed");
        }
    }
}
