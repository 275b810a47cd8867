/*
 * Local stand-in for Google's instance-ID client (com.google.android.gms.iid, play-services-iid),
 * which no package registry serves. Nothing issues instance-ID tokens here, so onTokenRefresh is
 * only called if something starts the service and calls it directly.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
