package io.emma.android.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;

import io.emma.android.interfaces.EMMANotificationInterface;
import io.emma.android.model.EMMAPushCampaign;
import io.emma.android.model.EMMAPushOptions;
import io.emma.android.push.EMMAGCMRegistrationInterface;
import io.emma.android.utils.EMMALog;
import io.emma.android.utils.EMMAUrlUtils;
import io.emma.android.utils.EMMAUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller for Push Campaign class
 */
public class EMMAPushController extends EMMABaseController {
    private boolean continuePushSystem = false;
    private boolean richPushShown = false;
    private static String currentNotificationId;
    private static EMMAGCMRegistrationInterface registrationInterface;

    EMMAPushController(EMMAController controller) {
        super(controller);
    }

    public static void markPushAsSeen(Context context, String notId) {
        setCurrentNotificationId(notId);
        setPushViewed(context, notId);
    }

    /**
     * Sets a push as viewed once.
     */
    private static void setPushViewed(Context context, String notId) {
        try {
            EMMADataController dataController = new EMMADataController(context);
            Map<String, String> pushMap = new HashMap<String, String>();
            pushMap.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.PUSHID), notId);
            JSONObject jTmp = new JSONObject(pushMap);
            // Call to WebService
            Map<String, String> kParam = new HashMap<String, String>();
            kParam.put("apiUser", EMMAConfig.getInstance(context).getApiUser());
            kParam.put("apiKey", EMMAConfig.getInstance(context).getApiKey());
            kParam.put("operation", EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.SETVIEWED));
            kParam.put("json", jTmp.toString());
            EMMALog.d("Setting push viewed (ID=11) withParam:" + pushMap.toString());
            new EMMAController(context).getWebServiceController().callURL(context, kParam, 1, null, 11);
            // Save to preferences
            dataController.saveLastPushId(notId);
        } catch (Exception e) {
            EMMALog.e(e);
        }
    }

    /**
     * Perform a call to eMMa server to ask for the info of the last push made
     */
    private void getLastPushNotifications() { // region Last push received
        // JSON to be sent
        Map<String, Object> map = getEMMAController().getWebServiceController().getBaseRequestMap();
        if (map != null) {
            try {
                JSONObject jTmp = new JSONObject(map);

                // Call to WebService
                Map<String, String> kParam = new HashMap<String, String>();
                kParam.put("apiUser", EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getApiUser());
                kParam.put("apiKey", EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getApiKey());
                kParam.put("operation", EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.LASTPUSHNOTIFICATION));
                kParam.put("json", jTmp.toString());
                EMMALog.d("Getting last push (ID=10) withParam:" + map.toString());
                getEMMAController().getWebServiceController().callURL(getEMMAController().getApplicationContext(), kParam, 0, null, 10);
            } catch (Exception e) {
                EMMALog.e(e);
            }
        }
    }

    /**
     * Perform a call to eMMa server to ask for Google Cloud Messaging ProjectID
     */
    public void getGCMProjectID() { // region Project ID for GCM
        // Call to WebService
        Map<String, String> kParam = new HashMap<String, String>();
        kParam.put("apiUser", EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getApiUser());
        kParam.put("apiKey", EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getApiKey());
        kParam.put("operation", EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.GCMPROJECTID));
        EMMALog.d("Getting project ID (ID=12)");
        getEMMAController().getWebServiceController().callURL(getEMMAController().getApplicationContext(), kParam, 0, null, 12);
    }

    public void unregisterPush(Context context){
        if(getEMMAController().getDataController().getGCMRegistrationId() != null &&
                !getEMMAController().getDataController().getGCMRegistrationId().isEmpty()){
            Map<String, String> pushMap = new HashMap<String, String>();
            pushMap.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.OS), "1");
            pushMap.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.TOKEN), getEMMAController().getDataController().getGCMRegistrationId());
            JSONObject jTmp = new JSONObject(pushMap);
            // Call to WebService
            Map<String, String> kParam = new HashMap<String, String>();
            kParam.put("apiUser", EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getApiUser());
            kParam.put("apiKey", EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getApiKey());
            kParam.put("operation", EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.DELETETOKEN));
            kParam.put("json", jTmp.toString());

            EMMALog.d("Deleting GCM registration id (ID=13) withParam:" + pushMap.toString());
            getEMMAController().getWebServiceController().callURL(context, kParam, 1, null, 13);
        }
    }

    /**
     * Parse last push notifications json
     * @param jResponse Last push notifications json
     * @param paramsToReturn Parameters to be returned in the call
     * @return boolean indicating if the problem is recuperable
     */
    public boolean parseLastPushResponse(JSONObject jResponse, Map<String, Object> paramsToReturn) throws JSONException {
        String sError = jResponse.getString("error");
        if (sError != null && sError.equals("0")) {
            JSONObject jPush = jResponse.getJSONObject("response");

            EMMALog.d("getLastPushResponse: " + jPush.toString());
            String productId = jPush.getString("productId");
            String notId = jPush.getString("id");
            String text = jPush.getString("text");
            String url = null;
            String richPictureUrl = null;

            if (jPush.has("url")) {
                url = jPush.optString("url", null);
            }
            if (jPush.has("richPicture")) {
                richPictureUrl = jPush.optString("richPicture", null);
            }

            SharedPreferences.Editor sharedEditor = getEMMAController().getApplicationContext()
                    .getSharedPreferences("kEMMAFilesName", 0).edit();
            sharedEditor.putString("eMMaNotificationMessage", text);
            sharedEditor.putString("eMMaNotificationId", notId);
            sharedEditor.putString("eMMaNotificationProductId", productId);
            sharedEditor.putString("eMMaNotificationUrl", url);
            sharedEditor.putString("eMMaNotificationRichPictureUrl", richPictureUrl);
            sharedEditor.apply();

            // We add this line to avoid receiving last push every time user opens the app
            ArrayList lastPushSeen = (ArrayList) getEMMAController().getDataController().loadObject("eMMa_id_Push_Seen.list");
            if (lastPushSeen == null || !lastPushSeen.contains(notId)) {
                EMMAPushOptions options = getEMMAController().getDataController().getPushOptions();
                if (options != null && options.getActivityToOpen() != null) {
                    Intent i = new Intent(getEMMAController().getApplicationContext(), options.getActivityToOpen());
                    i.putExtra("eMMaStartFromNotification", true);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Start activity
                    getEMMAController().getApplicationContext().startActivity(i);
                }
            }
        }
        return true;
    }

    /**
     * Parse Google Cloud Messaging ProjectID json
     * @param jResponse Google Cloud Messaging ProjectID json
     * @param paramsToReturn Parameters to be returned in the call
     * @return boolean indicating if the problem is recuperable
     */
    public boolean parseGCMProjectIDResponse(JSONObject jResponse, Map<String, Object> paramsToReturn) throws JSONException {
        String sError = jResponse.getString("error");
        if (sError != null && sError.equals("0")) {
            String projectID = jResponse.getString("response");
            SharedPreferences sharedPrefs = getEMMAController().getApplicationContext()
                    .getSharedPreferences("kEMMAFilesName", 0);
            String currentProjectID = sharedPrefs.getString("eMMaGCMSenderId", "");
            if (!currentProjectID.equals(projectID)) {
                EMMALog.d("Registering new project ID: " + projectID);
                // If server changes project ID that means this device should be considered unregistered
                // for push notifications
                SharedPreferences.Editor sharedEditor = sharedPrefs.edit();
                sharedEditor.putBoolean("eMMa_Push_Token_Registered", false);
                // Save project
                sharedEditor.putString("eMMaGCMSenderId", projectID);
                sharedEditor.apply();
            }
            if (continuePushSystem) {
                continueStartPushSystem();
            }
        } else if (sError != null && sError.equals("1")) {
            EMMALog.d("You need to provide to EMMA your Project ID for the GCM servers.");
        }
        return true;
    }

    private void continueStartPushSystem() {
        if (!isDeviceRegisteredForPush(null)) {
            registerGCM();
        } else {
            getLastPushNotifications();
            EMMALog.d("Push already enabled");
        }
    }

    /**
     * Notifies the registration listener and sends the token to eMMa with the user data.
     */
    public void sendTokenToServer(String regToken) {
        Map<String, Object> mapToSend = new HashMap<String, Object>();

        if (registrationInterface != null) {
            registrationInterface.onGCMRegister(regToken);
        }

        mapToSend.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.TOKEN), regToken);
        mapToSend.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.GCMENABLED), "1");
        getEMMAController().getUserController().updateUserWithExtras(mapToSend, false);
    }

    /**
     * Checks whether the stored GCM registration id equals the given one.
     */
    boolean isDeviceRegisteredForPush(String registrationID) {
        String storedId = getEMMAController().getDataController().getGCMRegistrationId();
        if (storedId == null || storedId.isEmpty()) {
            return false;
        }
        if (registrationID != null && !storedId.equals(registrationID)) {
            return false;
        }
        return true;
    }

    /**
     * This method should be called to start push system. Then, EMMA will try to register the
     * token for push automatically. Once the token has been obtained, OnGCMRegister interface
     * is called and the token is sent to eMMa.
     */
    public void registerGCM() {
        final SharedPreferences sharedPrefs = getEMMAController().getApplicationContext()
                .getSharedPreferences("kEMMAFilesName", 0);
        if (EMMAUtils.isNetworkAvailable(getEMMAController().getApplicationContext())) {
            final String projectID = sharedPrefs.getString("eMMaGCMSenderId", "");
            // Only register if exists project ID provided
            if (projectID.length() > 0) {
                // Registration must not run on the main thread
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            runGCMRegistration(projectID);
                        }
                    }).start();
                } else {
                    runGCMRegistration(projectID);
                }
            }
        }
    }

    private void runGCMRegistration(String projectID) {
        try {
            try {
                int googlePlayServicesCheck = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getEMMAController().getApplicationContext());
                switch (googlePlayServicesCheck) {
                    case 0:
                        break;
                    case 2:
                        EMMALog.e("Can't register for push notifications, Google Play Services are not installed.");
                    default:
                        EMMALog.e("Can't register for push notifications. Google Play is wrong, a update is required.");
                        unregisterPush(getEMMAController().getApplicationContext());
                        return;
                }
            } catch (RuntimeException e) {
                EMMALog.e("Can't register for push notifications, Google Play services are not configured.");
                unregisterPush(getEMMAController().getApplicationContext());
                return;
            }

            InstanceID instanceID = InstanceID.getInstance(getEMMAController().getApplicationContext());
            String token = instanceID.getToken(projectID, "GCM", null);

            getEMMAController().getDataController().saveGCMRegistrationId(token);
            sendTokenToServer(token);
        } catch (IOException ex) {
            EMMALog.i("Exception when trying to register for GCM", ex);
            unregisterPush(getEMMAController().getApplicationContext());
        } catch (NoClassDefFoundError ex) {
            EMMALog.w("Google play services were not part of this build, push notifications cannot be registered or delivered");
            unregisterPush(getEMMAController().getApplicationContext());
        }
    }

    /**
     * This method enables the eMMa automatic push system.
     *
     * @param options Push options to be configured
     */
    public void startPushSystem(EMMAPushOptions options) {
        EMMALog.d("Enabling push");
        getEMMAController().getDataController().savePushOptions(options);
        continuePushSystem = true;
        getGCMProjectID();
    }

    /**
     * This method enables the eMMa automatic push system.
     *
     * @param actToOpen      Param indicating the activity to be opened when the notification is pressed
     * @param sSmallIcon     Param indicating the small icon of the notification
     * @param notColor       Param indicating the notification color
     * @param bPutExtra      Ignored
     * @deprecated use {@link #startPushSystem(EMMAPushOptions)}
     */
    @Deprecated
    public void startPushSystem(Class actToOpen, int sSmallIcon, int notColor, boolean bPutExtra) {

        EMMALog.d("Enabling push");

        EMMAPushOptions.Builder pushOptionsBuilder = new EMMAPushOptions.Builder(actToOpen, sSmallIcon);
        pushOptionsBuilder.setNotificationColor(notColor);
        EMMAPushOptions options = pushOptionsBuilder.build();

        getEMMAController().getDataController().savePushOptions(options);

        continuePushSystem = true;
        getGCMProjectID();
    }

    /**
     * This method checks if the automatic push notification has an URL and opens it.
     */
    public void checkForRichPushUrl() {
        // Region Check if there is an url to load to push
        EMMAPushCampaign PushCamp = getCurrentPushCampaign();
        if (PushCamp == null) {
            return;
        }
        String sPushUrl = PushCamp.getCampaignUrl();
        // Remove the notification Url once we read it to allow launching Activity next time
        // we open the application from the notification
        SharedPreferences sharedPrefs = getEMMAController().getApplicationContext()
                .getSharedPreferences("kEMMAFilesName", 0);

        if (sPushUrl != null && !sPushUrl.equals("")) {
            // first check if the url is whitelisted
            if (!EMMASecurityController.getInstance().urlInWhitelist(sPushUrl)) {
                EMMALog.d("URL in push is not whitelisted: " + sPushUrl);
                richPushShown = false;
            } else {
                richPushShown = true;
                openRichPush(PushCamp);
            }
            SharedPreferences.Editor sharedEditor = sharedPrefs.edit();
            sharedEditor.remove("eMMaNotificationUrl");
            sharedEditor.apply();
        } else {
            richPushShown = false;
        }
    }

    /**
     * Open the rich push web view
     * @param push Push object with the information
     */
    private void openRichPush(EMMAPushCampaign push) {
        EMMALog.d("Rich push url " + push.getCampaignUrl());
        // Check if the url is not a basic web url
        if (richPushUrlWithSchemeNotWebView(push.getCampaignUrl())) {
            return;
        }

        // We open rich push
        push.setCanClose(true);
        getEMMAController().getCampaignController().getWebViewController().showRichPushWebView(push);
    }


    //region Open AppLinks and DeepLinks

    /**
     * Method that checks if the URI includes an scheme different from http/s and performs the action
     * attached to it (for example open another activity of this application).
     *
     * @param url The URI to be checked
     * @return Boolean indicating if the URL has been handled with this method and should not be
     * handled anymore.
     */
    private boolean richPushUrlWithSchemeNotWebView(String url) {
        return richPushUrlWithScheme(null, url, false, null, -1);
    }

    /**
     * Method that checks if the URI includes an scheme different from http/s and performs the action
     * attached to it (for example open another activity of this application).
     *
     * @param webView        The web view that requests to load an URL
     * @param url            The URI to be checked
     * @param fromRedirect   Boolean that indicates if the URI can open web urls
     * @param referalUrl     The referral URL for a new web view opened
     * @param notificationID The ID of the notification asociated to this url
     * @return Boolean indicating if the URL has been handled with this method and should not be
     * handled anymore.
     */
    public boolean richPushUrlWithSchemeWebView(WebView webView, String url, boolean fromRedirect, String referalUrl, int notificationID) {
        return richPushUrlWithScheme(webView, url, fromRedirect, referalUrl, notificationID);
    }

    private boolean richPushUrlWithScheme(WebView webView, String url, boolean fromRedirect, String referalUrl, int notificationID) {
        // Region Check for DeepLink / AppLink
        if (!EMMAUrlUtils.isWebAddress(url)) {
            // If the url has protocol different than http/s we open the link
            // with an Intent (it can be whether a valid DeepLink or AppLink)
            EMMADeepLinkController deeplinkController = new EMMADeepLinkController(getEMMAController().getApplicationContext());
            deeplinkController.execute(url);
            getEMMAController().getCampaignController().getWebViewController().closeWebView();
            return true;
        }
        // endregion
        return false;
    }
    // endregion

    /**
     * This method can only be called from an activity that implements "EMMAGCMRegistrationInterface".
     * This method will be used to get the Google "registration id" when the eMMa SDK automatically
     * retrieves it from Google.
     */

    public void getGcmInfo() {

        if (getEMMAController().getCurrentActivity() != null) {

            if (getEMMAController().getCurrentActivity() instanceof EMMAGCMRegistrationInterface) {
                registrationInterface = (EMMAGCMRegistrationInterface) getEMMAController().getCurrentActivity();
            } else {
                EMMALog.d("getGcmInfo: context is not an EMMAGCMRegistrationInterface!");
            }
        }
    }

    /**
     * This method can be called from the activity "onResume" Android life cycle to activate the action attached to the "onPushReceived" delegate method (if defined). It also remove the activity intent "extra" indicating that it has been started from a notification. If you have developed your own push notification system this method is not required.
     *
     * @param fIntent              Activity intent
     * @param checkForRichPushUrl  Indicates if the opening rich push url must be handled during
     *                             this method
     */
    public void onNewNotification(Intent fIntent, boolean checkForRichPushUrl) {
        SharedPreferences sharedPrefs = getEMMAController().getApplicationContext()
                .getSharedPreferences("kEMMAFilesName", 0);
        // Remove intent so the onNewIntent method is not called every time the activity lifecycle calls it.
        fIntent.removeExtra("eMMaStartFromNotification");

        Boolean pushPending = sharedPrefs.getBoolean("eMMaPushPending", false);
        if (pushPending) {
            // If we are coming from a notification we set the preference marking the push as not pending
            sharedPrefs.edit().putBoolean("eMMaPushPending", false).apply();
            getEMMAController().checkDelegateMethods();
            if (checkForRichPushUrl) {
                checkForRichPushUrl();
            }
        }
    }

    // Begin Syncing on Web View
    public void syncWithSDKWeb(String sWebView) {
        CookieManager.getInstance().setAcceptCookie(true);
        cookieInjection(sWebView, this.getEMMAController().getDeviceController().getUUID(), this.getEMMAController().getDataController().getLastPushId());
        // Once we sync with WebView, the last push ID cannot be used to sync with WebView because
        // could be not the last push is being shared. This is the mechanism we use here to inform
        // EMMA tag to account last push clicked attribute
        this.getEMMAController().getDataController().saveLastPushId("");
    }

    private void legacyCookieInjection(String commercialCenterUrl, String emmaUUID, String pushID) {
        CookieManager.getInstance().setCookie(commercialCenterUrl, "emma_udid=" + emmaUUID);
        if (!pushID.equals("")){
            CookieManager.getInstance().setCookie(commercialCenterUrl, "push_id=" + pushID);
        }
        EMMALog.d("eMMa cookie manager sync: " + emmaUUID + " pushId: " + pushID);
    }

    private void cookieInjection(final String commercialCenterUrl, final String emmaUUID, final String pushID){
        CookieManager.getInstance().removeSessionCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                // we add the cookies
                CookieManager.getInstance().setCookie(commercialCenterUrl, "emma_udid=" + emmaUUID);
                if (!pushID.equals("")){
                    CookieManager.getInstance().setCookie(commercialCenterUrl, "push_id=" + pushID);
                }
                CookieManager.getInstance().flush();
                EMMALog.d("eMMa cookie sync: " + value + " - " + emmaUUID + " - " + pushID);
            }
        });
    }
    // End Syncing on Web View

    public EMMAPushCampaign getCurrentPushCampaign() {
        SharedPreferences sharedPrefs = getEMMAController().getApplicationContext()
                .getSharedPreferences("kEMMAFilesName", 0);
        String sNotificationMessage = sharedPrefs.getString("eMMaNotificationMessage", "");
        String sProductId = sharedPrefs.getString("eMMaNotificationProductId", "");
        String sNotificationID = sharedPrefs.getString("eMMaNotificationId", "");
        String sUrl = sharedPrefs.getString("eMMaNotificationUrl", "");
        if (sNotificationID != "" && Integer.parseInt(sNotificationID) > 0) {
            EMMAPushCampaign pushCampaign = new EMMAPushCampaign(Integer.parseInt(sNotificationID));
            pushCampaign.setMessage(sNotificationMessage);
            pushCampaign.setProductID(sProductId);
            if (sUrl != "") {
                pushCampaign.setCampaignUrl(sUrl);
            }
            return pushCampaign;
        } else {
            return null;
        }
    }

    public void getNotificationInfo() {
        EMMAPushCampaign push = getCurrentPushCampaign();
        if (push == null) {
            return;
        }
        SharedPreferences sharedPrefs = getEMMAController().getApplicationContext()
                .getSharedPreferences("kEMMAFilesName", 0);
        SharedPreferences.Editor sharedEditor = sharedPrefs.edit();
        // Get notification message and product ID sent
        if (getEMMAController().getCurrentActivity() instanceof EMMANotificationInterface) {
            EMMANotificationInterface notificationContext = (EMMANotificationInterface) getEMMAController().getCurrentActivity();
            if (!push.getMessage().equals("")) {
                notificationContext.pushMessage(push.getMessage());
                sharedEditor.remove("eMMaNotificationMessage");
            }
            if (!push.getProductID().equals("")) {
                notificationContext.pushTag(push.getProductID());
                sharedEditor.remove("eMMaNotificationProductId");
            }
            sharedEditor.apply();
        } else {
            EMMALog.d("getNotificationInfo: context is not an EMMANotificationInterface!");
        }
    }

    public void setRichPushShown(boolean value) {
        richPushShown = value;
    }

    public boolean isRichPushShown() {
        return richPushShown;
    }

    public static String getCurrentNotificationId() {
        return currentNotificationId;
    }

    public static void setCurrentNotificationId(String notificationId) {
        currentNotificationId = notificationId;
    }
}
