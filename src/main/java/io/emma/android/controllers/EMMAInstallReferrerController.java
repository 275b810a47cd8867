/*
 * Captures install campaign parameters and triggers install attribution. Parameters come either
 * from storeReferrerParams with an encoded referrer string, or from the install referrer library,
 * whose connection startInstallReferrerConnection opens. Both paths write the expected utm keys
 * and the timestamps into one private shared-preferences file. Attribution is sent at once when a
 * medium is already stored, or otherwise after a successful library response has been stored.
 * getReferrerParamsToRequest later rebuilds request attributes from that file, but only when the
 * stored medium equals the literal checked in getReferrerId.
 */
package io.emma.android.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.gson.JsonObject;

import io.emma.android.utils.EMMALog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Arrays;
import java.util.List;

/**
 * Class to handle install referrer (utm) sent by Google Play
 */
public class EMMAInstallReferrerController extends EMMABaseController implements InstallReferrerStateListener {

    /**
     * Only these keys are kept from a referrer; every other parameter is discarded.
     */
    private static final List<String> EXPECTED_PARAMETERS =
            Arrays.asList("utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign");
    /**
     * Local codes for failures that have no library response code; they appear only in logs.
     */
    private final int INSTALL_REFERRER_CONNECTION_ERROR = 100;
    private final int INSTALL_REFERRER_PROCESS_RESPONSE_ERRORS = 101;
    private InstallReferrerClient referrerClient;

    public EMMAInstallReferrerController(EMMAController emmaController) {
        super(emmaController);
        referrerClient = InstallReferrerClient.newBuilder(emmaController.getApplicationContext()).build();
    }

    public static void storeReferrerClientParams(Context context,
                                                 String referrer,
                                                 long clickTimestamp,
                                                 long installBeginTimestamp) {
        storeReferrerParams(context, referrer, "google_play_api");
        saveTimestamps(context, clickTimestamp, installBeginTimestamp);
    }

