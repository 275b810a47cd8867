/*
 * Walks the certification document upload and checks what reaches the backend. certification()
 * goes from home through the profile and its level row to the chosen type. step() fills each
 * picture slot of one step and sends it. stored() checks the user's single Certification row, and
 * showsPending() reopens certification to check that a sent step only shows the waiting dialog.
 * Both tests call these helpers in that order, per type.
 */
package es.jalberen.jobinpro.certification;

import static es.jalberen.jobinpro.Backend.json;
import static es.jalberen.jobinpro.Backend.pointer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.jalberen.jobinpro.AppDriver;
import es.jalberen.jobinpro.Backend;
import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.certification.enterprise.CertificationEnterpriseActivity;
import es.jalberen.jobinpro.certification.selfEmployed.CertificationSelfEmployedActivity;
import es.jalberen.jobinpro.home.HomeJobsTest;
import es.jalberen.jobinpro.profile.ProfileTest;

/** Certification as self-employed or as a company, from the profile's level row. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

    @After
    public void tearDown() {
        AppDriver.resetParse();
    }

    /** From Home through the profile's level row to the certification screen of that type. */
    static Activity certification(String userId, int type) {
        Activity profile = ProfileTest.open(ProfileTest.home(userId), R.id.btProfile);
        Activity main = ProfileTest.open(profile, R.id.contLevel);
        // waitFor with a constant false condition is a plain 1.5 s pause before the type button is
        // tapped.
        AppDriver.waitFor(() -> false, 1500);
        return ProfileTest.open(main, type);
    }

    /** Opens a step, gives it the pictures one by one and sends it; the send button shows only when all are there. */
    static void step(Activity cases, int button, int images) {
        Activity step = ProfileTest.open(cases, button);
        RecyclerView slots = step.findViewById(R.id.rvCertification);
        for (int i = 0; i < images; i++) {
            // The send button must stay hidden before each picture, including the first. It is
            // pressed only after the loop, once every slot is filled.
            assertFalse(step.findViewById(R.id.btCertification).isShown());
            // Copied into an effectively final local so that the lambda can capture it.
            int slot = i;
            // A slot's holder exists only once the list has bound it, so the test waits up to 5 s
            // per slot.
            assertTrue(AppDriver.waitFor(() -> slots.findViewHolderForAdapterPosition(slot) != null, 5000));
            slots.findViewHolderForAdapterPosition(slot).itemView.performClick();
            ProfileTest.pickImage(step);
            // Short pause so that the picked image lands in its slot before the next slot is
            // tapped.
            AppDriver.waitFor(() -> false, 300);
        }
        step.findViewById(R.id.btCertification).performClick();
        ProfileTest.back(step, cases);
    }

    /**
     * Returns the user's only Certification row after checking its type and pending state. Each
     * part is "column:count"; for example, "nifImages:2" requires an array of 2 URLs, each under
     * the backend's files/ path.
     */
    static JSONObject stored(String userId, String type, String... parts) {
        JSONArray rows = Backend.find("Certification", json("User", pointer("_User", userId)));
        assertEquals(1, rows.length());
        JSONObject row = rows.optJSONObject(0);
        assertEquals(type, row.optString("Type"));
        assertEquals("pending", row.optString("State"));
        for (String part : parts) {
            // Index 0 of the split is the column name and index 1 the expected array length. The
            // whole part is the assertion message.
            JSONArray urls = row.optJSONArray(part.split(":")[0]);
            assertEquals(part, Integer.parseInt(part.split(":")[1]), urls.length());
            for (int i = 0; i < urls.length(); i++) {
                // The URL itself is the message, so a failing entry is printed.
                assertTrue(urls.optString(i), urls.optString(i).startsWith(Backend.URL + "files/"));
            }
        }
        return row;
    }

    /** Opening certification again lands on the pending case, whose steps now only show the waiting prompt. */
    static void showsPending(String userId, Class<?> type) {
        // Starts the certification entry screen directly, without home, and takes the next screen
        // it opens, which must be the case list of the same type.
        Activity main = AppDriver.start(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), CertificationMainActivity.class));
        Activity cases = ProfileTest.next();
        assertEquals(type, cases.getClass());
        // Drains every intent started within successive 1.5 s windows, so that the nextStarted
        // check after the tap sees only what the tap starts.
        while (AppDriver.nextStarted(1500) != null) {
            // the permission requests of the screens before
        }
        // Clears earlier dialogs so that dialog() reads the one the step 1 tap shows.
        org.robolectric.shadows.ShadowDialog.reset();
        cases.findViewById(R.id.btCase1).performClick();
        // A pending case must not open the step screen, only the dialog.
        assertNull(AppDriver.nextStarted(1000));
        assertTrue(AppDriver.dialog(), AppDriver.dialog().contains("Documentación enviada"));
    }

    @Test
    public void selfEmployedPathCreatesThePendingCertification() {
        String id = HomeJobsTest.jober(HomeJobsTest.zone());
        Activity cases = certification(id, R.id.btSelfEmployed);
        assertEquals(CertificationSelfEmployedActivity.class, cases.getClass());
        step(cases, R.id.btCase1, 2);
        step(cases, R.id.btCase2, 1);
        step(cases, R.id.btCase3, 1);
        step(cases, R.id.btCase4, 1);
        // After the fourth step of the self-employed path the confirmation is already on screen.
        assertTrue(AppDriver.dialog(), AppDriver.dialog().contains("Documentación enviada"));
        // Step 1 takes 2 pictures and steps 2 to 4 take one each, matching the counts passed to
        // step() above.
        stored(id, "selfemployed", "nifImages:2", "recipeImages:1", "socialSecurityImages:1", "taxAgencyImages:1");
        showsPending(id, CertificationSelfEmployedActivity.class);
    }

    @Test
    public void enterprisePathCreatesThePendingCertification() {
        String id = HomeJobsTest.jober(HomeJobsTest.zone());
        Activity cases = certification(id, R.id.btEnterprise);
        assertEquals(CertificationEnterpriseActivity.class, cases.getClass());
        step(cases, R.id.btCase1, 1);
        step(cases, R.id.btCase2, 1);
        step(cases, R.id.btCase3, 1);
        // The enterprise path has three steps of one picture each and no recipeImages column
        // check.
        stored(id, "enterprise", "nifImages:1", "socialSecurityImages:1", "taxAgencyImages:1");
        showsPending(id, CertificationEnterpriseActivity.class);
    }
}
