/*
 * Drives the payout account flow through the real screens against the backend. A Jober row
 * carrying a Connect account id is seeded, and the settings screen's add-bank button opens step
 * one. Each step's Next button starts the following step, until Finish writes Last4Bank, Address
 * and DNI onto that row. The finished steps are then unwound by handing each one's result to the
 * screen that started it, which makes settings reload and show the masked number.
 */
package es.jalberen.jobinpro.configuration.stripeConnect;

import static es.jalberen.jobinpro.Backend.json;
import static es.jalberen.jobinpro.Backend.pointer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import es.jalberen.jobinpro.AppDriver;
import es.jalberen.jobinpro.Backend;
import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.configuration.ConfigurationActivity;
import es.jalberen.jobinpro.configuration.bank.BankActionActivity;

/**
 * Payout bank account, from the settings' bank row: the three Connect steps store IBAN, holder, address and DNI for the account
 * the backend opened (Jober.StripeConnect); the bank screen then shows it. A missing birthday and a short IBAN are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class StripeConnectTest {

    @Before
    public void setUp() {
        // Providers must be running before any screen starts, because every screen here reads the
        // backend on creation.
        AppDriver.startProviders();
    }

    @After
    public void tearDown() {
        // Resets the Parse state after each test so the signed-in user and cached objects do not
        // carry into the next one.
        AppDriver.resetParse();
    }

    /**
     * Replaces a field's text directly, without key events, so any text watchers see one change.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void stepsStoreTheAccountAndBankScreenShowsIt() throws Exception {
        String user = Backend.jober();
        // The ACL gives only this user read and write access, so the steps can update the row as
        // the signed-in jober.
        String jober = Backend.create("Jober", json("Jober", pointer("_User", user), "StripeConnect", "acct_" + user,
                "ACL", json(user, json("read", true, "write", true))));
        Backend.signIn(user);
        Activity settings = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ConfigurationActivity.class));
        // The add-bank container appears only while the row has no bank data, so this also
        // confirms the starting state.
        assertTrue(AppDriver.waitFor(() -> settings.findViewById(R.id.containerAddBank).isShown(), 20000));
        settings.findViewById(R.id.btBankAdd).performClick();
        Activity step1 = AppDriver.follow(20000);
        // Step one receives the account id as an extra rather than looking it up.
        assertEquals("acct_" + user, step1.getIntent().getStringExtra("STRIPE_CONNECT_ID"));
        type(step1, R.id.etIBAN, "ES12 3456");
        type(step1, R.id.etName, "Ana");
        type(step1, R.id.etSurname, "Pérez");
        step1.findViewById(R.id.btNext).performClick();
        // With no birthday chosen, Next stops at a toast and starts nothing.
        assertEquals(step1.getString(R.string.birthdayCondition), ShadowToast.getTextOfLatestToast());
        ((StripeConnect1Activity) step1).onDateSet(null, 1990, 2, 5);
        step1.findViewById(R.id.btNext).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialog().contains(step1.getString(R.string.error2)), 20000));
        // The refused IBAN must not have written anything to the row.
        assertFalse(Backend.get("Jober", jober).has("Last4Bank"));

        type(step1, R.id.etIBAN, "ES9121000418450200051332");
        step1.findViewById(R.id.btNext).performClick();
        Activity step2 = AppDriver.follow(20000);
        type(step2, R.id.etDirection, "Calle Mayor 1");
        type(step2, R.id.etLocality, "Madrid");
        type(step2, R.id.etProvince, "Madrid");
        type(step2, R.id.etPostalCode, "28013");
        step2.findViewById(R.id.btNext).performClick();
        Activity step3 = AppDriver.follow(20000);

        // The DNI photo comes back from the image picker as a file path.
        step3.findViewById(R.id.contDNI).performClick();
        Intent picker = AppDriver.nextStarted(5000);
        File photo = File.createTempFile("dni", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // The picker hands back only a file path in the RESULT extra, and step three reads the
        // photo from that path.
        shadowOf(step3).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("RESULT", photo.getPath()));
        TextView label = step3.findViewById(R.id.tvCertification);
        // The label switches to the change-photo text only once the path has been accepted.
        assertTrue(AppDriver.waitFor(() -> label.getText().toString().equals(step3.getString(R.string.changePhoto)), 20000));
        ((CheckBox) step3.findViewById(R.id.cbStripe)).setChecked(true);
        step3.findViewById(R.id.btFinish).performClick();
        assertTrue(AppDriver.waitFor(step3::isFinishing, 20000));
        JSONObject row = Backend.get("Jober", jober);
        // Only the IBAN's last four digits are stored: ES91…1332 gives 1332.
        assertEquals("1332", row.getString("Last4Bank"));
        assertTrue(row.getBoolean("Address") && row.has("DNI"));

        // Each step closes with the next one's result, back to the settings screen.
        AppDriver.returnResult(step3, step2);
        AppDriver.returnResult(step2, step1);
        // Each step opened the next one for a result, so results are replayed innermost first,
        // ending at settings.
        AppDriver.returnResult(step1, settings);
        TextView number = settings.findViewById(R.id.tvNBank);
        AppDriver.waitFor(() -> number.getText().toString().equals("**** 1332"), 10000);
        assertEquals("**** 1332", number.getText().toString());

        settings.findViewById(R.id.btBank).performClick();
        Activity bank = AppDriver.follow(5000);
        assertEquals(BankActionActivity.class, bank.getClass());
        // The bank screen pads the same four digits with three groups of four stars.
        assertTrue(AppDriver.waitFor(() -> AppDriver.screen(bank).contains("**** **** **** 1332"), 20000));
        System.out.println("Screen: " + AppDriver.screen(bank));
        assertTrue(AppDriver.screen(bank).contains("Ana Pérez") && AppDriver.screen(bank).contains("5/3/1990"));
    }
}
