package io.emma.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ManifestInfo {

    /**
     * The application's meta-data from the manifest; null when it has none or cannot be read.
     */
    public static Bundle getApplicationMetadata(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            EMMALog.e("Application info not found", e);
            return null;
        }
    }
}
