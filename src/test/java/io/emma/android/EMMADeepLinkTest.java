package io.emma.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import es.jalberen.jobinpro.AppDriver;
import es.jalberen.jobinpro.splash.SplashActivity;
import io.emma.android.activities.EMMADeepLinkActivity;

/** Deep links and short links open the app through EMMADeepLinkActivity and report the click. */
@RunWith(RobolectricTestRunner.class)
public class EMMADeepLinkTest {

    @Before
    public void setUp() {
        StandIn.ownQueue();
    }

    @After
    public void tearDown() {
        AppDriver.resetParse();
    }

    /** The activity Android picks for a link, as it would resolve it from the manifest. */
    private static Intent view(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // resolveActivity matches the intent against the manifest's intent filters. The assertion
        // fails if the link's scheme, host or path is not handled by EMMADeepLinkActivity.
        intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        assertEquals(EMMADeepLinkActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void deepLinkOpensTheAppAndReportsTheClick() throws Exception {
        AppDriver.launch();
        AppDriver.follow(20000);
        // The return value is ignored: the call only waits until the session has stored its device
        // id.
        StandIn.udid();
        // The random source makes the text searched for unique, so await cannot match a request
        // left on the server by an earlier run.
        String source = UUID.randomUUID().toString();
        String link = "https://jobinpro.powlink.io/trabajos?entw=" + source;

        AppDriver.start(view(link));

        Intent opened = AppDriver.nextStarted(5000);
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(link, opened.getDataString());
        // The entw query value of the link is expected back as e_ecid in the reported operation.
        StandIn.await("operations", "\"e_ecid\":\"" + source + "\"");
    }

    @Test
    public void shortLinkIsResolvedByTheServer() throws Exception {
        AppDriver.launch();
        AppDriver.follow(20000);
        StandIn.udid();
        String code = "j" + UUID.randomUUID().toString().substring(0, 8);
        String resolved = "https://jobinpro.powlink.io/trabajos?entw=" + code;
        // Queues the answer the server gives to stu/resolve, so the short code resolves to a link
        // whose entw value is that same code.
        StandIn.reply("stu/resolve", new JSONObject().put("data", new JSONObject().put("url", resolved)));

        AppDriver.start(view("https://pwlnk.io/$" + code));

        StandIn.await("operations", "\"stu_id\":\"" + code + "\"");
        Intent opened = AppDriver.nextStarted(10000);
        // Started intents that carry no data are skipped until one arrives with the resolved link.
        while (opened != null && opened.getData() == null) {
            opened = AppDriver.nextStarted(10000);
        }
        assertEquals(resolved, opened.getDataString());
    }
}