    /**
     * Decodes the whole referrer, then splits on & and =. Example:
     * "utm_source%3Da%26utm_medium%3Dcpc%26x%3D1" decodes to utm_source=a&utm_medium=cpc&x=1,
     * storing utm_source and utm_medium and skipping x. A parameter with nothing after = throws on
     * index 1 and is skipped; in "a=b=c" only "b" is kept.
     */
    public static void storeReferrerParams(Context context, String referrer, String source) {
        SharedPreferences.Editor editor = context.getSharedPreferences("kEMMAFilesName", Context.MODE_PRIVATE).edit();

        String decodedReferrer = null;
        try {
            decodedReferrer = URLDecoder.decode(referrer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            EMMALog.d("Referrer unsupported encoding exception.");
        } catch (UnsupportedCharsetException unsupportedCharsetException) {
            EMMALog.d("Referrer unsupported charset exception.");
        }
        if (decodedReferrer == null) {
            // If decoding fails, nothing is stored, not even the source label.
            return;
        }

        for (String parameter : decodedReferrer.split("&")) {
            try {
                String[] parsedParameter = parameter.split("=");
                String key = parsedParameter[0];
                String value = parsedParameter[1];

                if (EXPECTED_PARAMETERS.contains(key) && (value != null)) {
                    editor.putString(key, value);
                }
            } catch (Exception exc) {
                EMMALog.d("Referrer unsupported format.");
            }
        }

        // The source label is written even when no expected key matched.
        editor.putString("referrer_source", source);
        editor.apply();
    }

    public static void saveTimestamps(Context context, long clickTimestamp, long installBeginTimestamp) {
        SharedPreferences.Editor editor = context.getSharedPreferences("kEMMAFilesName", Context.MODE_PRIVATE).edit();
        editor.putLong("referrer_click_timestamp_seconds", clickTimestamp);
        editor.putLong("install_begin_timestamp_seconds", installBeginTimestamp);
        editor.apply();
    }

    /**
     * Returns the stored campaign only when the stored medium equals that literal; any other
     * medium, or none, gives null.
     */
    public static String getReferrerId(Context context) {
        String referrerMedium = getReferrerMedium(context);
        if ("emma".equals(referrerMedium)) {
            return getReferrerCampaign(context);
        } else {
            return null;
        }
    }

    public static String getReferrerCampaign(Context context) {
        return context.getSharedPreferences("kEMMAFilesName", Context.MODE_PRIVATE).getString("utm_campaign", null);
    }

    public static String getReferrerMedium(Context context) {
        return context.getSharedPreferences("kEMMAFilesName", Context.MODE_PRIVATE).getString("utm_medium", null);
    }

    public static String getReferrerTerm(Context context) {
        return context.getSharedPreferences("kEMMAFilesName", Context.MODE_PRIVATE).getString("utm_term", null);
    }

    public static String getReferrerContent(Context context) {
        return context.getSharedPreferences("kEMMAFilesName", Context.MODE_PRIVATE).getString("utm_content", null);
    }

    /**
     * Returns 0 when no timestamp was saved.
     */
    public static long getClickTimestemap(Context context) {
        return context.getSharedPreferences("kEMMAFilesName", Context.MODE_PRIVATE).getLong("referrer_click_timestamp_seconds", 0);
    }

    public static long getInstallBeginTimestamp(Context context) {
        return context.getSharedPreferences("kEMMAFilesName", Context.MODE_PRIVATE).getLong("install_begin_timestamp_seconds", 0);
    }

    public static JsonObject getReferrerParamsToRequest(Context context) {
        JsonObject attributes = new JsonObject();
        String referrerId = getReferrerId(context);
        // Returns null when there is no referrer id or it is "-1". After this, term and content
        // are optional, but both timestamps are always added, as 0 if never saved.
        if ((referrerId == null) || referrerId.equals("-1")) {
            return null;
        }
        String term = getReferrerTerm(context);
        String content = getReferrerContent(context);
        Long clickTimestamp = getClickTimestemap(context);
        Long installBeginTimestamp = getInstallBeginTimestamp(context);

        attributes.addProperty(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.REFERER_ID), referrerId);
        if (term != null) {
            attributes.addProperty(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.UTM_TERM), term);
        }
        if (content != null) {
            attributes.addProperty(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.UTM_CONTENT), content);
        }
        attributes.addProperty(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.INSTALL_CLICK_TIMESTAMP), clickTimestamp);
        attributes.addProperty(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.INSTALL_BEGIN_TIMESTAMP), installBeginTimestamp);
        return attributes;
    }

    private boolean existsValidReferrerParams() {
        // Any stored medium counts, not only the one getReferrerId accepts.
        return EMMAInstallReferrerController.getReferrerMedium(getEMMAController().getApplicationContext()) != null;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        EMMALog.d("Install referrer setup finished with code " + responseCode);
        // Only an OK code goes on to read the referrer; every other code goes to the error path,
        // which sends no attribution.
        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
            installReferrerSuccessResponse();
        } else {
            installReferrerResponseError(responseCode);
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        EMMALog.d("Install referrer service disconnected");
        // A disconnect takes the error path with -1, so no attribution is sent from it.
        installReferrerResponseError(-1);
    }

    /**
     * Checks in order: attribution already sent returns; stored parameters send attribution
     * directly; otherwise the library connection opens asynchronously with this controller as
     * listener. A synchronous start failure goes to the same error path as a bad response.
     */
    void startInstallReferrerConnection() {
        if (isInstallAttributionSent()) {
            return;
        }
        if (existsValidReferrerParams()) {
            getEMMAController().getUserController().sendAttribution();
        } else {
            try {
                referrerClient.startConnection(this);
            } catch (Exception exc) {
                EMMALog.e("Install referrer start connection error", exc);
                installReferrerResponseError(INSTALL_REFERRER_CONNECTION_ERROR);
            }
        }
    }

    /**
     * Succeeds only with non-null details and a non-null referrer string. The values are stored
     * before attribution is sent.
     */
    private void installReferrerSuccessResponse() {
        EMMALog.d("Install referrer success response");
        try {
            boolean success = false;
            ReferrerDetails response = referrerClient.getInstallReferrer();
            String installReferrer = null;
            if (response != null) {
                installReferrer = response.getInstallReferrer();
                if (installReferrer != null) {
                    EMMALog.d("Install referrer: " + installReferrer);
                    long installBeginTimestampSeconds = response.getInstallBeginTimestampSeconds();
                    long referrerClickTimestampSeconds = response.getReferrerClickTimestampSeconds();

                    EMMALog.d("Install referrer timestamps: [" + referrerClickTimestampSeconds + "," + installBeginTimestampSeconds + "]");

                    storeReferrerClientParams(getEMMAController().getApplicationContext(),
                            installReferrer,
                            referrerClickTimestampSeconds,
                            installBeginTimestampSeconds);
                    success = true;
                }
            }
            // The connection is closed here on the success path; if an exception occurs first the
            // catch block closes it.
            referrerClient.endConnection();
            // success is true only when installReferrer is non-null, so the second check does not
            // change the result.
            installReferrerNotifyFinish(success && installReferrer != null);
        } catch (Exception exc) {
            EMMALog.e("Install referrer error process response ", exc);
            referrerClient.endConnection();
            installReferrerResponseError(INSTALL_REFERRER_PROCESS_RESPONSE_ERRORS);
        }
    }

    /**
     * Logs only; nothing is sent or marked as sent, so a later startInstallReferrerConnection call
     * can try again.
     */
    private void installReferrerResponseError(int responseCode) {
        EMMALog.d("Install referrer response error with code " + responseCode);
        installReferrerNotifyFinish(false);
    }

    private void installReferrerNotifyFinish(boolean attributionSent) {
        // Only true triggers sendAttribution; false does nothing.
        if (attributionSent) {
            getEMMAController().getUserController().sendAttribution();
        }
    }

    private boolean isInstallAttributionSent() {
        return getEMMAController().getDataController().isInstallAttributionSent();
    }

    /**
     * The flag is kept by the data controller, and startInstallReferrerConnection checks it
     * through isInstallAttributionSent before doing anything else.
     */
    public void applyInstallAttributionAsSent() {
        getEMMAController().getDataController().applyInstallAttributionAsSent();
    }

}
