/*
 * Turns an incoming push intent into an EMMANotification and hands it to EMMANotificationService
 * for display. Messages without the "eMMa" extra are logged and dropped. A "keep-alive" extra
 * records an alive event and resets the operation queue instead of showing anything. Otherwise the
 * intent extras are combined with the stored push options. Every path that does not build a
 * notification returns null, so handleNotification then shows nothing.
 */
package io.emma.android.push;

import android.content.Context;
import android.content.Intent;

import io.emma.android.controllers.EMMAController;
import io.emma.android.controllers.EMMADataController;
import io.emma.android.model.EMMAPushOptions;
import io.emma.android.model.internal.EMMANotification;
import io.emma.android.utils.EMMALog;

class PushNotificationsManager {

    static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";

    static void handleNotification(Context context, Intent intent) {
        EMMANotification notification = prepareNotification(context, intent);
        if (notification != null) {
            new EMMANotificationService(context).withNotification(notification).show();
        }
    }

    private static EMMANotification prepareNotification(Context context, Intent intent) {
        EMMADataController dataController = new EMMADataController(context);

        String eMMASigned = intent.getStringExtra("eMMa");
        String eMMAAPP =  intent.getStringExtra("keep-alive");

        if (eMMASigned == null) {
            EMMALog.d("GCM Message Received and Discarded...");
        } else {
            if (eMMAAPP != null) {
                EMMAController controller = new EMMAController(context);
                // Keep-alive messages fall through to return null, so no notification is shown for
                // them.
                controller.getEventController().trackEvent("emma_im_alive", null, false);
                controller.getOperationQueue().reset();
            } else {
                String message = intent.getStringExtra("message");
                String pid = intent.getStringExtra("productId");
                String id = intent.getStringExtra("id");
                String url = intent.getStringExtra("url");
                String picture = intent.getStringExtra("richPicture");
                String sound =  intent.getStringExtra("sound");

                String details = "M:" + message + " PID:" + pid + " ID:" + id + " URL:" + url + " PICTURE:" + picture + " SOUND:" + sound;
                EMMALog.d("EMMA push notification received (" + details + ")");

                EMMAPushOptions pushOptions = dataController.getPushOptions();
                // The id is required because EMMANotificationService parses it with
                // Integer.valueOf as both the notify id and the PendingIntent request code.
                if (pushOptions != null && id != null) {
                    Class<?> activityToOpen = pushOptions.getActivityToOpen();
                    if (activityToOpen != null) {
                        // Icon and color come from the stored options: an icon of zero or less
                        // makes show() log an error instead of displaying, and a color of -1 keeps
                        // the system default.
                        return new EMMANotification.Builder(id, url, message, pid, picture, sound)
                                .setIconResource(pushOptions.getNotificationIcon())
                                .setNotificationColor(pushOptions.getNotificationColor())
                                .setActivityForOpen(activityToOpen)
                                .setNotificationChannelId(pushOptions.getNotificationChannelId())
                                .setNotificationChannelName(pushOptions.getNotificationChannelName())
                                .build();
                    }
                }
            }
        }

        return null;
    }

}
