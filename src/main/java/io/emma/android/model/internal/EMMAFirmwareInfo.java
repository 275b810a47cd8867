/*
 * Two values set once in the constructor and never changed. Nothing checks them, so either may be
 * null.
 */
package io.emma.android.model.internal;

/**
 * Operating system version (e.g. "Android 14") and build id.
 */
public class EMMAFirmwareInfo {

    private final String osVersion;
    private final String osBuild;

    public EMMAFirmwareInfo(String osVersion, String osBuild) {
        this.osVersion = osVersion;
        this.osBuild = osBuild;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getOsBuild() {
        return osBuild;
    }
}
