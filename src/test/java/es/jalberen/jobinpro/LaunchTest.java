package es.jalberen.jobinpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.jalberen.jobinpro.home.HomeActivity;
import es.jalberen.jobinpro.signIn.SignInActivity;
import es.jalberen.jobinpro.splash.SplashActivity;

/**
 * The start: Android launches the manifest's launcher; with no user signed in it leads to sign-in.
 * With -Dphone=+34612345678 (a registered user's phone) that user first signs in as the app does,
 * with the code the backend sends to the phone, and the start leads home.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void tearDown() {
        AppDriver.resetParse();
    }

    @Test
    public void launcherShowsSplashThenSignIn() throws Exception {
        String phone = System.getProperty("phone");
        if (phone != null) {
            JSONObject user = Backend.find("_User", Backend.json("Phone", phone)).getJSONObject(0);
            Backend.request("POST", "functions/logInUser", Backend.json("userId", user.getString("objectId"), "phone", phone));
            ParseUser.logIn(user.getString("username"), Backend.smsCode(phone));
        }
        Activity splash = AppDriver.launch();
        assertTrue(splash instanceof SplashActivity);
        System.out.println("Screen: " + AppDriver.screen(splash));

        Activity next = AppDriver.follow(20000);
        System.out.println("Screen: " + AppDriver.screen(next));
        assertEquals(phone == null ? SignInActivity.class : HomeActivity.class, next.getClass());
    }
}
