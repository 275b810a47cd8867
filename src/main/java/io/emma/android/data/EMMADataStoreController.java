/*
 * Stores SDK data in one app-private SharedPreferences file and serializes larger objects into the
 * app's internal files directory through FileController. The typed getters replace a null fallback
 * with a fixed default before reading. Every setter writes through an editor and apply, so the
 * disk write happens asynchronously. Notification fields, merged internal user data, the internal
 * ID, push options, the install attribution campaign and session statistics each use fixed keys or
 * file names. reset clears only the preference file and leaves files written by saveObject in
 * place.
 */
package io.emma.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import io.emma.android.model.EMMAPushOptions;
import io.emma.android.model.internal.EMMANotification;
import io.emma.android.utils.EMMALog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller responsible for sharedPreferences operations
 */

public class EMMADataStoreController {

    private static final String TAG = EMMADataStoreController.class.getName();

    private Context context;

    // preference to get a private SharedPreferences field to save data
    private SharedPreferences privateSharedPreferences;

    /**
     * Name of the preference file; mode 0 used when opening it is the app-private mode.
     */
    private final String kEMMAFilesName = "kEMMAFilesName";


    // Constructor
    public EMMADataStoreController(Context context) {

        this.context = context;
        // Opened once here; later reads and writes reuse this instance.
        this.privateSharedPreferences = context.getSharedPreferences(kEMMAFilesName, 0);
    }


    // Getters
    public String getStringValueFromKey(String key) {
        return getStringValueFromKey(key, null);
    }


    public String getStringValueFromKey(String key, String defaultVal) {

        // A null fallback becomes "", so both string overloads return "" for a missing key.
        if (defaultVal == null) {
            defaultVal = "";
        }
        return privateSharedPreferences.getString(key, defaultVal);
    }


    public int getIntValueFromKey(String key, Integer defaultVal) {

        // A null fallback becomes -1; loadInternalID passes -1 explicitly to detect a missing ID,
        // while getInternalID passes 0.
        if (defaultVal == null) {
            defaultVal = -1;
        }
        return privateSharedPreferences.getInt(key, defaultVal);
    }

    public Float getFloatValueFromKey(String key, Float defaultVal) {

        if (defaultVal == null) {
            defaultVal = (float) 0;
        }
        return privateSharedPreferences.getFloat(key, defaultVal);
    }

    public Long getLongValueFromKey(String key, Long defaultVal) {

        if (defaultVal == null) {
            defaultVal = (long) 0;
        }
        return privateSharedPreferences.getLong(key, defaultVal);
    }

    public boolean getBooleanValueFromKey(String key, Boolean defaultVal) {

        if (defaultVal == null) {
            defaultVal = false;
        }
        return privateSharedPreferences.getBoolean(key, defaultVal);
    }


    // Setters

    public void commitValueToKey(String key, String value) {

        // Same effect as applyStringValueToKey: apply updates memory at once and queues the disk
        // write.
        SharedPreferences.Editor editor = privateSharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }


