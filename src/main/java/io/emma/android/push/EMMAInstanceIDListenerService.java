package io.emma.android.push;

import com.google.android.gms.iid.InstanceIDListenerService;

import io.emma.android.controllers.EMMAController;

/**
 * Listens for new token creation events triggered by the InstanceID system and takes
 * the appropriate EMMA internal actions prior to push token registration.
 */
public class EMMAInstanceIDListenerService extends InstanceIDListenerService {
    /**
     * The onTokenRefresh handler, executed each time a new push token is issued.
     */
    public void onTokenRefresh() {
        // Each refreshed token is pushed back through registration, so the backend always gets the
        // newest token.
        new EMMAController(this).getPushController().registerGCM();
    }
}
