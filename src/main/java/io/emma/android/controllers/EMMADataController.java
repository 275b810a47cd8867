package io.emma.android.controllers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.emma.android.data.EMMADataStoreController;
import io.emma.android.data.EMMANoBackupDataStoreController;
import io.emma.android.interfaces.EMMAUserInfoInterface;
import io.emma.android.model.AttributionCampaign;
import io.emma.android.model.EMMAInstallAttribution;
import io.emma.android.model.EMMAPushOptions;
import io.emma.android.model.internal.EMMANotification;
import io.emma.android.model.internal.EMMASoftwareInfo;
import io.emma.android.utils.EMMALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Controller Class to abstract data get/save operations
 */
public class EMMADataController extends EMMABaseController {

    /**
     * These names identify the stored files: one holds the single last campaign, the other a map
     * of campaigns keyed by hash source.
     */
    private String ATTRIBUTION_FILE = "attributionCampaign";
    private String ATTRIBUTION_CAMPAIGNS_FILE = "attribution_campaigns_file";

    private EMMADataStoreController dataStoreController;
    private EMMANoBackupDataStoreController noBackupDataStoreController;

    /**
     * This constructor passes no controller to the base class, so methods that call
     * getEMMAController(), such as getSoftwareInfo, getUserID and getCustomerId, need the other
     * constructor.
     */
    public EMMADataController(Context context) {
        this.dataStoreController = new EMMADataStoreController(context);
        this.noBackupDataStoreController = new EMMANoBackupDataStoreController(context);
    }

    public EMMADataController(EMMAController eMMaController) {
        super(eMMaController);

        this.dataStoreController = new EMMADataStoreController(eMMaController.getApplicationContext());
        this.noBackupDataStoreController = new EMMANoBackupDataStoreController(eMMaController.getApplicationContext());
    }

    /*
     * Save user info date data
     */
    public void saveInternalData(JSONObject obj) {
        dataStoreController.saveInternalData(obj);
    }

    /**
     * Gets the internal user info in JSON format
     *
     * @return The user info saved
     */
    public String getInternalUserInfo() {
        return dataStoreController.getInternalUserInfo();
    }

    /**
     * Save user ID
     *
     * @param pushID The User ID received
     */
    public void saveInternalID(int pushID) {
        dataStoreController.saveInternalID(pushID);
    }

    /**
     * Get saved User ID
     */
    public int getInternalID() {
        return dataStoreController.getInternalID();
    }

    /**
     * Whether exists any push.
     *
     * @return true if exists a pushID
     */
    public boolean loadInternalID() {
        return dataStoreController.loadInternalID();
    }

    /**
     * Save last push
     *
     * @param pushID The ID received in the Push
     */
    public void saveLastPushId(String pushID) {
        dataStoreController.applyStringValueToKey("kEMMALastPushId", pushID);
    }

    /**
     * Get last push saved
     *
     * @return Last Push ID received
     */
    public String getLastPushId() {
        return dataStoreController.getStringValueFromKey("kEMMALastPushId");
    }

    /**
     * Get UUID (deviceid)
     *
     * @return UUID
     */
    public String getUUID() {
        // Returns an empty string, not null, when no ID has been stored.
        return dataStoreController.getStringValueFromKey("eMMa_GoogleAID", "");
    }

    /**
     * Launch callback of user ID received. Current activity must be an instance of EMMAUserInfoInterface
     *
     * @see {@link EMMAUserInfoInterface}
     */
    public void getUserID() {
        // The callback fires only when the current activity implements EMMAUserInfoInterface;
        // otherwise the call only logs.
        if (this.getEMMAController().getCurrentActivity() instanceof EMMAUserInfoInterface) {
            ((EMMAUserInfoInterface) (this.getEMMAController().getCurrentActivity())).OnGetUserID(dataStoreController.getInternalID());
        } else {
            EMMALog.d("getUserId: Activity doesn't type EMMAUserInfoInterface");
        }
    }

    /**
     * Get values of User Mail and User ID
     *
     * @return array [0] UserMail; [1] UserID
     */
    public String[] getUserMailAndID() {
        // "Undefined" is the sentinel for a value that is not stored; callers compare against it
        // to detect an absent user.
        String mail = dataStoreController.getStringValueFromKey("eMMa_User_Mail", "Undefined");
        String userID = dataStoreController.getStringValueFromKey("eMMa_UserID", "Undefined");
        return new String[]{mail, userID};
    }

    /**
     * Get last execution time of errors screen
     *
     * @return Last execution time of errors screen
     */
    public Long getLastTimeError() {
        // 0 means no error-screen time has been recorded yet.
        return dataStoreController.getLongValueFromKey("eMMa_LastTime_Key", 0l);
    }

    /**
     * Get user push ID of devices
     *
     * @return List of pushes ID's of the devices associated to some user
     */
    public ArrayList<String> getUserPushId() {
        return dataStoreController.getUserPushId();
    }

