package io.emma.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push broadcasts (PushNotificationsManager.RECEIVE_ACTION) and hands them to
 * PushNotificationsManager, which shows the EMMA ones.
 */
public class EMMAPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && PushNotificationsManager.RECEIVE_ACTION.equals(intent.getAction())) {
            PushNotificationsManager.handleNotification(context, intent);
        }
    }
}
