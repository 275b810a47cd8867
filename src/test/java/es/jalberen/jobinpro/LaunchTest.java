package es.jalberen.jobinpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.jalberen.jobinpro.signIn.SignInActivity;
import es.jalberen.jobinpro.splash.SplashActivity;

/** The start: Android launches the manifest's launcher; with no user signed in it leads to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void tearDown() {
        AppDriver.resetParse();
    }

    @Test
    public void launcherShowsSplashThenSignIn() {
        Activity splash = AppDriver.launch();
        assertTrue(splash instanceof SplashActivity);
        System.out.println("Screen: " + AppDriver.screen(splash));

        Activity next = AppDriver.follow(20000);
        System.out.println("Screen: " + AppDriver.screen(next));
        assertEquals(SignInActivity.class, next.getClass());
    }
}
