/*
 * First screen of a chained bank-account form, which collects IBAN, name, surname and birth date.
 * The date comes from a DatePickerDialog through onDateSet, which fills both the label and the
 * birthDay calendar. Pressing next sets startSaving and calls nextStep, which runs validate and
 * sends the fields to the Parse cloud function updateConnectUser1. On success it opens
 * StripeConnect2Activity with the same STRIPE_CONNECT_ID extra. When that screen returns
 * RESULT_OK, this one returns RESULT_OK to its own caller and finishes, so the whole chain closes
 * together.
 */
package es.jalberen.jobinpro.configuration.stripeConnect;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseCloud;
import com.parse.ParseException;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.resources.PopUp;
import es.jalberen.jobinpro.resources.creditCard.FourDigitsFormat;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;

import java.util.Calendar;
import java.util.HashMap;

/**
 *
 * Fill data for add bank account.
 *
 */

public class StripeConnect1Activity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener
{

    //Variable for manage log.
    private static final String TAG = "FirstStripeConnect";

    /**
     * The field initializer runs with the activity instance, so mContext is the activity itself
     * and can host dialogs and pop-ups.
     */
    private Context mContext = this;

    //Ui.
    private EditText etIBAN;
    private EditText etName;
    private EditText etSurname;
    private TextView tvBirthday;

    /**
     * Assigned only in onDateSet; nextStep reads its day, month and year after validate passes.
     */
    private Calendar birthDay;

