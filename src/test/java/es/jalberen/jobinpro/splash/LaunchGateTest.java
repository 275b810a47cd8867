/*
 * Drives the splash screen through several launches that differ only in server data and device
 * state, and checks which screen each launch leads to. Users and Config flags are put in place
 * through Backend, the app is started and followed through AppDriver, and Robolectric shadows
 * supply the notification permission, the network state and the toasts. Within each test the
 * launches run one after another against the same backend, so each step depends on what the step
 * before it left behind.
 */
package es.jalberen.jobinpro.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import es.jalberen.jobinpro.AppDriver;
import es.jalberen.jobinpro.Backend;
import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.home.HomeActivity;
import es.jalberen.jobinpro.modals.MaintenanceActivity;
import es.jalberen.jobinpro.modals.MinSDKActivity;
import es.jalberen.jobinpro.signIn.SignInActivity;
import es.jalberen.jobinpro.signIn.TermsConditionsActivity;

/** The splash picks the first screen from the server's Config and the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class LaunchGateTest {

    @Before
    public void setUp() {
        // Home asks for it; the user has granted it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Runs after every test, including a failed one, so the Parse state left by one test's
     * launches does not reach the next test.
     */
    @After
    public void tearDown() {
        AppDriver.resetParse();
    }

    @Test
    public void signedInUserGoesHomeThroughOutdatedTermsOrIsSignedOutWhenInactive() {
        Backend.signIn(Backend.jober("Tasks", 2));
        AppDriver.launch();
        assertEquals(HomeActivity.class, AppDriver.follow(20000).getClass());

        // The Terms field uses Parse's Date encoding, an object with __type "Date" and an iso
        // string. The test expects an acceptance date of 2020-01-01 to send the user to the terms
        // screen first.
        Backend.signIn(Backend.jober("Tasks", 2, "Terms", Backend.json("__type", "Date", "iso", "2020-01-01T00:00:00.000Z")));
        Activity splash = AppDriver.launch();
        Activity terms = AppDriver.follow(20000);
        assertEquals(TermsConditionsActivity.class, terms.getClass());
        terms.findViewById(R.id.btOk).performClick();
        assertTrue(AppDriver.waitFor(terms::isFinishing, 10000));
        // The splash only moves on once the terms screen's result reaches it, so the result of the
        // finished activity is handed back explicitly before the test follows on to Home.
        AppDriver.returnResult(terms, splash);
        assertEquals(HomeActivity.class, AppDriver.follow(5000).getClass());

        // An inactive user is expected to be signed out (getCurrentUser is null), to see the
        // userNotActive toast and to land on sign-in instead of Home.
        Backend.signIn(Backend.jober("Active", false));
        AppDriver.launch();
        assertEquals(SignInActivity.class, AppDriver.follow(20000).getClass());
        assertEquals(splash.getString(R.string.userNotActive), ShadowToast.getTextOfLatestToast());
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void maintenanceOldVersionAndNoNetworkStopAtTheStart() {
        // The Config is the shared server's: each flag is set only while the splash reads it.
        try {
            Backend.config("serverInMaintenance", true, false);
            AppDriver.launch();
            // nextStarted gives the intent that was started rather than a created activity, so
            // only the target class name is compared.
            assertEquals(MaintenanceActivity.class.getName(), AppDriver.nextStarted(20000).getComponent().getClassName());
        } finally {
            Backend.config("serverInMaintenance", false, false);
        }
        try {
            // The test relies on 149 being above this build's version and on 148 not being above
            // it.
            Backend.config("minVersionProAndroid", 149, false);
            AppDriver.launch();
            assertEquals(MinSDKActivity.class.getName(), AppDriver.nextStarted(20000).getComponent().getClassName());
        } finally {
            Backend.config("minVersionProAndroid", 148, false);
        }

        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the app see no connection. The splash then starts nothing
        // within 3000 and shows only the noInternet toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppDriver.launch();
        assertNull(AppDriver.nextStarted(3000));
        assertEquals(app.getString(R.string.noInternet), ShadowToast.getTextOfLatestToast());
    }
}
