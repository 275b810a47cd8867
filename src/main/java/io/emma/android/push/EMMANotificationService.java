package io.emma.android.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.annotation.RequiresApi;

import io.emma.android.activities.EMMAInternalPushActivity;
import io.emma.android.model.internal.EMMANotification;
import io.emma.android.utils.EMMALog;
import io.emma.android.utils.EMMAParcelableUtils;
import io.emma.android.utils.EMMAUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Provides a fast and easy means to manage push notifications for EMMA internal
 * purposes.
 */
class EMMANotificationService {

    private Context context;
    private EMMANotification notificationData;

    /**
     * Holds the provided application context to be used further in the Notification
     * creation queue.
     * @param context The current application context to hold for further notification usage.
     */
    EMMANotificationService(Context context) {
        this.context = context;
    }

    /**
     * Constructs a new intent representing an EMMA-aware notification action.
     * Once executed properly, this intent will be caught by EMMA's instance of EMMAInternalPushActivity.
     * @return Intent which, once executed, will trigger the EMMAInternalPushActivity.
     */
    private Intent buildIntentToExecute() {
        // The marshalled notification is the only way EMMAInternalPushActivity receives the push
        // data, so the model has to be attached before this method runs.
        Intent execute = new Intent(context.getApplicationContext(), EMMAInternalPushActivity.class);
        execute.putExtra("eMMa_new_notification", EMMAParcelableUtils.marshall(notificationData));
        execute.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        execute.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // NEW_TASK is needed because the intent can be launched from a context that is not an
        // activity.
        execute.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return execute;
    }

    /**
     * Attach an EMMANotification to this notification instance. The values from this model
     * will serve as a source of attributes for the notification being built.
     * @param notificationData EMMANotification from which all data will be extracted.
     * @return This insance of EMMANotificationService.
     */
    EMMANotificationService withNotification(EMMANotification notificationData) {
        this.notificationData = notificationData;
        return this;
    }

    /**
     * Builds and displays the actual notification based on the data previously passed
     * by call to "withNotification" method.
     */
    @SuppressWarnings("ALL")
    public void show() {
        // Without withNotification nothing is shown at all.
        if (notificationData != null) {
            // The nesting works out as follows. No icon (resource <= 0) means nothing is shown,
            // only an error is logged. An icon with a picture starts a fetch. An icon without a
            // picture builds the notification at once.
            if (notificationData.getPicture() != null || notificationData.getIconResource() <= 0) {
                if (notificationData.getIconResource() > 0) {
                    // The notification is built later, in onPostExecute. If the fetch fails, it is
                    // still shown, just without a bitmap.
                    new Fetcher(this).execute(notificationData.getPicture());
                } else {
                    EMMALog.e("Error: Notification icon hasn't been added");
                }
            } else {
                createNotification(null);
            }
        }
    }

    /**
     * Adds defaults and flags to the notification being built.
     * @param not the notification being built.
     */
    private void addDefaultsAndFlags(Notification not) {
        // A custom sound is played right away through Ringtone instead of being attached to the
        // notification. Only when no custom sound resolves does the system default sound get
        // added.
        Uri alarmSound = EMMAUtils.getResourceSound(context, notificationData.getSound());
        if (alarmSound == null) {
            not.defaults |= Notification.DEFAULT_SOUND;
        } else {
            try {
                Ringtone r = RingtoneManager.getRingtone(context, alarmSound);
                // Playback failures are logged and swallowed so that they never stop the
                // notification from being shown.
                r.play();
            } catch (Exception e) {
                EMMALog.d("Ring Tone Manager error");
            }
        }
        not.flags |= Notification.FLAG_AUTO_CANCEL;
        not.flags |= Notification.FLAG_SHOW_LIGHTS;
        not.defaults |= Notification.DEFAULT_VIBRATE;
    }

