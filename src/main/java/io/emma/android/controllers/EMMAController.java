/*
 * Builds every sub-controller around one shared context and exposes them through getters, so each
 * part reaches the others through this object. startSession first writes initial user info, then
 * makes sure a device id is stored: a stored, non-empty one lets init run at once on the calling
 * thread, otherwise a background thread fetches the advertising id, or a random UUID when that
 * fails, stores it and then runs init. init pushes device info and flushes the operation queue,
 * updates the user, starts the install referrer connection, retries failed requests, starts
 * location tracking and starts the web service timer. Activity lifecycle callbacks are registered
 * only when the context is an Application.
 */
package io.emma.android.controllers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.emma.android.activities.EMMADeepLinkActivity;
import io.emma.android.activities.EMMAInternalPushActivity;
import io.emma.android.activities.EMMAWebViewActivity;
import io.emma.android.appbehavior.EMMAActivityLifecycleCallbacks;
import io.emma.android.interfaces.EMMADeviceInfoUpdated;
import io.emma.android.model.EMMACampaign;
import io.emma.android.model.internal.EMMADevice;
import io.emma.android.net.EMMAOperationQueue;
import io.emma.android.utils.EMMALog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Receives device info updates, passes them to the device controller and then flushes the
 * operation queue.
 */
public class EMMAController implements EMMADeviceInfoUpdated {

    private Context appContext;
    private EMMAOperationQueue emmaOperationQueue;

    private EMMADataController dataController;
    private EMMACampaignController campaignController;
    private EMMAPermissionsController permissionsController;
    private EMMAEventController eventController;
    private EMMAOrderController orderController;
    private EMMAUserController userController;
    private EMMASessionController sessionController;
    private EMMAPushController pushController;
    private EMMAWebServiceController webServiceController;
    private EMMADeviceController deviceController;
    private EMMAAttributionController attributionController;
    private EMMAInstallReferrerController referrerController;
    private EMMAAppController appController;
    /**
     * Null until setCurrentActivity is called.
     */
    private Activity currentActivity;

    /**
     * Controllers are built before the queue because the queue receives this and setRuleHandler
     * needs campaignController to exist already.
     */
    public EMMAController(Context context){
        this.appContext = context;
        initControllers();
        this.emmaOperationQueue = new EMMAOperationQueue(this);
        this.emmaOperationQueue.setRuleHandler(campaignController);
    }

    /*
    List of system classes used by the SDK.
    * */
    private final List<Class> systemActivities = new ArrayList<Class>(){{
        add(EMMAWebViewActivity.class);
        add(EMMAInternalPushActivity.class);
        add(EMMADeepLinkActivity.class);
    }};

    /**
     * Each controller gets this while fields are still being set, so during its constructor any
     * controller later in this list is still null.
     */
    private void initControllers() {
        this.dataController = new EMMADataController(this);
        this.appController = new EMMAAppController(this);
        this.sessionController = new EMMASessionController(this);
        this.deviceController = new EMMADeviceController(this);
        this.campaignController = new EMMACampaignController(this);
        this.permissionsController = new EMMAPermissionsController(this);
        this.orderController = new EMMAOrderController(this);
        this.userController = new EMMAUserController(this);
        this.webServiceController = new EMMAWebServiceController(this);
        this.pushController = new EMMAPushController(this);
        this.eventController = new EMMAEventController(this);
        this.attributionController = new EMMAAttributionController(this);
        this.referrerController = new EMMAInstallReferrerController(this);
    }

    public EMMAAppController getAppController() {
        return appController;
    }

