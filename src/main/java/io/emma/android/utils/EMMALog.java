package io.emma.android.utils;

import android.util.Log;

/**
 * SDK logging under one tag. Messages are always written; getLevel reports the lowest level the
 * tag is set to print (for example with "setprop log.tag.eMMa VERBOSE").
 */
public class EMMALog {

    private static final String TAG = "eMMa";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void i(String message, Throwable throwable) {
        Log.i(TAG, String.valueOf(message), throwable);
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }

    /**
     * The lowest android.util.Log level enabled for the tag; ASSERT when none is.
     */
    public static int getLevel() {
        for (int level = Log.VERBOSE; level < Log.ASSERT; level++) {
            if (Log.isLoggable(TAG, level)) {
                return level;
            }
        }
        return Log.ASSERT;
    }
}
