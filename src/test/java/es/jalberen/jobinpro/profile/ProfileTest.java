/*
 * Covers the jober's own profile and its edit screens, another professional's profile, a change of
 * work zone, a change of trades and the profile completion that comes before a purchase. Static
 * helpers move through screens by hand. home signs in and launches, open and next start the next
 * explicit intent, back waits for a child to finish and hands its result to the parent, and
 * pickImage answers an image request with a file. Each edit is checked twice: through Backend
 * where it is stored, and through AppDriver's screen text where it is shown. Other tests in the
 * package call these helpers as well.
 */
package es.jalberen.jobinpro.profile;

import static es.jalberen.jobinpro.Backend.json;
import static es.jalberen.jobinpro.Backend.pointer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import es.jalberen.jobinpro.AppDriver;
import es.jalberen.jobinpro.Backend;
import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.home.HomeActivity;
import es.jalberen.jobinpro.home.HomeJobsTest;
import es.jalberen.jobinpro.profile.complete.CompleteBusinessActivity;
import es.jalberen.jobinpro.profile.complete.CompletePhotoActivity;
import es.jalberen.jobinpro.profile.modify.ModifyDescriptionActivity;
import es.jalberen.jobinpro.profile.modify.ModifyVerticalsActivity;

/** The jober's own profile: what it shows and each edit screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @After
    public void tearDown() {
        AppDriver.resetParse();
    }

    /** Signs the jober in and starts the app from the launcher; returns Home. */
    public static Activity home(String userId) {
        Backend.signIn(userId);
        // The app is started from its launcher entry, and Home must be reached within 20 s of
        // following the screens it starts.
        AppDriver.launch();
        Activity home = AppDriver.follow(20000);
        assertEquals(HomeActivity.class, home.getClass());
        return home;
    }

    /** Clicks a view and follows the screen it starts. */
    public static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        // Works only when the click starts a screen; otherwise nextIntent's assertion fails after
        // 10 s.
        return next();
    }

    /** The next screen the app starts, past the system's permission requests. */
    public static Activity next() {
        // The started activity is returned without being registered anywhere, so passing its
        // result back is left to back().
        return AppDriver.start(nextIntent());
    }

    public static Intent nextIntent() {
        Intent intent;
        do {
            // Implicit intents, those without a component, are skipped, and the first explicit
            // intent is returned. A 10 s wait with nothing started fails the assertion rather than
            // looping on.
            intent = AppDriver.nextStarted(10000);
            assertTrue("no activity was started", intent != null);
        } while (intent.getComponent() == null);
        return intent;
    }

    /** Waits for the screen to finish and hands its result to the one that started it. */
    public static void back(Activity child, Activity parent) {
        // The child's screen text is the failure message if it does not finish within 10 s.
        assertTrue(AppDriver.screen(child), AppDriver.waitFor(child::isFinishing, 10000));
        // Robolectric finds the pending request by this intent, so the child's own start intent is
        // passed back along with its result code and data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // This plain 1.5 s wait lets the parent handle the result before the caller reads its
        // screen.
        AppDriver.waitFor(() -> false, 1500);
    }

    /** Answers the GetImageActivity the screen started with a small picture, as the picker returns it. */
    public static void pickImage(Activity activity) {
        Intent getImage = nextIntent();
        // Strips everything up to the last dot, so only the simple class name is compared.
        assertEquals("GetImageActivity", getImage.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // nanoTime in the name keeps several picks within one test from overwriting each other's
        // file.
        File file = new File(activity.getCacheDir(), "pic" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Any failure writing the image becomes an AssertionError, so the test fails at this
            // step.
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The picker's intent comes back with the file path under RESULT, the same shape
        // FixedJobTest uses.
        shadowOf(activity).receiveResult(getImage, Activity.RESULT_OK, new Intent(getImage).putExtra("RESULT", file.getPath()));
    }

    static JSONObject joberRow(String userId) {
        // Returns the first Jober row for the user, or null while none exists; tests poll it
        // inside waitFor until the row appears.
        JSONArray rows = Backend.find("Jober", json("Jober", pointer("_User", userId)));
        return rows.length() == 0 ? null : rows.optJSONObject(0);
    }

    @Test
    public void editsAreStoredAndShown() {
        String id = HomeJobsTest.jober(HomeJobsTest.zone());
        Activity profile = open(home(id), R.id.btProfile);
        // The description button must also have a listener, so the profile is ready for clicks
        // before one is sent.
        assertTrue(AppDriver.waitFor(() -> joberRow(id) != null && profile.findViewById(R.id.btDescriptionAdd).hasOnClickListeners(), 15000));

        Activity description = open(profile, R.id.btDescriptionAdd);
        // The description is typed only once no dialog text remains, so it does not race a loading
        // dialog.
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialog().isEmpty(), 10000));
        ((EditText) description.findViewById(R.id.etDescription)).setText("Fontanero con veinte años de oficio en Madrid");
        description.findViewById(R.id.btSave).performClick();
        back(description, profile);
        // Checked in the Jober row's Description field and then in the profile's screen text.
        assertEquals("Fontanero con veinte años de oficio en Madrid", joberRow(id).optString("Description"));
        assertTrue(AppDriver.screen(profile), AppDriver.screen(profile).contains("Fontanero con veinte años de oficio en Madrid"));

        Activity personal = open(profile, R.id.btPersonal);
        personal.findViewById(R.id.btPhoto).performClick();
        pickImage(personal);
        // Thumbnail appearing on _User shows the picked photo was uploaded; the name is typed only
        // after that.
        assertTrue(AppDriver.waitFor(() -> Backend.get("_User", id).has("Thumbnail"), 10000));
        ((EditText) personal.findViewById(R.id.etName)).setText("Ana Pérez Gil");
        personal.findViewById(R.id.btNext).performClick();
        back(personal, profile);
        assertEquals("Ana Pérez Gil", Backend.get("_User", id).optString("Name"));
        assertTrue(AppDriver.screen(profile).contains("Ana Pérez Gil"));

        Activity business = open(profile, R.id.btBusinessAdd);
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialog().isEmpty(), 10000));
        // The email read before the edit is the one expected after it, so the address typed below
        // must not replace the stored one.
        String email = Backend.get("_User", id).optString("email");
        ((EditText) business.findViewById(R.id.etDisplacementPrice)).setText("25");
        ((EditText) business.findViewById(R.id.etYearsExperience)).setText("12");
        ((EditText) business.findViewById(R.id.etNEmployees)).setText("3");
        ((EditText) business.findViewById(R.id.etEmail)).setText("ana@sin-arroba");
        business.findViewById(R.id.btSave).performClick();
        back(business, profile);
        JSONObject row = joberRow(id);
        // The three typed numbers land in DisplacementPrice, ExperienceYears and EmployeesNumber
        // on the Jober row.
        assertEquals(25, row.optInt("DisplacementPrice"));
        assertEquals(12, row.optInt("ExperienceYears"));
        assertEquals(3, row.optInt("EmployeesNumber"));
        assertEquals(email, Backend.get("_User", id).optString("email"));
        String screen = AppDriver.screen(profile);
        // The profile shows the same values as "25€", "12 años" and "3 aproximadamente".
        assertTrue(screen, screen.contains("25€") && screen.contains("12 años") && screen.contains("3 aproximadamente"));
        // Nothing is missing any more, so the prompt to add business data goes.
        assertTrue(AppDriver.waitFor(() -> !profile.findViewById(R.id.contBusinessAdd).isShown(), 5000));

        Activity jobs = open(profile, R.id.btJobsAdd);
        RecyclerView grid = jobs.findViewById(R.id.recyclerNotedJobs);
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialog().isEmpty() && grid.getAdapter() != null, 10000));
        // The grid's last item is taken as the add-photo cell, hence the item count minus one.
        int add = grid.getAdapter().getItemCount() - 1;
        grid.scrollToPosition(add);
        // The last position is scrolled into view and waited for, since it has a holder only once
        // laid out.
        AppDriver.waitFor(() -> grid.findViewHolderForAdapterPosition(add) != null, 3000);
        grid.findViewHolderForAdapterPosition(add).itemView.performClick();
        pickImage(jobs);
        // JobsImages appearing on the Jober row shows the picked image was stored.
        assertTrue(AppDriver.waitFor(() -> joberRow(id).optJSONArray("JobsImages") != null, 10000));
        // The screen is left with Back; back() still delivers whatever result it set.
        jobs.onBackPressed();
        back(jobs, profile);
        // After one picture is added, the profile's job list must hold two items and its jobs
        // button must be visible.
        assertEquals(2, ((RecyclerView) profile.findViewById(R.id.recyclerJobs)).getAdapter().getItemCount());
        assertTrue(profile.findViewById(R.id.btJobs).isShown());

        Activity level = open(profile, R.id.btLevel);
        assertTrue(AppDriver.screen(level).contains("Profesional Plata"));
    }

    @Test
    public void newWorkZoneChangesHomeJobs() {
        double[] zone = HomeJobsTest.zone();
        // A point 3 degrees of latitude away, moved toward the equator so it stays a valid
        // latitude; longitude is unchanged. For example, latitude 40.4 gives 37.4 and -33.9 gives
        // -30.9.
        double[] away = {zone[0] > 0 ? zone[0] - 3 : zone[0] + 3, zone[1]};
        String id = HomeJobsTest.jober(zone);
        HomeJobsTest.job(away, 0.01, "Fontanería", "lead", "Fuga en la zona nueva");
        Activity home = home(id);
        // With the only job placed at the distant point, Home first shows its empty-zone message.
        assertTrue(AppDriver.waitFor(() -> AppDriver.screen(home).contains("No hay trabajos en tu zona"), 15000));

        // The empty-state button opens the location screen, whose find button opens the search
        // form.
        Activity location = open(home, R.id.btEmpty);
        Activity search = open(location, R.id.btFind);
        // The search form is reached by position rather than by id: the first child of the content
        // root's first child is the text field, and the second child is the button.
        ViewGroup form = (ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(away[0] + "," + away[1]);
        form.getChildAt(1).performClick();
        // Results go back search to location, then location to home, and must be delivered in that
        // order.
        back(search, location);
        location.findViewById(R.id.btLocation).performClick();
        back(location, home);
        // Only latitude is compared, with a 1e-6 tolerance for double rounding.
        assertEquals(away[0], Backend.get("_User", id).optJSONObject("Location").optDouble("latitude"), 1e-6);
        assertTrue(AppDriver.screen(home), AppDriver.waitFor(() -> AppDriver.screen(home).contains("Fuga en la zona nueva"), 15000));
    }

    @Test
    public void changingVerticalsReplacesTasks() {
        String id = HomeJobsTest.jober(HomeJobsTest.zone());
        Activity profile = open(home(id), R.id.btProfile);
        Activity verticals = open(profile, R.id.btVerticals);
        RecyclerView list = verticals.findViewById(R.id.recyclerVerticals);
        assertTrue(AppDriver.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null, 10000));
        // Positions 1 and 2 are tapped in turn; position 2 is scrolled into view first.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        list.scrollToPosition(2);
        AppDriver.waitFor(() -> list.findViewHolderForAdapterPosition(2) != null, 3000);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        verticals.findViewById(R.id.btVerticals).performClick();
        back(verticals, profile);
        JSONArray tasks = Backend.find("Task", json("User", pointer("_User", id)));
        assertEquals(2, tasks.length());
        String types = tasks.optJSONObject(0).optString("Type") + " " + tasks.optJSONObject(1).optString("Type");
        // The query sets no order, so both orders of the two trades are accepted.
        assertTrue(types, types.equals("Fontanería Cerrajería") || types.equals("Cerrajería Fontanería"));
        // The Tasks count on _User must match the two Task rows.
        assertEquals(2, Backend.get("_User", id).optInt("Tasks"));
        assertEquals(3, ((RecyclerView) profile.findViewById(R.id.recyclerVerticals)).getAdapter().getItemCount());
    }

    /** A subscriber's new set of trades is checked against the plans first: the fitting plan is offered, and the unpaid change keeps the tasks. */
    @Test
    public void subscriberChoosingMoreVerticalsIsOfferedTheFittingPlan() throws Exception {
        String id = HomeJobsTest.jober(HomeJobsTest.zone());
        // Takes the plan with NVerticals 2; getJSONObject throws if none exists, which the throws
        // clause passes on as a test error.
        String plan = Backend.find("SubscriptionPlan", json("NVerticals", 2)).getJSONObject(0).getString("objectId");
        // The ACL grants read access only to the jober.
        String sub = Backend.create("UserSubscription", json("User", pointer("_User", id), "Plan", pointer("SubscriptionPlan", plan),
                "Active", true, "ACL", json(id, json("read", true))));
        Backend.update("_User", id, json("UserSubscription", pointer("UserSubscription", sub)));
        Backend.signIn(id);
        // Providers are started by hand, since the edit screen is launched directly instead of
        // through the launcher.
        AppDriver.startProviders();
        Activity verticals = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ModifyVerticalsActivity.class));
        RecyclerView list = verticals.findViewById(R.id.recyclerVerticals);
        list.scrollToPosition(2);
        assertTrue(AppDriver.waitFor(() -> list.findViewHolderForAdapterPosition(2) != null, 10000));
        // A single further trade, at position 2, is tapped before saving.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        verticals.findViewById(R.id.btVerticals).performClick();
        // The offer dialog must show qtEurDto formatted with 12.
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialog().contains(verticals.getString(R.string.qtEurDto, 12)), 20000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btAction).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialog().contains(verticals.getString(R.string.error2)), 20000));
        // Task rows are counted only after error2 is shown, so the failed step has had its chance
        // to write.
        assertEquals(2, Backend.find("Task", json("User", pointer("_User", id))).length());
    }

    @Test
    public void completingTheProfileLeadsBackToThePurchase() {
        double[] zone = HomeJobsTest.zone();
        // HomeJobsTest.jober accepts extra field pairs; here nJobs is set to 9 on the user.
        String id = HomeJobsTest.jober(zone, "nJobs", 9);
        // A Jober row with all star counts at zero.
        Backend.create("Jober", json("Jober", pointer("_User", id), "Reviews1Stars", 0, "Reviews2Stars", 0,
                "Reviews3Stars", 0, "Reviews4Stars", 0, "Reviews5Stars", 0));
        HomeJobsTest.job(zone, 0.01, "Fontanería", "lead", "Cambiar el grifo");
        Activity home = HomeJobsTest.launchHome(id, 1);
        ((ListView) home.findViewById(R.id.lvOpen)).getChildAt(0).findViewById(R.id.btAction).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialog().contains("Completar"), 10000));
        // The action button of the "Completar" dialog starts the completion path.
        ShadowDialog.getLatestDialog().findViewById(R.id.btAction).performClick();
        // Two screens start in turn: first main, which is the parent of every step, then the photo
        // step.
        Activity main = next();
        Activity photo = next();
        assertEquals(CompletePhotoActivity.class, photo.getClass());
        photo.findViewById(R.id.btPhoto).performClick();
        pickImage(photo);
        assertTrue(AppDriver.waitFor(() -> Backend.get("_User", id).has("Thumbnail"), 10000));
        // Next is pressed only after the upload and once no dialog remains.
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialog().isEmpty(), 10000));
        photo.findViewById(R.id.btNext).performClick();
        // Each step finishes back into main, which then starts the next step.
        back(photo, main);

        Activity description = next();
        assertEquals(ModifyDescriptionActivity.class, description.getClass());
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialog().isEmpty(), 10000));
        ((EditText) description.findViewById(R.id.etDescription)).setText("Fontanero con veinte años de oficio");
        description.findViewById(R.id.btSave).performClick();
        back(description, main);

        Activity business = next();
        assertEquals(CompleteBusinessActivity.class, business.getClass());
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialog().isEmpty(), 10000));
        ((EditText) business.findViewById(R.id.etDisplacementPrice)).setText("0");
        ((EditText) business.findViewById(R.id.etYearsExperience)).setText("5");
        ((EditText) business.findViewById(R.id.etNEmployees)).setText("1");
        business.findViewById(R.id.btSave).performClick();
        back(business, main);

        // main finishes last, and its result goes to Home.
        back(main, home);
        // main's result carries ADAPTER_POSITION 0, the index of the row whose button was tapped,
        // and Home then shows a dialog naming that job.
        assertEquals(0, shadowOf(main).getResultIntent().getIntExtra("ADAPTER_POSITION", -1));
        assertTrue(AppDriver.dialog(), AppDriver.waitFor(() -> AppDriver.dialog().contains("Cambiar el grifo"), 10000));
    }

    /** A jober with two reviews from a client about a job, the second answered; returns the jober's id. */
    static String reviewedJober(double[] zone, Object... fields) {
        // concat puts Reviews 2 and Points 4.5 ahead of the caller's fields.
        String id = HomeJobsTest.jober(zone, HomeJobsTest.concat(new Object[]{"Reviews", 2, "Points", 4.5}, fields));
        String job = HomeJobsTest.job(zone, 5, "Fontanería", "lead", "Arreglar la caldera");
        Object client = Backend.get("Jobs", job).opt("CreatedBy");
        // One 4-star and one 5-star count match the two Review rows below and the user's Points:
        // (4 + 5) / 2 = 4.5.
        Backend.create("Jober", json("Jober", pointer("_User", id), "Reviews1Stars", 0, "Reviews2Stars", 0,
                "Reviews3Stars", 0, "Reviews4Stars", 1, "Reviews5Stars", 1, "Description", "Veinte años arreglando calderas"));
        Backend.create("Review", json("Jober", pointer("_User", id), "User", client, "Job", pointer("Jobs", job),
                "Stars", 4, "Text", "Vino pronto y lo dejó funcionando"));
        // Only this 5-star review has a Response, so the 4-star one is the review still open to an
        // answer.
        Backend.create("Review", json("Jober", pointer("_User", id), "User", client, "Job", pointer("Jobs", job),
                "Stars", 5, "Text", "Muy limpio y amable", "Response", "Gracias por confiar en mí"));
        return id;
    }

    @Test
    public void replyingToOwnReviewIsStored() {
        String id = reviewedJober(HomeJobsTest.zone());
        Activity profile = open(home(id), R.id.btProfile);
        assertTrue(AppDriver.waitFor(() -> AppDriver.screen(profile).contains("Muy limpio y amable"), 15000));
        Activity reviews = open(profile, R.id.btReviews);
        RecyclerView list = reviews.findViewById(R.id.recyclerReviews);
        assertTrue(AppDriver.waitFor(() -> AppDriver.screen(reviews).contains("Gracias por confiar en mí"), 10000));
        list.scrollToPosition(1);
        assertTrue(AppDriver.waitFor(() -> AppDriver.screen(reviews).contains("Vino pronto y lo dejó funcionando"), 3000));
        // Position 1 holds the unanswered 4-star review; its leave-answer container opens the
        // reply screen.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.contLeaveAnswer).performClick();
        Activity reply = next();
        // The reply is typed only once the send button has a listener.
        assertTrue(AppDriver.waitFor(() -> reply.findViewById(R.id.btSetReview).hasOnClickListeners(), 10000));
        ((EditText) reply.findViewById(R.id.etSetReview)).setText("Un placer, para lo que necesite");
        reply.findViewById(R.id.btSetReview).performClick();
        back(reply, reviews);
        // Only the 4-star review is looked up, so the Response read belongs to the review just
        // answered.
        JSONArray stored = Backend.find("Review", json("Jober", pointer("_User", id), "Stars", 4));
        assertEquals("Un placer, para lo que necesite", stored.optJSONObject(0).optString("Response"));
        assertTrue(AppDriver.screen(reviews).contains("Un placer, para lo que necesite"));
    }

    @Test
    public void anotherProfessionalsProfileShowsTheirDataAndReviews() {
        double[] zone = HomeJobsTest.zone();
        String other = reviewedJober(zone, "Name", "Luis Gómez");
        // The viewer is a different jober signed in within the same zone.
        Backend.signIn(HomeJobsTest.jober(zone));
        // Opened directly with the profile's id under JOBER_ID, the extra the job detail also
        // sets.
        Activity pro = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ProfileProActivity.class).putExtra("JOBER_ID", other));
        assertTrue(AppDriver.waitFor(() -> AppDriver.screen(pro).contains("Muy limpio y amable"), 15000));
        String screen = AppDriver.screen(pro);
        assertTrue(screen, screen.contains("Luis Gómez") && screen.contains("Veinte años arreglando calderas"));
        // The reply is the professional's, not the viewer's.
        assertTrue(screen, screen.contains("[Respuesta del profesional] [Gracias por confiar en mí]"));
        Activity reviews = open(pro, R.id.btReviews);
        RecyclerView list = reviews.findViewById(R.id.recyclerReviews);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null, 10000));
        list.scrollToPosition(1);
        assertTrue(AppDriver.waitFor(() -> AppDriver.screen(reviews).contains("Vino pronto y lo dejó funcionando"), 3000));
        // Another professional's review offers the viewer no leave-answer container.
        assertFalse(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.contLeaveAnswer).isShown());
    }
}
