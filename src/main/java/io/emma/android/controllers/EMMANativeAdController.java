/*
 * Hands native ad responses from the server to app listeners registered per template id.
 * treatNativeAdResponse picks the single or the batch path. Both paths convert each
 * EMMANativeAdResponse with parseNativeAdResponse and drop ads that fail isValidFrequency, which
 * counts deliveries per template and campaign in the data controller. Surviving ads reach
 * EMMANativeAdInterface.onReceived or EMMABatchNativeAdInterface.onBatchReceived, and they are
 * dropped without notice when no listener matches their template.
 */
package io.emma.android.controllers;

import android.text.TextUtils;

import io.emma.android.interfaces.EMMABatchNativeAdInterface;
import io.emma.android.interfaces.EMMANativeAdInterface;
import io.emma.android.model.EMMANativeAd;
import io.emma.android.model.EMMANativeAdField;
import io.emma.android.model.EMMAResponse;
import io.emma.android.model.internal.EMMANativeAdResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMMANativeAdController extends EMMABaseController {

    /**
     * Both maps are keyed by template id, created on the first add, and hold one listener per
     * template; adding again for the same id replaces the old listener.
     */
    private Map<String, EMMANativeAdInterface> nativeAdInterfaces;
    private Map<String , EMMABatchNativeAdInterface> batchNativeAdsInterfaces;

    EMMANativeAdController(EMMAController controller) {
        super(controller);
    }

    /**
     * This method treats the native ad response
     * If it's batch, evaluates it and calls EMMABatchNativeAdInterface.onBatchReceived method.
     * If it's a single native ad, it evaluates it and calls EMMANativeAdInterface.onReceived method.
     */
    public void treatNativeAdResponse(EMMAResponse emmaResponse, String pageName){
        if (emmaResponse == null) { return;}

        // When a response carries both kinds, the single ad is handled and the batch is ignored.
        if(emmaResponse.nativeAdResponse != null) {
            treatSimpleNativeAdResponse(emmaResponse.nativeAdResponse);
        }
        else if(emmaResponse.nativeAdsResponse != null){
            treatBatchNativeAdResponse(emmaResponse.nativeAdsResponse);
        }
    }

    /**
     * Parses and treats the native ads batch response
     */
    private void treatBatchNativeAdResponse(List<EMMANativeAdResponse> batchResponse){
        if(batchResponse.isEmpty())return;
        List<EMMANativeAd> EMMANativeAds = new ArrayList<>();
        for (EMMANativeAdResponse response: batchResponse) {
            EMMANativeAd ad = parseNativeAdResponse(response);
            // The frequency check increments its counter as a side effect, so every ad that passes
            // is counted even when no batch listener is registered to receive it.
            if(ad == null || !isValidFrequency(ad.getCampaignID(), ad.getTemplateId(), ad.getTimes()))continue;
            EMMANativeAds.add(ad);
        }

        if(EMMANativeAds.isEmpty())return;

        // The whole batch goes to the listener for the first surviving ad's template, whatever
        // templates the other ads carry.
        String templateId = EMMANativeAds.get(0).getTemplateId();

        if(!EMMANativeAds.isEmpty() && batchNativeAdsInterfaces != null && batchNativeAdsInterfaces.containsKey(templateId)){
            batchNativeAdsInterfaces.get(templateId).onBatchReceived(EMMANativeAds);
        }
    }

    /**
     * Parses and treats the native ad response
     *
     * @param nativeAdResponse Response to parse and treat
     */
    private void treatSimpleNativeAdResponse(EMMANativeAdResponse nativeAdResponse){

        EMMANativeAd ad = parseNativeAdResponse(nativeAdResponse);

        if(ad == null || !isValidFrequency(ad.getCampaignID(), ad.getTemplateId(), ad.getTimes()))return;

        if(nativeAdInterfaces != null && nativeAdInterfaces.containsKey(nativeAdResponse.getNativeAdTemplateId())){
            nativeAdInterfaces.get(nativeAdResponse.getNativeAdTemplateId()).onReceived(ad);
        }

    }

    private EMMANativeAd parseNativeAdResponse(EMMANativeAdResponse nativeAdResponse){

        EMMANativeAd ad = new EMMANativeAd();
        ad.setTemplateId(nativeAdResponse.getNativeAdTemplateId());

        try {
            // A missing or non-numeric campaign id becomes 0, so all such ads of one template
            // share the frequency key ending in "_0".
            ad.setCampaignID(Integer.parseInt(nativeAdResponse.getCampaignId()));
        } catch (Exception e) {
            ad.setCampaignID(0);
        }

        ad.setTimes(nativeAdResponse.getTimes());
        ad.setCanClose(nativeAdResponse.getCanClose());
        ad.setShowOn(nativeAdResponse.getShowOn());
        ad.setTag(nativeAdResponse.getTag());
        if( !TextUtils.isEmpty(nativeAdResponse.getCta())){
            ad.setCampaignUrl(nativeAdResponse.getCta());
        }

        Map<String,EMMANativeAdField> fields = new HashMap<>();

        // Fields are keyed by name, so a repeated name keeps the last field. A response without
        // fields yields null, and both callers then drop the ad.
        if(nativeAdResponse.getFields() != null) {
            for(EMMANativeAdField field: nativeAdResponse.getFields()){
                fields.put(field.getFieldName(), field);
            }

            ad.setNativeAdContent(fields);
            return ad;
        }
        return null;
    }

    public void addNativeAdInterface(EMMANativeAdInterface nativeAdInterface, String templateID){
        if( nativeAdInterfaces == null) nativeAdInterfaces = new HashMap<>();

        nativeAdInterfaces.put(templateID, nativeAdInterface);
    }

    public void addBatchNativeAdInterface(EMMABatchNativeAdInterface batchNativeAdInterface, String templateID){
        if( batchNativeAdsInterfaces == null) batchNativeAdsInterfaces = new HashMap<>();

        batchNativeAdsInterfaces.put(templateID, batchNativeAdInterface);
    }

    public void removeNativeAdInterface(EMMANativeAdInterface nativeAdInterface){
        if( nativeAdInterfaces == null) return;

        //Removes the first entry on the map whose value is equal to our native ad interface
        nativeAdInterfaces.values().remove(nativeAdInterface);
    }

    public void removeBatchNativeAdInterface(EMMABatchNativeAdInterface batchNativeAdInterface){
        if( batchNativeAdsInterfaces == null) return;

        //Removes the first entry on the map whose value is equal to our batch native ad interface
        batchNativeAdsInterfaces.values().remove(batchNativeAdInterface);
    }

    private boolean isValidFrequency(Integer idCampaignLocal, String strCampaignTemplate, int iFrecuency){

        // A times value of zero means no cap, and nothing is stored.
        if( iFrecuency == 0 ){
            return true;
        }

        String strCampaignFrecuencyKey = "EMMA_native_ad_" + strCampaignTemplate + "_" + idCampaignLocal;
        int iCampaignFrecuency = getEMMAController().getDataController().getIntValueFromKey( strCampaignFrecuencyKey, 1 );

        // The stored counter starts at 1 and is bumped on each pass. With times 2: counter 1
        // passes and becomes 2, counter 2 passes and becomes 3, then 3 fails, so the ad is
        // delivered twice. A negative times value fails on the first check.
        if( iCampaignFrecuency <= iFrecuency ){
            getEMMAController().getDataController().applyIntValueToKey( strCampaignFrecuencyKey, iCampaignFrecuency + 1);
            return true;
        }
        return false;
    }

}
