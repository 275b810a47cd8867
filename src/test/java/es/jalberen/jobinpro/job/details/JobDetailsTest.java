package es.jalberen.jobinpro.job.details;

import static es.jalberen.jobinpro.home.HomeJobsTest.job;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.jalberen.jobinpro.AppDriver;
import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.bid.BidInfoActivity;
import es.jalberen.jobinpro.home.HomeActivity;
import es.jalberen.jobinpro.home.HomeJobsTest;

/** A row tapped on Home opens the job's details, for every kind of job. */
@RunWith(RobolectricTestRunner.class)
public class JobDetailsTest {

    @After
    public void tearDown() {
        AppDriver.resetParse();
    }

    /** Taps the row and returns the details screen once the job has loaded. */
    static Activity open(HomeActivity home, String title) {
        HomeJobsTest.tap(home, title, false);
        Activity details = AppDriver.follow(10000);
        assertEquals(JobDetailsActivity.class, details.getClass());
        assertTrue(AppDriver.waitFor(() -> AppDriver.screen(details).contains("Descripción de " + title), 20000));
        System.out.println("Screen: " + AppDriver.screen(details));
        return details;
    }

    /** Closes the details with the cross, back to Home. */
    static void close(Activity details, HomeActivity home) {
        shadowOf(details).clickMenuItem(android.R.id.home);
        HomeJobsTest.returnResult(details, home);
    }

    @Test
    public void detailsOpenForEveryKindOfJob() {
        double[] zone = HomeJobsTest.zone();
        String user = HomeJobsTest.jober(zone);
        job(zone, 0.01, "Fontanería", "lead", "Fuga en la cocina");
        String fixed = job(zone, 0.02, "Electricidad", "fixed", "Cambiar cuadro");
        String transport = job(zone, 0.03, "Electricidad", "transport", "Llevar material");
        job(zone, 0.04, "Fontanería", "bid", "Instalar termo", "PriceMax", 300);
        HomeActivity home = HomeJobsTest.launchHome(user, 4);

        Activity details = open(home, "Fuga en la cocina");
        assertTrue(AppDriver.screen(details).contains("[Calle Mayor 1 · 1 km]"));
        close(details, home);
        // An open fixed-price or transport job has no FixedInfo/Transportation loaded: its own id is the reference.
        details = open(home, "Cambiar cuadro");
        assertTrue(AppDriver.screen(details).contains("[" + fixed + "]"));
        close(details, home);
        details = open(home, "Llevar material");
        assertTrue(AppDriver.screen(details).contains("[" + transport + "]"));
        close(details, home);
        // The bid closes BidTime (Fontanería: 120 min) after the job was posted.
        details = open(home, "Instalar termo");
        assertTrue(AppDriver.screen(details), AppDriver.screen(details).contains("[300.0 €] [Precio máximo]"));
        assertTrue(AppDriver.screen(details).contains("[Cierra en 01:5"));
        details.findViewById(R.id.tvLemaBid2).performClick();
        assertEquals(BidInfoActivity.class, AppDriver.follow(5000).getClass());
    }
}
