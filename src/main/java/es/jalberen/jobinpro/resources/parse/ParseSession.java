/*
 * Session helpers shared by the splash, sign-in, home and settings screens: link this device's
 * installation to the user, close the session and delete the account.
 */
package es.jalberen.jobinpro.resources.parse;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.parse.ParseInstallation;
import com.parse.ParseUser;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.data.SashidoData;
import es.jalberen.jobinpro.data.SashidoRepository;
import es.jalberen.jobinpro.signIn.SignInActivity;

public class ParseSession {
    private static final String TAG = "ParseSession";

    /**
     * Stores the user on this device's installation, which sendPush targets through its "user"
     * field. This build has no Firebase Messaging client, so no FCM token is added: the
     * installation is saved with the user only.
     */
    public static void updateFirebaseInstallation(Context context) {
        ParseUser user = ParseUser.getCurrentUser();
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        if (user == null || installation == null) return;

        installation.put("user", user);
        installation.saveInBackground(e -> {
            if (e != null) Log.e(TAG, "updateFirebaseInstallation: " + e.getMessage());
        });
    }

    /**
     * Closes the session on the server (closeSessionAndroid) and here, then restarts at sign-in
     * with nothing left in the back stack.
     */
    public static void closeSession(Context context) {
        SashidoRepository.getInstance().logOut(new SashidoData.RegularCallback() {
            @Override
            public void success() {
                Intent intent = new Intent(context, SignInActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }

            @Override
            public void error() {
                Toast.makeText(context, context.getString(R.string.error2), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Deletes the current user's account and then closes the session.
     */
    public static void deleteUser(Context context) {
        ParseUser user = ParseUser.getCurrentUser();
        if (user == null) return;

        user.deleteInBackground(e -> {
            if (e == null) {
                closeSession(context);
            } else {
                Log.e(TAG, "deleteUser: " + e.getMessage());
                Toast.makeText(context, context.getString(R.string.error2), Toast.LENGTH_LONG).show();
            }
        });
    }
}
