/*
 * Drives the fixed-price finishing flow for a jober enrolled in a fixed job: My jobs, the job
 * detail, the photo screen, the signature screen and the finish screen, in that order. Each screen
 * started through next() is recorded in chain, so the end of the test can hand results back from
 * the last screen to the first. The data must be set up first: the FixedInfo row, the enrolment
 * and the sign-in all come before My jobs opens. The screens then need two photos before Next and
 * a drawn stroke before the signature is accepted. The stored FixedInfo row is read once the
 * finish screen is open.
 */
package es.jalberen.jobinpro.jobFixed;

import static es.jalberen.jobinpro.Backend.json;
import static es.jalberen.jobinpro.Backend.pointer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import es.jalberen.jobinpro.AppDriver;
import es.jalberen.jobinpro.Backend;
import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.getImage.GetImageActivity;
import es.jalberen.jobinpro.home.HomeJobsTest;
import es.jalberen.jobinpro.job.details.JobEnrolledActivity;
import es.jalberen.jobinpro.jobsBought.JobsBoughtTest;

/** Finishing a fixed-price job: photos, the client's signature, and back through the chain to my jobs. */
@RunWith(RobolectricTestRunner.class)
public class FixedJobTest {

    /**
     * Holds one entry per next() call, in call order, as {starting activity, intent it started,
     * started activity}. The final loop walks it backwards so each child's result reaches its
     * parent before that parent is checked.
     */
    private final List<Object[]> chain = new ArrayList<>();

    @After
    public void tearDown() {
        // JUnit runs this after every test, including failed ones, so each test starts with the
        // driver's Parse state reset.
        AppDriver.resetParse();
    }

    /** Taps and starts the activity it asks a result from, remembering the pair. */
    private Activity next(Activity from, Runnable tap, Class<?> expected) {
        tap.run();
        Intent intent = AppDriver.nextStarted(20000);
        // A null intent is compared as a null class name, so a timeout fails with the expected
        // name in the message rather than a NullPointerException.
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        Activity to = AppDriver.start(intent);
        // The pair is stored only after the class check passes, so chain never holds a screen of
        // the wrong type.
        chain.add(new Object[]{from, intent, to});
        return to;
    }

    private static void draw(View pad, int action, float x, float y) {
        // Down time and event time are both now and meta state is 0; a stroke needs DOWN, then
        // MOVE, then UP, which is the order the test sends them in.
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void photosAndSignatureAreStoredAndTheChainReturnsToMyJobs() throws Exception {
        double[] zone = HomeJobsTest.zone();
        String user = HomeJobsTest.jober(zone);
        String job = HomeJobsTest.job(zone, 0.02, "Electricidad", "fixed", "Instalar lámpara");
        // The FixedInfo id is kept so the photos and signature the flow writes can be read back
        // from this row.
        String fixedInfo = Backend.create("FixedInfo", json("Job", pointer("Jobs", job), "ID", "FX-77", "JoberPrice", 60));
        Backend.enrol(user, job, false);
        Backend.signIn(user);
        Activity bought = JobsBoughtTest.openMyJobs(1);

        ListView enrolled = bought.findViewById(R.id.lvEnrolled);
        Activity detail = next(bought, () -> enrolled.performItemClick(enrolled.getChildAt(0), 0, 0), JobEnrolledActivity.class);
        // The detail has loaded once its action label reads "Marcar como finalizado"; btAction is
        // pressed only after that.
        assertTrue(AppDriver.waitFor(() -> AppDriver.screen(detail).contains("[Marcar como finalizado]"), 20000));
        Activity images = next(detail, detail.findViewById(R.id.btAction)::performClick, FixedImagesActivity.class);

        RecyclerView photos = images.findViewById(R.id.rvPhotos);
        // Four photo slots must be bound and the progress view gone before the first slot is
        // tapped.
        AppDriver.waitFor(() -> photos.getChildCount() == 4 && images.findViewById(R.id.progress).getVisibility() == View.GONE, 10000);
        // Only two slots get a photo, which is why JobPhotos is later expected to have length 2.
        for (int i = 0; i < 2; i++) {
            photos.getChildAt(i).performClick();
            Intent pick = AppDriver.nextStarted(2000);
            assertEquals(GetImageActivity.class.getName(), pick.getComponent().getClassName());
            // The fake picker result is a tiny four-byte file in the activity's cache directory.
            File photo = File.createTempFile("JPEG_", ".jpg", images.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            }
            // The pick intent is reused as the result, with the file path put under the RESULT
            // extra.
            shadowOf(images).receiveResult(pick, Activity.RESULT_OK, new Intent(pick).putExtra("RESULT", photo.getPath()));
        }
        Activity signature = next(images, images.findViewById(R.id.btNext)::performClick, FixedSignatureActivity.class);

        View pad = signature.findViewById(R.id.signature_pad);
        // Next is pressed only after the signature screen's progress view has gone.
        AppDriver.waitFor(() -> signature.findViewById(R.id.progress).getVisibility() == View.GONE, 10000);
        // An empty pad is no signature.
        signature.findViewById(R.id.btNext).performClick();
        // Pressing Next on the untouched pad must show fixedSignatureError within 5 s.
        assertTrue(AppDriver.waitFor(() -> AppDriver.screen(signature).contains(signature.getString(R.string.fixedSignatureError)), 5000));
        draw(pad, MotionEvent.ACTION_DOWN, 20, 20);
        draw(pad, MotionEvent.ACTION_MOVE, 80, 60);
        draw(pad, MotionEvent.ACTION_UP, 120, 90);
        // After the stroke, Next must start FixedFinishActivity; the stored row is read only once
        // that screen is open.
        Activity finish = next(signature, signature.findViewById(R.id.btNext)::performClick, FixedFinishActivity.class);

        JSONObject stored = Backend.get("FixedInfo", fixedInfo);
        assertEquals(2, stored.optJSONArray("JobPhotos").length());
        // The whole stored row serves as the failure message when Signature is missing.
        assertTrue(stored.toString(), stored.has("Signature"));

        // OK unwinds the chain: each screen passes RESULT_OK to the one that waits for it.
        finish.findViewById(R.id.btFinish).performClick();
        // Walks chain from the last pair back to the first. Each child must be finishing with
        // RESULT_OK, and its result is delivered to its parent, which makes that parent finish in
        // time for the next pass.
        for (int i = chain.size() - 1; i >= 0; i--) {
            Activity child = (Activity) chain.get(i)[2];
            assertTrue(child.getClass().getSimpleName(), child.isFinishing());
            assertEquals(child.getClass().getSimpleName(), Activity.RESULT_OK, shadowOf(child).getResultCode());
            shadowOf((Activity) chain.get(i)[0]).receiveResult((Intent) chain.get(i)[1], Activity.RESULT_OK, shadowOf(child).getResultIntent());
        }
        // The condition never holds, so this is a plain 300 ms wait that gives My jobs time to
        // reload its list.
        AppDriver.waitFor(() -> false, 300);
        // An empty string means the adapter has no rows: the finished job has left the enrolled
        // list.
        assertEquals("", JobsBoughtTest.titles(enrolled));
    }
}
