package es.jalberen.jobinpro.resources;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import es.jalberen.jobinpro.R;

/**
 * Phone prefixes for sign-in and the dial-or-warn step when contacting a client.
 */
public class Phone {

    /**
     * Country prefixes offered at sign-in (Spain's 9-digit numbers, which the screen requires),
     * with the icon shown beside each.
     */
    public static Pair<String[], Integer[]> getFlags(Context context) {
        return new Pair<>(
                new String[]{"+34"},
                new Integer[]{R.drawable.ic_circular});
    }

    /**
     * Opens the dialer with the phone filled in. A client reachable by chat only (direct false)
     * or without a phone ("noPhone" or empty) gets a warning instead.
     */
    public static void isOkToCall(Context context, String phone, boolean direct) {
        if (!direct || phone == null || phone.isEmpty() || phone.equals("noPhone")) {
            PopUp.showPromptUnderstood(context, context.getString(R.string.error3), context.getString(R.string.noPhone));
            return;
        }

        // ACTION_DIAL needs no call permission; the user confirms the call in the phone app.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }
}
