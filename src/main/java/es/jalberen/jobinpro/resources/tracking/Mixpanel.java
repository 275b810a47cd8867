/*
 * Static Mixpanel helpers, all keyed by one token. Only the push-registration and flush methods
 * reach the Mixpanel SDK, each through MixpanelAPI.getInstance with the same token. The A/B test
 * check always returns true. Every other method has an empty body.
 */
package es.jalberen.jobinpro.resources.tracking;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.parse.ParseObject;

import java.util.ArrayList;

public class Mixpanel {

    /**
     * The only token passed to MixpanelAPI.getInstance in this class.
     */
    private static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

    public static void trackMixpanel(Context context, String event) { }

    public static void trackPackMixpanel(Context context, double eur, int num_jobs) { }

    public static void trackMixpanel(Context context, String event, String actionName, String action) { }

    public static void trackBuyJobMixpanel(Context context, int active_jobs, boolean has_jobs) { }

    public static void trackUserMixpanel(Context context, ParseObject connectedUser) { }

    /**
     * Ignores the version and always answers true.
     */
    public static boolean getTestABMixpanel(String version) {
        return true;
    }

    public static void trackCampaignReceivedMixpanel(Context context, String propertyTitle, String pushTitle, String pushMessage) {}

    /**
     * Stores the given registration id on the current people profile so Mixpanel can send pushes
     * to this device.
     */
    public static void setPushRegistrationMixanel(Context context, String registrationId) {
        MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(context, MIXPANEL_TOKEN);

        mixpanelAPI.getPeople().setPushRegistrationId(registrationId);
    }

    public static void trackVerticalsMixpanel(Context context, ArrayList<String> commandCategoriesNames, String section_touched) { }

    /**
     * Sends queued events and profile updates to Mixpanel now, without waiting for the next
     * automatic send.
     */
    public static void flushMixpanel(Context context) {

        MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(context, MIXPANEL_TOKEN);

        mixpanelAPI.flush();
    }

    public static void unSetVerticalsMixpanel(Context context, ArrayList<String> commandCategories) {

    }
}
