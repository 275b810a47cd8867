/*
 * Base activity that turns in-app communication interactions into analytics events and passes
 * campaign lifecycle notifications to the listeners registered on the EMMA singleton. Subclasses
 * call onClick and onImpression with a numeric communication type and a campaign id. Both go
 * through sendInAppAutoEvent, which builds one attribute map and tracks it as an
 * "emma_auto_event". The three invoke methods read the listener collection from EMMA.getInstance()
 * on every call, so listeners registered later are reached, and null entries in that collection
 * are skipped.
 */
package io.emma.android.activities;

import android.app.Activity;
import android.os.Bundle;

import io.emma.android.EMMA;
import io.emma.android.interfaces.CommunicationCallback;
import io.emma.android.interfaces.EMMAInAppMessageInterface;
import io.emma.android.model.EMMACampaign;

import java.util.HashMap;
import java.util.Map;

/**
 * Package-private, so only activities in this package can extend it.
 */
class CommunicationActivity extends Activity implements CommunicationCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(int communicationType, String campaignID) {
        sendInAppAutoEvent("e_click", communicationType, campaignID);
    }

    @Override
    public void onImpression(int communicationType, String campaignID) {
        sendInAppAutoEvent("e_impression", communicationType, campaignID);
    }

    @Override
    public void invokeShownListeners(EMMACampaign campaign){
        for (EMMAInAppMessageInterface inAppMessageInterface:EMMA.getInstance().getInAppListeners()){
            if (inAppMessageInterface!=null){
                inAppMessageInterface.onShown(campaign);
            }
        }
    }

    @Override
    public void invokeHideListeners(EMMACampaign campaign){
        for (EMMAInAppMessageInterface inAppMessageInterface:EMMA.getInstance().getInAppListeners()){
            if (inAppMessageInterface!=null){
                inAppMessageInterface.onHide(campaign);
            }
        }
    }

    @Override
    public void invokeCloseListener(EMMACampaign campaign){
        for (EMMAInAppMessageInterface inAppMessageInterface:EMMA.getInstance().getInAppListeners()){
            if (inAppMessageInterface!=null){
                inAppMessageInterface.onClose(campaign);
            }
        }
    }


    /**
     * The communication type is sent as a string, so 2 becomes "2". campaignID is stored as given,
     * and a HashMap keeps it even when it is null.
     */
    private void sendInAppAutoEvent(String interactionType, int communicationType, String campaignID) {
        Map<String, Object> autoEvent = new HashMap<>();
        autoEvent.put("e_inapp_type", interactionType);
        autoEvent.put("e_inapp_communication_id", String.valueOf(communicationType));
        autoEvent.put("e_inapp_campaign_id", campaignID);
        EMMA.getInstance().trackEvent("emma_auto_event", autoEvent);
    }

}