    public Activity getCurrentActivity(){
        return this.currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    @Override
    public void onDeviceInfoUpdated() {
        // The device controller is updated before the cached operations are flushed.
        deviceController.onDeviceInfoUpdated();
        emmaOperationQueue.flushOperationsCache();
    }

    public void showCampaign(EMMACampaign campaign) {
        // A null campaign is ignored.
        if(campaign != null){
            campaignController.show(campaign);
        }
    }

    public Context getApplicationContext() {
        return appContext;
    }

    private void obtainEMMADeviceId() {

        // Read before saveInitialUserInfo, but that call runs whichever branch is taken.
        String emmaGoogleAID = dataController.getStringValueFromKey("eMMa_GoogleAID");
        saveInitialUserInfo();

        // Obtain a device id in the background only if none is stored yet
        if (emmaGoogleAID != null && !emmaGoogleAID.isEmpty()) {
            // With an id already stored, init runs synchronously on the calling thread.
            init();
        } else {
            Thread uuidThread = new Thread(new ObtainDeviceId());
            uuidThread.start();
        }
    }

    /**
     * A JSONException is logged and startup goes on with whatever data was added.
     */
    private void saveInitialUserInfo() {
        Map<String, Object> requestMap = getWebServiceController().getBaseRequestMap();
        try {
            getDeviceController().addDataToUserInfo(requestMap);
        } catch (JSONException e) {
            EMMALog.e(e);
        }
    }

    /**
     * getAdvertisingIdInfo blocks, so this runs on its own thread and init runs on that thread
     * too.
     */
    private class ObtainDeviceId implements Runnable {

        @Override
        public void run() {

            // With a null context nothing is stored and init never runs.
            if (getApplicationContext() != null) {

                String emmaGoogleAID = null;

                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    emmaGoogleAID = adInfo.getId();
                } catch (Exception e) {
                    EMMALog.d("Error recovering GoogleAID:" + e.getLocalizedMessage());
                }

                // Covers both a failed lookup and a lookup that returned no id.
                if (emmaGoogleAID == null) {
                    emmaGoogleAID = deviceController.generateRandomUUID(getApplicationContext());
                }

                // Once stored, later startSession calls take the synchronous branch.
                dataController.commitValueToKey("eMMa_GoogleAID", emmaGoogleAID);
                EMMALog.d("Obtained new uuid: " + emmaGoogleAID);

                init();
            }
        }
    }

    private void init() {

        // Device info comes first so that the queue flush it triggers precedes the user update and
        // the network start-up below.
        onDeviceInfoUpdated();
        userController.updateUser(true);

        // Start Install Referrer Connection
        this.referrerController.startInstallReferrerConnection();

        webServiceController.restartFailed(getApplicationContext());
        getDeviceController().startTrackingLocation();

        webServiceController.initTimer(getApplicationContext());
    }

    public void startSession() {

        // Logs the session key stored by EMMAConfig, which is null if none was saved.
        EMMALog.d("Starting EMMA session:" + EMMAConfig.getInstance(appContext).getSessionKey());
        obtainEMMADeviceId();
        registerActivityLifecycleCallbacks();
    }

    private void registerActivityLifecycleCallbacks(){
        // Other context types only log a message, and no lifecycle callbacks are registered.
        if (getApplicationContext() instanceof Application) {
            ((Application) getApplicationContext()).registerActivityLifecycleCallbacks(new EMMAActivityLifecycleCallbacks(this));
        } else {
            EMMALog.i("Context is not an Application");
        }
    }

    /**
     * Calls four getters and discards what they return.
     */
    @SuppressWarnings("unused")
    public void checkDelegateMethods() {
        getDeviceController().getUserInfo();
        getDataController().getUserID();
        getPushController().getNotificationInfo();
        getPushController().getGcmInfo();
    }

    public EMMADeviceController getDeviceController() {
        return deviceController;
    }

    public EMMAPermissionsController getPermissionsController() {
        return permissionsController;
    }

    public EMMADevice getDevice() {
        // Delegates to the device controller's current device.
        return getDeviceController().getCurrentDevice();
    }

    public EMMACampaignController getCampaignController() {
        return campaignController;
    }

    public EMMAOrderController getOrderController() {
        return orderController;
    }

    public EMMAUserController getUserController() {
        return this.userController;
    }

    public EMMASessionController getSessionController() {
        return this.sessionController;
    }

    public EMMAPushController getPushController() {
        return pushController;
    }

    public EMMAWebServiceController getWebServiceController() {
        return webServiceController;
    }

    public EMMAEventController getEventController() {
        return eventController;
    }

    public EMMAAttributionController getAttributionController() {
        return attributionController;
    }

    public EMMACouponsController getCouponsController(){
        // Not held here; it comes from the campaign controller.
        return this.campaignController.getCouponsController();
    }

    public EMMAOperationQueue getOperationQueue(){
        return this.emmaOperationQueue;
    }

    public EMMADataController getDataController(){
        return this.dataController;
    }

    public List<Class> getSystemActivities(){
        // Returns the same list instance on every call.
        return systemActivities;
    }

    public EMMAInstallReferrerController getReferrerController() {
        return referrerController;
    }
}
