/*
 * Runs a phone-number sign-in screen: the user enters a nine-digit number and picks a country
 * code, the number is looked up among existing Parse users, and a verification code is sent
 * through a cloud function (logInUser for known users, registerUser for unknown ones). A prompt
 * then collects the six-digit code, which is used as the password for a Parse login. Known users
 * may be sent to a terms screen first and resume in onActivityResult. New users are marked active
 * and saved. Both paths end in onSignInSuccess, which sets the activity result and finishes. The
 * startCheck flag keeps lookups from overlapping.
 */
package es.jalberen.jobinpro.signIn;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseUser;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.mvp.model.CloudResponse;
import es.jalberen.jobinpro.resources.Phone;
import es.jalberen.jobinpro.resources.PopUp;
import es.jalberen.jobinpro.resources.parse.ParseHttpsCloud;
import es.jalberen.jobinpro.resources.parse.ParseSession;
import es.jalberen.jobinpro.resources.tracking.Emma;
import es.jalberen.jobinpro.resources.tracking.Hubspot;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;
import es.jalberen.jobinpro.resources.views.SpinnerAdapter;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneVerificationActivity extends AppCompatActivity {

    private static final String TAG = "PhoneVerification";
    /**
     * Holds the activity itself, so dialogs, popups and tracking calls made inside callbacks get
     * an activity context rather than the application one.
     */
    private Context mContext = this;
    /**
     * Set while a phone lookup is waiting for its answer and cleared once the answer arrives, so
     * repeated taps on the send button start only one query at a time.
     */
    private boolean startCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_verification);

        RelativeLayout btBack = findViewById(R.id.btBack);
        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvSubTitle = findViewById(R.id.tvSubTitle);
        AppCompatSpinner mySpinner =  findViewById(R.id.mySpinner);
        TextView tvVerification = findViewById(R.id.tvVerification);
        EditText etPhone = findViewById(R.id.etPhone);
        Button btSendCode = findViewById(R.id.btSendCode);

        // Each typeface is loaded from assets, so a missing font file fails here while the screen
        // is being created.
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvSubTitle.setTypeface(font);
        etPhone.setTypeface(font);
        tvVerification.setTypeface(font);
        Typeface fontBold = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf");
        tvTitle.setTypeface(fontBold);
        btSendCode.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf"));

        // The spinner's items are the country codes; their toString() is later prepended to the
        // typed number.
        mySpinner.setAdapter(new SpinnerAdapter(mContext, Phone.getFlags(mContext)));
        etPhone.requestFocus();

        btBack.setOnClickListener(view -> finish());

        // Spaces are removed before the length check, so "612 345 678" becomes nine digits and
        // passes. Any other length, including an empty field, only shows a toast.
        btSendCode.setOnClickListener(view -> {
            EditText etPhone1 = findViewById(R.id.etPhone);
            final String phone = etPhone1.getText().toString().replace(" ", "");
            String code = mySpinner.getSelectedItem().toString();
            Log.i(TAG, code + phone);
            if (!phone.isEmpty() && phone.length() == 9)
                checkPhoneNumber(phone, code);
            else Toast.makeText(getApplicationContext(), getString(R.string.telephone9numbers), Toast.LENGTH_LONG).show();
        });

        Mixpanel.trackMixpanel(mContext, "Iniciar verificacion telefono");

    }

    /**
     * Takes the lock on the activity only to test and set startCheck. The query runs in the
     * background, so the lock is released long before the result comes back.
     */
    private void checkPhoneNumber(String phone, String code) {
        synchronized (this) {
            if (!startCheck) {
                startCheck = true;

                // The dialog is not cancellable. Every branch below either dismisses it or passes
                // it on to a method that dismisses it.
                ProgressDialog progressDialog = getProgressDialog();

                // Matches a user whose Phone field holds the number either bare or with the
                // selected country code in front. getFirstInBackground takes the first match only.
                ParseUser.getQuery().whereContainedIn("Phone", Arrays.asList(phone, code + phone)).getFirstInBackground((userReceived, exception) -> {
                    // A found user must be both Active and Jober before a login code is sent. Each
                    // of the other two cases stops with a popup.
                    if (exception == null && userReceived != null) {
                        if (!userReceived.getBoolean("Active")) {
                            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                            PopUp.showPromptCall(mContext, getString(R.string.error3), getString(R.string.userNotActive), null);
                            Log.e(TAG, "checkPhoneNumber:userReceived == NOT ACTIVE");
                        } else if (!userReceived.getBoolean("Jober")) {
                            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                            PopUp.showPromptCall(mContext, getString(R.string.errorNumber1), getString(R.string.errorNumber2), getString(R.string.errorNumber3));
                            Log.e(TAG, "checkPhoneNumber:userReceived == null");
                        } else sendLoginCode(userReceived, progressDialog, phone, code, true);


                    } else if (exception != null && exception.getCode() == ParseException.OBJECT_NOT_FOUND) {
                        // Parse reports "no match" as OBJECT_NOT_FOUND, so this is where an
                        // unknown number becomes a registration. The dialog stays open and is
                        // handed to sendRegisterCode.
                        sendRegisterCode(progressDialog, phone, code);
                    } else if (exception != null && exception.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                        // A stale session token makes the query fail, so the local session is
                        // dropped in the background and the user is asked to try again.
                        ParseUser.logOutInBackground();
                        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                        PopUp.showPromptCall(mContext, getString(R.string.error1), "Ha habido un problema con tu sesión. Vuelve a intentarlo", null);
                        Log.e(TAG, "checkPhoneNumber: " + exception.getMessage());
                    } else {
                        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                        PopUp.showPromptCall(mContext, getString(R.string.error1), exception.getMessage(), null);
                        Log.e(TAG, "checkPhoneNumber: " + exception.getMessage());
                    }
                    // Cleared for every outcome, but only when the lookup callback runs, not when
                    // the later cloud call finishes.
                    startCheck = false;
                });
            }
        }
    }

    /**
     * Creates and shows the blocking "loading" dialog in one step. Callers own the returned dialog
     * and must dismiss it on every exit path.
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(PhoneVerificationActivity.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.messageLoading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Calls the registerUser cloud function with the full number, then fetches the user whose
     * object id it returns and opens the code prompt in registration mode (fromLogin false).
     */
    private void sendRegisterCode(ProgressDialog pDialog, String phone, String countryCode) {

        try {
            JSONObject params = new JSONObject();
            params.put("phone", countryCode + phone);
            params.put("fromMaster", false);

            new ParseHttpsCloud("registerUser", params) {
                @Override
                protected void onPostExecute(CloudResponse cloudResponse) {
                    if (cloudResponse.getType().equals("SUCCESS")) {

                        try {
                            JSONObject jsonResponse = new JSONObject(cloudResponse.getResult());
                            // The cloud result is expected to be a JSON object whose "result"
                            // field is the new user's object id. Any other shape falls into the
                            // JSONException handler below.
                            final String userId = jsonResponse.getString("result");

                            Log.i("ParseHttpsCloud", userId);

                            // The dialog stays open until this fetch answers, then it is closed
                            // before either the error popup or the code prompt appears.
                            ParseUser.getQuery().getInBackground(userId, (userPhone, exceptionPhone) -> {
                                if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
                                if (exceptionPhone != null || userPhone == null) {
                                    String error = exceptionPhone == null ? "No se ha encontrado el usuario": exceptionPhone.getMessage();
                                    Log.e("ParseHttpsCloud", "registerUser: queryPhone: " + error);
                                    PopUp.showPromptCall(mContext, getString(R.string.error1), error, null);
                                    return;
                                }
                                showPromptEnterCode(userPhone, false);

                            });

                        } catch (JSONException e) {
                            if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
                            PopUp.showPromptCall(mContext, getString(R.string.error1), e.getMessage(), null);
                            e.printStackTrace();
                        }
                    } else {
                        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
                        PopUp.showPromptCall(mContext, getString(R.string.error1), cloudResponse.getResult(), null);
                        Log.e("ParseHttpsCloud", "registerUser: " + cloudResponse.getResult());
                    }
                }
            }.execute();
        } catch (JSONException e) {
            // Reached only if building the request parameters fails, before any network call is
            // made.
            e.printStackTrace();
            if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
            PopUp.showPromptCall(mContext, getString(R.string.error1), getString(R.string.error2), null);
        }
    }

    /**
     * Asks the logInUser cloud function to send a code for the given user and number. fromLogin is
     * passed through to the prompt so that the code is later checked by caseLogin (true) or
     * caseRegister (false).
     */
    private void sendLoginCode(ParseUser userSend, ProgressDialog pDialog, String phone, String countryCode, boolean fromLogin) {

        try {
            JSONObject params = new JSONObject();
            params.put("userId", userSend.getObjectId());
            params.put("phone", countryCode + phone);
            params.put("fromMaster", false);

            new ParseHttpsCloud("logInUser", params) {
                @Override
                protected void onPostExecute(CloudResponse cloudResponse) {
                    // On failure the cloud result text is shown as the popup message. On success
                    // the code prompt opens instead. The dialog is closed in both cases once the
                    // call returns.
                    if (!cloudResponse.getType().equals("SUCCESS")) {
                        PopUp.showPromptCall(mContext, getString(R.string.error1), cloudResponse.getResult(), null);
                        Log.e("ParseHttpsCloud", "registerUser: " + cloudResponse.getResult());
                    }

                    if (cloudResponse.getType().equals("SUCCESS")) showPromptEnterCode(userSend, fromLogin);
                    if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
                }
            }.execute();
        } catch (JSONException e) {
            e.printStackTrace();
            if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
            PopUp.showPromptCall(mContext, getString(R.string.error1), e.getMessage(), null);
        }
    }

    /**
     * Builds the dialog where the user types the code, offers a delayed resend option, and sends
     * the code to caseLogin or caseRegister depending on fromLogin.
     */
    private void showPromptEnterCode(ParseUser user, boolean fromLogin) {
        View promptView = LayoutInflater.from(mContext).inflate(R.layout.prompt_code, null);

        RelativeLayout btBack = promptView.findViewById(R.id.btBack);
        TextView tvTitle = promptView.findViewById(R.id.tvTitle);
        TextView tvSubTitle = promptView.findViewById(R.id.tvSubTitle);
        PinEntryEditText etCode = promptView.findViewById(R.id.etCode);
        LinearLayout btCode1 = promptView.findViewById(R.id.btCode1);
        TextView tvCode1 = promptView.findViewById(R.id.tvCode1);
        TextView tvCode2 = promptView.findViewById(R.id.tvCode2);
        Button btCode2 = promptView.findViewById(R.id.btCode2);

        Typeface font = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvTitle.setTypeface(font);
        btCode2.setTypeface(font);
        if (etCode != null)etCode.setTypeface(font);

        font = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvSubTitle.setTypeface(font);
        tvCode1.setTypeface(font);
        tvCode2.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Bold.otf"));

        // The popup is built by the PopUp helper. Cancelling it through btBack, a resend, or a
        // successful login is the only way this method closes it.
        AlertDialog promptPassword = PopUp.generatePopUp(mContext, promptView, mContext.getResources().getColor(R.color.extraBlack), true);

        Mixpanel.trackMixpanel(mContext, "Codigo verificacion enviado");
        // The soft keyboard is forced open only when both the pin field and the dialog window
        // exist.
        if (etCode != null && promptPassword.getWindow() != null) {
            promptPassword.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            etCode.requestFocus();
        }
        // The phone and country code are read again from the activity's views when a button is
        // tapped, not captured now, so they reflect whatever the fields hold at that moment.
        EditText etPhone = findViewById(R.id.etPhone);
        AppCompatSpinner mySpinner = findViewById(R.id.mySpinner);

        // The resend option only appears after 15 seconds
        btCode1.setVisibility(View.GONE);
        // The Handler is bound to the thread that creates it, here the main thread, so the
        // visibility change runs on the UI thread after 15000 ms.
        new Handler().postDelayed(() -> btCode1.setVisibility(View.VISIBLE), 15000L);

        btBack.setOnClickListener(view -> promptPassword.cancel());

        btCode1.setOnClickListener(view -> {
            promptPassword.cancel();
            String phone = etPhone.getText().toString().replace(" ", "");
            // A user just made by registerUser is not active yet, so its new code is sent to it
            // directly rather than looked up again as a known (deactivated) phone.
            if (!phone.isEmpty() && phone.length() == 9 && !fromLogin)
                sendLoginCode(user, getProgressDialog(), phone, mySpinner.getSelectedItem().toString(), false);
            else if (!phone.isEmpty() && phone.length() == 9)
                checkPhoneNumber(phone, mySpinner.getSelectedItem().toString());
            else Toast.makeText(getApplicationContext(), getString(R.string.telephone9numbers), Toast.LENGTH_LONG).show();
        });

        // The code must be exactly six characters. Shorter, longer or empty input only shows a
        // toast and leaves the prompt open.
        btCode2.setOnClickListener(view -> {
            final String code = etCode != null && etCode.getText() != null ? etCode.getText().toString(): "noCode";
            final String phone = etPhone.getText().toString().replace(" ", "");

            boolean proceed = true;
            if (code.isEmpty() || code.length() != 6) {
                Toast.makeText(getApplicationContext(), getString(R.string.errorSign1), Toast.LENGTH_LONG).show();
                proceed = false;
            }
            if (!proceed) return;

            // Login mode signs in by username. Registration mode passes the object id in the name
            // slot, because the user object comes straight from the registerUser flow.
            if (fromLogin) {
                caseLogin(user.getUsername(), code, promptPassword, phone);
            }
            else{
                caseRegister(user.getObjectId(), code, promptPassword, phone);
            }
        });
    }

    /**
     * Signs in with the username and the entered code as the password. It then either sends the
     * user to the terms screen or finishes the sign-in.
     */
    private void caseLogin(String username, String code, AlertDialog promptPassword, String fullPhone) {
        ProgressDialog progressDialog = getProgressDialog();

        ParseUser.logInInBackground(username, code, (user, e) -> {
            if (user != null && e == null) {
                // The prompt is closed only on a successful login, so after a wrong code the user
                // can retry in the same prompt.
                promptPassword.cancel();

                // The save runs in the background with no callback, and the flow continues without
                // waiting for it.
                user.put("Updated", Calendar.getInstance().getTime());
                user.saveInBackground();

                // Terms must be accepted again when the user has no Terms date or it is earlier
                // than the termsUpdate date in the cached Parse config. Request code 1700 is
                // matched in onActivityResult to resume the sign-in.
                if (!user.has("Terms") || user.getDate("Terms").before(ParseConfig.getCurrentConfig().getDate("termsUpdate"))) {
                    if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                    startActivityForResult(new Intent(mContext, TermsConditionsActivity.class), 1700);
                }
                else {
                    // An inactive account is logged out straight away and sent to the sign-in
                    // screen. This screen finishes without setting a result.
                    if (!user.getBoolean("Active")) {
                        ParseUser.logOut();
                        Toast.makeText(getBaseContext(), getString(R.string.userNotActive), Toast.LENGTH_LONG).show();
                        startActivity(new Intent(mContext, SignInActivity.class));

                        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                        finish();
                    }
                    else onLoginSuccess(progressDialog, fullPhone);

                }

            } else {
                // Any login failure shows the same wrong-code message. The detailed error goes
                // only to the log.
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                Log.e(TAG, "caseLogin:LogInBackgroundError: " + e.toString());
                PopUp.showPromptCall(mContext, getString(R.string.error1), getString(R.string.errorSign1), null);
            }
        });
    }

    /**
     * Signs in the newly registered user with the code, then sets Updated, Active and Jober and
     * saves them. Sign-in completes only after that save succeeds.
     */
    private void caseRegister(String username, String code, AlertDialog promptPassword, String fullPhone) {
        ProgressDialog progressDialog = getProgressDialog();

        ParseUser.logInInBackground(username, code, (user, e) -> {
            if (user != null && e == null) {

                user.put("Updated", Calendar.getInstance().getTime());
                user.put("Active", true);
                user.put("Jober", true);

                user.saveInBackground(e2 -> {
                    if (e2 == null) {
                        Mixpanel.trackMixpanel(mContext, "Verificacion completada");
                        Emma.trackEmma("verificacion_completada");
                        onSignInSuccess(progressDialog, false, fullPhone);

                    } else {
                        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                        PopUp.showPromptCall(mContext, getString(R.string.error1), getString(R.string.error2), null);
                        Log.e(TAG, "caseRegister:user.saveInBackground: "+ e2.getMessage());
                    }
                });

                // Runs right after the save is started, so the prompt closes while the save is
                // still pending. The progress dialog stays up until the save callback.
                promptPassword.cancel();
            } else {
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                Log.e(TAG, "caseRegister:" + e.getMessage());
                PopUp.showPromptCall(mContext, getString(R.string.error1), getString(R.string.errorSign1), null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted terms screen resumes the sign-in. Any other result leaves the user on
        // this screen with no progress dialog showing.
        if (requestCode == 1700 && resultCode == RESULT_OK) {
            final EditText etPhone = findViewById(R.id.etPhone);
            final String phone = etPhone.getText().toString().replace(" ", "");
            // A new dialog is shown because the one from caseLogin was dismissed before the terms
            // screen opened.
            onLoginSuccess(getProgressDialog(), phone);
        }
    }

    /**
     * Records the logged-in user and the login events with the tracking helpers, then completes as
     * a login (fromLogin true).
     */
    private void onLoginSuccess(ProgressDialog progressDialog, String fullPhone) {
        ParseUser userLoggedIn = ParseUser.getCurrentUser();
        Mixpanel.trackUserMixpanel(mContext, userLoggedIn);

        Mixpanel.trackMixpanel(mContext, "Verificacion completada");
        Mixpanel.trackMixpanel(mContext, "Iniciar sesion");

        Emma.loginUserEmma(userLoggedIn);
        Emma.trackUserEmma(userLoggedIn);
        Emma.trackEmma("verificacion_completada");
        Hubspot.updateUserInHubspot(false, false);
        onSignInSuccess(progressDialog, true, fullPhone);
    }

    /**
     * Ends both flows. A login returns the launching intent unchanged. A registration adds a PHONE
     * extra made of the spinner's current country code followed by the number, e.g. code "X" and
     * number "612345678" give "X612345678".
     */
    private void onSignInSuccess(ProgressDialog progressDialog, boolean fromLogin, String fullPhone) {

        ParseSession.updateFirebaseInstallation(mContext);

        if (fromLogin) setResult(RESULT_OK, getIntent());
        else {
            String countryCode = ((AppCompatSpinner) findViewById(R.id.mySpinner)).getSelectedItem().toString();
            Intent intent = getIntent();
            intent.putExtra("PHONE", countryCode + fullPhone);
            setResult(RESULT_OK, intent);
        }

        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        finish();

    }
}
