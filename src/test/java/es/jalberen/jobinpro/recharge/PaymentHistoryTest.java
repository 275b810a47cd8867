/*
 * Robolectric tests of the payment history screens, run against the backend. Each test seeds
 * records in the backend: a pack or a subscription, a user, and one Payments row readable only by
 * that user. It then signs that user in and opens the screen through open. That helper waits until
 * the single list row is laid out, so later clicks on the row's view find it. The tests check the
 * amounts shown, then act on the screen and poll the backend for the change. Providers are started
 * before every test and Parse is reset after, so each test begins from the same client state.
 */
package es.jalberen.jobinpro.recharge;

import static es.jalberen.jobinpro.Backend.json;
import static es.jalberen.jobinpro.Backend.pointer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import es.jalberen.jobinpro.AppDriver;
import es.jalberen.jobinpro.Backend;
import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.recharge.pack.PackResumeActivity;
import es.jalberen.jobinpro.recharge.subscription.SubscriptionResumeActivity;

/** Payment history: pack payments with their receipt and the auto-buy switch; the subscription and its cancelling. */
@RunWith(RobolectricTestRunner.class)
public class PaymentHistoryTest {

    @Before
    public void setUp() {
        AppDriver.startProviders();
    }

    @After
    public void tearDown() {
        AppDriver.resetParse();
    }

    /**
     * Starts the screen and waits up to 20 s for three things: the list has an adapter, no dialog
     * is showing, and every adapter item has a laid-out child view. It then requires exactly one
     * row, which matches the one Payments record each test creates.
     */
    private static Activity open(Class<? extends Activity> screen, int listId) {
        Activity activity = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), screen));
        ListView rows = activity.findViewById(listId);
        // The child-count condition matters because the tests click getChildAt(0). An adapter that
        // is set but not yet laid out would give them a null child.
        assertTrue(AppDriver.waitFor(() -> rows.getAdapter() != null && AppDriver.dialog().isEmpty()
                && rows.getChildCount() == rows.getAdapter().getCount(), 20000));
        System.out.println("Screen: " + AppDriver.screen(activity));
        assertEquals(1, rows.getAdapter().getCount());
        return activity;
    }

    @Test
    public void listsPackPaymentOpensReceiptAndSwitchesAutoBuyOff() throws Exception {
        // The pack with Order 1 becomes the user's AutoBuy pointer, which is why the switch is
        // expected to start checked.
        String pack = Backend.find("Leads", json("Order", 1)).getJSONObject(0).getString("objectId");
        String user = Backend.jober("AutoBuy", pointer("Leads", pack));
        // The upload response is kept for two uses: its name links the file to the payment, and
        // its url is what the viewer intent must carry.
        JSONObject receipt = Backend.request("POST", "files/receipt.pdf", json("receipt", 1));
        // The ACL grants read to this user alone, so the row appears only after signing in as
        // them.
        Backend.create("Payments", json("User", pointer("_User", user), "Type", "pack", "nLeads", 12, "Price", 10,
                "Receipt", json("__type", "File", "name", receipt.getString("name")), "ACL", json(user, json("read", true))));
        Backend.signIn(user);
        Activity history = open(PackResumeActivity.class, R.id.saldoList);
        // The price 10 is shown as "10.0 € + IVA" and the total as 12 €.
        assertTrue(AppDriver.screen(history).contains("[10.0 € + IVA] [12 €]"));

        ListView rows = history.findViewById(R.id.saldoList);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // Clicking the row opens a dialog, and its action button starts an ACTION_VIEW intent for
        // the receipt URL.
        ShadowDialog.getLatestDialog().findViewById(R.id.btAction).performClick();
        Intent viewer = AppDriver.nextStarted(5000);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(receipt.getString("url"), viewer.getDataString());

        SwitchCompat auto = history.findViewById(R.id.swAuto);
        assertTrue(auto.isChecked());
        // The changesSaved toast is checked at once, but removal of AutoBuy on the backend is
        // asynchronous, so it is polled for up to 20 s.
        auto.performClick();
        assertEquals(history.getString(R.string.changesSaved), ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.waitFor(() -> !Backend.get("_User", user).has("AutoBuy"), 20000));
    }

    @Test
    public void showsSubscriptionAndCancelsIt() throws Exception {
        String plan = Backend.find("SubscriptionPlan", json("NVerticals", 1)).getJSONObject(0).getString("objectId");
        String user = Backend.jober();
        // The date part is 20 days from now, with the time fixed at 12:00 and a literal Z, giving
        // the iso string of a Parse Date.
        String end = new java.text.SimpleDateFormat("yyyy-MM-dd'T'12:00:00.000'Z'", java.util.Locale.ROOT)
                .format(new java.util.Date(System.currentTimeMillis() + 20L * 24 * 3600 * 1000));
        String sub = Backend.create("UserSubscription", json("User", pointer("_User", user), "Plan", pointer("SubscriptionPlan", plan),
                "Active", true, "EndDate", json("__type", "Date", "iso", end), "ACL", json(user, json("read", true))));
        // The user gets a pointer to the subscription, the link the resume screen reads it
        // through.
        Backend.update("_User", user, json("UserSubscription", pointer("UserSubscription", sub)));
        Backend.create("Payments", json("User", pointer("_User", user), "Type", "subscription", "Price", 29.9,
                "ACL", json(user, json("read", true))));
        Backend.signIn(user);
        Activity resume = open(SubscriptionResumeActivity.class, R.id.subscriptionList);
        TextView state = resume.findViewById(R.id.tvSubscription3);
        // The status line is polled until it equals subscriptionResume3, the text for this active
        // subscription.
        assertTrue(AppDriver.waitFor(() -> state.getText().toString().equals(resume.getString(R.string.subscriptionResume3)), 10000));
        assertTrue(AppDriver.screen(resume).contains("[36 €/mes]"));
        // The payment row shows the same amount with IVA, from the 29.9 € price.
        assertTrue(AppDriver.screen(resume), AppDriver.waitFor(() -> AppDriver.screen(resume).contains("[29.9 € + IVA] [36 €]"), 10000));

        // btDisable asks for confirmation, and the dialog's action cancels. The screen then
        // finishes, and the record must be left with Active false.
        resume.findViewById(R.id.btDisable).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btAction).performClick();
        assertTrue(AppDriver.waitFor(resume::isFinishing, 20000));
        assertFalse(Backend.get("UserSubscription", sub).getBoolean("Active"));
    }
}
