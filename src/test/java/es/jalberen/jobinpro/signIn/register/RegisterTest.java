/*
 * Robolectric tests of registration. setUp grants the camera, location, notification and storage
 * permissions up front, so no permission request interrupts the flow. The first test walks every
 * step from name to home: it checks e-mail validation, accepts the terms, picks a generated PNG as
 * the photo, sets a location and picks two verticals. It ends by checking the saved user fields
 * and the Task and Jober records. The second test removes one piece of data at a time and checks
 * that home sends the user to the matching step. verifiedPhone builds a user as it stands right
 * after phone verification.
 */
package es.jalberen.jobinpro.signIn.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import es.jalberen.jobinpro.AppDriver;
import es.jalberen.jobinpro.Backend;
import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.home.HomeActivity;
import es.jalberen.jobinpro.signIn.TermsConditionsActivity;
import es.jalberen.jobinpro.viewer.WebViewActivity;

/** Registration after a new phone is verified: name, e-mail, terms, photo, location, verticals, then home. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() {
        AppDriver.startProviders();
        // Granting the permissions ahead of time keeps the photo and location steps from stopping
        // on permission prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        AppDriver.resetParse();
    }

    @Test
    public void newJoberRegistersStepByStepAndHomeShowsJobsOfItsVerticals() throws Exception {
        String phone = "+34" + Backend.newPhone();
        String userId = verifiedPhone(phone);
        // The user id in the title makes it unique, so home showing it proves this job was loaded.
        String title = "Grifo que gotea " + userId;
        // The job lies near Madrid in Fontanería and is created by another jober; it should appear
        // once the user picks that vertical.
        Backend.create("Jobs", Backend.json("Title", title, "Type", "Fontanería", "State", "abierto",
                "Location", Backend.point(40.42, -3.70), "Address", "Madrid", "Level", 1, "TotalSlots", 3,
                "CreatedBy", Backend.pointer("_User", Backend.jober())));

        // FROM_HOME false starts the name screen on the registration path, with the verified phone
        // passed along.
        Activity name = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), RegisterNameActivity.class)
                .putExtra("FROM_HOME", false).putExtra("PHONE", phone));
        ((EditText) name.findViewById(R.id.etName)).setText("Ana Pérez");
        name.findViewById(R.id.btName).performClick();

        Activity email = AppDriver.follow(5000);
        ((EditText) email.findViewById(R.id.etEmail)).setText("ana@example");
        email.findViewById(R.id.btEmail).performClick();
        // A malformed address is refused locally with a toast, before any backend lookup.
        assertEquals(email.getString(R.string.mustValidEmail), ShadowToast.getTextOfLatestToast());
        ((EditText) email.findViewById(R.id.etEmail)).setText(Backend.get("_User", Backend.jober()).getString("email"));
        email.findViewById(R.id.btEmail).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialog().contains(email.getString(R.string.alreadyExistEmail)), 10000));
        ((EditText) email.findViewById(R.id.etEmail)).setText("ana" + userId.toLowerCase() + "@example.com");
        email.findViewById(R.id.btEmail).performClick();

        Activity terms = AppDriver.follow(10000);
        assertEquals(TermsConditionsActivity.class, terms.getClass());
        terms.findViewById(R.id.btTerms).performClick();
        // The terms button opens WebViewActivity to show them; btOk accepts and finishes the
        // screen.
        assertEquals(WebViewActivity.class.getName(), AppDriver.nextStarted(1000).getComponent().getClassName());
        terms.findViewById(R.id.btOk).performClick();
        assertTrue(AppDriver.waitFor(terms::isFinishing, 10000));
        // Results flow back terms → email → name, and the name screen then starts the photo step.
        AppDriver.returnResult(terms, email);
        AppDriver.returnResult(email, name);

        Activity photo = AppDriver.follow(20000);
        assertEquals(RegisterPhotoActivity.class, photo.getClass());
        photo.findViewById(R.id.btPhoto).performClick();
        Activity picker = AppDriver.follow(5000);
        picker.findViewById(R.id.btPhoto2).performClick();
        Intent gallery = AppDriver.nextStarted(1000);
        // The picker receives the gallery result carrying the file URI of the generated PNG.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image())));
        assertTrue(AppDriver.waitFor(picker::isFinishing, 20000));
        AppDriver.returnResult(picker, photo);
        // The upload is asynchronous, so the wait lasts until UserPic is stored before moving on.
        assertTrue(AppDriver.waitFor(() -> Backend.get("_User", userId).has("UserPic"), 20000));
        photo.findViewById(R.id.btNext).performClick();

        Activity location = AppDriver.follow(5000);
        location.findViewById(R.id.btFind).performClick();
        Activity places = AppDriver.follow(5000);
        // The places screen's root is a LinearLayout: child 0 is an EditText taking "lat,lng", and
        // child 1 submits it.
        LinearLayout form = (LinearLayout) ((android.view.ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("40.4168,-3.7038");
        form.getChildAt(1).performClick();
        AppDriver.returnResult(places, location);
        location.findViewById(R.id.btLocation).performClick();

        Activity verticals = AppDriver.follow(20000);
        RecyclerView list = verticals.findViewById(R.id.recyclerVerticals);
        // The list loads asynchronously; it needs at least two rows before the first two are
        // clicked, which later yields 2 Task records.
        assertTrue(AppDriver.waitFor(() -> list.getChildCount() > 1, 20000));
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        verticals.findViewById(R.id.btVerticals).performClick();

        Activity finish = AppDriver.follow(20000);
        assertEquals(RegisterFinishActivity.class, finish.getClass());
        finish.findViewById(R.id.btFinish).performClick();
        Activity home = AppDriver.follow(5000);
        assertEquals(HomeActivity.class, home.getClass());
        assertTrue(AppDriver.waitFor(() -> AppDriver.screen(home).contains(title), 20000));

        JSONObject user = Backend.get("_User", userId);
        assertEquals("Ana Pérez", user.getString("Name"));
        // The latitude saved is the one typed in the places form.
        assertEquals(40.4168, user.getJSONObject("Location").getDouble("latitude"), 1e-6);
        assertTrue(user.has("Terms"));
        assertEquals(2, Backend.find("Task", Backend.json("User", Backend.pointer("_User", userId))).length());
        assertEquals(1, Backend.find("Jober", Backend.json("Jober", Backend.pointer("_User", userId))).length());
    }

    @Test
    public void homeSendsTheUserBackToTheStepTheirDataLacks() {
        // Each row gives the field to change, its new value, and the screen home must open. A null
        // value means username is set to the user's own id, the state verifiedPhone leaves before
        // a name is given.
        Object[][] cases = {
                {"username", null, RegisterNameActivity.class},
                {"Location", Backend.json("__op", "Delete"), RegisterLocationActivity.class},
                {"Tasks", 0, RegisterVerticalsActivity.class},
                {"email", Backend.json("__op", "Delete"), RegisterEmailActivity.class}};
        Activity step = null;
        for (Object[] lacking : cases) {
            // Each case uses a fresh jober with Tasks 2, so only the changed field is lacking.
            String id = Backend.jober("Tasks", 2);
            Backend.update("_User", id, Backend.json(lacking[0], lacking[1] == null ? id : lacking[1]));
            Backend.signIn(id);
            AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
            // Home is expected to start the step screen at once, within 20 s.
            step = AppDriver.follow(20000);
            assertEquals(lacking[2], step.getClass());
        }
        // The e-mail given from home is saved at once and home opens again.
        ((EditText) step.findViewById(R.id.etEmail)).setText("ana" + System.nanoTime() + "@example.com");
        step.findViewById(R.id.btEmail).performClick();
        assertEquals(HomeActivity.class, AppDriver.follow(20000).getClass());
    }

    /** A user as registerUser leaves it once its code is typed: username = objectId, phone, active; signed in. */
    private static String verifiedPhone(String phone) {
        // The user is created with the phone as username and then renamed to its own objectId, the
        // state registerUser leaves.
        String id = Backend.create("_User", Backend.json("username", phone, "password", "secret",
                "Phone", phone, "Active", true, "Jober", true));
        Backend.update("_User", id, Backend.json("username", id));
        Backend.signIn(id);
        return id;
    }

    private static File image() throws Exception {
        // A 64×64 bitmap filled with one colour is written as a PNG into the cache directory; the
        // quality value 100 has no effect for PNG.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ana.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff1e88e5);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
