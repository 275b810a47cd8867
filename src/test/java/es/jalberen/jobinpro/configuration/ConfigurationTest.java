/*
 * Covers the settings screen reached from home. settings() grants the notification permission,
 * opens home for the jober and follows the config button. click() taps a view and returns the next
 * intent started within 5 s. One test checks that every row starts the intended intent or screen.
 * The others cover account deletion, its refusal with a balance or a subscription, and logging
 * out, including that a later launch stays on sign-in.
 */
package es.jalberen.jobinpro.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import es.jalberen.jobinpro.AppDriver;
import es.jalberen.jobinpro.Backend;
import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.configuration.promos.PromosActivity;
import es.jalberen.jobinpro.profile.ProfileTest;
import es.jalberen.jobinpro.signIn.SignInActivity;
import es.jalberen.jobinpro.viewer.WebViewActivity;

/** Settings, from the launcher with a signed-in jober through home's menu. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    @After
    public void tearDown() {
        AppDriver.resetParse();
    }

    /** Signs a new jober in, starts the app and opens settings from home. */
    private static Activity settings(String userId) {
        // The permission is granted before any screen starts, so the screens run with it already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Activity home = ProfileTest.home(userId);
        home.findViewById(R.id.btConfig).performClick();
        Activity settings = AppDriver.follow(5000);
        assertEquals(ConfigurationActivity.class, settings.getClass());
        return settings;
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns null if nothing starts within 5 s. A row that opens nothing then fails at the
        // caller's first use of the intent.
        return AppDriver.nextStarted(5000);
    }

    @Test
    public void eachRowOpensWhatItNames() {
        String id = Backend.jober("Tasks", 1);
        // A silver certification row with no State yet shows the level name.
        Backend.create("Certification", Backend.json("User", Backend.pointer("_User", id), "Level", 2));
        Activity settings = settings(id);
        String app = RuntimeEnvironment.getApplication().getPackageName();
        // Certification Level 2 must show the silver string. The text can arrive late, so the test
        // waits up to 5 s.
        assertTrue(AppDriver.waitFor(() -> settings.getString(R.string.silver)
                .equals(((TextView) settings.findViewById(R.id.tvNLevel)).getText().toString()), 5000));

        Intent share = click(settings, R.id.btShare);
        // Sharing is wrapped in a chooser, and the actual ACTION_SEND intent sits in its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(settings.getString(R.string.shareMessage), send.getStringExtra(Intent.EXTRA_TEXT));

        // The promos screen is started from the recorded intent, since Robolectric does not start
        // it on its own.
        Activity promos = AppDriver.start(click(settings, R.id.btPromos));
        assertEquals(PromosActivity.class, promos.getClass());
        promos.findViewById(R.id.btCode).performClick();
        // An empty code is refused locally with the mustWriteCode toast.
        assertEquals(promos.getString(R.string.mustWriteCode), ShadowToast.getTextOfLatestToast());
        ((EditText) promos.findViewById(R.id.etCode)).setText("verano");
        promos.findViewById(R.id.btCode).performClick();
        // A code the backend does not accept yields the codeError toast.
        assertEquals(promos.getString(R.string.codeError), ShadowToast.getTextOfLatestToast());

        Intent notifications = click(settings, R.id.btNotifications);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
        // EXTRA_APP_PACKAGE carries the app's own package, so the system notification page targets
        // this app.
        assertEquals(app, notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        assertEquals(AdvancedConfigActivity.class.getName(), click(settings, R.id.btAdvanced).getComponent().getClassName());

        Intent terms = click(settings, R.id.btTerms);
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        // Only a fragment of each URL is checked.
        assertTrue(terms.getStringExtra("URL").contains("terminosycondiciones"));
        Intent policy = click(settings, R.id.btPolicy);
        assertEquals(WebViewActivity.class.getName(), policy.getComponent().getClassName());
        assertTrue(policy.getStringExtra("URL").contains("politicaprivacidad"));

        Activity help = AppDriver.start(click(settings, R.id.btHelp));
        assertEquals(HelpActivity.class, help.getClass());
        help.findViewById(R.id.btBack).performClick();
        // Back finishes the help screen instead of starting another.
        assertTrue(help.isFinishing());
    }

    @Test
    public void deletingTheAccountRemovesTheUserAndShowsSignIn() {
        String userId = Backend.jober("Tasks", 1);
        Activity advanced = AppDriver.start(click(settings(userId), R.id.btAdvanced));
        advanced.findViewById(R.id.btDelete).performClick();
        assertTrue(AppDriver.dialog().contains(advanced.getString(R.string.deleteUser2)));
        // Confirms the deletion in the dialog whose text was just checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btAction).performClick();

        // Deletion involves the backend, so the test allows 20 s for the sign-in intent.
        Intent next = AppDriver.nextStarted(20000);
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        // The user row must be gone from the backend, and the local current user must be cleared
        // too.
        assertEquals(0, Backend.find("_User", Backend.json("objectId", userId)).length());
        assertNull(ParseUser.getCurrentUser());
    }

    /** A balance or a subscription keeps the account: each shows why and deletes nothing. */
    @Test
    public void deletingIsRefusedWithBalanceOrSubscription() {
        // An active UserSubscription row, pointed to from the second jober below.
        String subscription = Backend.create("UserSubscription", Backend.json("Active", true));
        // Each case pairs a user id with the string its refusal dialog must contain: a balance of
        // 12.5 gives cantDeleteUser, and a linked subscription gives activeSubscription2.
        Object[][] cases = {{Backend.jober("Saldo", 12.5), R.string.cantDeleteUser},
                {Backend.jober("UserSubscription", Backend.pointer("UserSubscription", subscription)), R.string.activeSubscription2}};
        for (Object[] c : cases) {
            Backend.signIn((String) c[0]);
            // Opens the advanced screen directly, skipping home, after signing in the case's user.
            Activity advanced = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), AdvancedConfigActivity.class));
            advanced.findViewById(R.id.btDelete).performClick();
            assertTrue(AppDriver.dialog().contains(advanced.getString((Integer) c[1])));
            // The user still exists, so the refusal deleted nothing.
            assertEquals(1, Backend.find("_User", Backend.json("objectId", c[0])).length());
        }
    }

    @Test
    public void loggingOutShowsSignInAndARestartStaysThere() {
        String userId = Backend.jober("Tasks", 1);
        Activity settings = settings(userId);
        settings.findViewById(R.id.btCloseSession).performClick();
        // The whole dialog text is compared, including the leading space and the order of the
        // buttons.
        assertEquals(" [¿Seguro que quieres cerrar sesión?] [Cancelar] [Cerrar sesión]", AppDriver.dialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.btAction).performClick();

        Intent next = AppDriver.nextStarted(20000);
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK must be set, so the earlier screens are dropped from the task when sign-in
        // starts.
        assertNotEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertNull(ParseUser.getCurrentUser());

        // A fresh launch after logging out must still end on sign-in, since no user is signed in.
        AppDriver.launch();
        assertEquals(SignInActivity.class, AppDriver.follow(20000).getClass());
    }
}
