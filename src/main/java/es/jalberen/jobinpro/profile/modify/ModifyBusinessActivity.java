/*
 * Lets the current user edit their business details: contact email, displacement price, years of
 * experience and number of employees, with a link out to change the work zone. On create it
 * queries the Jober row whose Jober pointer is the current user. When the query reports no match
 * it creates that row with zeroed review counters. Once the row is loaded, the form is filled from
 * both the user object and that row. Edits reveal the save button. Saving writes the three
 * integers to the Jober row first and, only after that succeeds, a valid email to the user. A
 * successful save or a changed location returns RESULT_OK and closes the screen.
 */
package es.jalberen.jobinpro.profile.modify;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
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

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.resources.MapsAPI;
import es.jalberen.jobinpro.resources.Utils;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;

public class ModifyBusinessActivity extends AppCompatActivity {
    private static final String TAG = "ModifyBusiness";


    //VARIABLES XML //
    private Button btSave;
    /**
     * Assigned only in setBusinessData, so these stay null until the Jober row has loaded;
     * saveBusinessData reads them.
     */
    private EditText etEmail, etDisplacementPrice, etYearsExperience, etNEmployees;

    //VARIABLES //
    private Context mContext = this;
    /**
     * The current user's Jober row, set when the query in getJoberTable returns it;
     * saveBusinessData writes into and saves this same object.
     */
    private ParseObject jober_table;


