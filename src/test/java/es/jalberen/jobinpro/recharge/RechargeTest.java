/*
 * Robolectric tests of the recharge screen. open creates a fresh user, with or without a default
 * card, signs them in and waits until no dialog is showing. buy presses recharge, keeps the
 * purchase prompt's text in prompt, confirms it, and waits for either the great or the error2
 * dialog. Whether a charge succeeds depends on the backend config flag standInBillingPaid. Only
 * paidPurchaseAddsTheCredit sets it true, and tearDown sets it back to false after every test.
 * Credit is checked through the user's nJobs counter on the backend.
 */
package es.jalberen.jobinpro.recharge;

import static es.jalberen.jobinpro.Backend.json;
import static es.jalberen.jobinpro.Backend.pointer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import es.jalberen.jobinpro.AppDriver;
import es.jalberen.jobinpro.Backend;
import es.jalberen.jobinpro.R;

/**
 * Recharge: the packs and the plan are listed; buying the preselected pack charges the default
 * card, which the billing stand-in declines unless a test sets it paid.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    /**
     * The user created by the latest open call; tests read it afterwards to check backend state.
     */
    private String user;
    /**
     * Text of the purchase prompt captured by buy, so a test can check the price breakdown after
     * the purchase has finished.
     */
    private String prompt;

    @Before
    public void setUp() {
        AppDriver.startProviders();
    }

    @After
    public void tearDown() {
        // Restored after every test, so a paid setting never carries into the next one.
        Backend.config("standInBillingPaid", false, true);
        AppDriver.resetParse();
    }

    /** Opens the recharge screen for a new user, with a default card or none. */
    private Activity open(boolean withCard) {
        user = Backend.jober();
        // The CardId is made unique per user, and only this user may read the card.
        if (withCard) Backend.create("PayCard", json("Jober", pointer("_User", user), "Default", true, "CardId", "card_" + user,
                "Last4", "4242", "ACL", json(user, json("read", true))));
        Backend.signIn(user);
        Activity recharge = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class));
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialog().isEmpty(), 20000));
        System.out.println("Screen: " + AppDriver.screen(recharge));
        return recharge;
    }

    /** Confirms the purchase prompt for the selected item and returns the dialog text that follows. */
    private String buy(Activity recharge) {
        recharge.findViewById(R.id.btRecharge).performClick();
        prompt = AppDriver.dialog();
        System.out.println("Screen: dialog" + prompt);
        ShadowDialog.getLatestDialog().findViewById(R.id.btPromptRecharge).performClick();
        // Either outcome ends the wait; each caller asserts which one it expected.
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialog().contains(recharge.getString(R.string.great))
                || AppDriver.dialog().contains(recharge.getString(R.string.error2)), 20000));
        System.out.println("Screen: dialog" + AppDriver.dialog());
        return AppDriver.dialog();
    }

    /** Buys the preselected pack (the second: 25 leads, 5 more on a first purchase). */
    private String buyPack() {
        Activity recharge = open(true);
        String screen = AppDriver.screen(recharge);
        // The screen must list the three packs with their bonuses, with the 25 € pack preselected
        // on the button. The whole screen text is the failure message.
        assertTrue(screen, screen.contains("[10 €] [+2 € gratis]") && screen.contains("[25 €] [+5 € gratis]")
                && screen.contains("[50 €] [+10 € gratis]") && screen.contains("[Recargar 25 €]"));
        return buy(recharge);
    }

    @Test
    public void unpaidPurchaseIsRefusedAndAddsNoCredit() throws Exception {
        assertTrue(buyPack().contains(RuntimeEnvironment.getApplication().getString(R.string.error2)));
        // A declined charge leaves nJobs at 3, the value a new jober starts with.
        assertEquals(3, Backend.get("_User", user).getInt("nJobs"));
    }

    @Test
    public void paidPurchaseAddsTheCredit() throws Exception {
        Backend.config("standInBillingPaid", true, true);
        assertTrue(buyPack().contains(RuntimeEnvironment.getApplication().getString(R.string.rechargePackDone1)));
        // 3 initial + 25 from the pack + 5 first-purchase bonus = 33.
        assertEquals(3 + 25 + 5, Backend.get("_User", user).getInt("nJobs"));
    }

    @Test
    public void subscriptionWithPromoIsRefusedUnpaid() throws Exception {
        // The promo is created before the screen opens so that it is listed. The finally block
        // deactivates it so no later test sees it.
        String promo = Backend.create("PromoCodes", json("Active", true, "Type", "subscription", "Discount", 20, "Months", 3));
        try {
            Activity recharge = open(true);
            assertTrue(AppDriver.screen(recharge).contains("[-20%] [Tres meses]"));
            // contRecharge3 selects the subscription plan instead of the preselected pack.
            recharge.findViewById(R.id.contRecharge3).performClick();
            assertTrue(buy(recharge).contains(recharge.getString(R.string.error2)));
            // The discount in the prompt is 20% of 29.9 € = 5.98 €, applied for the promo's 3
            // months.
            assertTrue(prompt, prompt.contains("[-5.98 €] [20% de descuento durante 3 meses]"));
            // A refused charge must not link any subscription to the user.
            assertFalse(Backend.get("_User", user).has("UserSubscription"));
        } finally {
            Backend.update("PromoCodes", promo, json("Active", false));
        }
    }

    @Test
    public void withoutCardOneIsLinkedFirstAndTheDeclinedCardIsTold() throws Exception {
        // With no card, confirming the purchase opens the card-linking screen, tagged with TYPE
        // FROM_PACKAGE_CHOOSEN.
        Activity recharge = open(false);
        recharge.findViewById(R.id.btRecharge).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btPromptRecharge).performClick();
        Activity link = AppDriver.follow(20000);
        assertEquals("FROM_PACKAGE_CHOOSEN", link.getIntent().getStringExtra("TYPE"));
        ((EditText) link.findViewById(R.id.etUser)).setText("ANA PEREZ");
        ((EditText) link.findViewById(R.id.etCard)).setText("4242 4242 4242 4242");
        ((EditText) link.findViewById(R.id.etExpiration)).setText("07/31");
        ((EditText) link.findViewById(R.id.etCVC)).setText("123");
        link.findViewById(R.id.btVinculate).performClick();
        // The typed card is declined with the error2 dialog, and afterwards no PayCard exists for
        // the user.
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialog().contains(link.getString(R.string.error2)), 20000));
        assertEquals(0, Backend.find("PayCard", json("Jober", pointer("_User", user))).length());
    }
}
