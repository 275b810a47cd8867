/*
 * Second step of the bank-account chain, which collects street, locality, province and postal
 * code. The next button sets startSaving and calls nextStep, which runs validate and sends the
 * fields to the Parse cloud function updateConnectUser2 with the STRIPE_CONNECT_ID extra. On
 * success it opens StripeConnect3Activity with the same id. When that screen returns RESULT_OK,
 * this one sets RESULT_OK and finishes, which lets StripeConnect1Activity finish in turn.
 */
package es.jalberen.jobinpro.configuration.stripeConnect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseCloud;
import com.parse.ParseException;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.resources.PopUp;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;

import java.util.HashMap;

/**
 *
 * Fill data for add bank account (part 2).
 *
 */

public class StripeConnect2Activity extends AppCompatActivity
{

    //Variable for manage log.
    private static final String TAG = "SecondStripeConnect";

    /**
     * The field initializer runs with the activity instance, so dialogs and pop-ups are hosted by
     * this activity.
     */
    private Context mContext = this;

    //Ui.
    private EditText etDirection;
    private EditText etLocality;
    private EditText etProvince;
    private EditText etPostalCode;

    /**
     * The next button sets this to true before calling nextStep; a failed validate or the cloud
     * callback clears it.
     */
    private boolean startSaving = false; //Control for doble clic in button.


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stripe_connect_2);

        RelativeLayout btBack = findViewById(R.id.btBack);
        TextView tvTitle = findViewById(R.id.tvTitle);

        TextInputLayout tiDirection = findViewById(R.id.tiDirection);
        etDirection = findViewById(R.id.etDirection);

        TextInputLayout tiLocality = findViewById(R.id.tiLocality);
        etLocality = findViewById(R.id.etLocality);

        TextInputLayout tiProvince = findViewById(R.id.tiProvince);
        etProvince = findViewById(R.id.etProvince);

        TextInputLayout tiPostalCode = findViewById(R.id.tiPostalCode);
        etPostalCode = findViewById(R.id.etPostalCode);

        Button btNext = findViewById(R.id.btNext);

        //Set fonts.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        // The TextInputLayouts take the font for their floating hints, and the EditTexts below
        // take it for the typed text.
        tiDirection.setTypeface(typeface);
        tiLocality.setTypeface(typeface);
        tiProvince.setTypeface(typeface);
        tiPostalCode.setTypeface(typeface);

        typeface = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        etDirection.setTypeface(typeface);
        etLocality.setTypeface(typeface);
        etProvince.setTypeface(typeface);
        etPostalCode.setTypeface(typeface);
        btNext.setTypeface(typeface);

        typeface = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Bold.otf");
        tvTitle.setTypeface(typeface);

        //Functionality buttons.
        btBack.setOnClickListener(new managementButtons());
        btNext.setOnClickListener(new managementButtons());
    }


    /**
     *
     * Function for check that the new bank account it is correct for send to server with building date.
     *
     * @return true if it is correct.
     */
    private boolean validate()
    {
        // Checks run in the order street, locality, province, postal code. The first empty or bad
        // field shows its toast, clears startSaving and returns false.
        if(etDirection.getText().toString().isEmpty())
        {
            Toast.makeText(getApplicationContext(), getString(R.string.directionCondition), Toast.LENGTH_LONG).show();
            startSaving = false;
            return false;
        }
        else
        {
            if(etLocality.getText().toString().isEmpty())
            {
                Toast.makeText(getApplicationContext(), getString(R.string.localityCondition), Toast.LENGTH_LONG).show();
                startSaving = false;
                return false;
            }
            else
            {
                if(etProvince.getText().toString().isEmpty())
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.provinceCondition), Toast.LENGTH_LONG).show();
                    startSaving = false;
                    return false;
                }
                else
                {
                    // The postal code must be exactly 5 characters long: "2800" and "280011" fail,
                    // while "28001" passes.
                    if(etPostalCode.getText().toString().isEmpty() || etPostalCode.getText().length() != 5)
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.postalCodeCondition), Toast.LENGTH_LONG).show();
                        startSaving = false;
                        return false;
                    }
                    else
                        return true;
                }
            }
        }
    }


    /**
     *
     * Function verify data and save in the server.
     */
    private void nextStep()
    {
        // When validate fails it has already cleared startSaving, so the button works again.
        if(!validate())
            return;

        //Show progress dialog.
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.messageLoading));
        // The dialog is non-cancelable, so it stays up until the callback dismisses it.
        dialog.setCancelable(false);
        dialog.show();

        HashMap<String, Object> params = new HashMap<>();
        // The id arrives as an intent extra from StripeConnect1Activity and is also forwarded
        // unchanged to the next step.
        params.put("joberId", getIntent().getStringExtra("STRIPE_CONNECT_ID"));
        // Values are sent exactly as typed; the province goes under the key "state" and the postal
        // code under "zipCode".
        params.put("street", etDirection.getText().toString());
        params.put("locality", etLocality.getText().toString());
        params.put("state", etProvince.getText().toString());
        params.put("zipCode", etPostalCode.getText().toString());

        // Runs the cloud function in the background; a null exception in the callback means
        // success.
        ParseCloud.callFunctionInBackground("updateConnectUser2", params, (Object result, ParseException e) ->
        {
            if(e == null)
            {
                //Track mixpanel.
                Mixpanel.trackMixpanel(mContext, "Direccion añadida");

                //Start next activity for check the rest of data.
                Intent intent = new Intent(mContext, StripeConnect3Activity.class);
                intent.putExtra("STRIPE_CONNECT_ID", getIntent().getStringExtra("STRIPE_CONNECT_ID"));
                // Request code 1102 is what onActivityResult matches to know that step three
                // finished.
                startActivityForResult(intent, 1102);
            }
            else //Some error in the cloudCode in parse.
            {
                // On failure the form keeps its values, and the button is re-enabled below.
                PopUp.showPromptCall(mContext, getString(R.string.error1), getString(R.string.error2), null);
                Log.e(TAG, "nextStep:updateConnectUser2: " + e.getMessage());
            }

            // This runs for both outcomes, so the spinner always closes and the flag is cleared.
            if(null != dialog && dialog.isShowing())
                dialog.dismiss();
            startSaving = false;
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        //Check the finish of next activity for finish too.
        if(requestCode == 1102 && resultCode == Activity.RESULT_OK)
        {
            // Passes RESULT_OK to StripeConnect1Activity, whose onActivityResult then finishes
            // that screen too.
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }



    private class managementButtons implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch(v.getId())
            {
                case R.id.btBack:
                    finish();
                    break;

                case R.id.btNext:
                    // Locks on this listener instance; the startSaving flag is what stops a second
                    // press while a save is running.
                    synchronized (this) //Avoid double button press.
                    {
                        if (!startSaving)
                        {
                            startSaving = true;
                            nextStep();
                        }
                    }
                    break;
            }
        }
    }
}