    /**
     * @see {@link EMMADataStoreController#getStringValueFromKey(String )}
     */
    public String getStringValueFromKey(String key) {
        // Delegates with a null default, so a missing key returns null.
        return getStringValueFromKey(key, null);
    }

    /**
     * @see {@link EMMADataStoreController#getStringValueFromKey(String, String)}
     */
    public String getStringValueFromKey(String key, String defaultValue) {
        return dataStoreController.getStringValueFromKey(key, defaultValue);
    }

    /**
     * @see {@link EMMADataStoreController#getIntValueFromKey(String, Integer)}
     */
    public int getIntValueFromKey(String key, Integer i) {
        return dataStoreController.getIntValueFromKey(key, i);
    }

    /**
     * @see {@link EMMADataStoreController#getLongValueFromKey(String, Long)}
     */
    public Long getLongValueFromKey(String key, Long defaultValue) {
        return dataStoreController.getLongValueFromKey(key, defaultValue);
    }

    /**
     * @see {@link EMMADataStoreController#commitValueToKey(String, String)}
     */
    public void commitValueToKey(String key, String value) {
        dataStoreController.commitValueToKey(key, value);
    }

    /**
     * @see {@link EMMADataStoreController#applyStringValueToKey(String, String)}
     */
    public void applyStringValueToKey(String key, String value) {
        dataStoreController.applyStringValueToKey(key, value);
    }

    /**
     * @see {@link EMMADataStoreController#applyIntValueToKey(String, int)}
     */
    public void applyIntValueToKey(String key, int value) {
        dataStoreController.applyIntValueToKey(key, value);
    }

    /**
     * @see {@link EMMADataStoreController#applyLongValueToKey(String, Long)}
     */
    public void applyLongValueToKey(String key, Long value) {
        dataStoreController.applyLongValueToKey(key, value);
    }

    /**
     * @see {@link EMMADataStoreController#loadObject(String)}
     */
    public Object loadObject(String file) {
        return dataStoreController.loadObject(file);
    }

    /**
     * @see {@link EMMADataStoreController#saveObject(String, Object)}
     */
    public void saveObject(String file, Object obj) {
        dataStoreController.saveObject(file, obj);
    }

    /**
     * Save a notification
     *
     * @param notification notification to save
     * @see {@link EMMADataStoreController#saveNotificationData(EMMANotification)}
     */
    public void saveNotification(EMMANotification notification) {
        dataStoreController.saveNotificationData(notification);
    }


    /**
     * Return the Software Info object (builtInfo, language, appVersion)
     *
     * @return SoftwareInfo
     */
    public EMMASoftwareInfo getSoftwareInfo() {

        EMMASoftwareInfo s = new EMMASoftwareInfo();
        // Stays "Undefined" when the package lookup fails.
        String appVersionName = "Undefined";

        try {
            // ---get the package info---
            PackageManager pm = getEMMAController().getApplicationContext().getPackageManager();
            PackageInfo pi;
            pi = pm.getPackageInfo(getEMMAController().getApplicationContext().getPackageName(), 0);

            // versionName can be null if the manifest declares none, in which case the app version
            // is set to null.
            appVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            EMMALog.e(e);
        }

        int build = EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getSDKBuild();

        s.setAppVersion(appVersionName);// APP VERSION
        s.setSdkBuild(String.valueOf(build));// SDK VERSION
        // Locale.toString gives forms such as "en_US".
        s.setLanguage(Locale.getDefault().toString());

        return s;
    }


    /**
     * Save GCM registration id for push
     *
     * @param gcmRegistrationId GMC registraration ID
     */
    public synchronized void saveGCMRegistrationId(String gcmRegistrationId) {
        // Synchronized so concurrent saves of the registration ID are serialized; reads are not
        // synchronized.
        dataStoreController.applyStringValueToKey("dm_registration", gcmRegistrationId);
    }

    /**
     * Get GCM registration ID
     *
     * @return the saved registration ID
     */
    public String getGCMRegistrationId() {
        return dataStoreController.getStringValueFromKey("dm_registration");
    }

    /**
     * Get current customer ID
     *
     * @return the customer ID, or null if undefined
     */
    public String getCustomerId() {

        // Add user ID if exists
        String customerId = null;
        // Goes through the controller's data controller instead of calling getUserMailAndID on
        // this instance directly.
        String[] mailAndID = getEMMAController().getDataController().getUserMailAndID();
        if (!mailAndID[1].equals("Undefined")) {
            customerId = mailAndID[1];
        }

        return customerId;
    }

    /**
     * Clears the registration Id
     */
    public void clearRegistrationId() {
        // Clearing stores an empty string rather than removing the key, so getGCMRegistrationId
        // then returns "" and not the missing-key value.
        dataStoreController.applyStringValueToKey("dm_registration", "");
    }

