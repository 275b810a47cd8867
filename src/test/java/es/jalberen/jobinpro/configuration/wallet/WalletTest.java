/*
 * Covers the wallet screen against a seeded backend. The open helper builds the scene: a jober
 * with a Connect account, a client, a job, and two balance rows worth 12.5 (available) and 20 (not
 * yet available). It then navigates there from settings. The helper stores the user and the
 * available row's id in fields, which the tests later use to check the backend. Whether
 * withdrawing goes to the bank steps or to a payout depends on the bank fields passed to open.
 */
package es.jalberen.jobinpro.configuration.wallet;

import static es.jalberen.jobinpro.Backend.json;
import static es.jalberen.jobinpro.Backend.pointer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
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
import es.jalberen.jobinpro.configuration.ConfigurationActivity;
import es.jalberen.jobinpro.configuration.stripeConnect.StripeConnect1Activity;
import es.jalberen.jobinpro.home.HomeActivity;

/**
 * Wallet: the balance and its rows are listed and marked read; withdrawing asks for the bank account
 * first, and with one the payout is asked of the billing stand-in, which declines it.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Both fields are set by open and are meaningful only after it has run in the current test.
     */
    private String user;
    private String paid;

    @Before
    public void setUp() {
        AppDriver.startProviders();
    }

    @After
    public void tearDown() {
        AppDriver.resetParse();
    }

    /**
     * Rows start unread with a succeeded payment, so the wallet counts them and the read flag can
     * be seen flipping.
     */
    private static String saldo(String user, String client, String job, double price, boolean available) {
        return Backend.create("Saldo", json("Jober", pointer("_User", user), "User", pointer("_User", client),
                "Job", pointer("Jobs", job), "Price", price, "PaymentIntentStatus", "succeeded", "Available", available,
                "Read", false, "ACL", json(user, json("read", true, "write", true))));
    }

    /** Opens, from the settings' wallet row, the wallet of a new jober with a Connect account (and the given fields) and two balance rows. */
    private Activity open(Object... joberFields) throws Exception {
        user = Backend.jober("Tasks", 1);
        // The client is a user whose Jober flag is false; it only owns the job and pays the
        // balance rows.
        String client = Backend.jober("Jober", false);
        String job = Backend.create("Jobs", json("Title", "Pintar salón", "CreatedBy", pointer("_User", client)));
        JSONObject jober = json(joberFields);
        // The put calls come after the caller's fields, so they overwrite any Jober, StripeConnect
        // or ACL the caller passed.
        Backend.create("Jober", jober.put("Jober", pointer("_User", user)).put("StripeConnect", "acct_" + user)
                .put("ACL", json(user, json("read", true, "write", true))));
        paid = saldo(user, client, job, 12.5, true);
        saldo(user, client, job, 20, false);
        Backend.signIn(user);
        Activity settings = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ConfigurationActivity.class));
        assertTrue(settings.findViewById(R.id.btWallet).isShown());
        settings.findViewById(R.id.btWallet).performClick();
        Activity wallet = AppDriver.follow(5000);
        assertEquals(WalletActivity.class, wallet.getClass());
        ListView rows = wallet.findViewById(R.id.walletList);
        // The list is ready once its adapter is set and no loading dialog remains.
        assertTrue(AppDriver.waitFor(() -> rows.getAdapter() != null && AppDriver.dialog().isEmpty(), 20000));
        System.out.println("Screen: " + AppDriver.screen(wallet));
        return wallet;
    }

    @Test
    public void listsBalanceRowsAndAsksForBankAccountToWithdraw() throws Exception {
        Activity wallet = open();
        assertEquals(2, ((ListView) wallet.findViewById(R.id.walletList)).getAdapter().getCount());
        // The headline total adds both rows, 12.5 + 20 = 32.5, while the available line shows only
        // the 12.5 row.
        assertEquals("32.5", ((TextView) wallet.findViewById(R.id.tvWallet1)).getText().toString());
        assertEquals("Disponible 12.5€", ((TextView) wallet.findViewById(R.id.tvWallet3)).getText().toString());
        // Opening the wallet marks its rows read on the backend.
        assertTrue(AppDriver.waitFor(() -> Backend.get("Saldo", paid).optBoolean("Read"), 10000));

        wallet.findViewById(R.id.btWallet).performClick();
        Intent next = AppDriver.nextStarted(10000);
        // Without Last4Bank, withdrawing opens the first bank step with the account id instead of
        // asking for a payout.
        assertEquals(StripeConnect1Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("acct_" + user, next.getStringExtra("STRIPE_CONNECT_ID"));

        // Home's side menu has the row too.
        Activity home = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        assertEquals(View.VISIBLE, home.findViewById(R.id.btWallet).getVisibility());
        home.findViewById(R.id.btWallet).performClick();
        assertEquals(WalletActivity.class.getName(), AppDriver.nextStarted(5000).getComponent().getClassName());
    }

    @Test
    public void unpaidPayoutShowsTheProblemAndTransfersNothing() throws Exception {
        // Uploads a file first, so the Jober row can point at a stored DNI by the name the server
        // returns.
        JSONObject dni = Backend.request("POST", "files/dni.jpg", json("dni", 1));
        // With Last4Bank, Address and DNI present, the account counts as complete and withdrawing
        // asks for the payout directly.
        Activity wallet = open("Last4Bank", "1332", "Address", true, "DNI", json("__type", "File", "name", dni.getString("name")));
        wallet.findViewById(R.id.btWallet).performClick();
        assertTrue(AppDriver.waitFor(() -> {
            android.app.Dialog prompt = ShadowDialog.getLatestDialog();
            // Success is judged by the prompt's problem section being shown, not by a toast or a
            // new screen.
            return prompt != null && prompt.findViewById(R.id.sectionProblem) != null && prompt.findViewById(R.id.sectionProblem).isShown();
        }, 20000));
        System.out.println("Screen: dialog" + AppDriver.dialog());
        // A declined payout leaves the available row untransferred.
        assertFalse(Backend.get("Saldo", paid).optBoolean("Transfered"));
    }
}
