/*
 * Opens deep link URLs as VIEW intents. execute launches whatever activity can handle the URL,
 * first running the actions encoded in its pwlact and pwlval query parameters, and only logs on
 * failure. openDefinedActivity instead targets the one activity class named in application
 * manifest metadata, and does nothing when that entry is absent. processDeeplink records
 * attribution for an incoming URI, then routes it through openDefinedActivity.
 */
package io.emma.android.controllers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import io.emma.android.exceptions.EMMADeepLinkException;
import io.emma.android.exceptions.EMMADeepLinkNotFoundException;
import io.emma.android.utils.EMMALog;
import io.emma.android.utils.ManifestInfo;

public class EMMADeepLinkController extends EMMABaseController {

    /**
     * Manifest meta-data key whose string value must be a fully qualified activity class name,
     * since it is resolved with Class.forName.
     */
    private final String DEEPLINK_ACTIVITY_KEY = "io.emma.DEEPLINK_OPEN_ACTIVITY";
    private Context context;

    public EMMADeepLinkController(Context c) {
        context = c;
    }

    public void execute(String deeplink) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; an
            // Activity context keeps the new screen in its own task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Actions run before the launch, whether or not startActivity then succeeds; an
            // exception here skips the launch because both share one try.
            processActionsIfNeeded(deeplink);
            context.startActivity(intent);
        }
        catch (Exception e) {
            // Every failure, including no activity able to handle the URL, is only logged, so
            // callers cannot tell that the link did not open.
            EMMALog.d("Detected a deeplink URL but can't open it: " + deeplink);
        }
    }

    /**
     * Returns without launching or throwing when the metadata or the key is missing.
     */
    public void openDefinedActivity(String deeplink) throws EMMADeepLinkException {
        Bundle manifestData = ManifestInfo.getApplicationMetadata(context);
        String deeplinkActivityName = null;
        if (manifestData != null) {
            deeplinkActivityName = manifestData.getString(DEEPLINK_ACTIVITY_KEY);
        }

        if (deeplinkActivityName != null) {
            try {

                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(deeplink),
                        context,
                        Class.forName(deeplinkActivityName));
                // NEW_TASK is added here even for an Activity context, unlike in execute.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
            catch (ActivityNotFoundException e) {
                String errorMsg = "Tried to open a deeplink but not activity to handle it. <" + deeplink + ">";
                EMMALog.d(errorMsg);
                // A missing handler gets the more specific exception type; ClassNotFoundException
                // and any other failure fall to the generic branch below.
                throw new EMMADeepLinkNotFoundException(errorMsg);
            }
            catch (Exception e) {
                EMMALog.e("Unknown error trying to open Deeplink");
                throw new EMMADeepLinkException("Unknown error trying to open Deeplink");
            }
        }
    }

    /**
     * Pairs comma-separated names and values by position: pwlact=a,b,c with pwlval=1,2 runs a with
     * 1 and b with 2, and c is skipped for lack of a value. Extra values are ignored, and nothing
     * runs if either parameter is absent.
     */
    private void processActionsIfNeeded(String deeplink) {
        Uri deeplinkUri = Uri.parse(deeplink);
        String actionsParam = deeplinkUri.getQueryParameter("pwlact");
        String valuesParam = deeplinkUri.getQueryParameter("pwlval");

        if (actionsParam == null || valuesParam == null) {
            return;
        }

        String [] actions = actionsParam.split(",");
        String [] values = valuesParam.split(",");
        EMMADeepLinkActionsController actionsController = new EMMADeepLinkActionsController();

        for (int actionIndex = 0; actionIndex < actions.length; actionIndex++) {
            if (values.length > actionIndex) {
                actionsController.executeAction(actions[actionIndex], values[actionIndex]);
            }
        }
    }

    /**
     * Attribution is tracked first, whatever happens when the activity is opened; open errors are
     * logged and swallowed.
     */
    public void processDeeplink(Uri deeplinkUri) {
        new EMMAController(context)
                .getAttributionController()
                .trackAttributionIfNeeded(deeplinkUri);

        try {
            openDefinedActivity(deeplinkUri.toString());
        }
        catch (EMMADeepLinkException e) {
            EMMALog.e("Error trying open deeplink " + e.getMessage());
        }

    }

}
