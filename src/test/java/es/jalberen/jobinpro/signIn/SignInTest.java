/*
 * Robolectric tests of phone sign-in from the launcher. sendCode goes from the sign-in screen to
 * PhoneVerificationActivity, types the phone number and sends a code. It then waits for the code
 * dialog, which codePrompt recognises and which is stored in prompt. typeCode writes a code into
 * that dialog and submits it, and Backend.smsCode reads the code sent to the +34 number. A new
 * phone leads on to RegisterNameActivity with the phone in the PHONE extra. A known phone first
 * refuses a wrong code, then reaches HomeActivity.
 */
package es.jalberen.jobinpro.signIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import es.jalberen.jobinpro.AppDriver;
import es.jalberen.jobinpro.Backend;
import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.home.HomeActivity;
import es.jalberen.jobinpro.signIn.register.RegisterNameActivity;

/** Sign in by phone from the launcher: the code sent by SMS is typed in the prompt. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The code dialog currently on screen. It is reassigned inside wait conditions, so after a
     * resend it points at the new dialog.
     */
    private Dialog prompt;

    @After
    public void tearDown() {
        AppDriver.resetParse();
    }

    @Test
    public void newPhoneAsksForTheCodeAgainTypesItAndGoesOnToRegister() {
        String phone = Backend.newPhone();
        AppDriver.launch();
        Activity signIn = AppDriver.follow(20000);
        Activity verification = sendCode(signIn, phone);
        String first = Backend.smsCode("+34" + phone);

        // The resend button shows after 15 s; a second code replaces the first.
        Dialog old = prompt;
        // The resend button is not shown at first, so it is polled for up to 30 s.
        assertTrue(AppDriver.waitFor(() -> old.findViewById(R.id.btCode1).isShown(), 30000));
        old.findViewById(R.id.btCode1).performClick();
        // The lambda assigns prompt on each poll, so the wait ends only once a different code
        // dialog has replaced the old one.
        assertTrue(AppDriver.waitFor(() -> (prompt = codePrompt()) != null && prompt != old, 20000));
        // The backend must hold a new code, which proves that the resend replaced the first one.
        assertTrue(AppDriver.waitFor(() -> !first.equals(Backend.smsCode("+34" + phone)), 5000));
        typeCode(Backend.smsCode("+34" + phone));
        assertTrue(AppDriver.waitFor(verification::isFinishing, 20000));
        // The verification result is handed back to the sign-in screen, which then starts the next
        // step.
        AppDriver.returnResult(verification, signIn);

        Activity name = AppDriver.follow(5000);
        assertEquals(RegisterNameActivity.class, name.getClass());
        assertEquals("+34" + phone, name.getIntent().getStringExtra("PHONE"));
    }

    @Test
    public void knownPhoneRefusesAWrongCodeThenSignsInToHome() {
        String phone = Backend.newPhone();
        Backend.jober("Phone", "+34" + phone);
        AppDriver.launch();
        Activity signIn = AppDriver.follow(20000);
        Activity verification = sendCode(signIn, phone);

        String code = Backend.smsCode("+34" + phone);
        // The wrong code always differs from the real one: if the real code is 000000, 111111 is
        // typed instead.
        typeCode(code.equals("000000") ? "111111" : "000000");
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialog().contains(signIn.getString(R.string.errorSign1)), 20000));
        // The error dialog is dismissed so the code prompt can take the real code next.
        ShadowDialog.getLatestDialog().dismiss();

        typeCode(code);
        assertTrue(AppDriver.waitFor(verification::isFinishing, 20000));
        AppDriver.returnResult(verification, signIn);
        assertEquals(HomeActivity.class, AppDriver.follow(5000).getClass());
    }

    /** From the launcher's sign-in screen, the phone is typed and a code is sent; returns the verification screen. */
    private Activity sendCode(Activity signIn, String phone) {
        System.out.println("Screen: " + AppDriver.screen(signIn));
        signIn.findViewById(R.id.btSignIn2).performClick();
        Activity verification = AppDriver.follow(5000);
        assertEquals(PhoneVerificationActivity.class, verification.getClass());
        ((EditText) verification.findViewById(R.id.etPhone)).setText(phone);
        verification.findViewById(R.id.btSendCode).performClick();
        assertTrue(AppDriver.waitFor(() -> (prompt = codePrompt()) != null, 20000));
        return verification;
    }

    private static Dialog codePrompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog, when it is not showing, or when it has no etCode
        // field, so other dialogs are never taken for the code prompt.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.etCode) != null ? dialog : null;
    }

    private void typeCode(String code) {
        ((EditText) prompt.findViewById(R.id.etCode)).setText(code);
        prompt.findViewById(R.id.btCode2).performClick();
    }
}
