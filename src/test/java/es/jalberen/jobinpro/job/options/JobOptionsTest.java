package es.jalberen.jobinpro.job.options;

import static es.jalberen.jobinpro.Backend.json;
import static es.jalberen.jobinpro.Backend.pointer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import es.jalberen.jobinpro.AppDriver;
import es.jalberen.jobinpro.Backend;
import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.home.HomeJobsTest;
import es.jalberen.jobinpro.jobsBought.JobsBoughtTest;

/** A bought job's options from my jobs list: ask the client for a review, report the job, delete it. */
@RunWith(RobolectricTestRunner.class)
public class JobOptionsTest {

    @After
    public void tearDown() {
        AppDriver.resetParse();
    }

    /** Long-presses the list's first row, taps an option and returns the options screen. */
    private static Activity option(Activity bought, int option) {
        ListView enrolled = bought.findViewById(R.id.lvEnrolled);
        enrolled.getChildAt(0).performLongClick();
        Intent started = AppDriver.nextStarted(2000);
        Activity options = AppDriver.start(started);
        assertEquals(JobOptionsActivity.class, options.getClass());
        options.findViewById(option).performClick();
        if (option == R.id.btDelete) {
            ShadowDialog.getLatestDialog().findViewById(R.id.btAction).performClick();
        }
        View progress = options.findViewById(R.id.progress);
        AppDriver.waitFor(() -> options.isFinishing() || progress.getVisibility() == View.GONE, 10000);
        if (options.isFinishing()) {
            shadowOf(bought).receiveResult(started, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
        }
        return options;
    }

    /** The push the stand-in recorded for the installation with that device token, or null. */
    private static JSONObject pushTo(String deviceToken) {
        JSONArray pushes = Backend.request("GET", "classes/StandInPush?order=-createdAt&limit=200", null).optJSONArray("results");
        for (int i = 0; i < pushes.length(); i++) {
            if (deviceToken.equals(pushes.optJSONObject(i).optString("deviceToken"))) {
                return pushes.optJSONObject(i);
            }
        }
        return null;
    }

    /** Whether the view or one inside it has the text (also while a snackbar animates in). */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void asksReviewReportsAndDeletes() {
        double[] zone = HomeJobsTest.zone();
        String user = HomeJobsTest.jober(zone);
        String kept = HomeJobsTest.job(zone, 0.01, "Fontanería", "lead", "Cambiar grifo");
        String job = HomeJobsTest.job(zone, 0.02, "Fontanería", "lead", "Desatascar fregadero");
        String client = Backend.get("Jobs", job).optJSONObject("CreatedBy").optString("objectId");
        Backend.request("POST", "installations", json("installationId", UUID.randomUUID().toString(), "deviceType", "android",
                "pushType", "gcm", "deviceToken", "token-" + client, "user", pointer("_User", client)));
        Backend.enrol(user, kept, false);
        String enrolment = Backend.enrol(user, job, false);
        Backend.signIn(user);
        Activity bought = JobsBoughtTest.openMyJobs(2);

        // Review: a "caducado" Notifications row to the client and a push to the client's installation.
        Activity options = option(bought, R.id.btReview);
        assertEquals(11, shadowOf(options).getResultIntent().getIntExtra("RESULT", -1));
        JSONObject[] push = new JSONObject[1];
        AppDriver.waitFor(() -> (push[0] = pushTo("token-" + client)) != null, 10000);
        assertEquals("Ana Pérez te ha pedido que lo valores.", push[0].optJSONObject("payload").optString("alert"));
        assertTrue(AppDriver.waitFor(() -> Backend.find("Notifications", json("Type", "caducado", "ToUser", pointer("_User", client))).length() == 1, 10000));

        // A second request for the same job is refused and the screen stays.
        options = option(bought, R.id.btReview);
        View window = options.getWindow().getDecorView();
        assertTrue(AppDriver.waitFor(() -> shows(window, "Ya has pedido a este cliente que te valore."), 2000));
        assertTrue(!options.isFinishing());
        assertEquals(1, Backend.find("Notifications", json("Type", "caducado", "ToUser", pointer("_User", client))).length());

        // Report: the stand-in records it; the row stays.
        options = option(bought, R.id.btReport);
        assertEquals(10, shadowOf(options).getResultIntent().getIntExtra("RESULT", -1));
        assertEquals(1, Backend.find("JobReport", json("Job", pointer("Jobs", job))).length());

        // Delete: the server hides the enrolment and the list drops the row; the other stays.
        options = option(bought, R.id.btDelete);
        assertEquals(12, shadowOf(options).getResultIntent().getIntExtra("RESULT", -1));
        assertTrue(Backend.get("Notifications", enrolment).optBoolean("Hidden"));
        AppDriver.waitFor(() -> false, 300);
        assertEquals("[Cambiar grifo]", JobsBoughtTest.titles(bought.findViewById(R.id.lvEnrolled)));
    }
}
