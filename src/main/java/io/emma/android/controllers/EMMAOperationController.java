package io.emma.android.controllers;

import android.content.Context;

import io.emma.android.interfaces.EMMAOperationStatusInterface;
import io.emma.android.model.internal.EMMAOperation;
import io.emma.android.net.EMMAApiClient;
import io.emma.android.utils.EMMALog;

/**
 * Sends the operation queue's batches through EMMAApiClient with the stored API URL and
 * credentials. The client is rebuilt only when one of those changes.
 */
public class EMMAOperationController extends EMMABaseController {

    private EMMAApiClient apiClient;
    private String clientSettings;

    public EMMAOperationController(EMMAController emmaController) {
        super(emmaController);
    }

    /**
     * The callback always hears back: a missing apiUser or apiKey (OkHttp rejects null header
     * values) or an unusable URL fails the operation at once.
     */
    public synchronized void execute(EMMAOperation operation, EMMAOperationStatusInterface callback) {
        Context context = getEMMAController().getApplicationContext();
        EMMAConfig config = EMMAConfig.getInstance(context);
        String url = config.getAPIUrl();
        String apiUser = config.getApiUser();
        String apiKey = config.getApiKey();

        if (apiUser == null || apiKey == null) {
            EMMALog.e("apiUser and apiKey must be set in the configuration to send operations");
            callback.onObjectsFailed(operation, null);
            return;
        }

        try {
            String settings = url + "|" + apiUser + "|" + apiKey;
            if (apiClient == null || !settings.equals(clientSettings)) {
                apiClient = new EMMAApiClient(context, url, apiUser, apiKey);
                clientSettings = settings;
            }
        } catch (IllegalArgumentException e) {
            EMMALog.e("Invalid API URL: " + url, e);
            callback.onObjectsFailed(operation, e);
            return;
        }

        apiClient.sendOperation(operation, callback);
    }
}
