/*
 * Sends the SDK's API calls as form-encoded POSTs on background AsyncTasks, keeps each call on
 * disk until it succeeds, and retries calls that fail. The path is callURL to processCall: it
 * assigns an increasing id, saves the call to a private pending file (except for idws 0 and 13),
 * then starts a RequestTask, or queues the call when no UUID is stored yet. RequestTask posts with
 * OkHttp and turns network exceptions into strings that start with "TIME_OUT". onPostExecute then
 * picks onRemoteCallFailed or onRemoteCallComplete, which decide whether the call is finished or
 * should be repeated. A Timer runs while either failure list is non-empty and resends each queued
 * call up to three times. The id counter, queues, timer and last error time are static, so every
 * instance shares them.
 */
package io.emma.android.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;

import io.emma.android.model.internal.EMMADevice;
import io.emma.android.net.EMMACustomRequest;
import io.emma.android.net.EMMAPendingRequest;
import io.emma.android.net.EMMARequestDetails;
import io.emma.android.utils.EMMALog;
import io.emma.android.utils.EMMAUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EMMAWebServiceController extends EMMABaseController {
    /**
     * Retry timer. checkTimerStatus creates it when a failure list has entries and cancels and
     * nulls it when both lists are empty.
     */
    private static Timer timer;
    /**
     * Last id handed out. It is written to preferences on every increment and read back when the
     * pending file loads, so ids keep growing across process restarts. It resets to 0 when the
     * file can't be read.
     */
    private static int idRequest;
    /**
     * Loaded lazily. It maps a request id, as a string, to that request's details, and savePending
     * mirrors it to the private file "pending.plist".
     */
    private static EMMAPendingRequest pendingRequests;
    /**
     * Requests being replayed on the current timer tick. restartFailed fills it from the temporary
     * list and empties it when it finishes.
     */
    private static List<EMMACustomRequest> failedRequests;
    /**
     * Milliseconds of the last error report sent. 0 means it is not loaded yet or no report has
     * been sent.
     */
    private static long lastTimeError = 0;
    /**
     * Collects failures between timer ticks. Because addFailRequest only writes here, requests
     * re-queued while restartFailed iterates failedRequests land in a different list from the one
     * being iterated.
     */
    private static List<EMMACustomRequest> temporalFailedRequests;

    /**
     * Passes the controller to the base class. All queue and timer state is static, so it is not
     * tied to this instance.
     */
    public EMMAWebServiceController(EMMAController EMMAController) {
        super(EMMAController);
    }

    EMMAWebServiceController() {
    }

    /**
     * Sends at most one error report per hour, built as "idws|errorType|date|" followed by the API
     * key and API user joined with no separator. The report goes through callURL with idws 8 and
     * responseType 1.
     */
    private void sendErrorForWS(Context context, int idws, int errorType) {
        // The last error time is read from storage only while the in-memory copy is still 0. Each
        // report updates both this static value and the stored value.
        if (lastTimeError == 0) {
            lastTimeError = getEMMAController().getDataController().getLastTimeError();
        }

        // Reduces to "never reported, or more than 3,600,000 ms (one hour) since the last report".
        // Example: a report sent 30 minutes ago gives 1,800,000 > 3,600,000, which is false, so
        // nothing is sent.
        if ((lastTimeError != 0 && (new Date()).getTime() - lastTimeError > 3600000) || lastTimeError == 0) {
            // Errors about idws 8 (the error report itself) are not reported, so a failing report
            // cannot trigger another report.
            if (idws != 8) {
                String apiParams = idws + "|" + errorType + "|" + new Date() + "|" + EMMAConfig.getInstance(context).getApiKey() + EMMAConfig.getInstance(context).getApiUser();

                Map<String, String> params = new HashMap<>();
                params.put("error", apiParams);

                EMMALog.d("Sending error (ID=" + 8 + ") withParam:" + params);

                // Goes through processCall, so the report is saved as pending and posted to the
                // fixed error URL. addFailRequest ignores idws 8, so the timer never retries it.
                callURL(context, params, 1, null, 8);

                SharedPreferences.Editor edit = context.getSharedPreferences("kEMMAFilesName", Context.MODE_PRIVATE).edit();

                // The time is stamped as soon as the report is dispatched, not when it succeeds,
                // so the one-hour window starts even if the report fails.
                lastTimeError = (new Date()).getTime();
                edit.putLong("eMMa_LastTime_Key", lastTimeError);
                edit.apply();
            }
        }
    }

    /**
     * Synchronized tick of the retry timer. It merges the temporary list into the failed list,
     * replays each entry, clears the list, then rechecks the timer. Replays are asynchronous, so
     * their outcomes arrive later through onPostExecute.
     */
    public synchronized void restartFailed(Context context) {
        // Merging first lets this tick include failures that arrived since the last tick.
        getFailedRequests().addAll(getTemporalFailedRequests());
        getTemporalFailedRequests().clear();

        EMMALog.d("Restarting failed:" + getFailedRequests().toString());

        for (EMMACustomRequest failedRequest : getFailedRequests()) {
            repeatRequest(context, failedRequest);
        }

        // Anything re-queued during the loop went to the temporary list, so this clear does not
        // lose it.
        getFailedRequests().clear();
        // If nothing was re-queued, both lists are empty and the timer is cancelled. A later async
        // failure starts it again through addFailRequest.
        checkTimerStatus(context);
    }

    /**
     * numError counts replays. Values 0, 1 and 2 are increased and resent, so a request gets at
     * most three replays. At 3 it is not re-queued, and its pending-file entry is left as it was.
     */
    private void repeatRequest(Context context, EMMACustomRequest failedRequest) {
        int count = failedRequest.getDetails().numError;

        if (count < 3) {
            // The counter rises before the UUID check, so a request sent back to the queue because
            // no UUID exists still uses up one attempt.
            count++;
            failedRequest.getDetails().numError = count;

            EMMALog.d("Restarting request failed (" + failedRequest.getDetails().numError + ")");

            if (!getEMMAController().getDataController().getUUID().equals("")) {
                // Writes the current UUID into the request, either as a plain UDID parameter or
                // inside the JSON carried under "json". This lets requests queued before a UUID
                // existed go out with one. If the JSON fails to parse, the error is logged and the
                // request is sent unchanged.
                if (failedRequest.getDetails().parameters.containsKey(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.UDID))) {
                    failedRequest.getDetails().parameters.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.UDID), getEMMAController().getDataController().getUUID());
                } else if (failedRequest.getDetails().parameters.containsKey("json")) {
                    String jsonString = failedRequest.getDetails().parameters.get("json");
                    try {
                        JSONObject jsonParam = new JSONObject(jsonString);
                        jsonParam.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.UDID), getEMMAController().getDataController().getUUID());
                        failedRequest.getDetails().parameters.put("json", jsonParam.toString());
                    } catch (JSONException e) {
                        EMMALog.e(e);
                    }
                }

                // Reuses the same details object, so the tag and numError carry over. Retries run
                // at the lowest thread priority.
                EMMACustomRequest request = new EMMACustomRequest(failedRequest.getDetails(), failedRequest.getUserInfo(), Process.THREAD_PRIORITY_LOWEST);
                RequestTask reqTask = new RequestTask(request);
                reqTask.execute();
            } else {
                addFailRequest(context, failedRequest);
            }
        } else {
            // With an error type recorded, a report is sent only when isOnline says the device is
            // offline. With no error type (0), the report is sent regardless, subject to the
            // hourly limit.
            if (failedRequest.getDetails().errorType != 0) {
                EMMALog.d("Request failed with error:" + failedRequest.getDetails().errorType);

                if (!EMMAUtils.isOnline(context)) {
                    sendErrorForWS(context, failedRequest.getDetails().idws, failedRequest.getDetails().errorType);
                }
            } else {
                EMMALog.d("Request failed with unspecified error");

                sendErrorForWS(context, failedRequest.getDetails().idws, failedRequest.getDetails().errorType);
            }
        }
    }

    /**
     * Resends persisted requests younger than 1,800,000,000 ms (about 20.8 days) whose idws is not
     * 5 or 9. When forzar is true, every stored request is resent. Any exception is logged and
     * swallowed, leaving the map uncleared.
     */
    public void repeatPendingRequests(Context context, boolean forzar) {

        try {
            for (EMMARequestDetails details : getPendingRequests(context).requests()) {

                // Example: a request stored 10 days ago (864,000,000 ms) passes the age check,
                // while one from 21 days ago (1,814,400,000 ms) does not.
                boolean check = (new Date().getTime() - details.timestamp) < 1800000000L;
                check = check && details.idws != 5;
                check = check && details.idws != 9;

                if ((check) || forzar) {
                    EMMACustomRequest requestD = new EMMACustomRequest(details, null, Process.THREAD_PRIORITY_LOWEST);
                    new RequestTask(requestD).execute();
                }
            }

            // Runs after every task has been started. The map's clear is called on the in-memory
            // object only; the file is not rewritten here.
            getPendingRequests(context).clear();
        } catch (Exception e) {
            EMMALog.d("Error repeating pending requests");
        }
    }

    /**
     * Calling getPendingRequests first matters: on first use it restores idRequest from
     * preferences. Without it, the counter would start from 0 and reuse ids that are still keys in
     * the pending map. Example: stored 41 gives a return value of 42, and 42 is persisted.
     */
    private int getNewIdRequest(Context context) {
        getPendingRequests(context);
        idRequest++;

        SharedPreferences.Editor edit = context.getSharedPreferences("kEMMAFilesName", Context.MODE_PRIVATE).edit();
        edit.putInt("eMMa_idRequest", idRequest);
        edit.apply();

        return idRequest;
    }

    /**
     * Queues a failed request for the timer, except idws 8 error reports, and makes sure the timer
     * is running.
     */
    private void addFailRequest(Context context, EMMACustomRequest request) {
        if (request.getDetails().idws != 8) {
            // A request is added only if it is not already waiting in the temporary list.
            if (!getTemporalFailedRequests().contains(request)) {
                getTemporalFailedRequests().add(request);
            }

            checkTimerStatus(context);

            EMMALog.d("Request failed added id: " + request.getDetails().idws + " with count " + getFailedRequests().size() + getTemporalFailedRequests().size());
        }
    }

    /**
     * Order matters. The opt-out check returns before an id is consumed. The SDK user id is added
     * only when loadInternalID succeeds. The caller's params map is changed in place and becomes
     * the request's parameter map.
     */
    private void processCall(Context context, Map<String, String> params, int idws, Map<String, Object> userInfo, int responseType) {

        if(EMMAConfig.getInstance(context).isUserTrackingDisabled()) {
            EMMALog.d("Discarded request because user opted out tracking");
            return;
        }

        // This id becomes the pending-map key and the details tag, which onRemoteCallComplete uses
        // to remove the entry on success.
        int tempInt = getNewIdRequest(context);

        if (getEMMAController().getDataController().loadInternalID()) {
            params.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.SDKUSERID), String.valueOf(getEMMAController().getDataController().getInternalID()));
        }

        // Calls with idws 0 or 13 are not written to the pending file, so they are not resent by
        // repeatPendingRequests after a restart. They can still be retried by the timer within the
        // process.
        if (idws != 0 && idws != 13) {
            saveRequestURL(context, params, idws, tempInt, responseType);
        }

        EMMARequestDetails details = new EMMARequestDetails(params, idws, responseType, tempInt);
        EMMACustomRequest request = new EMMACustomRequest(details, userInfo, Process.THREAD_PRIORITY_BACKGROUND);

        // With no UUID yet, the request waits in the failed queue. repeatRequest later injects the
        // UUID before sending.
        if (!getEMMAController().getDataController().getUUID().equals("")) {
            RequestTask reqTask = new RequestTask(request);
            reqTask.execute();
        } else {
            this.addFailRequest(context, request);
        }
    }

    /**
     * Public entry point. Exceptions from processCall are logged and swallowed, so callers get no
     * failure signal. responseType 0 means a JSON body and 1 means a numeric status body, as read
     * in onRemoteCallComplete.
     */
    public void callURL(Context context, Map<String, String> parameters, int responseType, Map<String, Object> userInfo, int idws) {
        try {
            processCall(context, parameters, idws, userInfo, responseType);
        } catch (Exception e) {
            EMMALog.e("Error processing call: " + e.getLocalizedMessage());
        }
    }

    /**
     * Stamps the creation time that repeatPendingRequests uses for its age check. An existing
     * entry with the same id is not overwritten. The whole map is written to the file on every
     * call.
     */
    private synchronized void saveRequestURL(Context context, Map<String, String> params, int idws, int idRequest, int responseType) {
        EMMARequestDetails details = new EMMARequestDetails(params, idws, responseType, idRequest);
        details.timestamp = new Date().getTime();
        getPendingRequests(context);

        if (pendingRequests != null && !pendingRequests.containsKey(String.valueOf(idRequest))) {
            pendingRequests.put(String.valueOf(idRequest), details);
        }

        savePending(context);
    }

    /**
     * Created lazily as a synchronized list. removePendingRequests nulls it, so the next access
     * starts a fresh empty list.
     */
    private List<EMMACustomRequest> getFailedRequests() {
        if (failedRequests == null) {
            failedRequests = Collections.synchronizedList(new ArrayList<EMMACustomRequest>());
        }
        return failedRequests;
    }

    private List<EMMACustomRequest> getTemporalFailedRequests() {
        if (temporalFailedRequests == null) {
            temporalFailedRequests = Collections.synchronizedList(new ArrayList<EMMACustomRequest>());
        }

        return temporalFailedRequests;
    }

    /**
     * Not synchronized itself; the first call loads from disk through the synchronized
     * loadPendingRequests.
     */
    public EMMAPendingRequest getPendingRequests(Context context) {
        if (pendingRequests == null) {
            pendingRequests = loadPendingRequests(context);
        }

        return pendingRequests;
    }

    /**
     * Reads the map back with Java deserialization. Any Throwable, including a missing file on
     * first run or unreadable data, deletes the file and both failure lists through
     * removePendingRequests, resets the id counter and starts with an empty map.
     */
    private synchronized EMMAPendingRequest loadPendingRequests(Context context) {
        EMMAPendingRequest tempDict;

        try (FileInputStream fis = context.openFileInput("pending.plist");
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            tempDict = (EMMAPendingRequest) ois.readObject();

            // The stored id counter is restored after a successful load, so new ids continue
            // past the stored tags.
            idRequest = context.getSharedPreferences("kEMMAFilesName", Context.MODE_PRIVATE).getInt("eMMa_idRequest", 0);
        } catch (Throwable e2) {
            removePendingRequests(context);

            idRequest = 0;
            tempDict = new EMMAPendingRequest();
        }

        // A stored object whose collections are null is also replaced, and the id counter reset.
        if (tempDict == null || tempDict.requests() == null || tempDict.keys() == null) {
            idRequest = 0;
            tempDict = new EMMAPendingRequest();
        }

        return tempDict;
    }

    /**
     * Replaces the file's contents with the serialized current map. File and I/O errors are
     * logged; other exceptions are ignored.
     */
    protected void savePending(Context context) {
        try {
            FileOutputStream fos = context.openFileOutput("pending.plist", Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);

            EMMAPendingRequest objectToSave = getPendingRequests(context);

            oos.writeObject(objectToSave);
            oos.close();
            fos.close();

        } catch (FileNotFoundException e1) {
            EMMALog.e(e1);
        } catch (IOException e2) {
            EMMALog.e(e2);
        } catch (Exception e) {
        }
    }

    /**
     * Drops the in-memory map, the file and both failure lists. The timer is not touched here; its
     * next tick finds empty lists and checkTimerStatus cancels it.
     */
    public void removePendingRequests(Context context) {
        pendingRequests = null;
        context.deleteFile("pending.plist");

        failedRequests = null;
        temporalFailedRequests = null;
    }

    /**
     * First run after 1000 * 300 = 300,000 ms (5 minutes), then every 60,000 ms (1 minute).
     * checkTimerStatus calls it only when no timer exists.
     */
    public void initTimer(Context context) {
        final long time = 1000 * 300 * 1;

        timer = new Timer();
        timer.schedule(new timerClass(context), time, 1000 * 60);
    }

    /**
     * Synchronized, so starting and stopping the single static timer does not race with
     * restartFailed. The total across both lists decides whether the timer runs.
     */
    protected synchronized void checkTimerStatus(Context context) {
        int count = getFailedRequests().size();
        count += getTemporalFailedRequests().size();

        if (count == 0) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }

        if (count > 0) {
            if (timer == null) {
                initTimer(context);
            }
        }
    }

    /**
     * Builds the device and app fields sent with calls, keyed by EMMAKeysController server keys.
     * CUSTOMER_ID is added only when the stored user id (index 1 from getUserMailAndID) is not
     * "Undefined".
     */
    public Map<String, Object> getBaseRequestMap() {
        EMMADevice device = getEMMAController().getDevice();

        Map<String, Object> map = new HashMap<>();
        map.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.UDID), device.getUUID());
        map.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.DEVICE_ID), device.getDeviceId());
        map.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.DEVICE), device.getModel());
        map.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.TIMESTAMP), EMMAUtils.getTimeStamp());

        String[] temp = getEMMAController().getDataController().getUserMailAndID();

        if (!temp[1].equals("Undefined")) {
            String userID = temp[1];
            map.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.CUSTOMER_ID), userID);
        }

        map.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.APP_VERSION), device.getSoftwareInfo().getAppVersion());
        map.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.SDKBUILD), device.getSoftwareInfo().getSdkBuild());
        map.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.LANGUAGE), device.getSoftwareInfo().getLanguage());
        map.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.OS_VERSION), device.getFirmwareInfo().getOsVersion());
        map.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.OS_BUILD), device.getFirmwareInfo().getOsBuild());

        // Carrier is the network operator name reported by TelephonyManager.
        TelephonyManager telephonyManager = (TelephonyManager) getEMMAController().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = telephonyManager.getNetworkOperatorName();
        map.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.CARRIER), carrier);

        ConnectivityManager connManager = (ConnectivityManager) getEMMAController().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connection is "wifi" if Wi-Fi is available and connected, otherwise "3g" if mobile data
        // is, otherwise "undefined".
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mWifi != null && mWifi.isAvailable() && mWifi.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
            map.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.CONNECTION), "wifi");
        } else {
            NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mMobile != null && mMobile.isAvailable() && mMobile.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                map.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.CONNECTION), "3g");
            } else {
                map.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.CONNECTION), "undefined");
            }
        }

        return map;
    }

    /**
     * Checks a filter JSON against this device. The "AND" flag (default true) makes each listed
     * criterion required to match; false makes each listed criterion required not to match.
     * Criteria are checked in the order OS_VERSION, APP_VERSION, COUNTRY, CITY. The first failure
     * skips the rest, absent criteria pass, and a null filter returns true.
     */
    public boolean checkFilterInfo(JSONObject filter) {
        boolean ok = true;

        if (filter != null) {
            boolean matchType = filter.optBoolean("AND", true);

            JSONArray files = filter.optJSONArray("OS_VERSION");

            boolean fileOk = true;

            if (files != null) {
                // The OS string is "Android " plus the API level, for example SDK_INT 33 gives
                // "Android 33", so filter lists must use that form.
                String osVersion = String.valueOf(Build.VERSION.SDK_INT);
                String osString = "Android undefined";

                if (osVersion != null) {
                    osString = "Android " + osVersion;
                }

                boolean found = false;
                for (int i = 0; i < files.length() && !found; i++) {
                    if (files.optString(i).equals(osString)) {
                        found = true;
                    }
                }

                // Example: {"AND":false,"OS_VERSION":["Android 33"]} on API 33 gives found true
                // and matchType false, so fileOk is false and the filter returns false.
                if ((matchType && found) || (!matchType && !found)) {
                    fileOk = true;
                } else {
                    fileOk = false;
                }
            }

            ok = fileOk;

            if (fileOk) {
                files = filter.optJSONArray("APP_VERSION");

                fileOk = true;

                if (files != null) {

                    String appVersion = "Undefined";
                    try {
                        // Uses the host app's versionName. If the lookup throws, the value stays
                        // "Undefined" and matches only a list entry with exactly that text.
                        appVersion = getEMMAController().getApplicationContext().getPackageManager().getPackageInfo(getEMMAController().getApplicationContext().getApplicationContext().getPackageName(), 0).versionName;
                    } catch (Exception e1) {
                    }

                    boolean found = false;

                    for (int i = 0; i < files.length() && !found; i++) {
                        if (files.optString(i).equals(appVersion)) {
                            found = true;
                        }
                    }

                    if ((matchType && found) || (!matchType && !found)) {
                        fileOk = true;
                    } else {
                        fileOk = false;
                    }
                }

                ok = fileOk;
            }

            if (fileOk) {
                JSONObject file_ = filter.optJSONObject("COUNTRY");
                fileOk = true;
                if (file_ != null) {
                    String iso = file_.optString("NAME");

                    boolean found = false;

                    // When no device is available, found stays false: the filter fails with AND
                    // and passes without it.
                    if (getEMMAController().getDevice() != null) {
                        found = iso.equals(getEMMAController().getDevice().getLocationInfo().getCountry());
                    }

                    if ((matchType && found) || (!matchType && !found)) {
                        fileOk = true;
                    } else {
                        fileOk = false;
                    }
                }

                ok = fileOk;
            }

            if (fileOk) {
                JSONObject file_ = filter.optJSONObject("CITY");
                fileOk = true;
                if (file_ != null) {
                    String iso = file_.optString("NAME");

                    boolean found = false;

                    if (getEMMAController().getDevice() != null) {
                        found = iso.equals(getEMMAController().getDevice().getLocationInfo().getCity());
                    }

                    if ((matchType && found) || (!matchType && !found)) {
                        fileOk = true;
                    } else {
                        fileOk = false;
                    }
                }

                ok = fileOk;
            }
        }

        return ok;
    }

    // A status of 0 (unparsable) or outside the 2xx range counts as a failure
    private static boolean checkStatus(int statusCode) {
        if (statusCode == 0) {
            return true;
        }

        return statusCode < 200 || statusCode >= 300;
    }

    /**
     * Sets needToRepeat and errorType from the body according to responseType, then either queues
     * the request for retry or finishes it.
     */
    private void onRemoteCallComplete(Context context, EMMACustomRequest request) {
        JSONObject result = null;
        boolean couldNotParseJson = false;
        boolean jsonFormatError = false;

        switch (request.getDetails().responseType) {
            case 0:
                EMMALog.d("JSON response:" + request.getDetails().response + " forID:" + request.getDetails().idws);

                try {
                    result = new JSONObject(request.getDetails().response);
                } catch (JSONException e) {
                    // For idws 1 or 4, a body of exactly "666" ends the request without retry. It
                    // also sets jsonFormatError, which later skips removing the pending entry and
                    // the success hooks.
                    if ((request.getDetails().idws == 1 || request.getDetails().idws == 4)
                            && "666".equals(request.getDetails().response)) {
                        request.getDetails().needToRepeat = false;
                        jsonFormatError = true;
                    } else {
                        couldNotParseJson = true;
                    }
                }

                // A body that parses and lacks the "error_eMMa" key is handed to
                // treatDataResponse, whose result decides the retry. A parse failure or that key
                // sets a retry with errorType 1. A JSONException from the handler is only logged,
                // leaving needToRepeat unchanged.
                if (!couldNotParseJson && result != null && !result.has("error_eMMa")) {
                    try {
                        if (treatDataResponse(result, request.getDetails().idws, request.getUserInfo())) {
                            request.getDetails().needToRepeat = false;
                        } else {
                            request.getDetails().needToRepeat = true;
                        }
                    } catch (JSONException e4) {
                        EMMALog.e(e4);
                    }
                } else if (!jsonFormatError) {
                    request.getDetails().needToRepeat = true;
                    request.getDetails().errorType = 1;
                }

                break;
            case 1:
                EMMALog.d("Status response:" + request.getDetails().response + " forID:" + request.getDetails().idws);

                int statusCode = 0;

                // The body is trimmed before parsing, so " 204\n" reads as 204. An unparsable body
                // leaves 0, which checkStatus counts as failure.
                request.getDetails().response = request.getDetails().response.trim();

                try {
                    statusCode = Integer.parseInt(request.getDetails().response);
                } catch (Exception e) {
                    EMMALog.d("value error " + request.getDetails().response);
                }

                if (checkStatus(statusCode)) {
                    // Failed coupon calls (idws 18 and 20) tell the coupons controller false and
                    // are not retried. Other failures are retried with the status code as
                    // errorType.
                    switch (request.getDetails().idws) {
                        case 18:
                            getEMMAController().getCouponsController().treatRedeemResponse(false);
                            request.getDetails().needToRepeat = false;
                            break;
                        case 20:
                            getEMMAController().getCouponsController().treatCouponCancel(false);
                            request.getDetails().needToRepeat = false;
                            break;
                        default:
                            request.getDetails().needToRepeat = true;
                            request.getDetails().errorType = statusCode;
                    }
                } else {
                    // On a 2xx status, 299 for idws 6 only logs a warning, and 209 for idws 13
                    // clears the stored registration id.
                    if (request.getDetails().idws == 6 && statusCode == 299) {
                        EMMALog.d("WARNING: Currency Code not accepted. The Order has been tracked with EUR currency code instead.");
                    } else if (request.getDetails().idws == 13 && statusCode == 209) {
                        getEMMAController().getDataController().clearRegistrationId();
                    }

                    request.getDetails().needToRepeat = false;
                }

                break;
        }


        // Retries go to the temporary list. Finished requests lose their pending entry and run the
        // userInfo hooks.
        if (request.getDetails().needToRepeat) {
            addFailRequest(getEMMAController().getApplicationContext(), request);

            EMMALog.d("Request finished with ID:" + request.getDetails().idws + " and FAIL flag");
        } else {
            if (!jsonFormatError) {
                synchronized (this) {
                    try {
                        // Removes by tag, the id saveRequestURL used as the key, then rewrites the
                        // file.
                        getPendingRequests(getEMMAController().getApplicationContext()).removeKey(String.valueOf(request.getDetails().tag));
                        savePending(context);
                    } catch (Exception e) {
                        EMMALog.e("Invalid pending request");
                    }
                }

                setSessionStartedIfNecessary(context, request.getUserInfo());
                setUserAndMailIfNecessary(context, request.getUserInfo());
                setTokenRegisteredIfNecessary(context, request.getUserInfo());

                EMMALog.d("Request finished with ID:" + request.getDetails().idws);

                switch (request.getDetails().idws) {
                    case 18:
                        getEMMAController().getCouponsController().treatRedeemResponse(true);
                        break;
                    case 20:
                        getEMMAController().getCouponsController().treatCouponCancel(true);
                        break;
                }

            }
        }
    }

    /**
     * Marks the session as started when the call was sent with a "newUser" marker.
     */
    private void setSessionStartedIfNecessary(Context context, Map<String, Object> userInfo) {

        if (userInfo != null && userInfo.containsKey("newUser")) {
            SharedPreferences.Editor edit = context.getSharedPreferences("kEMMAFilesName", Context.MODE_PRIVATE).edit();

            edit.putBoolean("eMMa_Already_Started", true);
            edit.apply();
        }
    }

    /**
     * After a login or register call carrying both mail and userId, stores them and passes any
     * "extras" map to the user controller with false.
     */
    private void setUserAndMailIfNecessary(Context context, Map<String, Object> userInfo) {
        if (userInfo != null && (userInfo.containsKey("login") || userInfo.containsKey("register"))) {
            String mail = (String) userInfo.get("mail");
            String userID = (String) userInfo.get("userId");

            if (mail != null && userID != null) {
                SharedPreferences.Editor edit = context.getSharedPreferences("kEMMAFilesName", Context.MODE_PRIVATE).edit();
                edit.putString("eMMa_User_Mail", mail);
                edit.putString("eMMa_UserID", userID);
                edit.apply();

                if (userInfo.containsKey("extras")) {
                    Map<String, Object> userExtras = (Map<String, Object>) userInfo.get("extras");
                    getEMMAController().getUserController().updateUserWithExtras(userExtras, false);
                }
            }
        }
    }

    /**
     * A "token" key sets the registered flag. For any non-null userInfo, the push controller is
     * then asked about the token, which may be null, and registerGCM runs if it reports the device
     * as not registered.
     */
    private void setTokenRegisteredIfNecessary(Context context, Map<String, Object> userInfo) {

        if (userInfo != null && userInfo.containsKey("token")) {
            SharedPreferences.Editor edit = context.getSharedPreferences("kEMMAFilesName", Context.MODE_PRIVATE).edit();

            edit.putBoolean("eMMa_Push_Token_Registered", true);
            edit.apply();
        }


        if (userInfo != null) {
            String token = (String) userInfo.get("token");

            if (!getEMMAController().getPushController().isDeviceRegisteredForPush(token)) {
                getEMMAController().getPushController().registerGCM();
            }
        }
    }

    /**
     * Handles transport failures. An SSL handshake failure is not retried; every other marker is.
     * errorType is set to 2 either way, and the pending entry is kept in both cases.
     */
    private void onRemoteCallFailed(EMMACustomRequest request) {
        if (request.getDetails().response != null && request.getDetails().response.equals("TIME_OUT SSL")) {
            request.getDetails().needToRepeat = false;
        } else {
            request.getDetails().needToRepeat = true;
        }

        request.getDetails().errorType = 2;

        if (request.getDetails().needToRepeat) {
            addFailRequest(getEMMAController().getApplicationContext(), request);
        }

        EMMALog.d("Request failed with ID:" + request.getDetails().idws);
    }

    /**
     * Dispatches a parsed body by idws; true means the call is done and needs no retry. idws 4, 10
     * and 12 return their parser's result. For idws 21 and 22, the body must carry status 214 or
     * 213 respectively; otherwise the coupons controller gets null or -1. A missing "status"
     * throws JSONException to the caller. Unlisted idws return true.
     */
    private boolean treatDataResponse(JSONObject response, int idws, Map<String, Object> userInfo) throws JSONException {

        switch (idws) {
            case 4:
                return getEMMAController().getUserController().parseUpdateUserResponse(response);
            case 10:
                return getEMMAController().getPushController().parseLastPushResponse(response, userInfo);
            case 12:
                return getEMMAController().getPushController().parseGCMProjectIDResponse(response, userInfo);
            case 17:
                if (response != null) {
                    getEMMAController().getCouponsController().treatGetCoupons(response);
                } else {
                    getEMMAController().getCouponsController().treatGetCouponsFailed();
                    return false;
                }
                return true;
            case 21:
                if (response != null && response.getInt("status") == 214) {
                    getEMMAController().getCouponsController().treatGetCouponResponse(response.getJSONObject("response"));
                } else {
                    getEMMAController().getCouponsController().treatGetCouponResponse(null);
                }
                return true;
            case 22:
                if (response != null && response.getInt("status") == 213) {
                    getEMMAController().getCouponsController().treatValidRedeemsResponse(response.optInt("response", -1));
                } else {
                    getEMMAController().getCouponsController().treatValidRedeemsResponse(-1);
                }
                return true;
        }

        return true;
    }

    /**
     * Runs restartFailed on the Timer thread. Catching exceptions here keeps the Timer alive,
     * since a java.util.Timer stops for good when a task throws.
     */
    private class timerClass extends TimerTask {
        private Context context;

        timerClass(Context context) {
            this.context = context;

        }

        public void run() {
            if (this.context != null) {
                try {
                    restartFailed(this.context);
                } catch (Exception e) {
                    EMMALog.e("Error sending pending request: " + e.getMessage());
                }
            }
        }
    }


    /**
     * doInBackground posts the request off the main thread, and onPostExecute handles the result
     * on the main thread.
     */
    private class RequestTask extends AsyncTask<Void, Void, String> {
        /**
         * Endpoint used only for idws 8 error reports, in place of the configured API URL.
         */
        private final String keMMaWebservicesErrorURL = "https://api.sdk-vendor.example/errors/ErrorsWS.php";
        private EMMACustomRequest customRequest;

        RequestTask(EMMACustomRequest customRequest) {
            super();
            this.customRequest = customRequest;
        }

        protected String doInBackground(Void... params) {
            // Applies the priority stored with the request: background for new calls, lowest for
            // retries.
            Process.setThreadPriority(customRequest.getPriorityThread());

            String url = EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getAPIUrl();

            if (customRequest.getDetails().idws == 8) {
                url = keMMaWebservicesErrorURL;
            }

            OkHttpClient client = new OkHttpClient();

            // The "operation" parameter is appended to the base URL and left out of the form body.
            if (customRequest.getDetails().parameters.containsKey("operation")) {
                url = url + customRequest.getDetails().parameters.get("operation");
            }


            FormBody.Builder formBodyBuilder = new FormBody.Builder();

            String debugLog = "APICall: " + customRequest.getDetails().parameters.get("operation") + " - ";

            String key;
            String value;

            try {
                // Every other parameter whose value is non-null becomes a form field. A failure
                // adding one field is logged and the rest still go.
                for (Map.Entry pairs : customRequest.getDetails().parameters.entrySet()) {
                    key = (String) pairs.getKey();
                    value = (String) pairs.getValue();

                    debugLog += key + ": " + value + "; ";

                    try {
                        if (!key.equals("operation") && value != null) {
                            formBodyBuilder.add(key, value);
                        }

                    } catch (Exception e) {
                        EMMALog.d("Error sending parameter:" + key + " value:" + value + " to method " + customRequest.getDetails().parameters.get("operation"));
                    }
                }
            } catch (Exception e1) {
                EMMALog.d("Error preparing parametres to call method: " + customRequest.getDetails().parameters.get("operation"));
            }

            EMMALog.d(debugLog);

            String response;

            try {
                RequestBody formBody = formBodyBuilder.build();

                Request request = new Request.Builder()
                        .url(url)
                        .post(formBody)
                        .build();


                // OkHttp does not throw on non-2xx responses, so the body text is returned
                // whatever the HTTP status, and onRemoteCallComplete judges it by content.
                Response responses = client.newCall(request).execute();
                response = responses.body().string();

            } catch (UnknownHostException e) {
                EMMALog.d("UnknownHostException " + e.getMessage());
                response = "TIME_OUT UHE";
            } catch (SocketTimeoutException e) {
                EMMALog.d("SocketTimeoutException " + e.getMessage());
                response = "TIME_OUT STE";
            } catch (SocketException e) {
                EMMALog.d("SocketException " + e.getMessage());
                response = "TIME_OUT SE";
            } catch (SSLHandshakeException e) {
                EMMALog.d("SSLHandshakeException " + e.getMessage());
                response = "TIME_OUT SSL";
            } catch (IOException e) {
                EMMALog.d("IOException " + e.getMessage());
                response = "TIME_OUT IOE";
            } catch (Exception e) {
                EMMALog.e(e.getMessage());
                response = "TIME_OUT EX";
            }

            return response;
        }

        protected void onPostExecute(String result) {
            customRequest.getDetails().response = result;

            // Any result starting with "TIME_OUT", including the markers above, goes to
            // onRemoteCallFailed; all other text goes to onRemoteCallComplete.
            if (result.startsWith("TIME_OUT")) {
                onRemoteCallFailed(customRequest);
            } else {
                onRemoteCallComplete(getEMMAController().getApplicationContext(), customRequest);
            }
        }
    }
}
