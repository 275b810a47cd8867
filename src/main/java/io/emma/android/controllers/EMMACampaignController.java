/*
 * Routes in-app campaigns between the public API, the operation queue and per-type child
 * controllers. getInAppMessage registers the caller's listener and queues a typed internal
 * request. When a response arrives, treatInAppResponse checks that its key is still tracked, maps
 * the response type and action to a campaign type, builds the campaign and passes it to the
 * matching child controller. Rules received through EMMARuleHandler replace the current rule,
 * closing a previous start view or ad ball first. Shown, hide and close callbacks go to a
 * copy-on-write listener set, and clicks and impressions are tracked as auto events.
 */
package io.emma.android.controllers;

import android.text.TextUtils;

import io.emma.android.enums.CommunicationTypes;
import io.emma.android.interfaces.EMMABatchNativeAdInterface;
import io.emma.android.interfaces.EMMAInAppMessageInterface;
import io.emma.android.interfaces.EMMANativeAdInterface;
import io.emma.android.interfaces.EMMARuleHandler;
import io.emma.android.model.EMMAAdBallCampaign;
import io.emma.android.model.EMMABannerCampaign;
import io.emma.android.model.EMMACampaign;
import io.emma.android.model.EMMAInAppRequest;
import io.emma.android.model.EMMANativeAd;
import io.emma.android.model.EMMANativeAdRequest;
import io.emma.android.model.EMMAResponse;
import io.emma.android.model.EMMAStartViewCampaign;
import io.emma.android.model.EMMAStripCampaign;
import io.emma.android.model.internal.EMMAInAppResponse;
import io.emma.android.model.internal.EMMAInternalAdballRequest;
import io.emma.android.model.internal.EMMAInternalBannerRequest;
import io.emma.android.model.internal.EMMAInternalCancelCouponRequest;
import io.emma.android.model.internal.EMMAInternalCouponRequest;
import io.emma.android.model.internal.EMMAInternalCouponValidRedeems;
import io.emma.android.model.internal.EMMAInternalNativeAdRequest;
import io.emma.android.model.internal.EMMAInternalRedeemCouponRequest;
import io.emma.android.model.internal.EMMAInternalStartViewRequest;
import io.emma.android.model.internal.EMMAInternalStripRequest;
import io.emma.android.model.internal.EMMARule;
import io.emma.android.utils.EMMALog;
import io.emma.android.utils.EMMAUrlUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class EMMACampaignController extends EMMABaseController implements EMMARuleHandler {

    /**
     * Each child controller is created once in the constructor with the same EMMAController and is
     * reached through the getters below.
     */
    private EMMABannerController bannerController;
    private EMMAStripController stripController;
    private EMMAAdBallController adBallController;
    private EMMACouponsController couponsController;
    private EMMANativeAdController nativeAdController;
    private EMMAWebViewController webViewController;

    /**
     * Created lazily by addInAppMessageInterface and null until then, so every reader checks for
     * null first. Copy-on-write iteration works on a snapshot, so listeners can be added or
     * removed while callbacks are being delivered.
     */
    private CopyOnWriteArraySet<EMMAInAppMessageInterface> inAppMessages;
    /**
     * The rule last shown through showRule; cleanRules reads it to close that rule's view and then
     * resets it to null.
     */
    private EMMARule currentRule;
    /**
     * Requests still awaiting a response; treatInAppResponse looks responses up among its values,
     * while cancelInAppMessage removes entries by key. Created lazily by the synchronized getter.
     */
    private HashMap<String, String> requestedInAppMessages;

    /*package*/ EMMACampaignController(EMMAController emmaController) {
        super(emmaController);

        bannerController = new EMMABannerController(emmaController);
        stripController = new EMMAStripController(emmaController);
        adBallController = new EMMAAdBallController(emmaController);
        couponsController = new EMMACouponsController(emmaController);
        nativeAdController = new EMMANativeAdController(emmaController);
        webViewController = new EMMAWebViewController(emmaController);
    }

    private void showRule(EMMARule rule) {
        // Runs first so a start view or ad ball left from the previous rule is closed before the
        // new campaign opens.
        cleanRules();

        // Exact class equality is used, so only a plain EMMAStartViewCampaign takes the
        // treatWebViewResponse path; any other class, including a subclass, goes through show().
        if (rule.getCampaign().getClass().equals(EMMAStartViewCampaign.class))
            getWebViewController().treatWebViewResponse(rule.getCampaign());
        else
            show(rule.getCampaign());

        // Recorded after display so that the next rule or an explicit cleanRules call can close
        // it.
        currentRule = rule;
    }

    public void cleanRules() {
        if (currentRule != null) {
            EMMACampaign currentCampaign = currentRule.getCampaign();

            // Only start view and ad ball campaigns are force-closed; for any other rule type,
            // cleanRules just forgets the rule.
            if (currentCampaign instanceof EMMAStartViewCampaign) {
                // if webView is visible, force close
                getWebViewController().closeWebView();
            }

            if (currentCampaign instanceof EMMAAdBallCampaign) {
                // If adBall is visible, force close
                getAdBallController().closeAdBall();
            }

            currentRule = null;
        }
    }

    /**
     * The instanceof checks are independent ifs, not an else chain; a campaign matching none of
     * these four types, such as a native ad or coupon, is ignored.
     */
    public void show(EMMACampaign campaign) {
        if (campaign instanceof EMMAStartViewCampaign) {
            getWebViewController().showStartView((EMMAStartViewCampaign) campaign);
        }

        if (campaign instanceof EMMABannerCampaign) {
            getBannerController().showBanner((EMMABannerCampaign) campaign);
        }

        if (campaign instanceof EMMAStripCampaign) {
            getStripController().showStrip((EMMAStripCampaign) campaign);
        }

        if (campaign instanceof EMMAAdBallCampaign) {
            getAdBallController().show((EMMAAdBallCampaign) campaign);
        }
    }

    @Override
    public void onRuleReceived(EMMARule rule) {
        showRule(rule);
    }

    /**
     * Sends an emma_auto_event whose IDs are stringified. Example: communicationID 3 and campaign
     * ID 42 give e_inapp_communication_id "3" and e_inapp_campaign_id "42", with e_inapp_type
     * "e_click".
     */
    public void sendClick(int communicationID, EMMACampaign campaign) {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("e_inapp_type", "e_click");
        attributes.put("e_inapp_communication_id", String.valueOf(communicationID));
        attributes.put("e_inapp_campaign_id", String.valueOf(campaign.getCampaignID()));

        getEMMAController().getEventController().trackEvent("emma_auto_event", attributes, false);
    }

    /**
     * Same attributes and event name as sendClick; only e_inapp_type differs, here "e_impression".
     */
    public void sendImpression(int communicationID, EMMACampaign campaign) {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("e_inapp_type", "e_impression");
        attributes.put("e_inapp_communication_id", String.valueOf(communicationID));
        attributes.put("e_inapp_campaign_id", String.valueOf(campaign.getCampaignID()));

        getEMMAController().getEventController().trackEvent("emma_auto_event", attributes, false);
    }

    /**
     * Registers the listener and then queues the request. Native ad requests without a template id
     * log and return, so nothing is registered or queued. A batch request needs an
     * EMMABatchNativeAdInterface and a single request needs an EMMANativeAdInterface. A listener
     * of the wrong kind is only logged, and the request is still queued. For other request types
     * the listener joins the general in-app set. A null listener skips registration but the
     * request is still queued.
     */
    public void getInAppMessage(EMMAInAppRequest request, EMMAInAppMessageInterface listener) {
        if (request instanceof EMMANativeAdRequest) {
            EMMANativeAdRequest nativeAdRequest = (EMMANativeAdRequest) request;
            if (nativeAdRequest.getTemplateId() == null) {
                EMMALog.d("Request params cannot be null. Template id is mandatory");
                return;
            }
            if (listener != null) {
                if (nativeAdRequest.isBatch()) {
                    if (listener instanceof EMMABatchNativeAdInterface) {
                        addNativeAdBatchInterface((EMMABatchNativeAdInterface) listener, nativeAdRequest.getTemplateId());
                    } else {
                        EMMALog.d("Batch native ad must be implement EMMABatchNativeAdInterface");
                    }
                } else {
                    if (listener instanceof EMMANativeAdInterface) {
                        addNativeAdInterface((EMMANativeAdInterface) listener, nativeAdRequest.getTemplateId());
                    } else {
                        EMMALog.d("Native ad must be implement EMMANativeAdInterface");
                    }
                }
            }
        } else if (listener != null) {
            addInAppMessageInterface(listener);
        }

        getInAppMessage(request);
    }

    /**
     * Wraps the request together with device data in the internal request class for its type, then
     * adds it to the operation queue. Coupon types also carry the customer id from the data
     * controller.
     */
    private void getInAppMessage(EMMAInAppRequest request) {
        switch(request.getType()) {
            case STARTVIEW: {
                EMMAInternalStartViewRequest startViewRequest = new EMMAInternalStartViewRequest(getEMMAController().getDevice(), request);
                getEMMAController().getOperationQueue().addObjectToQueue(startViewRequest);
                break;
            }
            case ADBALL: {
                EMMAInternalAdballRequest adballRequest = new EMMAInternalAdballRequest(getEMMAController().getDevice(), request);
                getEMMAController().getOperationQueue().addObjectToQueue(adballRequest);
                break;
            }
            case BANNER: {
                EMMAInternalBannerRequest bannerRequest = new EMMAInternalBannerRequest(getEMMAController().getDevice(), request);
                getEMMAController().getOperationQueue().addObjectToQueue(bannerRequest);
                break;
            }
            case STRIP: {
                EMMAInternalStripRequest stripRequest = new EMMAInternalStripRequest(getEMMAController().getDevice(), request);
                getEMMAController().getOperationQueue().addObjectToQueue(stripRequest);
                break;
            }
            case COUPON: {
                EMMAInternalCouponRequest couponRequest = new EMMAInternalCouponRequest(getEMMAController().getDevice(), getEMMAController().getDataController().getCustomerId(), request);
                getEMMAController().getOperationQueue().addObjectToQueue(couponRequest);
                break;
            }
            case REDEEM_COUPON: {
                // Redeem, cancel and valid-redeems requests need an in-app message id; without
                // one, they only log and nothing is queued.
                if (request.getInAppMessageId() != null) {
                    EMMAInternalRedeemCouponRequest couponRequest = new EMMAInternalRedeemCouponRequest(getEMMAController().getDevice(), getEMMAController().getDataController().getCustomerId(), request);
                    getEMMAController().getOperationQueue().addObjectToQueue(couponRequest);
                } else {
                    EMMALog.d("Redeem coupon operation needs coupon id parameter");
                }
                break;
            }
            case CANCEL_COUPON: {
                if (request.getInAppMessageId() != null) {
                    EMMAInternalCancelCouponRequest couponRequest = new EMMAInternalCancelCouponRequest(getEMMAController().getDevice(), getEMMAController().getDataController().getCustomerId(), request);
                    getEMMAController().getOperationQueue().addObjectToQueue(couponRequest);
                } else {
                    EMMALog.d("Cancel coupon operation needs coupon id parameter");
                }
                break;
            }
            case COUPON_VALID_REDEEMS: {
                if (request.getInAppMessageId() != null) {
                    EMMAInternalCouponValidRedeems couponRequest = new EMMAInternalCouponValidRedeems(getEMMAController().getDevice(), getEMMAController().getDataController().getCustomerId(), request);
                    getEMMAController().getOperationQueue().addObjectToQueue(couponRequest);
                } else {
                    EMMALog.d("Valid validRedeems coupon operation needs coupon id parameter");
                }
                break;
            }
            case NATIVEAD: {

                // Checked again here because this path receives only the request, whatever its
                // runtime class, once the type is NATIVEAD.
                if (!(request instanceof EMMANativeAdRequest)) {
                    EMMALog.d("Native ad request must be instance of EMMANativeAdRequest");
                    return;
                }

                EMMANativeAdRequest nativeAdRequest = (EMMANativeAdRequest) request;

                // The template id is required on this path too, since a request may reach here
                // after the public overload logged and returned, or through another route.
                if (nativeAdRequest.getTemplateId() == null) {
                    EMMALog.d("Native ad request must include template id parameter");
                    return;
                }

                EMMAInternalNativeAdRequest nativeAdInternalRequest = new EMMAInternalNativeAdRequest(getEMMAController().getDevice(), nativeAdRequest);
                getEMMAController().getOperationQueue().addObjectToQueue(nativeAdInternalRequest);
                break;
            }
            // Any other type queues nothing.
            default:
                break;
        }
    }

    /**
     * The action matters only for "coupon". Example: ("coupon", "cancel") gives CANCEL_COUPON,
     * ("coupon", null) gives COUPON, and ("video", any) gives null. Type must be non-null, because
     * a switch on a null String throws NullPointerException; the overload below checks that first.
     */
    private EMMACampaign.Type getCampaignType(String type, String action) {
        switch(type) {
            case "startview":
                return EMMACampaign.Type.STARTVIEW;
            case "adball":
                return EMMACampaign.Type.ADBALL;
            case "banner":
                return EMMACampaign.Type.BANNER;
            case "strip":
                return EMMACampaign.Type.STRIP;
            case "native_ad":
                return EMMACampaign.Type.NATIVEAD;
            case "coupon":
                if (action != null && action.equals("redeem")) {
                    return EMMACampaign.Type.REDEEM_COUPON;
                } else if (action != null && action.equals("cancel")) {
                    return EMMACampaign.Type.CANCEL_COUPON;
                } else if(action != null && action.equals("validredeems")) {
                    return EMMACampaign.Type.COUPON_VALID_REDEEMS;
                } else {
                    return EMMACampaign.Type.COUPON;
                }
            default:
                return null;
        }
    }

    /**
     * Responses whose key is not among the tracked values are dropped. A response carrying either
     * native ad field goes to the native ad controller; any other response goes to the overload
     * with its status.
     */
    public void treatInAppResponse(EMMAResponse emmaResponse, String mapRequestKey) {
        if (getRequestedInAppMessages().containsValue(mapRequestKey)) {
            if (emmaResponse.nativeAdResponse == null && emmaResponse.nativeAdsResponse == null) {
                // Passes the response status to the overload, which hands it to the coupon
                // handlers.
                treatInAppResponse(emmaResponse.inAppResponse, emmaResponse.status);
            } else {
                getNativeAdController().treatNativeAdResponse(emmaResponse, emmaResponse.status);
            }
        }
    }

    /**
     * A null response, a null type or an unmapped type does nothing. Display types are built
     * through their own fromResponse factory and handed to their child controller. Coupon types go
     * to the coupons controller.
     */
    public void treatInAppResponse(EMMAInAppResponse inAppResponse, String status) {
        if (inAppResponse != null && inAppResponse.type != null) {
            EMMACampaign.Type inAppType = getCampaignType(inAppResponse.type, inAppResponse.action);

            if (inAppType == null) return;

            switch(inAppType) {
                case STARTVIEW: {
                    EMMAStartViewCampaign campaign = EMMAStartViewCampaign.fromResponse(inAppResponse);
                    getWebViewController().treatWebViewResponse(campaign);
                    break;
                }
                case ADBALL: {
                    EMMAAdBallCampaign campaign = EMMAAdBallCampaign.fromResponse(inAppResponse);
                    getAdBallController().treatAdBallResponse(campaign);
                    break;
                }
                case BANNER: {
                    EMMABannerCampaign campaign = EMMABannerCampaign.fromResponse(inAppResponse);
                    getBannerController().treatBannerResponse(campaign);
                    break;
                }
                case STRIP: {
                    EMMAStripCampaign campaign = EMMAStripCampaign.fromResponse(inAppResponse);
                    getStripController().treatStripResponse(campaign);
                    break;
                }
                case COUPON: {
                    // Plain coupon responses do not get the status; only the redeem, cancel and
                    // valid-redeems handlers do.
                    getCouponsController().treatCouponsResponse(inAppResponse);
                    break;
                }
                case REDEEM_COUPON: {
                    getCouponsController().treatRedeemResponse(inAppResponse, status);
                    break;
                }
                case CANCEL_COUPON: {
                    getCouponsController().treatCancelCouponResponse(inAppResponse, status);
                    break;
                }
                case COUPON_VALID_REDEEMS: {
                    getCouponsController().treatValidRedeemsResponse(inAppResponse, status);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Null and duplicate listeners are ignored; the set is created on the first non-null add.
     */
    public void addInAppMessageInterface(EMMAInAppMessageInterface listener) {
        if (listener != null) {
            if (inAppMessages == null) {
                inAppMessages = new CopyOnWriteArraySet<>();
            }

            if (!inAppMessages.contains(listener)) {
                inAppMessages.add(listener);
            }
        }
    }

    /**
     * Delegates to the native ad controller, which keeps these listeners keyed with the template
     * id; they are not added to inAppMessages.
     */
    public void addNativeAdInterface(EMMANativeAdInterface listener, String templateId) {
        getNativeAdController().addNativeAdInterface(listener, templateId);
    }

    public void addNativeAdBatchInterface(EMMABatchNativeAdInterface listener, String templateId) {
        getNativeAdController().addBatchNativeAdInterface(listener, templateId);
    }

    /**
     * No-op when the listener is null, when no listener was ever added, or when this listener is
     * absent.
     */
    public void removeInAppMessageInterface(EMMAInAppMessageInterface listener) {
        if (listener != null && inAppMessages != null) {
            if (inAppMessages.contains(listener)) {
                inAppMessages.remove(listener);
            }
        }
    }

    /**
     * Null is ignored; removal happens in the native ad controller, not in inAppMessages.
     */
    public void removeNativeAdInterface(EMMANativeAdInterface listener) {
        if (listener != null) {
            getNativeAdController().removeNativeAdInterface(listener);
        }
    }

    public void removeBatchNativeAdInterface(EMMABatchNativeAdInterface listener) {
        if (listener != null) {
            getNativeAdController().removeBatchNativeAdInterface(listener);
        }
    }

    /**
     * Once the set exists, this returns the field itself, so callers see later changes. Before any
     * add, each call returns a new empty HashSet that is not stored.
     */
    public Set<EMMAInAppMessageInterface> getInAppListeners() {
        return inAppMessages == null ? new HashSet<EMMAInAppMessageInterface>() : inAppMessages;
    }

    /**
     * Calls onShown on each registered listener; does nothing if no listener was ever added.
     */
    public void invokeShownInAppMessage(EMMACampaign emmaCampaign) {
        if (inAppMessages != null) {
            for (EMMAInAppMessageInterface inAppMessage : inAppMessages) {
                if (inAppMessage != null) {
                    inAppMessage.onShown(emmaCampaign);
                }
            }
        }
    }

    /**
     * Same delivery as invokeShownInAppMessage, calling onHide.
     */
    public void invokeHideInAppMessage(EMMACampaign emmaCampaign) {
        if (inAppMessages != null) {
            for (EMMAInAppMessageInterface inAppMessage : inAppMessages) {
                if (inAppMessage != null) {
                    inAppMessage.onHide(emmaCampaign);
                }
            }
        }
    }

    /**
     * Same delivery as invokeShownInAppMessage, calling onClose.
     */
    public void invokeCloseInAppMessage(EMMACampaign emmaCampaign) {
        if (inAppMessages != null) {
            for (EMMAInAppMessageInterface inAppMessage : inAppMessages) {
                if (inAppMessage != null) {
                    inAppMessage.onClose(emmaCampaign);
                }
            }
        }
    }

    /**
     * A null ad only logs an error. Otherwise the click is tracked first, even when the CTA is
     * empty and nothing opens.
     */
    public void openNativeAd(EMMANativeAd nativeAd) {

        if (nativeAd == null) {
            EMMALog.e("NativeAd can not be null");
            return;
        }

        sendClick(CommunicationTypes.NATIVE_AD.getCommunicationId(), nativeAd);

        if (!TextUtils.isEmpty(nativeAd.getCta())) {
            // A temporary closable campaign carries the ad's campaign ID and CTA so the web view
            // controller can display it.
            EMMACampaign campaign = new EMMACampaign();
            campaign.setCanClose(true);
            campaign.setCampaignID(nativeAd.getCampaignID());
            campaign.setCampaignUrl(nativeAd.getCta());

            // Uses the in-app web view when the ad asks for it or when EMMAUrlUtils does not treat
            // the CTA as a web address; otherwise the URL opens through showUrlOnChrome on the
            // current activity.
            if (nativeAd.showOnWebView() || !EMMAUrlUtils.isWebAddress(nativeAd.getCta())) {
                getWebViewController().showStandardWebView(campaign);
            } else {
                getWebViewController().showUrlOnChrome(getEMMAController().getCurrentActivity(), campaign.getCampaignUrl());
            }
        }
    }

    /**
     * Removes by map key, so treatInAppResponse stops matching a response only if that entry's
     * value was its key.
     */
    public void cancelInAppMessage(String mapRequestId) {
        getRequestedInAppMessages().remove(mapRequestId);
    }

    public EMMABannerController getBannerController() {
        return bannerController;
    }

    public EMMAAdBallController getAdBallController() {
        return adBallController;
    }

    public EMMAStripController getStripController() {
        return stripController;
    }

    public EMMACouponsController getCouponsController() {
        return couponsController;
    }

    public EMMANativeAdController getNativeAdController() {
        return nativeAdController;
    }

    public EMMAWebViewController getWebViewController() {
        return webViewController;
    }

    /**
     * Synchronized so that concurrent first calls create only one map; every access in this class
     * goes through here instead of the field.
     */
    public synchronized Map<String, String> getRequestedInAppMessages() {
        if (requestedInAppMessages == null) {
            requestedInAppMessages = new HashMap<>();
        }
        return requestedInAppMessages;
    }
}