    //CONTEXTS
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_business);

        //INITIALISE VARIABLES XML
        RelativeLayout btBack = findViewById(R.id.btBack);
        TextView tvTitle = findViewById(R.id.tvTitle);
        btSave = findViewById(R.id.btSave);

        Typeface type=Typeface.createFromAsset(getApplicationContext().getAssets(),"Hurme/Hurme-Bold.otf");
        tvTitle.setTypeface(type);
        type=Typeface.createFromAsset(getApplicationContext().getAssets(),"Hurme/Hurme-Regular.otf");
        btSave.setTypeface(type);

        //CREATE AND LOAD JOBER TABLE
        getJoberTable();

        //INITIALISE LISTENERS
        btBack.setOnClickListener(new managementButtons());
        // Each button gets its own managementButtons instance, which dispatches on the clicked
        // view's id.
        btSave.setOnClickListener(new managementButtons());
    }


    //FUNCTIONS GENERAL //
    private void getJoberTable() {
        //POP UP INITIALISE WITH LOADING
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.messageLoading));
        // Back can't dismiss it, so it stays up until one of the callback's branches closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        //SEARCH TABLE
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Jober");
        // Matches rows whose Jober pointer is the current user; getFirst returns only one even if
        // several match.
        query.whereEqualTo("Jober", ParseUser.getCurrentUser());
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject jober, ParseException e) {
                // A failed query or an empty result leaves jober_table unset and the form
                // unfilled.
                if(e!=null || jober==null) {
                    //CREATE TABLE IF NOT EXISTS
                    if(e!=null) { if(e.getCode()==101) { generateJoberTable(progressDialog); }
                        Log.e(TAG, "getJoberTable: "+e.getMessage());
                    }

                    //HIDE POP UP
                    if(progressDialog.isShowing()) { if(progressDialog!=null && progressDialog.isShowing()) { progressDialog.dismiss(); } }
                }
                else {
                    // setBusinessData reads jober_table, so it must be assigned before that call.
                    jober_table=jober;

                    setBusinessData(progressDialog);
                }
            }
        });
    }


    /**
     * Runs from the query callback once jober_table is set. It looks up the form views and fills
     * them from the user object and the Jober row. It then attaches the text watchers and the work
     * zone listener and dismisses the loading dialog.
     */
    private void setBusinessData(ProgressDialog progressDialog) {
        //INITIALISE VARIABLES XML
        TextView tvPhone1 = findViewById(R.id.tvPhone1);
        TextView tvPhone2= findViewById(R.id.tvPhone2);
        TextView tvEmail = findViewById(R.id.tvEmail);
        etEmail = findViewById(R.id.etEmail);
        LinearLayout btWorkZone = findViewById(R.id.btWorkZone);
        TextView tvWorkZone1 = findViewById(R.id.tvWorkZone1);
        TextView tvWorkZone2 = findViewById(R.id.tvWorkZone2);
        TextView tvDisplacementPrice = findViewById(R.id.tvDisplacementPrice);
        etDisplacementPrice =  findViewById(R.id.etDisplacementPrice);
        TextView tvYearsExperience = findViewById(R.id.tvYearsExperience);
        etYearsExperience =  findViewById(R.id.etYearsExperience);
        TextView tvNEmployees = findViewById(R.id.tvNEmployees);
        etNEmployees =  findViewById(R.id.etNEmployees);

        //SET TYPEFACE
        Typeface type=Typeface.createFromAsset(getApplicationContext().getAssets(),"Hurme/Hurme-Regular.otf");
        tvPhone2.setTypeface(type);
        etEmail.setTypeface(type);
        tvWorkZone2.setTypeface(type);
        etDisplacementPrice.setTypeface(type);
        etYearsExperience.setTypeface(type);
        etNEmployees.setTypeface(type);
        type=Typeface.createFromAsset(getApplicationContext().getAssets(),"Hurme/Hurme-Regular.otf");
        tvPhone1.setTypeface(type);
        tvEmail.setTypeface(type);
        tvWorkZone1.setTypeface(type);
        tvDisplacementPrice.setTypeface(type);
        tvYearsExperience.setTypeface(type);
        tvNEmployees.setTypeface(type);

        //FILL DATA DB
        ParseUser parseUser = ParseUser.getCurrentUser();
        // Each view is filled only when its key exists, so an absent value leaves the view as the
        // layout defines it.
        if(parseUser.has("Phone")) {
            tvPhone1.setText(parseUser.getString("Phone"));
        }
        if(parseUser.has("email")) {
            etEmail.setText(parseUser.getEmail());
        }
        if(parseUser.has("Location")) {
            // Converts the stored geo point into an address line for the work zone label.
            tvWorkZone2.setText(MapsAPI.getCompleteAddressString(parseUser.getParseGeoPoint("Location").getLatitude(), parseUser.getParseGeoPoint("Location").getLongitude(), ModifyBusinessActivity.TAG));
        }

        if(jober_table.has("DisplacementPrice")) {
            // Stored integers are shown as decimal text, e.g. 25 becomes "25", which
            // saveBusinessData parses back with Integer.valueOf.
            etDisplacementPrice.setText(String.valueOf(jober_table.getInt("DisplacementPrice")));
        }
        if(jober_table.has("ExperienceYears")) {
            etYearsExperience.setText(String.valueOf(jober_table.getInt("ExperienceYears")));
        }
        if(jober_table.has("EmployeesNumber")) {
            etNEmployees.setText(String.valueOf(jober_table.getInt("EmployeesNumber")));
        }

        //TEXT WATCHERS
        etEmail.addTextChangedListener(etListener);
        // The watchers are attached after the setText calls above, so loading stored values does
        // not reveal the save button; from here on any edit does.
        etDisplacementPrice.addTextChangedListener(etListener);
        etYearsExperience.addTextChangedListener(etListener);
        etNEmployees.addTextChangedListener(etListener);


        //INITIALISE LISTENERS
        btWorkZone.setOnClickListener( new managementButtons());

        //HIDE POP UP
        if(progressDialog.isShowing()) { if(progressDialog!=null && progressDialog.isShowing()) { progressDialog.dismiss(); } }
    }


    /**
     * Parses the three numeric fields into jober_table and saves it, then saves a valid email to
     * the user. Any failure dismisses the dialog, shows a toast and leaves the screen open.
     */
    private void saveBusinessData() {
        //POP UP INITIALISE WITH LOADING
        ProgressDialog progressDialog = new ProgressDialog(ModifyBusinessActivity.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.messageLoading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        try {
            // Empty fields are skipped, so the stored value stays. Integer.valueOf throws on text
            // like "12a" or on a value past int range such as "3000000000", which aborts before
            // anything is saved. Puts made by earlier lines stay on jober_table in memory.
            if(!etDisplacementPrice.getText().toString().isEmpty()) { jober_table.put("DisplacementPrice", Integer.valueOf(etDisplacementPrice.getText().toString())); }
            if(!etYearsExperience.getText().toString().isEmpty()) { jober_table.put("ExperienceYears", Integer.valueOf(etYearsExperience.getText().toString())); }
            if(!etNEmployees.getText().toString().isEmpty()) { jober_table.put("EmployeesNumber", Integer.valueOf(etNEmployees.getText().toString())); }
        } catch (NumberFormatException nfe) {
            if(progressDialog.isShowing()) { progressDialog.dismiss(); }
            Toast.makeText(getApplicationContext(), getString(R.string.error1), Toast.LENGTH_LONG).show();
            return;
        }

        // The user save is chained inside this callback, so the email is written only after the
        // Jober row is stored.
        jober_table.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if(e == null) {
                    // An empty or invalid email is not saved and does not block finishing; the
                    // screen closes as saved and the old email is kept.
                    if(!etEmail.getText().toString().isEmpty() && Utils.isEmailValid(etEmail.getText().toString())) {
                        ParseUser parseUser = ParseUser.getCurrentUser();
                        parseUser.setEmail(etEmail.getText().toString());
                        parseUser.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                // Closes as saved only when the user save succeeded.
                                if(e == null) { finishBusiness(progressDialog); }
                                else {
                                    if(progressDialog.isShowing()) { progressDialog.dismiss(); }
                                    Log.e(TAG, "saveBusinessData: "+e.toString());
                                    Toast.makeText(getApplicationContext(), getString(R.string.error1), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                    else {
                        finishBusiness(progressDialog);
                    }
                }
                else {
                    if(progressDialog.isShowing()) { if(progressDialog!=null && progressDialog.isShowing()) { progressDialog.dismiss(); } }
                    Log.e(TAG, "saveBusinessData: "+e.toString());

                    Toast.makeText(getApplicationContext(), getString(R.string.error1), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * Shared end of a successful save: it tracks the event, returns RESULT_OK with the launching
     * intent, and finishes before dismissing the dialog.
     */
    private void finishBusiness(ProgressDialog progressDialog) {
        Mixpanel.trackMixpanel(mContext, "Datos de negocio modificados");

        setResult(Activity.RESULT_OK, getIntent());
        finish();

        //HIDE POP UP
        if(progressDialog.isShowing()) { if(progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss(); } }
    }


    /**
     * Creates the Jober row for the current user with all five review counters at zero, then
     * reruns getJoberTable to load it into the form. On failure it only logs and shows a toast,
     * leaving the form empty.
     */
    private void generateJoberTable(ProgressDialog progressDialog) {
        ParseObject jober = new ParseObject("Jober");
        jober.put("Jober", ParseUser.getCurrentUser());

        //ADD REVIEWS NUMBERS
        Integer zero = 0;
        jober.put("Reviews1Stars", zero);
        jober.put("Reviews2Stars", zero);
        jober.put("Reviews3Stars", zero);
        jober.put("Reviews4Stars", zero);
        jober.put("Reviews5Stars", zero);

        jober.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    getJoberTable();
                }
                else {
                    Log.e(TAG, "generateJoberTable: "+e.toString());

                    Toast.makeText(getApplicationContext(), getString(R.string.error1), Toast.LENGTH_LONG).show();
                }

                //HIDE POP UP
                if(progressDialog.isShowing()) { if(progressDialog!=null && progressDialog.isShowing()) {
                    progressDialog.dismiss(); } }
            }
        });
    }


    //LISTENERS
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 401 matches the ModifyLocationActivity launch in managementButtons.
        switch (requestCode) {
            case 401: {
                if(resultCode == Activity.RESULT_OK) {
                    Mixpanel.trackMixpanel(mContext, "Datos de negocio modificados");

                    Intent intent= getIntent();
                    setResult(Activity.RESULT_OK, intent);
                    // The caller receives the launching intent with LOCATION_CHANGED set to true,
                    // which tells a location change apart from a plain data save.
                    intent.putExtra("LOCATION_CHANGED", true);
                    finish();
                }
            }
            break;
        }
    }
    /**
     * Shared by all four edit fields; any completed edit reveals the save button, and nothing here
     * hides it again.
     */
    private TextWatcher etListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            btSave.setVisibility(View.VISIBLE);
        }
    };

    private class managementButtons implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Back finishes without setting a result here, save runs saveBusinessData, and work
            // zone opens ModifyLocationActivity under request code 401.
            switch (v.getId()) {
                case R.id.btBack:
                    finish();
                    break;
                case R.id.btSave:
                    saveBusinessData();
                    break;
                case R.id.btWorkZone:
                    Intent intent = new Intent(mContext, ModifyLocationActivity.class);
                    startActivityForResult(intent, 401);
                    break;

            }

        }
    }
}
