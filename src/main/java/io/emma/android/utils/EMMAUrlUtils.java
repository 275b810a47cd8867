package io.emma.android.utils;

import java.util.Locale;

public class EMMAUrlUtils {

    /**
     * True only for http and https addresses; app schemes and null give false.
     */
    public static boolean isWebAddress(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
}