    public void applyStringValueToKey(String key, String value) {

        SharedPreferences.Editor editor = privateSharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void applyIntValueToKey(String key, int value) {

        SharedPreferences.Editor editor = privateSharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void applyLongValueToKey(String key, Long value) {

        SharedPreferences.Editor editor = privateSharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void applyFloatValueToKey(String key, float value) {

        SharedPreferences.Editor editor = privateSharedPreferences.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public void applyBooleanValueToKey(String key, boolean value) {

        SharedPreferences.Editor editor = privateSharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    // Notification Data
    public void saveNotificationData(EMMANotification notification) {

        // Reopens the preference file if the field is null, before any editor is requested.
        if (privateSharedPreferences == null) {
            privateSharedPreferences = context.getSharedPreferences(kEMMAFilesName, 0);
        }

        SharedPreferences.Editor editor = privateSharedPreferences.edit();

        editor.putString("eMMaNotificationMessage", notification.getMessage());
        editor.putString("eMMaNotificationId", notification.getId());
        editor.putString("eMMaNotificationProductId", notification.getProductId());
        editor.putString("eMMaNotificationUrl", notification.getUrl());
        editor.putString("eMMaNotificationRichPictureUrl", notification.getPicture());
        // The pending flag is set in the same editor as the notification fields, so one apply
        // writes them together.
        editor.putBoolean("eMMaPushPending", true);
        editor.putString("eMMaPushSound", notification.getSound());

        editor.apply();
    }

    //save operator
    public void saveObject(String fileName, Object object) {
        // Files are placed in context.getFilesDir(), the app's internal storage, under the given
        // name.
        FileController.saveObject(context.getFilesDir(), fileName, object);
    }

    //delete operator
    public void removeFile(String fileName) {
        FileController.removeFile(context.getFilesDir(), fileName);
    }

    //load operator
    public Object loadObject(String fileName) {
        return FileController.loadObject(context.getFilesDir(), fileName);
    }

    //get user id push
    public ArrayList<String> getUserPushId() {

        // The seen-ID list is read and then its file is deleted, so a stored list is returned only
        // once; the unchecked cast throws ClassCastException if the file holds another type.
        ArrayList<String> idPushList = (ArrayList<String>) loadObject("eMMa_id_Push_Seen.list");
        //remove message file
        removeFile("eMMa_id_Push_Seen.list");
        // return messages id list
        return idPushList;
    }

    //Internal ID and User Info
    public void saveInternalData(JSONObject data) {

        if (data == null) {
            return;
        }

        // The null fallback becomes "", so the first save starts from an empty JSONObject.
        String stringValue = getStringValueFromKey("eMMa_Internal_Data", null);

        try {

            JSONObject finalJsonData;

            if (stringValue == null || stringValue.isEmpty()) {
                finalJsonData = new JSONObject();
            } else {
                finalJsonData = new JSONObject(stringValue);
            }


            // copy all the key/value in the final json data
            for (Iterator<String> iterator = data.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                finalJsonData.putOpt(key, data.opt(key));
            }

            applyStringValueToKey("eMMa_Internal_Data", finalJsonData.toString());

        } catch (JSONException e) {
            EMMALog.e(e.getMessage());
        }
    }

    public int getInternalID() {

        // Returns 0 when no ID has been saved.
        return getIntValueFromKey("eMMa_Internal_ID", 0);
    }


    public String getInternalUserInfo() {

        return getStringValueFromKey("eMMa_Internal_Data", null);
    }


    public boolean loadInternalID() {

        // A missing key yields the -1 fallback, so this is false until saveInternalID stores a
        // value other than -1.
        return getIntValueFromKey("eMMa_Internal_ID", -1) == -1 ? false : true;
    }


    public void saveInternalID(int idInternal) {

        applyIntValueToKey("eMMa_Internal_ID", idInternal);
    }


    // CONFIG EMMA
    public void savePushOptions(EMMAPushOptions pushOptions) {

        saveObject("EMMA_push_options", pushOptions);
    }

    public EMMAPushOptions getPushOptions() {
        // A null result from loadObject passes through the cast as null.
        return (EMMAPushOptions) loadObject("EMMA_push_options");
    }


    public void reset() {

        // clean all data from preference
        privateSharedPreferences.edit()
                .clear()
                .apply();

    }



    public void saveInstallAttrCampaign(String attrCampaign) {

        SharedPreferences.Editor editor = privateSharedPreferences.edit();
        editor.putString("EMMA_preference_attr_campaign", attrCampaign);
        editor.apply();
    }

    public String getInstallAttrCampaign() {
        return getStringValueFromKey("EMMA_preference_attr_campaign", null);
    }


    //----------------------------SESSION--------------------------------------------------------//

    public void saveSessionTimeData(float averageSessionTime, int numSessions) {
        // Two separate editors, each applied on its own, so the two values are not written as one
        // unit.
        applyFloatValueToKey("kAverageSessionTime_1", averageSessionTime);
        applyIntValueToKey("kNumSessions_1", numSessions);

    }

}
