/*
 * Signs in a jober and reaches Home. It then sends the broadcast that a push delivery uses,
 * carrying the eMMa, id and message extras, and follows it through the notification, the SDK's
 * EMMAInternalPushActivity and back to Home. StandIn confirms the setviewed report and reads the
 * SDK's eMMaPushPending preference. That preference must be true after the tap and false once Home
 * has handled the intent.
 */
package io.emma.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;

import es.jalberen.jobinpro.AppDriver;
import es.jalberen.jobinpro.Backend;
import es.jalberen.jobinpro.home.HomeActivity;
import io.emma.android.activities.EMMAInternalPushActivity;

/** Push, started by the app: a push broadcast is shown as a notification whose tap opens Home, which hands it to the SDK. */
@RunWith(RobolectricTestRunner.class)
public class EMMAPushTest {

    @Before
    public void setUp() {
        StandIn.ownQueue();
    }

    @After
    public void tearDown() {
        AppDriver.resetParse();
    }

    @Test
    public void pushIsShownAndOpensHome() throws Exception {
        Backend.signIn(Backend.jober());
        AppDriver.launch();
        HomeActivity home = (HomeActivity) AppDriver.follow(20000);
        StandIn.udid();

        // The random id also serves as the notification id, which is how the NotificationManager
        // shadow looks the notification up.
        int id = 1000 + new Random().nextInt(1000000);
        // setPackage limits the broadcast to this app's own receivers.
        home.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(home.getPackageName())
                .putExtra("eMMa", "1").putExtra("id", String.valueOf(id)).putExtra("message", "Nuevo trabajo cerca de ti"));
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // waitFor returns without failing when its tries run out, so the assertNotNull below is
        // what reports a notification that never appeared.
        StandIn.waitFor(() -> shadowOf(manager).getNotification(id) != null);
        Notification notification = shadowOf(manager).getNotification(id);
        assertNotNull(notification);
        assertEquals("Nuevo trabajo cerca de ti", shadowOf(notification).getContentText().toString());

        // Tapping it opens the SDK's trampoline, which marks it seen and opens Home.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(EMMAInternalPushActivity.class.getName(), tapped.getComponent().getClassName());
        AppDriver.start(tapped);
        Intent opened = AppDriver.nextStarted(5000);
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        StandIn.await("setviewed", String.valueOf(id));
        assertTrue(StandIn.prefs().getBoolean("eMMaPushPending", false));

        // Home's onNewIntent is called directly with the intent the trampoline started. After it
        // runs, the pending flag must have been cleared.
        home.onNewIntent(opened);
        assertFalse(StandIn.prefs().getBoolean("eMMaPushPending", true));
    }
}
