/*
 * Drives one bid job end to end. It builds a zone, a jober holding 10 nJobs and a bid job with
 * PriceMax 300 and one requirement, then opens the job from home. The form is walked by repeated
 * taps on the same btBid button: a price of 149 is refused with a dialog, 200 is accepted, then
 * availability and requirements are filled in before the summary. After the send, the stored Bid
 * row and the user's remaining nJobs are checked.
 */
package es.jalberen.jobinpro.bid;

import static es.jalberen.jobinpro.Backend.json;
import static es.jalberen.jobinpro.Backend.pointer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import es.jalberen.jobinpro.AppDriver;
import es.jalberen.jobinpro.Backend;
import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.home.HomeActivity;
import es.jalberen.jobinpro.home.HomeJobsTest;

/** "Pujar" on a bid job: price, availability, requirements, summary; the bid is saved and shown as sent. */
@RunWith(RobolectricTestRunner.class)
public class BidTest {

    @After
    public void tearDown() {
        AppDriver.resetParse();
    }

    @Test
    public void bidBelowHalfTheMaximumIsRefusedAndAValidOneIsSent() {
        double[] zone = HomeJobsTest.zone();
        String user = HomeJobsTest.completeJober(zone, "nJobs", 10);
        String job = HomeJobsTest.job(zone, 0.01, "Fontanería", "bid", "Instalar termo", "PriceMax", 300,
                "Requirements", new JSONArray().put("Seguro de responsabilidad civil"));
        HomeActivity home = HomeJobsTest.launchHome(user, 1);
        HomeJobsTest.tap(home, "Instalar termo", true);
        Activity bid = AppDriver.follow(20000);
        assertEquals(BidActivity.class, bid.getClass());

        EditText price = bid.findViewById(R.id.etBid);
        // 149 is below half of PriceMax 300 (150), so the tap must raise the bid12Next dialog
        // instead of advancing.
        price.setText("149");
        bid.findViewById(R.id.btBid).performClick();
        assertTrue(AppDriver.dialog().contains(bid.getString(R.string.bid12Next)));
        // Closes the refusal dialog so that the same form can be retried.
        ShadowDialog.getLatestDialog().findViewById(R.id.btAction).performClick();
        // 200 is at least 150, so this tap moves past the price step.
        price.setText("200");
        bid.findViewById(R.id.btBid).performClick();
        // The rdb2 choice is stored as Availability 1, as the assertion further down checks.
        bid.findViewById(R.id.rdb2).performClick();
        bid.findViewById(R.id.btBid).performClick();
        bid.findViewById(R.id.cbRequirements).performClick();
        bid.findViewById(R.id.btBid).performClick();
        System.out.println("Screen: " + AppDriver.screen(bid));
        // The summary's send button shows the cost in nJobs, 5 here.
        assertTrue(AppDriver.screen(bid).contains("[Enviar puja por 5 €]"));
        bid.findViewById(R.id.btBid).performClick();
        // BidActivity was started for a result, and the helper hands that result to home, which
        // then shows the sent dialog.
        HomeJobsTest.returnResult(bid, home);

        assertTrue(AppDriver.waitFor(() -> AppDriver.dialog().contains("[¡Puja enviada!]"), 20000));
        JSONObject sent = Backend.find("Bid", json("Jober", pointer("_User", user), "Job", pointer("Jobs", job))).optJSONObject(0);
        assertEquals(200, sent.optInt("Price"));
        assertEquals(1, sent.optInt("Availability"));
        // 10 nJobs at the start minus the 5 shown on the send button.
        assertEquals(5, Backend.get("_User", user).optInt("nJobs"));
    }
}
