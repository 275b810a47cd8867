package es.jalberen.jobinpro.home;

import static es.jalberen.jobinpro.Backend.json;
import static es.jalberen.jobinpro.Backend.pointer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Random;

import es.jalberen.jobinpro.AppDriver;
import es.jalberen.jobinpro.Backend;
import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.chat.ChatConversationActivity;
import es.jalberen.jobinpro.job.justBought.JobJustBoughtActivity;
import es.jalberen.jobinpro.mvp.model.JobOpenObject;
import es.jalberen.jobinpro.profile.ProfileTest;
import es.jalberen.jobinpro.profile.modify.ModifyLocationActivity;
import es.jalberen.jobinpro.recharge.RechargeActivity;

/** Home lists the open jobs of the jober's verticals around their work zone. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @After
    public void tearDown() {
        AppDriver.resetParse();
    }

    /** A work zone far from every other test's (the stand-in searches 50 km around it). */
    public static double[] zone() {
        Random random = new Random();
        return new double[]{random.nextDouble() * 100 - 50, random.nextDouble() * 340 - 170};
    }

    /** A registered jober in that zone doing Fontanería and Electricidad; fields add or replace any. */
    public static String jober(double[] zone, Object... fields) {
        Object[] all = concat(new Object[]{"Location", Backend.point(zone[0], zone[1]), "Tasks", 2}, fields);
        String user = Backend.jober(all);
        for (String vertical : new String[]{"Fontanería", "Electricidad"}) {
            Backend.create("Task", json("User", pointer("_User", user), "Type", vertical, "Location", all[1]));
        }
        return user;
    }

    /** Such a jober whose profile is complete enough to buy: a photo and the Jober row's details. */
    public static String completeJober(double[] zone, Object... fields) {
        Object photo = Backend.find("Verticales", json("Type", "Fontanería")).optJSONObject(0).opt("Icon");
        String user = jober(zone, concat(new Object[]{"Thumbnail", photo}, fields));
        Backend.create("Jober", json("Jober", pointer("_User", user), "Description", "Fontanero con experiencia",
                "ExperienceYears", 5, "EmployeesNumber", 1, "DisplacementPrice", 10));
        return user;
    }

    /** An open job a client posted, dLat degrees north of the zone; fields add or replace any. */
    public static String job(double[] zone, double dLat, String vertical, String jobType, String title, Object... fields) {
        String client = Backend.create("_User", json("username", "client" + title.hashCode() + System.nanoTime(),
                "password", "secret", "Name", "Cliente " + title, "Phone", Backend.newPhone()));
        JSONObject vertical1 = Backend.find("Verticales", json("Type", vertical)).optJSONObject(0);
        Object[] base = {"Title", title, "Type", vertical, "JobType", jobType, "State", "abierto",
                "Description", "Descripción de " + title, "Location", Backend.point(zone[0] + dLat, zone[1]),
                "Address", "Calle Mayor 1", "CreatedBy", pointer("_User", client), "Level", 1, "nJober", 0,
                "TotalSlots", 3, "Vertical", pointer("Verticales", vertical1.optString("objectId"))};
        return Backend.create("Jobs", json(concat(base, fields)));
    }

    /** Name, value pairs followed by more that add or replace any. */
    public static Object[] concat(Object[] pairs, Object[] more) {
        Object[] all = java.util.Arrays.copyOf(pairs, pairs.length + more.length);
        System.arraycopy(more, 0, all, pairs.length, more.length);
        return all;
    }

    /** Signs the jober in and starts the app from the launcher; returns Home once its list has come. */
    public static HomeActivity launchHome(String user, int jobsShown) {
        Activity home = ProfileTest.home(user);
        String title = jobsShown == 1 ? "1 trabajo disponible" : jobsShown + " trabajos disponibles";
        assertTrue(AppDriver.screen(home), AppDriver.waitFor(() -> AppDriver.screen(home).contains(title), 20000));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // its notification permission request
        return (HomeActivity) home;
    }

    /** The position of the row with that title in Home's list. */
    public static int row(HomeActivity home, String title) {
        for (int i = 0; i < home.lvOpen.getAdapter().getCount(); i++) {
            if (((JobOpenObject) home.lvOpen.getAdapter().getItem(i)).getJobTitle().equals(title)) {
                return i;
            }
        }
        throw new AssertionError("no row " + title + " in" + rows(home));
    }

    /** Taps the row with that title, or its action button ("Contactar" / "Pujar") when button. */
    public static void tap(HomeActivity home, String title, boolean button) {
        int position = row(home, title);
        if (button) {
            home.lvOpen.getAdapter().getView(position, null, home.lvOpen).findViewById(R.id.btAction).performClick();
        } else {
            home.lvOpen.performItemClick(null, position, 0);
        }
    }

    /** Hands the result a finished screen set back to the screen that started it for a result. */
    public static void returnResult(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The rows of Home's list, each as its title and price, in the list's order. */
    public static String rows(HomeActivity home) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < home.lvOpen.getAdapter().getCount(); i++) {
            JobOpenObject job = (JobOpenObject) home.lvOpen.getAdapter().getItem(i);
            rows.append(" [").append(job.getJobTitle()).append(' ').append(job.getPriceMax()).append(']');
        }
        return rows.toString();
    }

    @Test
    public void listsOpenJobsOfMyVerticalsInMyZone() {
        double[] zone = zone();
        String user = jober(zone, "nJobs", 7);
        job(zone, 0.01, "Fontanería", "lead", "Fuga en la cocina");
        job(zone, 0.02, "Electricidad", "fixed", "Cambiar cuadro");
        job(zone, 0.03, "Fontanería", "bid", "Instalar termo", "PriceMax", 299.5);
        job(zone, 0.04, "Electricidad", "transport", "Llevar material");
        job(zone, 1.00, "Fontanería", "lead", "Lejos de mi zona");
        job(zone, 0.01, "Pintura", "lead", "Pintar salón");

        HomeActivity home = launchHome(user, 4);
        assertTrue(AppDriver.waitFor(() -> AppDriver.screen(home).contains("[Saldo] [7 €]"), 5000));
        System.out.println("Screen: " + AppDriver.screen(home) + " rows:" + rows(home));
        assertEquals(" [Llevar material no_price] [Instalar termo 299.5 €] [Cambiar cuadro no_price] [Fuga en la cocina no_price]",
                rows(home));
        // Open rows carry no reference.
        assertFalse(AppDriver.screen(home), AppDriver.screen(home).contains("[Referencia]"));
    }

    @Test
    public void buyingALeadTakesItsCreditsAndShowsTheClient() {
        double[] zone = zone();
        String user = completeJober(zone, "nJobs", 10);
        String leak = job(zone, 0.01, "Fontanería", "lead", "Fuga en la cocina");
        job(zone, 0.02, "Fontanería", "lead", "Cambiar bañera", "nLeads", 8);
        HomeActivity home = launchHome(user, 2);

        // "Contactar" on the details hands the job back to Home, which offers it for its vertical's 5 credits.
        tap(home, "Fuga en la cocina", false);
        Activity details = AppDriver.follow(10000);
        assertTrue(AppDriver.waitFor(() -> AppDriver.screen(details).contains("Descripción de Fuga en la cocina"), 20000));
        details.findViewById(R.id.btAction).performClick();
        returnResult(details, home);
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialog().contains("[Contactar por 5 €]"), 20000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btAction).performClick();
        Activity bought = AppDriver.follow(20000);
        System.out.println("Screen: " + AppDriver.screen(bought));
        assertEquals(JobJustBoughtActivity.class, bought.getClass());
        String client = Backend.get("Jobs", leak).optJSONObject("CreatedBy").optString("objectId");
        assertTrue(AppDriver.screen(bought).contains("[Cliente Fuga en la cocina] [" + Backend.get("_User", client).optString("Phone") + "]"));
        assertEquals(5, Backend.get("_User", user).optInt("nJobs"));
        bought.findViewById(R.id.btChat).performClick();
        assertEquals(ChatConversationActivity.class.getName(), AppDriver.nextStarted(5000).getComponent().getClassName());

        // 5 credits left and 8 needed: the prompt leads to recharge.
        assertTrue(AppDriver.waitFor(() -> rows(home).equals(" [Cambiar bañera no_price]"), 20000));
        tap(home, "Cambiar bañera", true);
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialog().contains("[8 €]"), 20000));
        System.out.println("Screen: dialog " + AppDriver.dialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.btAction).performClick();
        assertEquals(RechargeActivity.class.getName(), AppDriver.nextStarted(5000).getComponent().getClassName());
    }

    @Test
    public void emptyZoneOffersAnotherAndUnreadNewsShow() {
        double[] zone = zone();
        String user = jober(zone);
        String news = Backend.create("Notifications", json("ToUser", pointer("_User", user), "Type", "certification",
                "Action", "silver", "Read", false));
        Backend.create("ChatMessage", json("recipient", pointer("_User", user), "read", false, "text", "Hola", "type", "message"));
        HomeActivity home = launchHome(user, 0);

        assertTrue(AppDriver.waitFor(() -> AppDriver.dialog().contains(home.getString(R.string.promptCertDoneSilver1)), 20000));
        assertTrue(AppDriver.waitFor(() -> Backend.get("Notifications", news).optBoolean("Read"), 10000));
        assertTrue(AppDriver.screen(home), AppDriver.waitFor(() -> AppDriver.screen(home).contains("[Menú] [1]"), 10000));
        home.findViewById(R.id.btEmpty).performClick();
        assertEquals(ModifyLocationActivity.class.getName(), AppDriver.nextStarted(5000).getComponent().getClassName());
    }
}
