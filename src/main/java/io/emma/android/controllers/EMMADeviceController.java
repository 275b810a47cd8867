/*
 * Builds and caches the device description used in SDK requests and keeps it current. The
 * constructor fills one EMMADevice with identifiers, model, OS firmware and stored software info;
 * onDeviceInfoUpdated refills those fields, and location updates registered through trackLocation
 * are written into the same object. addDeviceInfoKeys copies its location fields into a request
 * parameter map. User info is kept by the data controller as a JSON string: addDataToUserInfo
 * merges into it, and getUserInfo passes it to the current activity if that activity implements
 * the callback interface.
 */
package io.emma.android.controllers;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import io.emma.android.interfaces.EMMADeviceInfoUpdated;
import io.emma.android.interfaces.EMMAUserInfoInterface;
import io.emma.android.interfaces.EMMAUserLocationChangedInterface;
import io.emma.android.model.internal.EMMADevice;
import io.emma.android.model.internal.EMMAFirmwareInfo;
import io.emma.android.model.internal.EMMALocationPrecision;
import io.emma.android.model.internal.EMMASoftwareInfo;
import io.emma.android.model.internal.EMMAUserLocationInfo;
import io.emma.android.utils.EMMALog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EMMADeviceController extends EMMABaseController implements EMMAUserLocationChangedInterface, EMMADeviceInfoUpdated {

    /**
     * One instance for the controller's lifetime; getDeviceData sets fields on it rather than
     * replacing it, and never touches location info, so a refresh keeps the last location.
     */
    private EMMADevice currentDevice;
    private EMMALocationController locationController;

    public EMMADeviceController(EMMAController emmaController) {
        super(emmaController);
        locationController = new EMMALocationController(emmaController);
        currentDevice = new EMMADevice();
        // Must run after currentDevice is created, since it sets fields on it.
        getDeviceData();
    }

    public String getUUID() {
        return getEMMAController().getDataController().getUUID();
    }

    /**
     * Computed once and persisted. A stored value wins, unless it is the literal "Undefined",
     * which counts as absent. Otherwise ANDROID_ID is used, falling back to the UUID when that is
     * null or equals one fixed value. The result is committed, so later calls return the same ID.
     */
    public String getDeviceID() {
        String deviceId = getEMMAController().getDataController().getStringValueFromKey("eMMa_DeviceID", "Undefined");
        if (deviceId.equals("Undefined")) {
            deviceId = Settings.Secure.getString(getEMMAController().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (deviceId == null || "9774d56d682e549c".equals(deviceId)) {
                deviceId = getUUID();
            }
            getEMMAController().getDataController().commitValueToKey("eMMa_DeviceID", deviceId);
        }
        return deviceId;
    }

    public String getModel() {
        return Build.MODEL == null ? "Undefined" : Build.MODEL;
    }

    private void getDeviceData() {
        currentDevice.setUUID(getUUID());
        currentDevice.setDeviceId(getDeviceID());
        currentDevice.setModel(getModel());

        EMMAFirmwareInfo firmwareInfo = new EMMAFirmwareInfo(getOSVersion(), getOsBuild());
        // Software info is read again from the data controller on each refresh, so values stored
        // there since the last call are picked up.
        EMMASoftwareInfo softwareInfo = getEMMAController().getDataController().getSoftwareInfo();

        currentDevice.setFirmwareInfo(firmwareInfo);
        currentDevice.setSoftwareInfo(softwareInfo);
    }

    private String getOSVersion() {
        String osVersion =  Build.VERSION.RELEASE;
        // Example: RELEASE "13" gives "Android 13"; null or empty gives "Android undefined".
        if (osVersion == null || osVersion.isEmpty()) {
            return "Android undefined";
        } else {
            return "Android " + osVersion;
        }
    }

    private String getOsBuild() {
        return Build.ID;
    }

    public EMMADevice getCurrentDevice() {
        return currentDevice;
    }

    public void trackLocation(EMMALocationPrecision locationPrecision) {
        locationController.startTrackingLocation(locationPrecision);
        // Registers this controller, so each location update ends up on currentDevice through
        // userLocationChangedListener.
        locationController.setUserLocationUpdatedCallback(this);
    }

    public void stopTrackLocation() {
        locationController.stopTrackingLocation();
    }

    public void startTrackingLocation() {
        locationController.startTrackingLocation(false);
    }

    public void startTrackingLocationWithPermissions() {
        locationController.startTrackingLocationWithPermission();
    }

    @Override
    public void userLocationChangedListener(EMMAUserLocationInfo userLocationInfo) {
        getCurrentDevice().setLocationInfo(userLocationInfo);
    }

    @Override
    public void onDeviceInfoUpdated() {
        getDeviceData();
    }

    /**
     *  Builds an identifier as the MD5 hash of build property lengths, the Android ID and the Wi-Fi MAC address.
     */
    public String generateRandomUUID(Context context) {

        // Each build property length is cut to its last decimal digit and appended after "35", so
        // a BOARD of length 12 adds "2". A null property throws, and the catch leaves this value
        // null.
        String m_szDevIDShort = null;
        try {
            m_szDevIDShort = "35" +
                    (Build.BOARD.length() % 10) +
                    (Build.BRAND.length() % 10) +
                    (Build.CPU_ABI.length() % 10) +
                    (Build.DEVICE.length() % 10) +
                    (Build.DISPLAY.length() % 10) +
                    (Build.HOST.length() % 10) +
                    (Build.ID.length() % 10) +
                    (Build.MANUFACTURER.length() % 10) +
                    (Build.MODEL.length() % 10) +
                    (Build.PRODUCT.length() % 10) +
                    (Build.TAGS.length() % 10) +
                    (Build.TYPE.length() % 10) +
                    (Build.USER.length() % 10);
        }
        catch (Exception e) {
            EMMALog.e(e.getMessage());
        }

        // Each source is read in its own try, so one failure leaves only that piece null. A null
        // piece is concatenated into the hashed input as the text "null".
        String m_szAndroidID = null;
        try {
            m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch (Exception e) {
            EMMALog.e(e.getMessage());
        }

        String m_szBTMAC = null;
        WifiManager wifiManager = null;
        try {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo m_wm = wifiManager.getConnectionInfo();
            m_szBTMAC = m_wm.getMacAddress();
        }
        catch (Exception e) {
            EMMALog.e(e.getMessage());
        }

        return md5(m_szDevIDShort + m_szAndroidID + m_szBTMAC);
    }

    /**
     * Returns the MD5 digest as 32 uppercase hex characters, two per byte.
     */
    private String md5(final String s) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e) {
            EMMALog.e(e);
        }
        digest.update(s.getBytes(), 0, s.length());
        byte[] digestValue = digest.digest();
        String hashString = new String();
        for (int i = 0; i < digestValue.length; i++) {
            // Masking turns the signed byte into 0–255: byte -1 becomes 255, giving "ff", and byte
            // 10 gives "a", padded to "0a" by the check below.
            int unsignedCode = (int) digestValue[i] & 0xff;
            if (unsignedCode <= 0x0f) {
                hashString += "0";
            }
            hashString += Integer.toHexString(unsignedCode);
        }
        return hashString.toUpperCase();
    }

    /**
     * Adds only the location fields that are present, under server key names from the keys
     * controller; latitude and longitude are written as strings. With no location info the map is
     * left unchanged.
     */
    public void addDeviceInfoKeys(Map<String, Object> infoMap) {
        if (currentDevice != null && currentDevice.getLocationInfo() != null) {

            if (currentDevice.getLocationInfo().getLocation() != null) {
                infoMap.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.LATITUDE), String.valueOf(currentDevice.getLocationInfo().getLocation().getLatitude()));
                infoMap.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.LONGITUDE), String.valueOf(currentDevice.getLocationInfo().getLocation().getLongitude()));
            }

            if (currentDevice.getLocationInfo().getCity() != null) {
                infoMap.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.CITY), currentDevice.getLocationInfo().getCity());
            }
            if (currentDevice.getLocationInfo().getCountry() != null) {
                infoMap.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.COUNTRY), currentDevice.getLocationInfo().getCountry());
            }
            if (currentDevice.getLocationInfo().getState() != null) {
                infoMap.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.STATE), currentDevice.getLocationInfo().getState());
            }

            EMMALog.d("Registering User (ID=2) withParam:" + infoMap.toString());
        }

    }

    /**
     * If the stored string cannot be parsed as JSON, userInfo stays null and that null is what the
     * activity receives. If the current activity lacks the interface, nothing is delivered.
     */
    public void getUserInfo() {
        JSONObject userInfo = null;
        try {
            userInfo = new JSONObject(getEMMAController().getDataController().getInternalUserInfo());
        } catch (JSONException e) {

        }
        if (getEMMAController().getCurrentActivity() instanceof EMMAUserInfoInterface) {
            ((EMMAUserInfoInterface)getEMMAController().getCurrentActivity()).OnGetUserInfo(userInfo);
        } else {
            EMMALog.d("getUserInfo: context is not an EMMAUserInfoInterface!");
        }
    }

    /**
     * Read, merge, write: keys in data overwrite same-named stored keys and leave the rest. A null
     * or empty stored string starts a fresh object; a malformed one throws JSONException before
     * anything is saved.
     */
    public void addDataToUserInfo(Map<String, ?> data) throws JSONException {
        JSONObject userInfo = null;
        String internalInfoStored = getEMMAController().getDataController().getInternalUserInfo();

        if (internalInfoStored != null && !internalInfoStored.isEmpty()) {
            userInfo = new JSONObject(internalInfoStored);
        } else  {
            userInfo = new JSONObject();
        }
        for (Map.Entry<String, ?> entry : data.entrySet()) {
            userInfo.put(entry.getKey(), entry.getValue());
        }

        getEMMAController().getDataController().saveInternalData(userInfo);
    }
}
