/*
 * Small helpers shared by the screens: drawables, the user's thumbnail, styled countdown text,
 * email check, notification settings, store rating, the device IP and bitmap upload files.
 */
package es.jalberen.jobinpro.resources;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;

import androidx.core.content.ContextCompat;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.resources.views.CustomTypefaceLema;

import java.io.ByteArrayOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

public class Utils {

    public static Drawable getDrawableSrc(Context context, int drawableId) {
        return ContextCompat.getDrawable(context, drawableId);
    }

    /**
     * Url of the user's "Thumbnail" file, or null when the user has none (has() also keeps a
     * user fetched without that key from throwing).
     */
    public static String getUserThumbnail(ParseObject user) {
        ParseFile thumbnail = user.has("Thumbnail") ? user.getParseFile("Thumbnail") : null;
        return thumbnail != null ? thumbnail.getUrl() : null;
    }

    /**
     * Styles the value part of a label, from its first digit to the end, with the given size in
     * sp, typeface and the dark text colour; "Cierra en 01:02:03" styles "01:02:03". Text without
     * digits is styled whole.
     */
    public static CharSequence setColor(String text, int sizeSp, Typeface typeface, Context context) {
        SpannableString span = new SpannableString(text);
        int start = 0;
        while (start < text.length() && !Character.isDigit(text.charAt(start))) start++;
        if (start == text.length()) start = 0;

        span.setSpan(new AbsoluteSizeSpan(sizeSp, true), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new CustomTypefaceLema("", typeface), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blackJobin)), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Opens the system notification settings of this app (its app details before Android 8).
     */
    public static void goActivateNotifications(Context context) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Stores the answer as the user's "storeReview", so the prompt is not shown again, and opens
     * the app's store page when the user accepted.
     */
    public static void rateApp(Context context, boolean accepted) {
        ParseUser user = ParseUser.getCurrentUser();
        if (user != null) {
            user.put("storeReview", accepted);
            user.saveInBackground();
        }

        if (accepted) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
            } catch (ActivityNotFoundException e) {
                // No store app: the store page opens in the browser.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
            }
        }
    }

    /**
     * First non-loopback address of the device's interfaces, IPv4 or IPv6 (without zone), or ""
     * when there is none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress()) continue;

                    String host = address.getHostAddress();
                    boolean isIPv4 = address instanceof Inet4Address;
                    if (useIPv4 && isIPv4) return host;
                    if (!useIPv4 && !isIPv4) {
                        int zone = host.indexOf('%');
                        return (zone < 0 ? host : host.substring(0, zone)).toUpperCase(Locale.ROOT);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * PNG file of the bitmap, not saved yet.
     */
    public static ParseFile convertBitmapToParseFile(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return new ParseFile("image.png", stream.toByteArray());
    }
}
