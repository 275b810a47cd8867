package io.emma.android.interfaces;

import io.emma.android.model.EMMACampaign;

/**
 * Listener for in-app messages: called when a campaign is shown, hidden or closed.
 */
public interface EMMAInAppMessageInterface {

    void onShown(EMMACampaign campaign);

    void onHide(EMMACampaign campaign);

    void onClose(EMMACampaign campaign);
}
