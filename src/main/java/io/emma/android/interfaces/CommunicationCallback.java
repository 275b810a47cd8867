/*
 * Callback contract for campaigns: clicks and impressions report an ID with a URL, and the invoke
 * methods pass shown, hidden or closed campaigns on to listeners.
 */
package io.emma.android.interfaces;

import io.emma.android.model.EMMACampaign;

import java.io.Serializable;

public interface CommunicationCallback extends Serializable {
    void onClick(int id, String clickURL);

    void onImpression(int id, String impressionURL);

    void invokeShownListeners(EMMACampaign eMMaCampaign);

    void invokeHideListeners(EMMACampaign eMMaCampaign);

    void invokeCloseListener(EMMACampaign eMMaCampaign);
}
