/*
 * Checks the My jobs screen: its enrolled and deleted lists, the detail of a bought job with the
 * client's other professionals, and dialling the job's client. Each test seeds users, jobs and
 * enrolments through Backend and HomeJobsTest's zone, jober and job helpers, signs in, and only
 * then starts the screen. Results are read from the activity's views, its screen text and the
 * intents it starts. titles and openMyJobs are public, and other tests use them to open My jobs
 * and read its list.
 */
package es.jalberen.jobinpro.jobsBought;

import static es.jalberen.jobinpro.Backend.json;
import static es.jalberen.jobinpro.Backend.pointer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.jalberen.jobinpro.AppDriver;
import es.jalberen.jobinpro.Backend;
import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.home.HomeActivity;
import es.jalberen.jobinpro.home.HomeJobsTest;
import es.jalberen.jobinpro.job.details.JobEnrolledActivity;
import es.jalberen.jobinpro.mvp.model.JobEnrolledObject;
import es.jalberen.jobinpro.profile.ProfileProActivity;

/** My jobs: the jobs I bought and those I deleted, and a bought job's detail with the call to its client. */
@RunWith(RobolectricTestRunner.class)
public class JobsBoughtTest {

    @After
    public void tearDown() {
        AppDriver.resetParse();
    }

    /** The titles a list shows, in its order. */
    public static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        // Reads the adapter's items rather than the laid-out rows, so rows outside the visible
        // area still count. A list without an adapter gives an empty string, and every item is
        // cast to JobEnrolledObject.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.append('[').append(((JobEnrolledObject) list.getAdapter().getItem(i)).getJobTitle()).append(']');
        }
        return titles.toString();
    }

    /** Starts My jobs as Home's drawer does and waits until the enrolled list shows that many rows. */
    public static Activity openMyJobs(int rows) {
        // Picasso's content provider is registered before the activity starts, so Picasso can get
        // a context when the screen loads images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Activity bought = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), JobsBoughtActivity.class));
        ListView enrolled = bought.findViewById(R.id.lvEnrolled);
        // Both the adapter count and at least one laid-out child are needed, because callers call
        // getChildAt(0) right after. On timeout, the current titles are the failure message.
        assertTrue(titles(enrolled), AppDriver.waitFor(() -> enrolled.getAdapter().getCount() == rows && enrolled.getChildCount() > 0, 20000));
        return bought;
    }

    @Test
    public void listsBoughtAndDeletedJobsFromHome() {
        double[] zone = HomeJobsTest.zone();
        String user = HomeJobsTest.jober(zone);
        // This job is created but never enrolled, so it must appear in neither list.
        HomeJobsTest.job(zone, 0.01, "Fontanería", "lead", "Grifo que gotea");
        String lead = HomeJobsTest.job(zone, 0.02, "Fontanería", "lead", "Fuga en el baño");
        String fixed = HomeJobsTest.job(zone, 0.03, "Electricidad", "fixed", "Cambiar enchufes");
        // JoberPrice 85.5 here is what the row later has to show as "85.5 €".
        Backend.create("FixedInfo", json("Job", pointer("Jobs", fixed), "ID", "FX-2041", "JoberPrice", 85.5));
        String deleted = HomeJobsTest.job(zone, 0.04, "Fontanería", "lead", "Atasco en la ducha");
        Backend.enrol(user, lead, false);
        // Enrolled with true, this is the job the test expects in the deleted list.
        Backend.enrol(user, deleted, true);
        Backend.enrol(user, fixed, false);

        HomeActivity home = HomeJobsTest.launchHome(user, 1);
        home.findViewById(R.id.btJobsBought).performClick();
        // Follows the activity the drawer button started, as a user tapping from Home would get
        // it.
        Activity bought = AppDriver.follow(5000);
        assertEquals(JobsBoughtActivity.class, bought.getClass());

        ListView enrolled = bought.findViewById(R.id.lvEnrolled);
        ListView gone = bought.findViewById(R.id.lvDeleted);
        // Both lists must be filled: two enrolled rows, at least one of them laid out, and one
        // deleted row.
        AppDriver.waitFor(() -> enrolled.getAdapter().getCount() == 2 && enrolled.getChildCount() > 0 && gone.getAdapter().getCount() == 1, 20000);
        String screen = AppDriver.screen(bought);
        System.out.println("Screen: " + screen);
        // The fixed job must come first even though it was enrolled last.
        assertEquals("[Cambiar enchufes][Fuga en el baño]", titles(enrolled));
        assertEquals("[Atasco en la ducha]", titles(gone));
        assertTrue(screen, screen.contains("[Contactados]") && screen.contains("[Eliminados]"));
        assertTrue(screen, screen.contains("Cliente Cambiar enchufes") && screen.contains("85.5 €"));
        // My jobs' rows show no sponsored or closed label the code never set.
        assertFalse(screen, screen.contains("[Patrocinado]") || screen.contains("[Cerrado]"));
    }

    @Test
    public void detailShowsClientOtherProsAndCallsTheClient() {
        double[] zone = HomeJobsTest.zone();
        String user = HomeJobsTest.jober(zone);
        String lead = HomeJobsTest.job(zone, 0.02, "Fontanería", "lead", "Fuga en el baño");
        String other = HomeJobsTest.jober(zone, "Name", "Otro Profesional");
        // The other jober is enrolled first, so the client's job lists two professionals.
        Backend.enrol(other, lead, false);
        Backend.enrol(user, lead, false);
        String client = Backend.get("Jobs", lead).optJSONObject("CreatedBy").optString("objectId");
        // The client's stored phone is the number the dial intent must carry.
        String phone = Backend.get("_User", client).optString("Phone");
        Backend.signIn(user);

        Activity bought = openMyJobs(1);
        ListView enrolled = bought.findViewById(R.id.lvEnrolled);
        enrolled.performItemClick(enrolled.getChildAt(0), 0, 0);
        Activity detail = AppDriver.follow(5000);
        assertEquals(JobEnrolledActivity.class, detail.getClass());
        assertTrue(AppDriver.screen(detail), AppDriver.waitFor(() -> AppDriver.screen(detail).contains("[Cliente Fuga en el baño]"), 20000));
        System.out.println("Screen: " + AppDriver.screen(detail));

        detail.findViewById(R.id.btAction).performClick();
        Intent call = AppDriver.nextStarted(2000);
        // Calling must only open the dialer with ACTION_DIAL and a tel: URI, without placing the
        // call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + phone, call.getDataString());

        androidx.recyclerview.widget.RecyclerView pros = detail.findViewById(R.id.rvJobers);
        // Position 1 is scrolled into view first, because a RecyclerView has a holder only for
        // laid-out positions.
        pros.scrollToPosition(1);
        AppDriver.waitFor(() -> pros.findViewHolderForAdapterPosition(1) != null, 5000);
        pros.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent profile = AppDriver.nextStarted(2000);
        assertEquals(ProfileProActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent must carry the other jober's id under JOBER_ID.
        assertEquals(other, profile.getStringExtra("JOBER_ID"));
    }

    @Test
    public void callingAClientWithoutPhoneWarns() {
        double[] zone = HomeJobsTest.zone();
        String user = HomeJobsTest.jober(zone);
        String lead = HomeJobsTest.job(zone, 0.02, "Fontanería", "lead", "Pintar puerta");
        // Parse's Delete operation removes the client's Phone field entirely, so there is no
        // number to dial.
        Backend.request("PUT", "users/" + Backend.get("Jobs", lead).optJSONObject("CreatedBy").optString("objectId"),
                json("Phone", json("__op", "Delete")));
        Backend.enrol(user, lead, false);
        Backend.signIn(user);

        ListView enrolled = openMyJobs(1).findViewById(R.id.lvEnrolled);
        // The call button used here is the one on the list row itself, not on the detail screen.
        enrolled.getChildAt(0).findViewById(R.id.btAction).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialog().contains("Este cliente no tiene un teléfono disponible"), 2000));
        // After the warning, no activity at all may be started within 500 ms.
        assertEquals(null, AppDriver.nextStarted(500));
    }
}
