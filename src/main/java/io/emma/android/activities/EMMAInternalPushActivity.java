/*
 * Activity with no UI that handles an opened notification. It reads a marshalled EMMANotification
 * from the "eMMa_new_notification" byte extra, marks that push as seen, stores the notification
 * through EMMADataController and launches the activity the notification names. It finishes itself
 * in every case, including when the extra is missing or empty or does not unmarshal, so it never
 * stays on screen.
 */
package io.emma.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.emma.android.controllers.EMMADataController;
import io.emma.android.controllers.EMMAPushController;
import io.emma.android.model.internal.EMMANotification;
import io.emma.android.utils.EMMAParcelableUtils;

public class EMMAInternalPushActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getIntent() != null) {
            byte[] notificationData = getIntent().getByteArrayExtra("eMMa_new_notification");
            if (notificationData != null && notificationData.length > 0) {
                // The bytes are rebuilt through the Parcelable CREATOR. A null result skips the
                // seen mark, the save and the launch alike.
                EMMANotification notification = EMMAParcelableUtils.unMarshall(notificationData, EMMANotification.CREATOR);
                if (notification != null) {
                    EMMAPushController.markPushAsSeen(getApplicationContext(), notification.getId());
                    Intent intent = new Intent(EMMAInternalPushActivity.this, notification.getActivityToExecute());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    saveNotificationData(this.getApplicationContext(), notification);
                    startActivity(intent);
                }
            }
        }
        finish();
    }

    private void saveNotificationData(Context context, EMMANotification notification) {
        EMMADataController dataController = new EMMADataController(context);
        dataController.saveNotification(notification);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