    /**
     * The next button sets this to true before calling nextStep. It is cleared when validate fails
     * or when the cloud call's callback runs, so a second press in between does nothing.
     */
    private boolean startSaving = false; //Control for doble clic in button.


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stripe_connect_1);

        RelativeLayout btBack = findViewById(R.id.btBack);
        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvSubTitle = findViewById(R.id.tvSubTitle);

        TextInputLayout tiIBAN = findViewById(R.id.tiIBAN);
        etIBAN = findViewById(R.id.etIBAN);

        TextInputLayout tiName = findViewById(R.id.tiName);
        etName = findViewById(R.id.etName);

        TextInputLayout tiSurname = findViewById(R.id.tiSurname);
        etSurname = findViewById(R.id.etSurname);

        RelativeLayout contBirthday = findViewById(R.id.contBirthday);
        tvBirthday = findViewById(R.id.tvBirthday);

        Button btNext = findViewById(R.id.btNext);

        //Set fonts.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvSubTitle.setTypeface(typeface);
        tiIBAN.setTypeface(typeface);
        tiName.setTypeface(typeface);
        tiSurname.setTypeface(typeface);
        tvBirthday.setTypeface(typeface);

        typeface = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        etIBAN.setTypeface(typeface);
        etName.setTypeface(typeface);
        etSurname.setTypeface(typeface);
        btNext.setTypeface(typeface);

        typeface = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Bold.otf");
        tvTitle.setTypeface(typeface);

        //Change visual EditText format.
        etIBAN.addTextChangedListener(new FourDigitsFormat());

        //Force IBAN to upper case.
        InputFilter[] currentFilters = etIBAN.getFilters();
        // Copies the existing filters into an array one slot longer and puts AllCaps in the last
        // slot, which keeps any filters the layout defines. With one existing filter the new array
        // holds two, with AllCaps at index 1.
        InputFilter[] newFilters = new InputFilter[currentFilters.length + 1];
        System.arraycopy(currentFilters, 0, newFilters, 0, currentFilters.length);
        newFilters[currentFilters.length] = new InputFilter.AllCaps();
        etIBAN.setFilters(newFilters);

        //Functionality buttons.
        btBack.setOnClickListener(new managementButtons());
        contBirthday.setOnClickListener(new managementButtons());
        btNext.setOnClickListener(new managementButtons());
    }


    /**
     *
     * Function is called when the person select a date of birth.
     * \n All data are working with the time zone default in the device.
     *
     * @param view Container.
     * @param year Year selected.
     * @param month Moth selected.
     * @param dayOfMonth Day selected.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
    {
        //Set data select in button.
        tvBirthday.setText(String.format("%s/%s/%s", String.valueOf(dayOfMonth), String.valueOf(month + 1), String.valueOf(year)));
        // Once a date is chosen, switches the label to the dark text colour and the regular font.
        tvBirthday.setTextColor(ContextCompat.getColor(mContext, R.color.blackJobin));

        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvBirthday.setTypeface(typeface);

        //Get date Calendar object in device time zone.
        birthDay = Calendar.getInstance();
        // The picker's month is 0-based, like Calendar's, so it is stored unchanged. Picking 5
        // March 2017 arrives as (2017, 2, 5): the label shows 5/3/2017 and nextStep later sends
        // month 3. The hour and minute stay those of the moment the date was set.
        birthDay.set(year, month, dayOfMonth);
    }


    /**
     *
     * Function for check that the new bank account it is correct for send to server with building date.
     *
     * @return true if it is correct.
     */
    private boolean validate()
    {
        // Checks run in the order IBAN, name, surname, birth date. The first check that fails
        // shows its toast, clears startSaving and returns false, so each press shows at most one
        // message.
        if(etIBAN.getText().toString().isEmpty())
        {
            Toast.makeText(getApplicationContext(), getString(R.string.IBANcondition), Toast.LENGTH_LONG).show();
            startSaving = false;
            return false;
        }
        else
        {
            // The length < 2 test also covers the empty case: "A" fails and "Al" passes. The
            // surname below follows the same rule.
            if(etName.getText().toString().isEmpty() || etName.getText().toString().length() < 2)
            {
                Toast.makeText(getApplicationContext(), getString(R.string.nameCondition), Toast.LENGTH_LONG).show();
                startSaving = false;
                return false;
            }
            else
            {
                if(etSurname.getText().toString().isEmpty() || etSurname.getText().toString().length() < 2)
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.surnameCondition), Toast.LENGTH_LONG).show();
                    startSaving = false;
                    return false;
                }
                else
                {
                    // This check looks at the birthday label's text rather than at birthDay.
                    if(tvBirthday.getText().toString().isEmpty())
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.birthdayCondition), Toast.LENGTH_LONG).show();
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
        // When validate fails it has already cleared startSaving, so returning here leaves the
        // button usable again.
        if(!validate())
            return;

        //Show progress dialog.
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.messageLoading));
        // The dialog is non-cancelable so the spinner cannot be dismissed while the cloud call
        // runs; only the callback closes it.
        dialog.setCancelable(false);
        dialog.show();

        HashMap<String, Object> params = new HashMap<>();
        params.put("joberId", getIntent().getStringExtra("STRIPE_CONNECT_ID"));
        // Every space is removed before sending, so "ES12 3456" is sent as "ES123456".
        params.put("joberIban", etIBAN.getText().toString().replace(" ", ""));
        params.put("joberName", etName.getText().toString());
        params.put("joberLastName", etSurname.getText().toString());
        params.put("joberDay", birthDay.get(Calendar.DAY_OF_MONTH));
        params.put("joberMonth", birthDay.get(Calendar.MONTH) + 1); //Its 0-11.
        params.put("joberYear", birthDay.get(Calendar.YEAR));

        // Runs the cloud function in the background; the callback receives a ParseException that
        // is null on success.
        ParseCloud.callFunctionInBackground("updateConnectUser1", params, (Object result, ParseException e) ->
        {
            if(e == null)
            {
                //Track mixpanel.
                Mixpanel.trackMixpanel(mContext, "IBAN añadido");

                //Start next activity for check the rest of data.
                Intent intent = new Intent(mContext, StripeConnect2Activity.class);
                intent.putExtra("STRIPE_CONNECT_ID", getIntent().getStringExtra("STRIPE_CONNECT_ID"));
                // Request code 1101 is what onActivityResult matches to know that step two
                // finished.
                startActivityForResult(intent, 1101);
            }
            else //Some error in the cloudCode in parse.
            {
                // On failure the form stays open with its values, so the user can press next again
                // once startSaving is cleared below.
                PopUp.showPromptCall(mContext, getString(R.string.error1), getString(R.string.error2), null);
                Log.e(TAG, "nextStep:updateConnectUser1: " + e.getMessage());
            }

            // This runs for both outcomes, so the spinner closes and the button re-enables whether
            // the call succeeded or failed.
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
        if(requestCode == 1101 && resultCode == Activity.RESULT_OK)
        {
            // Passes RESULT_OK upward, so the screen that started this flow for a result also
            // learns the chain completed.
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

                case R.id.contBirthday: //Show calendar.
                    // Month 0 is January, so the picker opens on 1 January 2017. This activity is
                    // the OnDateSetListener, so the chosen date lands in onDateSet.
                    DatePickerDialog dateDialog = new DatePickerDialog(
                            mContext,
                            StripeConnect1Activity.this,
                            2017, //Initial year shown.
                            0,
                            1);
                    dateDialog.show();
                    break;

                case R.id.btNext:
                    // Locks on this listener instance; the startSaving check inside is what stops
                    // a second press from starting another save while one is running.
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
