/*
 * Lets the user enter a card holder, number, expiry and CVC, checks them, and posts them to the
 * "savePaymentMethod" cloud function. When the response status is "requires_action", the returned
 * client secret goes to the Stripe SDK for further authentication, and the outcome comes back
 * through onActivityResult; any other status finishes the screen at once. Both success paths set
 * RESULT_OK on the launching intent and add extras chosen by its "TYPE" extra. The startSaving
 * flag is set when the link button starts a save and cleared on each failure, so a second save
 * cannot start while one is running. The expiry field is rewritten into MM/yy as the user types,
 * with isSlash remembering whether the formatter added the slash.
 */
package es.jalberen.jobinpro.configuration.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentAuthConfig;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.SetupIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmSetupIntentParams;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.stripe3ds2.init.ui.StripeUiCustomization;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.mvp.model.CloudResponse;
import es.jalberen.jobinpro.resources.PopUp;
import es.jalberen.jobinpro.resources.creditCard.creditCardEditText.CreditCardEditText;
import es.jalberen.jobinpro.resources.creditCard.creditCardEditText.OtherCardTextWatcher;
import es.jalberen.jobinpro.resources.creditCard.utilitiesCard.ErrorDialogFragment;
import es.jalberen.jobinpro.resources.creditCard.utilitiesCard.ProgressDialogFragment;
import es.jalberen.jobinpro.resources.parse.ParseHttpsCloud;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;
import es.jalberen.jobinpro.viewer.WebViewActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VinculateCardActivity extends AppCompatActivity {

    private static final String TAG = "VinculateCardActivity";

    /**
     * The activity itself, used as the context for tracking, popups and launching the web view.
     */
    private Context mContext = this;

    //STRIPE
    private Stripe mStripe;

    //LAYOUT VARIABLES
    private EditText etUser, etExpiration, etCVC;
    /**
     * Kept as a field because onActivityResult reads the card text again after the SDK round trip
     * to get the last four digits.
     */
    private CreditCardEditText etCard;

    //CONFIG VARS
    private boolean startSaving = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vinculate_card);

        // The configuration must be initialised before getInstance reads the key back on the next
        // line. The Stripe instance is kept for both confirmSetupIntent and onSetupResult.
        PaymentConfiguration.init(this, "YOUR_STRIPE_PUBLISHABLE_KEY");
        mStripe = new Stripe(this, PaymentConfiguration.getInstance(this).getPublishableKey());

        //VARIABLES
        RelativeLayout btBack = (RelativeLayout) findViewById(R.id.btBack);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);

        TextInputLayout tiUser = (TextInputLayout) findViewById(R.id.tiUser);
        etUser = (EditText) findViewById(R.id.etUser);

        TextInputLayout tiCard = (TextInputLayout) findViewById(R.id.tiCard);
        etCard = (CreditCardEditText) findViewById(R.id.etCard);

        TextInputLayout tiExpiration = (TextInputLayout) findViewById(R.id.tiExpiration);
        etExpiration = (EditText) findViewById(R.id.etExpiration);

        TextInputLayout tiCVC = (TextInputLayout) findViewById(R.id.tiCVC);
        etCVC = (EditText) findViewById(R.id.etCVC);

        LinearLayout contStripe = (LinearLayout) findViewById(R.id.contStripe);

        Button btVinculate = (Button) findViewById(R.id.btVinculate);

        //TYPEFACE
        Typeface custom_roboto = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf");
        tvTitle.setTypeface(custom_roboto);

        Typeface custom_roboto2 = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        etUser.setTypeface(custom_roboto2);
        etCard.setTypeface(custom_roboto2);
        etExpiration.setTypeface(custom_roboto2);
        etCVC.setTypeface(custom_roboto2);
        btVinculate.setTypeface(custom_roboto2);

        // FLOAT HINT
        Typeface Marcellus = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tiUser.setTypeface(Marcellus);
        tiCard.setTypeface(Marcellus);
        tiExpiration.setTypeface(Marcellus);
        tiCVC.setTypeface(Marcellus);

        //FORMATTER
        etCard.addTextChangedListener(new OtherCardTextWatcher(etCard));
        // The holder name is uppercased as it is typed, so saveCreditCard always sends it in
        // capitals.
        etUser.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        // Created once here and reused by every startProgress and finishProgress call.
        progressFragment = ProgressDialogFragment.newInstance(R.string.messageLoading);

        //buttons
        btBack.setOnClickListener(new managementButtons());
        // Each view gets its own listener instance, and onClick dispatches on the view id.
        btVinculate.setOnClickListener(new managementButtons());
        contStripe.setOnClickListener(new managementButtons());

        Mixpanel.trackMixpanel(mContext, "Ver añadir tarjeta");

        etExpiration.addTextChangedListener(mDateEntryWatcher);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Hands the activity result to the SDK, which reports the setup intent from the
        // authentication started in confirmSetupIntent through this callback.
        mStripe.onSetupResult(requestCode, data, new ApiResultCallback<SetupIntentResult>() {
            @Override
            public void onSuccess(SetupIntentResult result) {
                StripeIntent.Status status = result.getIntent().getStatus();
                // Only Succeeded counts as a saved card. Any other status shows the generic error
                // and clears startSaving so the user can try again.
                if (status == StripeIntent.Status.Succeeded) {

                    Intent data = getIntent();
                    String type = data.getStringExtra("TYPE");
                    // Subscription and pack callers get a FROM extra, settings callers get LAST4,
                    // and any other TYPE just gets RESULT_OK.
                    switch (type) {
                        case "FROM_SUSCRIPTION":
                            Mixpanel.trackMixpanel(mContext, "Tarjeta añadida", "From", "Suscripcion");
                            setResult(Activity.RESULT_OK, data);
                            data.putExtra("FROM", "SUBSCRIPTION");
                            break;
                        case "FROM_SETTINGS":
                            Mixpanel.trackMixpanel(mContext, "Tarjeta añadida", "From", "Ajustes");
                            // The last four digits are read back from the card field.
                            String digits = etCard.getText().toString().replace(" ", "");
                            // Spaces from the formatter are removed first, so "1234 5678 9012
                            // 3456" gives "3456". Math.max keeps the start index at zero or above
                            // when fewer than four digits remain.
                            data.putExtra("LAST4", digits.substring(Math.max(0, digits.length() - 4)));
                            setResult(Activity.RESULT_OK, data);
                            break;
                        case "FROM_PACKAGE_CHOOSEN":
                            Mixpanel.trackMixpanel(mContext, "Tarjeta añadida", "From", "Comprar pack");
                            setResult(Activity.RESULT_OK, data);
                            data.putExtra("FROM", "PACK");
                            break;
                        default:
                            setResult(Activity.RESULT_OK, data);
                            break;
                    }

                    finish();

                } else {
                    PopUp.showPromptCall(mContext, getString(R.string.error1), getString(R.string.error2),null);
                    Log.e(TAG, "stripe callback: status: " + status);
                    Log.e(TAG, "teoria: " + status);
                    // The progress dialog was already dismissed when the cloud call returned, so
                    // only the flag needs resetting here.
                    startSaving = false;

                }

            }

            @Override
            public void onError(Exception e) {
                PopUp.showPromptCall(mContext, getString(R.string.error1), getString(R.string.error2),null);
                Log.e(TAG, "stripe callback: " + e.getMessage(), e);
                Log.e(TAG, "teoria2: ");
                startSaving = false;
            }
        });
    }

    /**
     * Runs only while startSaving is set by the link button. It returns as soon as the request is
     * started, and the outcome is handled in onPostExecute.
     */
    private void saveCreditCard(){
        String user = etUser.getText().toString();
        String card = etCard.getText().toString();
        String expiration = etExpiration.getText().toString();
        String cvc = etCVC.getText().toString();

        // A failed validation clears startSaving so the button can be pressed again. A request
        // that passes validation leaves it set unless the request or confirmation fails.
        if(validate(user,card,expiration,cvc)){
            startProgress();
            // validate has ensured at least five characters, and the watcher builds MM/yy, so
            // "07/27" splits into "07" for the month and "27" for the year.
            Integer month = es.jalberen.jobinpro.resources.Number.getInteger(expiration.substring(0,2));
            Integer year = es.jalberen.jobinpro.resources.Number.getInteger(expiration.substring(3,5));
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("cardHolderName",user);
                // The formatter's grouping spaces are stripped, so "1234 5678 9012 3456" is sent
                // as a 16-digit string.
                jsonBody.put("paycardNumber", card.replace(" ", ""));
                jsonBody.put("month",month);
                jsonBody.put("year",year);
                jsonBody.put("cvc",cvc);

                // onPostExecute receives the CloudResponse for this request. A null response, a
                // type other than SUCCESS, or a body missing the expected keys each show the same
                // error popup and clear startSaving.
                ParseHttpsCloud parse = new ParseHttpsCloud("savePaymentMethod",jsonBody){
                    @Override
                    protected void onPostExecute(CloudResponse result) {
                        if(result != null){
                            if(result.getType().equals("SUCCESS")){

                                try {
                                    JSONObject jsonObject = new JSONObject(result.getResult());
                                    // The payload sits under "result". clientSecret is optional,
                                    // while paymentMethodId and status are required; a missing
                                    // required key throws into the JSONException handler below.
                                    jsonObject = jsonObject.getJSONObject("result");

                                    String clientSecret = null;
                                    if(jsonObject.has("clientSecret")){
                                        clientSecret = jsonObject.getString("clientSecret");
                                    }
                                    String paymentMethodId = jsonObject.getString("paymentMethodId");
                                    String status = jsonObject.getString("status");
                                    // "requires_action" means the card needs further
                                    // authentication, so the screen stays open until
                                    // onActivityResult. Any other status is treated as the card
                                    // already being saved.
                                    if(status.equals("requires_action")){
                                        confirmSetupIntent(paymentMethodId, clientSecret);
                                    }else{
                                        Intent data = getIntent();
                                        String type = data.getStringExtra("TYPE");
                                        switch (type) {
                                            case "FROM_SUSCRIPTION":
                                                Mixpanel.trackMixpanel(mContext, "Tarjeta añadida", "From", "Suscripcion");
                                                setResult(Activity.RESULT_OK, data);
                                                data.putExtra("FROM", "SUBSCRIPTION");
                                                break;
                                            case "FROM_SETTINGS":
                                                Mixpanel.trackMixpanel(mContext, "Tarjeta añadida", "From", "Ajustes");
                                                // validate guaranteed at least 19 characters, and in
                                                // the formatted "1234 5678 9012 3456" positions 15
                                                // to 18 are the last group, giving "3456".
                                                data.putExtra("LAST4", card.substring(15, 19));
                                                setResult(Activity.RESULT_OK, data);
                                                break;
                                            case "FROM_PACKAGE_CHOOSEN":
                                                Mixpanel.trackMixpanel(mContext, "Tarjeta añadida", "From", "Comprar pack");
                                                setResult(Activity.RESULT_OK, data);
                                                data.putExtra("FROM", "PACK");
                                                break;
                                            default:
                                                setResult(Activity.RESULT_OK, data);
                                                break;
                                        }
                                        // setResult has already been called on every branch, so
                                        // finishing returns that result to the launching screen.
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    finishProgress();
                                    PopUp.showPromptCall(mContext, getString(R.string.error1), getString(R.string.error2),null);
                                    Log.e("vale", "saveCustomerId: " + result.getResult());
                                    startSaving = false;
                                    e.printStackTrace();
                                }
                            }else{
                                PopUp.showPromptCall(mContext, getString(R.string.error1), getString(R.string.error2),null);
                                Log.e("ParseHttpsCloud", "saveCustomerId: " + result.getResult());
                                Log.e("vale1", "saveCustomerId: " + result.getError());
                                startSaving = false;

                            }
                        }else{
                            PopUp.showPromptCall(mContext, getString(R.string.error1), getString(R.string.error2),null);
                            Log.e("ParseHttpsCloud", "saveCustomerId: RESULT NULL");
                            Log.e("vale2", "saveCustomerId: " + result);
                            startSaving = false;
                        }

                        // Reached on every path, including requires_action, so the dialog is gone
                        // before SDK authentication starts or an error shows. The isVisible guard
                        // makes the second call on the JSON error path harmless.
                        finishProgress();
                    }
                };
                // Starts the request. startSaving stays true until one of the outcomes above
                // resets it or the screen finishes.
                parse.execute();

            } catch (JSONException e) {
                // Dismisses the dialog opened by startProgress above before showing the generic
                // error popup.
                finishProgress();
                PopUp.showPromptCall(mContext, getString(R.string.error1), getString(R.string.error2),null);
                Log.e("vale3", "saveCustomerId: ");
                e.printStackTrace();
            }

        }else{
            startSaving = false;
        }

    }



    /**
     * Builds the confirm parameters from the payment method id and client secret returned by the
     * cloud function and starts SDK confirmation from this activity. The outcome arrives later in
     * onActivityResult, not here.
     */
    private void confirmSetupIntent(String paymentMethodId,String clientSecret ) {

        ConfirmSetupIntentParams params =
                ConfirmSetupIntentParams.create(paymentMethodId, clientSecret);

        new StripeUiCustomization();
        // The 3DS2 configuration is set globally with a timeout of 5 before the confirmation call
        // below, which reads it.
        PaymentAuthConfig.init(
                new PaymentAuthConfig.Builder()
                        .set3ds2Config(
                                new PaymentAuthConfig.Stripe3ds2Config.Builder()
                                        .setTimeout(5)
                                        .build()
                                )
                        .build()
        );

        mStripe.confirmSetupIntent(
                this,
                params
        );

    }

    //#######################################################################//
    //                          AUXILIAR FUNCTIONS                           //
    //#######################################################################//

    private TextWatcher mDateEntryWatcher = new TextWatcher() {

        // This runs after every edit, including the setText calls made inside
        // formatCardExpiringDate, so the formatter re-enters itself. Non-numeric text reaching
        // parseInt, such as "1/", throws NumberFormatException and empties the field.
        public void afterTextChanged(Editable s) {
            try {
                formatCardExpiringDate(s);
            } catch (NumberFormatException e) {
                s.clear();
                e.printStackTrace();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Tells formatCardExpiringDate whether a two-character text is a month the user just finished
     * (no slash yet) or what is left after backspacing over an added slash.
     */
    boolean isSlash = false;

    /**
     * Whenever the whole text parses as MM/yy nothing is changed. All rewriting happens in the
     * parse-failure branch, based on the current length and isSlash.
     */
    private void formatCardExpiringDate(Editable s) {

        String userInput = s.toString();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/yy", Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(dateFormat.parse(userInput));
        } catch (ParseException e) {
            //ERROR PARSEO
            if(s.length()==2 && isSlash){
                // Backspace case: "05/" loses its slash and becomes "05" while isSlash is true, so
                // the text is cut to "0". Deleting the slash also deletes the month's last digit.
                isSlash = false;
                if(Integer.parseInt(userInput) <= 12){
                    etExpiration.setText(etExpiration.getText().toString().substring(0,1));
                    etExpiration.setSelection(etExpiration.getText().toString().length());
                }else{
                    s.clear();
                    etExpiration.setText("");
                    etExpiration.setSelection(etExpiration.getText().toString().length());

                    Toast.makeText(mContext.getApplicationContext(),getString(R.string.wrongMonth),Toast.LENGTH_LONG).show();
                }

            }else if(s.length()==2 && !isSlash){
                // Set before setText, because setText runs this method again on the new text
                // ("05/", length 3), which matches no branch.
                isSlash=true;
                // A freshly typed two-digit month up to 12 gets a slash, so "05" becomes "05/". A
                // value such as "13" clears the field, resets isSlash and shows the wrong-month
                // toast.
                int mes = Integer.parseInt(userInput);

                if(mes<=12){
                    etExpiration.setText(etExpiration.getText().toString()+ "/");
                    etExpiration.setSelection(etExpiration.getText().toString().length());
                }else if(mes > 12){
                    isSlash = false;
                    etExpiration.setText("");
                    etExpiration.setSelection(etExpiration.getText().toString().length());
                    s.clear();
                    Toast.makeText(mContext.getApplicationContext(),getString(R.string.wrongMonth),Toast.LENGTH_LONG).show();
                }
            }else if(s.length()==1){
                int mes = Integer.parseInt(userInput);
                // Only the digits 2 to 9 can be here, and each can only begin one month, so "5"
                // becomes "05/" straight away. A 0 or 1 waits for a second digit.
                if(mes>1 && mes < 12){
                    isSlash = true;
                    etExpiration.setText("0"+ etExpiration.getText().toString() + "/");
                    etExpiration.setSelection(etExpiration.getText().toString().length());
                }
            }
        }

    }

    /**
     * Checks the fields in order, shows a toast for the first one that fails, and returns true
     * only if all pass. Only lengths are checked: 19 fits a formatted 16-digit card, 5 fits MM/yy,
     * and the CVC needs at least 3 characters.
     */
    private boolean validate(String user, String card, String expiration, String cvc){
        if (user.isEmpty()) {
            Toast.makeText(getApplicationContext(),getString(R.string.emptyUserCard), Toast.LENGTH_LONG).show();
        } else if (card.isEmpty() || card.length()<19 ) {
            Toast.makeText(getApplicationContext(),getString(R.string.wrongCardNumber), Toast.LENGTH_LONG).show();
        } else if (expiration.isEmpty()||expiration.length()<5) {
            Toast.makeText(getApplicationContext(),getString(R.string.wrongExpirationDate), Toast.LENGTH_LONG).show();
        } else if (cvc.isEmpty() || cvc.length()<3) {
            Toast.makeText(getApplicationContext(),getString(R.string.wrongCVCCode), Toast.LENGTH_LONG).show();
        } else {
            return true;
        }

        return false;
    }

    //#######################################################################//
    //                          BUTTON CLASS                                 //
    //#######################################################################//

    private class managementButtons implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Back finishes without setting a result. The link button saves, and the Stripe
            // container opens a web view.
            switch (v.getId()){
                case R.id.btBack:
                    finish();
                    break;
                case R.id.btVinculate:
                    // Testing and setting startSaving before calling saveCreditCard means repeated
                    // taps during a save do nothing.
                    synchronized(this) {
                        if(!startSaving){
                            startSaving = true;
                            saveCreditCard();
                        }

                    }
                    break;

                case R.id.contStripe:
                    // Opens the in-app web view on the URL passed as the "URL" extra.
                    Intent mIntent = new Intent(mContext, WebViewActivity.class);
                    mIntent.putExtra("URL", "https://stripe.com/es");
                    mContext.startActivity(mIntent);
                    break;
            }
        }
    }

    //ERRORS
    private ProgressDialogFragment progressFragment;

    /**
     * Made non-cancelable so the user cannot dismiss the dialog while the cloud request is
     * running.
     */
    private void startProgress() {
        progressFragment.show(getSupportFragmentManager(), getResources().getString(R.string.messageLoading));
        progressFragment.setCancelable(false);
    }
    private void finishProgress() {
        // The null and visibility checks let this be called on any path, even when the dialog is
        // not showing.
        if (progressFragment != null && progressFragment.isVisible()) {
            progressFragment.dismiss();
        }
    }
    /**
     * Shows an error dialog titled with the validationErrors string and the given message.
     */
    private void handleError(String message) {
        ErrorDialogFragment newFragment = ErrorDialogFragment.newInstance(R.string.validationErrors, message);
        newFragment.show(getSupportFragmentManager(), "Error");
    }
}
