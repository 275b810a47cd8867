/*
 * Mutable holder of three strings with no logic: each getter returns exactly what its setter last
 * stored, null until then, so whoever fills it decides the format of each value.
 */
package io.emma.android.model.internal;

/**
 * App version name, SDK build and device language.
 */
public class EMMASoftwareInfo {

    private String appVersion;
    private String sdkBuild;
    private String language;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getSdkBuild() {
        return sdkBuild;
    }

    public void setSdkBuild(String sdkBuild) {
        this.sdkBuild = sdkBuild;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
