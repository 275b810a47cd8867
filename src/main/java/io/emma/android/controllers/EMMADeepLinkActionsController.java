package io.emma.android.controllers;

import io.emma.android.utils.EMMALog;

/**
 * Runs the actions a deep link carries in its "pwlact"/"pwlval" query parameters. No action names
 * are defined yet, so each one is only logged.
 */
public class EMMADeepLinkActionsController {

    public void executeAction(String action, String value) {
        EMMALog.d("Unknown deeplink action: " + action + " (" + value + ")");
    }
}