    /**
     * Save push registration options
     *
     * @param options push options to save
     */
    public void savePushOptions(EMMAPushOptions options) {
        dataStoreController.savePushOptions(options);
    }

    /**
     * Get json stored push registration options
     *
     * @return the saved push options
     */
    public EMMAPushOptions getPushOptions() {
        return dataStoreController.getPushOptions();
    }


    /**
     * Remove last attribution campaign received
     */
    public void removeAttributionCampaign() {
        // Only the single-campaign file is removed; the keyed campaigns map is left as it is.
        dataStoreController.removeFile(ATTRIBUTION_FILE);
    }

    /**
     * Get last attribution campaign received
     *
     * @return the saved attribution campaign
     */
    public AttributionCampaign getAttributionCampaign() {
        return (AttributionCampaign) dataStoreController.loadObject(ATTRIBUTION_FILE);
    }

    /**
     * Remove attribution campaign given a hash source name
     *
     * @param hashSource hash source of the campaign
     */
    public void removeAttributionCampaign(String hashSource) {
        // Load, remove and save happen as three separate steps with no locking, so concurrent
        // updates to the map can overwrite each other.
        HashMap<String, AttributionCampaign> attributionCampaigns = getAttributionCampaigns();
        // Removing a hash source that is not present still rewrites the file unchanged.
        attributionCampaigns.remove(hashSource);

        saveAttributionCampaigns(attributionCampaigns);
    }

    /**
     * Get last attribution campaigns received
     *
     * @return campaigns by hash source, never null
     */
    public HashMap<String, AttributionCampaign> getAttributionCampaigns() {
        // The cast is unchecked; the file must hold a HashMap of campaigns, or a
        // ClassCastException appears where the entries are used.
        HashMap<String, AttributionCampaign> attributionCampaigns = (HashMap<String, AttributionCampaign>) dataStoreController.loadObject(ATTRIBUTION_CAMPAIGNS_FILE);
        // A missing or unreadable file gives an empty map, so callers never receive null.
        if (attributionCampaigns == null) {
            attributionCampaigns = new HashMap<>();
        }

        return attributionCampaigns;
    }

    /**
     * Save last attribution campaigns
     *
     * @param attributionCampaign campaign to add
     */
    public void saveAttributionCampaigns(AttributionCampaign attributionCampaign) {

        HashMap<String, AttributionCampaign> attributionCampaigns = (HashMap<String, AttributionCampaign>) dataStoreController.loadObject(ATTRIBUTION_CAMPAIGNS_FILE);

        if (attributionCampaigns == null) {
            attributionCampaigns = new HashMap<>();
        }

        // A campaign with an existing hash source replaces the stored one, so each hash source is
        // kept once.
        attributionCampaigns.put(attributionCampaign.getHashSource(), attributionCampaign);

        dataStoreController.saveObject(ATTRIBUTION_CAMPAIGNS_FILE, attributionCampaigns);
    }

    /**
     * Save last attribution campaigns
     *
     * @param attributionCampaigns campaigns by hash source
     */
    public void saveAttributionCampaigns(Map<String, AttributionCampaign> attributionCampaigns) {
        // Replaces the whole stored map with the given one instead of merging into it.
        dataStoreController.saveObject(ATTRIBUTION_CAMPAIGNS_FILE, attributionCampaigns);
    }

    /*
     * Reset all data
     */
    public void reset() {
        // Resets only the regular store; the no-backup store holding the install-attribution flag
        // is not touched.
        dataStoreController.reset();
    }

    public void applyInstallAttributionAsSent() {
        // The sent flag lives in the no-backup store, separate from the data cleared by reset.
        noBackupDataStoreController.applyInstallAttributionAsSent();
    }

    public boolean isInstallAttributionSent() {
        return noBackupDataStoreController.isInstallAttributionSent();
    }

    public void saveInstallAttrCampaign(JsonObject campaign) {
        // Stored as a JSON string and turned back into EMMAInstallAttribution by
        // getInstallAttrCampaign.
        String campaignString = new Gson().toJson(campaign);
        dataStoreController.saveInstallAttrCampaign(campaignString);
    }

    public EMMAInstallAttribution getInstallAttrCampaign() {
        String attrCampaign = dataStoreController.getInstallAttrCampaign();

        // Returns null when no campaign has been saved.
        if (attrCampaign == null) {
            return null;
        }

        return new Gson().fromJson(attrCampaign, EMMAInstallAttribution.class);
    }

    public float getAverageSessionTime() {
        // The average and the count default to 0 before the first session is recorded, and
        // saveSessionTimeData writes both together.
        return dataStoreController.getFloatValueFromKey("kAverageSessionTime_1", 0.0f);
    }

    public int getNumSessions() {
        return dataStoreController.getIntValueFromKey("kNumSessions_1", 0);
    }

    public void saveSessionTimeData(float average, int numSession) {
        dataStoreController.saveSessionTimeData(average, numSession);
    }
}
