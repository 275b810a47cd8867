/*
 * Local stand-in for Google's instance-ID client (com.google.android.gms.iid, play-services-iid),
 * which no package registry serves. Google's instance-ID service cannot be reached from here, so
 * every token request fails with an IOException and callers take their failure path.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class InstanceID {

    private static InstanceID instance;

    private InstanceID() {
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        throw new IOException("Instance ID service unavailable");
    }
}
