/*
 * Keeps the SDK's settings (base URL, keys, queue time, link domains, tracking flags) in one
 * private SharedPreferences file and reads them back with defaults. The static saveConfig can run
 * before any instance exists; it opens the same file by name, so the getters of the lazily built
 * singleton see what it wrote. BASE_URL is a static in-memory copy that saveConfig and saveBaseUrl
 * update alongside the stored value. Every write ends with apply, which changes the in-memory
 * preferences at once and writes to disk in the background.
 */
package io.emma.android.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import io.emma.android.EMMA;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class EMMAConfig {

    /**
     * Singleton built on first getInstance call; volatile so other threads see the fully built
     * object.
     */
    private static volatile EMMAConfig INSTANCE;

    private static final Object lock = new Object();

    private final SharedPreferences configPreferences;

    public static final String SDK_VERSION = "4.4.3";

    public static final int SDK_BUILD =  109;

    public static String BASE_URL = "https://api.emma.io/ws/";

    /**
     * Returned by getQueueTime only while no queue time has ever been stored.
     */
    private final int DEFAULT_QUEUE_TIME = 10;

    /**
     * The context is used only to open the preferences file and is not kept.
     */
    private EMMAConfig(Context context) {
        configPreferences = context.getSharedPreferences("EMMA_configuration_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The context of the first call alone builds the instance; contexts passed to later calls are
     * ignored.
     */
    public static synchronized EMMAConfig getInstance(Context context) {

        synchronized (lock) {
            if (INSTANCE == null)
                INSTANCE = new EMMAConfig(context);
        }
        return INSTANCE;
    }

    /**
     * A null URL base keeps the current BASE_URL, but it is still written. Session key, API user
     * and API key are written even when null, and a null putString removes the key, so their
     * getters then return null.
     */
    public static void saveConfig(Context context, EMMA.Configuration emmaConfiguration) {

        SharedPreferences preferences = context.getSharedPreferences("EMMA_configuration_preferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();

        if(emmaConfiguration.getUrlBase() != null)
            BASE_URL = emmaConfiguration.getUrlBase();

        editor.putString("configuration_base_url", BASE_URL);
        // Without a queue time the earlier stored value, or the default of 10, stays in force.
        if (emmaConfiguration.getQueueTime() != null)
            editor.putInt("configuration_queue_time", emmaConfiguration.getQueueTime());
        String session = emmaConfiguration.getSessionKey();
        String apiKey = emmaConfiguration.getApiKey();
        String apiUser = emmaConfiguration.getApiUser();
        editor.putString("configuration_session_key", session);
        editor.putString("configuration_api_user", apiUser);
        editor.putString("configuration_api_key", apiKey);
        // The array becomes a set, so duplicates collapse and the order is lost when it is read
        // back.
        if (emmaConfiguration.getPowlinkDomains() != null) {
            String[] powlinkDomainsToSave = emmaConfiguration.getPowlinkDomains();
            editor.putStringSet("configuration_powlink_domains", new HashSet<>(Arrays.asList(powlinkDomainsToSave)));
        }

        //flag to track screen events. If not set, the stored value defaults to true.
        if(emmaConfiguration.trackScreenEvents() != null){
            editor.putBoolean("configuration_track_screen_events", emmaConfiguration.trackScreenEvents());
        }

        //short powlinks
        if(emmaConfiguration.getShortPowlinkDomains() != null){
            // The key starts with "configurations_" unlike the others, and
            // loadCustomShortPowlinkDomains must use the same spelling.
            String[] shortPowlinkDomains = emmaConfiguration.getShortPowlinkDomains();
            editor.putStringSet("configurations_short_powlink_domains", new HashSet<>(Arrays.asList(shortPowlinkDomains)));
        }

        // All the edits above become visible together in this one apply.
        editor.apply();
    }

    /**
     * Returns null, not an empty array, when nothing was ever stored; element order follows the
     * set and is not fixed.
     */
    private String[] loadCustomPowlinkDomains() {
        Set<String> powlinkSet = configPreferences.getStringSet("configuration_powlink_domains", null);
        if (powlinkSet != null) {
            return powlinkSet.toArray(new String[powlinkSet.size()]);
        }
        return null;
    }

    private String[] loadCustomShortPowlinkDomains() {
        Set<String> shortPowlinkSet = configPreferences.getStringSet("configurations_short_powlink_domains", null);
        if (shortPowlinkSet != null) {
            return shortPowlinkSet.toArray(new String[shortPowlinkSet.size()]);
        }
        return null;
    }

    /**
     * The flag is stored under the disabled key, so passing true makes isUserTrackingDisabled
     * return true.
     */
    public void saveUserTracking(boolean tracking) {
        SharedPreferences.Editor editor = configPreferences.edit();
        editor.putBoolean("configuration_emma_disabled_user_tracking", tracking);
        editor.apply();
    }

    /**
     * The static field changes at once; the stored value survives a restart, when BASE_URL starts
     * again from its initial value.
     */
    public void saveBaseUrl(String url) {
        BASE_URL = url;
        SharedPreferences.Editor editor = configPreferences.edit();
        editor.putString("configuration_base_url", url);
        editor.apply();
    }

    /**
     * Replaces the whole stored set; calling with no arguments stores an empty set, which reads
     * back as an empty array instead of null.
     */
    public void savePowlinkDomains(String... domains){
        SharedPreferences.Editor editor = configPreferences.edit();
        editor.putStringSet("configuration_powlink_domains", new HashSet<>(Arrays.asList(domains)));
        editor.apply();
    }

    public void saveShortPowlinkDomains(String... domains){
        SharedPreferences.Editor editor = configPreferences.edit();
        editor.putStringSet("configurations_short_powlink_domains", new HashSet<>(Arrays.asList(domains)));
        editor.apply();
    }

    public void saveTrackScreenEvents(boolean trackScreenEvents) {
        SharedPreferences.Editor editor = configPreferences.edit();
        editor.putBoolean("configuration_track_screen_events", trackScreenEvents);
        editor.apply();
    }

    /**
     * Reads the stored URL, not the static BASE_URL, so the two can differ after a restart until
     * one of the save methods runs again.
     */
    public String getAPIUrl() {
        return configPreferences.getString("configuration_base_url", "https://api.emma.io/ws/");
    }

    public String getSessionKey() {
        return configPreferences.getString("configuration_session_key", null);
    }

    public String[] getPowlinkDomains() {
        return loadCustomPowlinkDomains();
    }

    public String[] getShortPowlinkDomains(){
        return loadCustomShortPowlinkDomains();
    }

    public int getQueueTime() {
        return configPreferences.getInt("configuration_queue_time", DEFAULT_QUEUE_TIME);
    }

    public String getApiKey() {
        return configPreferences.getString("configuration_api_key", null);
    }

    public String getApiUser() {
        return configPreferences.getString("configuration_api_user", null);
    }

    /**
     * False until saveUserTracking has stored a value.
     */
    public boolean isUserTrackingDisabled() {
        return configPreferences.getBoolean("configuration_emma_disabled_user_tracking", false);
    }

    /**
     * True until a value is saved by saveConfig or saveTrackScreenEvents.
     */
    public boolean trackScreenEvents() {
        return configPreferences.getBoolean("configuration_track_screen_events", true);
    }

    /**
     * Returns the constant compiled into this class.
     */
    public int getSDKBuild() {
        return SDK_BUILD;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

}