    /**
     * Shows a notification previously prepared by #createNotification(Bitmap).
     *
     * @param not The notification to show. Must not be null.
     */
    private void showNotification(Notification not) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        addDefaultsAndFlags(not);
        // The id must parse as a decimal int, for example "42" becomes 42. A non-numeric id throws
        // NumberFormatException. A repeated id replaces the notification already showing under it.
        if (nm != null) nm.notify(Integer.valueOf(notificationData.getId()), not);
    }

    /**
     * Retrieves a bitmap from the provided URL.
     * @param url Url representing desired bitmap resource.
     * @return Bitmap representing the desired resource.
     * @throws IOException
     */
    private static Bitmap getBitmapFromURL(String url) throws IOException {
        java.net.URL myUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) myUrl.openConnection();
        try {
            connection.setDoInput(true);
            connection.connect();
            // decodeStream yields null for undecodable data. The caller then simply builds a
            // notification without a picture.
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Method for notification creation and setup to further display.
     * @param bm Bitmap that will possibly be included into notification.
     */
    private void createNotification(Bitmap bm) {
        Intent toExecute = buildIntentToExecute();
        // The notification id is reused as the request code, and FLAG_UPDATE_CURRENT replaces the
        // extras when an id repeats. FLAG_ONE_SHOT lets each one fire only once.
        PendingIntent contentIntent = PendingIntent.getActivity(context, Integer.valueOf(notificationData.getId()), toExecute, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification not = makeNotification(contentIntent, bm);
        showNotification(not);
    }

    /**
     * Factory method for OS-specific notifications via EMMANotification model.
     * @param toExecute PendingIntent that will be executed on notification click
     * @return Notification to be currently displayed. Will differ depending on the application SDK level.
     */
    private Notification makeNotification(PendingIntent toExecute, Bitmap bm) {
        String title = EMMAUtils.getApplicationLabel(context);
        // The branches are checked from the highest API level down, because only O and above need
        // a channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return makeNotification26OrHigher(title, toExecute, bm, notificationData.getNotificationColor());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return makeNotification24rHigher(title, toExecute, bm, notificationData.getNotificationColor());
        } else {
            return makeNotification21OrHigher(title, toExecute, bm, notificationData.getNotificationColor());
        }
    }

    /**
     * Notification creation for OS versions 4.0.3 and higher.
     * @param title The intent's title.
     * @param toExecute PendingIntent to be executed when user clicks on notification.
     * @param bm Bitmap that will possibly be set as notification's background.
     * @return Notification built on provided data.
     */
    @SuppressWarnings("deprecation")
    private Notification makeNotification15OrHigher(String title, PendingIntent toExecute, Bitmap bm) {
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(notificationData.getMessage())
                .setTicker(notificationData.getMessage())
                .setSmallIcon(notificationData.getIconResource())
                .setContentIntent(toExecute);
        if (bm != null)
            builder.setLargeIcon(bm);
        return builder.getNotification();
    }

    /**
     * Notification creation for OS versions higher than 4.1.
     * @param title The intent's title.
     * @param toExecute PendingIntent to be executed when user clicks on notification.
     * @param bm Bitmap that will possibly be set as notification's background.
     * @return Notification built on provided data.
     */
    private Notification makeNotification16OrHigher(String title, PendingIntent toExecute, Bitmap bm) {
        Notification.Builder b = new Notification.Builder(context)
                .setTicker(notificationData.getMessage())
                .setContentTitle(title)
                .setContentText(notificationData.getMessage())
                .setSmallIcon(notificationData.getIconResource())
                .setContentIntent(toExecute);

        if (bm != null) {
            b.setStyle(new Notification.BigPictureStyle()
                    .setBigContentTitle(title)
                    .setSummaryText(notificationData.getMessage())
                    .bigLargeIcon(bm)
                    .bigPicture(bm));
        } else {
            b.setStyle(new Notification.BigTextStyle().bigText(notificationData.getMessage()));
        }
        return b.build();
    }

    /**
     * Notification creation for OS versions higher than 5.0.
     * @param title The intent's title.
     * @param toExecute PendingIntent to be executed when user clicks on notification.
     * @param bm Bitmap that will possibly be set as notification's background.
     * @param color The color of the notification itself.
     * @return Notification built on provided data.
     */
    private Notification makeNotification21OrHigher(String title, PendingIntent toExecute, Bitmap bm, int color) {
        Notification.Builder b = new Notification.Builder(context)
                .setStyle(new Notification.BigTextStyle().bigText(notificationData.getMessage()))
                .setTicker(notificationData.getMessage())
                .setContentTitle(title)
                .setContentText(notificationData.getMessage())
                .setSmallIcon(notificationData.getIconResource())
                .setContentIntent(toExecute);
        if (bm != null) {
            // The picture style replaces the big-text style set above, so the text-only style
            // applies only when there is no bitmap.
            b.setStyle(new Notification.BigPictureStyle()
                    .setBigContentTitle(title)
                    .setSummaryText(notificationData.getMessage())
                    .bigLargeIcon(bm)
                    .bigPicture(bm));
        } else {
            b.setStyle(new Notification.BigTextStyle().bigText(notificationData.getMessage()));
        }

        // -1 marks "no color configured", which leaves the system default color in place.
        if (color != -1) {
            b.setColor(color);
        }
        return b.build();
    }

    /**
     * Notification creation for OS versions higher than 7.0.
     * @param title The intent's title.
     * @param toExecute PendingIntent to be executed when user clicks on notification.
     * @param bm Bitmap that will possibly be set as notification's background.
     * @param color The color of the notification itself.
     * @return Notification built on provided data.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private Notification makeNotification24rHigher(String title, PendingIntent toExecute, Bitmap bm, int color) {
        Notification.Builder b = new Notification.Builder(context)
                .setStyle(new Notification.BigTextStyle().bigText(notificationData.getMessage()))
                .setTicker(notificationData.getMessage())
                .setContentText(notificationData.getMessage())
                .setSmallIcon(notificationData.getIconResource())
                .setContentIntent(toExecute);
        if (bm != null) {
            b.setLargeIcon(bm);
            b.setStyle(new Notification.BigPictureStyle()
                    .setSummaryText(notificationData.getMessage())
                    .bigLargeIcon(bm)
                    .bigPicture(bm));
        } else {
            b.setStyle(new Notification.BigTextStyle().bigText(notificationData.getMessage()));
        }

        if (color != -1) {
            b.setColor(color);
        }
        return b.build();
    }

    /**
     * Notification creation for OS versions higher than 8.0.
     * @param title The notification title.
     * @param toExecute PendingIntent to be executed when user clicks on notification.
     * @param bm Bitmap that will possibly be set as notification's background.
     * @param color The color of the notification itself.
     * @return Notification built on provided data.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private Notification makeNotification26OrHigher(String title, PendingIntent toExecute, Bitmap bm, int color) {
        Notification.Builder b = new Notification.Builder(context)
                .setStyle(new Notification.BigTextStyle().bigText(notificationData.getMessage()))
                .setTicker(notificationData.getMessage())
                .setContentText(notificationData.getMessage())
                .setSmallIcon(notificationData.getIconResource())
                .setContentIntent(toExecute);
        if (bm != null) {
            b.setLargeIcon(bm);
            b.setStyle(new Notification.BigPictureStyle()
                    .setSummaryText(notificationData.getMessage())
                    .bigLargeIcon(bm)
                    .bigPicture(bm));
        } else {
            b.setStyle(new Notification.BigTextStyle().bigText(notificationData.getMessage()));
        }

        if (color != -1) {
            b.setColor(color);
        }

        // The old label-based channel is deleted before the current one is opened, so users do not
        // see two channels for the same app.
        removeOldNotificationChannel();
        String channelid = openNotificationChannel();
        // A null channel id, which only happens when no NotificationManager is available, leaves
        // the builder without a channel.
        if (channelid != null) b.setChannelId(channelid);

        return b.build();
    }

    /**
     * Prepares a notification channel, opening if it doesn't exist yet.
     * @return String representing opened notification channel.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private String openNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            String notificationChannelId = notificationData.getNotificationChannelId();
            String notificationChannelName = notificationData.getNotificationChannelName();

            final String channelId;
            final String channelName;

            if (notificationChannelId != null) {
                // An existing channel is passed back to createNotificationChannel so that only its
                // name gets updated. Its importance stays as it is, since the system keeps the
                // user's settings for a channel that already exists.
                NotificationChannel notificationChannel = notificationManager.
                        getNotificationChannel(notificationChannelId);
                if (notificationChannel != null) {
                    if (notificationChannelName != null) notificationChannel.setName(notificationChannelName);
                    notificationManager.createNotificationChannel(notificationChannel);
                    return notificationChannelId;
                }

                channelId = notificationChannelId;
                channelName = notificationChannelName == null ?
                        EMMAUtils.getApplicationLabel(context) :
                        notificationChannelName;
            } else {
                // Without a configured channel id, every notification shares this one default
                // channel.
                channelId = "emma_ch";
                channelName = notificationChannelName == null ?
                        EMMAUtils.getApplicationLabel(context) :
                        notificationChannelName;
            }

            // Importance takes effect only when the channel is first created. Later calls cannot
            // raise or lower it.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(mChannel);
            return channelId;
        }
        return null;
    }

    private String removeOldNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This name depends on the app label, so changing the label means the old channel will no
        // longer be matched.
        String channelId = "emma_channel_" + EMMAUtils.getApplicationLabel(context);
        if (notificationManager != null) {
            notificationManager.deleteNotificationChannel(channelId);
        }
        return channelId;
    }

    /**
     * Support class for fetching notification data from provided remote resource.
     */
    private static class Fetcher extends AsyncTask<String, Void, Bitmap> {

        /**
         * The external notification service that is used as a tool for actually
         * showing the notification as a result of this AsyncTask.
         */
        private EMMANotificationService each;

        /**
         * Creates a new AsyncTask for receiving data and displaying it as a push notification.
         * @param each an external notification service that will do all the work as a result of this task.
         */
        Fetcher(EMMANotificationService each) {
            this.each = each;
        }

        /**
         * Does all the fetching inside an async task.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                // Only the first parameter is used, and show() always passes the picture URL.
                bitmap = EMMANotificationService.getBitmapFromURL(params[0]);
            } catch (IOException e) {
                // do nothing
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            // This runs on the main thread after the fetch and completes the same steps show()
            // takes when there is no picture.
            if (each != null) each.createNotification(bmp);
        }
    }

}
