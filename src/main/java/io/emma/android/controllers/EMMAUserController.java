/*
 * Builds and sends user-related requests: login, registration, extra-info updates, reset, referrer
 * attribution and install-attribution lookups. Login and registration each gather device
 * identifiers, the customer ID and the email hash into one map. The attribution and device
 * controllers add their keys to that map, and it is then wrapped as a JSON string with the API
 * credentials and an operation key. That request goes to the web service controller together with
 * a separate map of tracking extras. trackExtraUserInfo and updateUser both funnel into
 * updateUserWithExtras, while reset and attribution requests are queued as objects on the
 * operation queue. The callback stored by getInstallAttributionInfo is the one
 * parseInstallAttributionInfo later reports to, so a request must precede the response it answers.
 */
package io.emma.android.controllers;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.emma.android.interfaces.EMMAInstallAttributionInterface;
import io.emma.android.model.EMMAInstallAttribution;
import io.emma.android.model.internal.EMMAInternalAttrInfoRequest;
import io.emma.android.model.internal.EMMAInternalResetUser;
import io.emma.android.model.internal.EMMAReferrerAttrRequest;
import io.emma.android.utils.EMMALog;
import io.emma.android.utils.EMMAUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EMMAUserController extends EMMABaseController {

    public EMMAUserController(EMMAController emmaController) {
        super(emmaController);
    }

    /**
     * Callback from the most recent getInstallAttributionInfo call. Each call replaces it, so only
     * the latest caller hears about a response that parseInstallAttributionInfo handles later.
     */
    private EMMAInstallAttributionInterface mAttributionInfoInterface;

    /**
     * Uses customerID and emailMD5 only when both are non-null. Otherwise it falls back to the
     * pair kept by the data controller, and sends nothing if that stored ID is "Undefined". Any
     * exception while gathering data stops the login before a request is built.
     */
    public void loginUser(String customerID, String emailMD5, Map<String, String> loginTrackingParams) {


        // Declared outside the first try so the second try can read them; every path that reaches
        // it has assigned both, because the catch block returns.
        String customerMail;
        String customerUserId;

        Map<String, Object> firstLoginMap;
        // Becomes false only when neither the arguments nor storage supply a user, and that ends
        // the login quietly.
        boolean isLoggingValid = true;
        try {
            if (loginTrackingParams != null) {
                for (String tag : loginTrackingParams.keySet()) {
                    // A single reserved tag rejects the whole login. It is logged and nothing is
                    // sent.
                    if (EMMAKeysController.getInstance().isReservedKey(tag)) {
                        EMMALog.d("Tag " + tag + " invalid. Use another key name not reserved by eMMa");
                        return;
                    }
                }
            }

            String udid = getEMMAController().getDeviceController().getUUID();

            //device_id container
            String deviceID = getEMMAController().getDeviceController().getDeviceID();

            // Fallback device name for when Build.MODEL is null.
            String deviceName = "Undefined";

            if (!(Build.MODEL == null)) {
                deviceName = Build.MODEL;
            }


            // We create a Map containing the extra params of login
            firstLoginMap = new HashMap<>();

            // Adding the login parameters to the map
            if (customerID != null && emailMD5 != null) {
                customerUserId = customerID;
                customerMail = emailMD5;
                firstLoginMap.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.UDID), udid);
                firstLoginMap.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.DEVICE_ID), deviceID);
                firstLoginMap.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.DEVICE), deviceName);
                firstLoginMap.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.CUSTOMER_ID), customerUserId);
                firstLoginMap.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.EMAIL), customerMail);
            } else {
                // Loading the customerID and emailMD5 from local storage
                String[] userMailAndID = getEMMAController().getDataController().getUserMailAndID();
                // Going by the assignments below, index 1 holds the ID and index 0 holds the mail.
                // "Undefined" in the ID slot means no stored login is available.
                if (!userMailAndID[1].equals("Undefined")) {
                    customerUserId = userMailAndID[1];
                    customerMail = userMailAndID[0];
                    firstLoginMap.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.UDID), udid);
                    firstLoginMap.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.DEVICE_ID), deviceID);
                    firstLoginMap.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.DEVICE), deviceName);
                    firstLoginMap.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.CUSTOMER_ID), customerUserId);
                    firstLoginMap.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.EMAIL), customerMail);
                } else {
                    // Both values are nulled so the later block's variables stay definitely
                    // assigned. The early return just below means they are never sent.
                    isLoggingValid = false;
                    customerUserId = null;
                    customerMail = null;
                }

            }
            if (!isLoggingValid) {
                return;
            }

            // The attribution and device controllers write their own keys into the same map before
            // it is turned into JSON.
            getEMMAController().getAttributionController().addAttributionCampaignIfNeeded(firstLoginMap);

            // HashMap extra params from userinfo
            getEMMAController().getDeviceController().addDeviceInfoKeys(firstLoginMap);
        } catch(Exception exception) {
            // The failure is logged at debug level and nothing is sent.
            EMMALog.d("Error login User " + exception.getMessage());
            return;
        }

        // A failure while building or sending the request is logged here, as in the first
        // block.
        try {
            //Adding the data in the map to a JSONObject (to send to the server)
            JSONObject firstLoginJSON = new JSONObject(firstLoginMap);

            // Generating the params Map to send to the Web Service Controller
            Map<String, String> params = new HashMap<>();
            // Credentials are read from EMMAConfig for the application context on every request.
            params.put("apiUser", EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getApiUser());
            params.put("apiKey", EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getApiKey());
            params.put("operation", EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.FIRSTLOGIN));
            // The server payload travels as a JSON string under "json". The webViewParams map
            // built next is passed to callURL separately and is not part of that JSON.
            params.put("json", firstLoginJSON.toString());

            // Generating a map containing the webViewParams to send to the Web Service Controller
            Map<String, Object> webViewParams = new HashMap<>();
            // customerUserId is whichever ID was chosen above, so a stored ID is reported here
            // when the arguments were incomplete.
            webViewParams.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.USERID), customerUserId);
            webViewParams.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.MAIL), customerMail);
            webViewParams.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.LOGIN), "1");
            if (loginTrackingParams != null) {
                webViewParams.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.EXTRAS), loginTrackingParams);
            }

            // Calling the Web Service Controller to handle the web call
            getEMMAController().getWebServiceController().callURL(getEMMAController().getApplicationContext(), params, 1, webViewParams, 3);
        } catch(Exception e) {
            EMMALog.e(e);
        }
    }

    /**
     * Unlike loginUser, there is no fallback to stored data: null customerID or emailMD5 go into
     * the map unchanged, and a timestamp is added. Only the request-building part sits inside try,
     * so an exception while gathering device or attribution data reaches the caller.
     */
    public void registerUser(String customerID, String emailMD5, Map<String, String> registerTrackingParams) {

        if (registerTrackingParams != null) {
            for (String tag : registerTrackingParams.keySet()) {
                if (EMMAKeysController.getInstance().isReservedKey(tag)) {
                    EMMALog.d("Tag " + tag + " invalid. Use another key name not reserved by eMMa");
                    return;
                }
            }
        }

        String udid = getEMMAController().getDeviceController().getUUID();
        //device_id container
        String deviceID = getEMMAController().getDeviceController().getDeviceID();

        String deviceName = "Undefined";

        if (!(Build.MODEL == null)) {
            deviceName = Build.MODEL;
        }

        // We create a Map containing the extra params of register
        Map<String, Object> firstRegisterMap = new HashMap<>();
        // Adding the register parameters to the map
        firstRegisterMap.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.UDID), udid);
        // Also uses a device name that falls back to "Undefined" when Build.MODEL is null, as in
        // loginUser.
        firstRegisterMap.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.DEVICE_ID), deviceID);
        firstRegisterMap.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.DEVICE), deviceName);
        firstRegisterMap.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.CUSTOMER_ID), customerID);
        firstRegisterMap.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.EMAIL), emailMD5);
        // A timestamp is sent only for registration; the login map carries none.
        firstRegisterMap.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.TIMESTAMP), EMMAUtils.getTimeStamp());

        getEMMAController().getAttributionController().addAttributionCampaignIfNeeded(firstRegisterMap);

        // HashMap extra params from userinfo
        getEMMAController().getDeviceController().addDeviceInfoKeys(firstRegisterMap);

        //Adding the data in the map to a JSONObject (to send to the server)
        try {
            // The caller's tracking extras are not put in this JSON; they travel in webViewParams
            // under the EXTRAS key.
            JSONObject firstRegisterJSON = new JSONObject(firstRegisterMap);

            //Generating the params Map to send to the Web Service Controller
            Map<String, String> params = new HashMap<>();
            params.put("apiUser", EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getApiUser());
            params.put("apiKey", EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getApiKey());
            params.put("operation", EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.NEWREGISTER));
            params.put("json", firstRegisterJSON.toString());

            // Generating a map containing the webViewParams to send to the Web Service Controller
            Map<String, Object> webViewParams = new HashMap<>();
            webViewParams.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.USERID), customerID);
            webViewParams.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.MAIL), emailMD5);
            webViewParams.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.REGISTER), "1");
            if (registerTrackingParams != null) {
                webViewParams.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.EXTRAS), registerTrackingParams);
            }

            // Calling the Web Service Controller to handle the web call
            getEMMAController().getWebServiceController().callURL(getEMMAController().getApplicationContext(), params, 1, webViewParams, 2);
        } catch (Exception e) {
            EMMALog.e(e);
        }
    }

    /**
     * Rejects the whole map if any key is reserved. A null map is logged and then ignored.
     * Accepted entries go to updateUserWithExtras without forcing an update.
     */
    public void trackExtraUserInfo(Map<String, String> userInfo) {
        try {
            if (userInfo != null) {
                for (String tag : userInfo.keySet()) {
                    if (EMMAKeysController.getInstance().isReservedKey(tag)) {
                        EMMALog.d("Tag " + tag + " invalid. Use another key name not reserved by eMMa");
                        return;
                    }
                }
            }

            EMMALog.d("Tracking extra info");
            if (userInfo != null) {

                // A Map<String, String> cannot be passed as a Map<String, Object>, so the entries
                // are copied into a new map of the wider type.
                Map<String, Object> extrasToApply = new HashMap<>();

                for (Map.Entry<String, String> entry : userInfo.entrySet()) {
                    extrasToApply.put(entry.getKey(), entry.getValue());
                }
                updateUserWithExtras(extrasToApply, false);
            }
        } catch (Exception ex) {
            EMMALog.e(ex);
        }
    }

    /**
     * Starts from the web service controller's base request map and adds the timezone and device
     * keys. It then merges extras whose values are non-empty strings and records the merged map in
     * the device controller's user info before sending. Values are cast to String, so a non-String
     * value throws ClassCastException, which the outer catch logs, and nothing is sent.
     */
    public void updateUserWithExtras(Map<String, Object> extraMap, boolean forceUpdate) {

        try {

            Map<String, Object> updateExtrasMap = getEMMAController().getWebServiceController().getBaseRequestMap();

            updateExtrasMap.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.TIMEZONE), EMMAUtils.getTimeZone());
            getEMMAController().getDeviceController().addDeviceInfoKeys(updateExtrasMap);

            if (extraMap != null) {
                for (Map.Entry<String, Object> entry : extraMap.entrySet()) {
                    String key = entry.getKey();
                    String value = (String) entry.getValue();

                    // Example: {"age":"30","city":""} adds age to the request and logs city as
                    // having an invalid value.
                    if ((value != null) && (value.length() > 0)) {
                        updateExtrasMap.put(key, value);
                    } else {
                        EMMALog.d("Tag " + key + " has an invalid value.");
                    }
                }
            }
            EMMALog.d("Updating user (ID=4) withParam:" + updateExtrasMap.toString());

            // A failure to record user info is logged, and the request is still sent.
            try {
                getEMMAController().getDeviceController().addDataToUserInfo(updateExtrasMap);
            } catch (JSONException e) {
                EMMALog.e(e);
            }

            // result becomes callURL's third argument. It is 1 when loadInternalID reports true
            // and the update is not forced. Otherwise it stays 0, and RETRIEVE_USER_INFO is set to
            // "yes" in the payload.
            int result = 0;
            if (getEMMAController().getDataController().loadInternalID() == true && !forceUpdate) {
                result = 1;
            } else {
                updateExtrasMap.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.RETRIEVE_USER_INFO), "yes");
            }

            JSONObject jsonObject = new JSONObject(updateExtrasMap);
            Map<String, String> params = new HashMap<>();
            params.put("apiUser", EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getApiUser());
            params.put("apiKey", EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getApiKey());
            params.put("operation", EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.UPDATEUSER));
            params.put("json", jsonObject.toString());

            // Passes the caller's original extraMap rather than the filtered map. Empty-valued
            // entries dropped from the JSON are therefore still present here, and it is null for
            // updateUser.
            getEMMAController().getWebServiceController().callURL(getEMMAController().getApplicationContext(), params, result, extraMap, 4);

        } catch (Exception ex) {
            EMMALog.e(ex);
        }
    }

    /**
     * A plain update with no extras, forced or not as the caller chooses.
     */
    public void updateUser(boolean forceUpdate) {
        updateUserWithExtras(null, forceUpdate);
    }

    /**
     * Reads the UDID from the data controller, whereas the login and register requests take it
     * from the device controller.
     */
    public String getUserUDID() {
        String udid = getEMMAController().getDataController().getUUID();
        return udid;
    }

    /**
     * Returns false only when both "status" and "response" are present and "error" is not "0". A
     * response missing either key returns true and changes nothing. On success, a "response"
     * object containing "info" has its SDK user ID read with getInt, saved, and merged into user
     * info under "id". getString and getInt throw JSONException when their key is absent, and that
     * exception propagates to the caller.
     */
    public boolean parseUpdateUserResponse(JSONObject response) throws JSONException {

        if (response.has("status") && response.has("response")) {
            String error = response.getString("error");
            if ((error != null) && error.equals("0")) {

                JSONObject sdkResponse = response.getJSONObject("response");
                if (sdkResponse.has("info")) {
                    int idSdkUser = sdkResponse.getInt(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.SDKUSERID));
                    // Example: a response object holding "info" and 42 under the SDKUSERID key
                    // saves 42 and adds {"id": 42} to user info.
                    getEMMAController().getDataController().saveInternalID(idSdkUser);
                    try {
                        getEMMAController().getDeviceController().addDataToUserInfo(Collections.singletonMap("id", idSdkUser));
                    } catch (JSONException e) {
                        EMMALog.e(e);
                    }
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Nothing is sent directly: a reset operation built from the current device is queued for the
     * operation queue to process.
     */
    public void resetUser() {

        EMMAInternalResetUser resetUser = new EMMAInternalResetUser(getEMMAController().getDevice());

        getEMMAController().getOperationQueue().addObjectToQueue(resetUser);

    }

    /**
     * Returns at once if there are no referrer params. Otherwise it queues the attribution request
     * after a 4000 ms delay, on the timer's own thread rather than the caller's.
     */
    public void sendAttribution() {

        // Computed on the caller's thread and captured as final so the delayed task sends exactly
        // these params.
        final JsonObject attributionParams = EMMAInstallReferrerController.getReferrerParamsToRequest(getEMMAController().getApplicationContext());

        if (attributionParams == null) {
            return;
        }

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    sendAttributionAsync(attributionParams);
                } finally {
                    // Cancelling in finally ends the per-call Timer thread after its single run,
                    // even if queuing throws.
                    timer.cancel();
                }
            }
        },4000);


    }

    private void sendAttributionAsync(JsonObject attributionParams) {
        EMMAReferrerAttrRequest referrerAttrRequest = new EMMAReferrerAttrRequest(getEMMAController().getDevice(), attributionParams);
        getEMMAController().getOperationQueue().addObjectToQueue(referrerAttrRequest);
    }

    /**
     * The callback is stored before anything else so a queued request can later report to it. When
     * a saved attribution exists, the callback runs synchronously on the caller's thread and no
     * request is queued; the request object is built either way.
     */
    public void getInstallAttributionInfo(EMMAInstallAttributionInterface callback) {

        mAttributionInfoInterface = callback;

        EMMAInternalAttrInfoRequest attrInfoRequest = new EMMAInternalAttrInfoRequest(getEMMAController().getDevice());

        // First we check if we have saved the install attribution response. If we have it
        // we send it to the callback

        EMMAInstallAttribution installReferrerAttribution = getEMMAController().getDataController().getInstallAttrCampaign();

        if (installReferrerAttribution != null) {
            callback.onAttributionReceived(installReferrerAttribution);
        } else {
            // Otherwise the attribution info is requested through the operation queue
            getEMMAController().getOperationQueue().addObjectToQueue(attrInfoRequest);
        }
    }

    /**
     * Every parsed, non-null attribution goes to the stored callback if one is set. Only those
     * with status "campaign" are also saved through the data controller, whose saved value
     * getInstallAttributionInfo checks first.
     */
    public void parseInstallAttributionInfo(JsonObject jsonObject) {

        EMMAInstallAttribution attrInfo = new Gson().fromJson(jsonObject, EMMAInstallAttribution.class);

        if (attrInfo != null) {
            if (attrInfo.getStatus() != null && attrInfo.getStatus().equals("campaign")) {
                getEMMAController().getDataController().saveInstallAttrCampaign(jsonObject);
            }
            if (mAttributionInfoInterface != null) {
                mAttributionInfoInterface.onAttributionReceived(attrInfo);
            }
        }

    }
}
