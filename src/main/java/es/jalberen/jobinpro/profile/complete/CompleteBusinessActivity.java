package es.jalberen.jobinpro.profile.complete;

import android.app.ProgressDialog;
import android.content.Context;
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

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.resources.MapsAPI;
import es.jalberen.jobinpro.resources.PopUp;
import es.jalberen.jobinpro.resources.Utils;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;

/**
 * Activity where a user can complete his business information such as years of experience or employees number
 */
public class CompleteBusinessActivity extends AppCompatActivity {

    // DEFINE
    private static final String         TAG = "CompleteBusiness";

    // CONTEXT
    private Context                     mContext;

    // UI COMPONENTS
    private EditText                    etEmail;
    private EditText                    etDisplacementPrice;
    private EditText                    etYearsExperience, etNEmployees;

    // OTHER VARIABLES
    private ParseObject                 jober_table;


    /**
     * LOCAL CLASS
     */
    private class managementButtons implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Both buttons share this listener, and the view id decides which action runs.
            switch (v.getId()) {
                case R.id.btBack:
                    finish();
                    break;

                case R.id.btSave:
                    saveBusinessData();
                    break;
            }
        }
    }

    /**
     * ACTIVITY OVERRIDES
     * Function called on creation of the activity.
     * Set Layout and activity elements, and define listeners to elements of the activity.
     *
     * @param savedInstanceState    Last saved status of the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_business);
        mContext = this;

        // XML ELEMENTS
        RelativeLayout btBack               = (RelativeLayout) findViewById(R.id.btBack);
        TextView tvTitle                    = (TextView) findViewById(R.id.tvTitle);
        Button btSave                       = (Button) findViewById(R.id.btSave);

        // UI SETTINGS
        tvTitle.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf"));
        btSave.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf"));

        // OBTAIN THE JOBER TABLE
        getJoberTable();

        // SHOW SAVE BUTTON
        btSave.setVisibility(View.VISIBLE);

        // UI INTERFACE
        btBack.setOnClickListener(new managementButtons());
        btSave.setOnClickListener(new managementButtons());
    }


    /**
     * AUXILIAR
     * Function in charge of obtained from the backend the table of the Jober
     */
    private void getJoberTable() {
        // PROGRESS BAR
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.messageLoading));
        dialog.setCancelable(false);
        dialog.show();

        // FETCH JOBER TABLE
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Jober");
        query.whereEqualTo("Jober", ParseUser.getCurrentUser());
        query.orderByAscending("createdAt");
        // Only the oldest Jober row for this user is used, because the query sorts by creation
        // time. A query with no match arrives as OBJECT_NOT_FOUND, and that is the only error that
        // leads to a new row being created.
        query.getFirstInBackground((object, e) -> {
            if (e == null && object != null) {
                // CORRECT FETCH
                jober_table = object;

                // PREVIEW THE PROFILE INFORMATION
                setBusinessData(dialog);
            } else if (e != null) {
                // ERROR WHILE FETCHING
                Log.e(TAG, "getJoberTable: " + e.getMessage());

                // CHECK ERROR CODE
                if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                    // DON'T FIND JOBER TABLE: CREATE THE JOBER TABLE
                    generateJoberTable(dialog);
                } else {
                    // UNEXPECTED ERROR
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            } else {
                // This branch is reached when there is no error and no object. The dialog is
                // closed but the screen stays open with jober_table still null, so pressing save
                // in that state only shows an error message.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }            }
        });
    }

    /**
     * AUXILIAR
     * Function in charge of update all the business data already saved on the Jober table.
     */
    private void setBusinessData(ProgressDialog dialog) {
        // XML ELEMENTS
        TextView tvPhone1                   = (TextView) findViewById(R.id.tvPhone1);
        TextView tvPhone2                   = (TextView) findViewById(R.id.tvPhone2);

        TextView tvEmail                    = (TextView) findViewById(R.id.tvEmail);
        etEmail                             = (EditText) findViewById(R.id.etEmail);

        TextView tvWorkZone1                = (TextView) findViewById(R.id.tvWorkZone1);
        TextView tvWorkZone2                = (TextView) findViewById(R.id.tvWorkZone2);

        TextView tvDisplacementPrice        = (TextView) findViewById(R.id.tvDisplacementPrice);
        etDisplacementPrice                 = (EditText) findViewById(R.id.etDisplacementPrice);

        TextView tvYearsExperience          = (TextView) findViewById(R.id.tvYearsExperience);
        etYearsExperience                   = (EditText) findViewById(R.id.etYearsExperience);

        TextView tvNEmployees               = (TextView) findViewById(R.id.tvNEmployees);
        etNEmployees                        = (EditText) findViewById(R.id.etNEmployees);

        // UI SETTINGS
        Typeface hurme_regular = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvPhone2.setTypeface(hurme_regular);
        etEmail.setTypeface(hurme_regular);
        tvWorkZone2.setTypeface(hurme_regular);
        etDisplacementPrice.setTypeface(hurme_regular);
        etYearsExperience.setTypeface(hurme_regular);
        etNEmployees.setTypeface(hurme_regular);

        // This loads the same regular font asset a second time for the label views.
        Typeface hurme_regular_2 = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvPhone1.setTypeface(hurme_regular_2);
        tvEmail.setTypeface(hurme_regular_2);
        tvWorkZone1.setTypeface(hurme_regular_2);
        tvDisplacementPrice.setTypeface(hurme_regular_2);
        tvYearsExperience.setTypeface(hurme_regular_2);
        tvNEmployees.setTypeface(hurme_regular_2);

        // fetch DATA
        ParseUser jober = ParseUser.getCurrentUser();

        // Phone
        if (jober.has("Phone")) {
            tvPhone2.setText(jober.getString("Phone"));
        }

        // Email
        if (jober.has("email")) {
            etEmail.setText(jober.getEmail());
        }

        // Working Zone
        if (jober.has("Location")) {
            ParseGeoPoint workingLocation = jober.getParseGeoPoint("Location");
            // The work zone is shown as an address built from the stored point's latitude and
            // longitude. It is display only and is never written back on save.
            tvWorkZone2.setText(MapsAPI.getCompleteAddressString(workingLocation.getLatitude(), workingLocation.getLongitude(), TAG));
        }

        // Displacement price from the Jober table
        if (jober_table.has("DisplacementPrice")) {
            etDisplacementPrice.setText(String.format("%s", String.valueOf(jober_table.getInt("DisplacementPrice"))));
        }

        // Experience years from the Jober table
        if (jober_table.has("ExperienceYears")) {
            etYearsExperience.setText(String.format("%s", String.valueOf(jober_table.getInt("ExperienceYears"))));
        }

        // Employees number from Jober table
        if (jober_table.has("EmployeesNumber")) {
            etNEmployees.setText(String.format("%s", String.valueOf(jober_table.getInt("EmployeesNumber"))));
        }

        // dismiss the progress dialog
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * AUXILIAR
     * Function in charge of save all the information about the jobs of this user
     */
    private void saveBusinessData() {
        // JOBER TABLE NOT LOADED
        if (jober_table == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.error1), Toast.LENGTH_LONG).show();
            return;
        }

        // PROGRESS BAR
        ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.messageLoading));
        dialog.setCancelable(false);
        dialog.show();

        // check data instroduce by the user
        if (etDisplacementPrice.getText().toString().isEmpty() ||
                etYearsExperience.getText().toString().isEmpty() ||
                etNEmployees.getText().toString().isEmpty()) {

            // MUST FIELDS ARE EMPTY
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            PopUp.showPromptUnderstood(mContext, getString(R.string.error3), getString(R.string.mustField));
        } else {

            // Displacement price introduced by the user
            jober_table.put("DisplacementPrice", Integer.valueOf(etDisplacementPrice.getText().toString()));

            // Years of experience introduced by the user
            jober_table.put("ExperienceYears", Integer.valueOf(etYearsExperience.getText().toString()));

            // Employees number introduced by the user
            jober_table.put("EmployeesNumber", Integer.valueOf(etNEmployees.getText().toString()));

            // SAVE THE NEW DATA
            jober_table.saveInBackground(e -> {
                // The business numbers are saved first. The email is handled only after they
                // succeed. An empty or invalid email is skipped without a message and the screen
                // still closes.
                if (e == null) {

                    // CHECK IF THE EMAIL IS CORRECT
                    if (etEmail.getText().toString().isEmpty() || !Utils.isEmailValid(etEmail.getText().toString())) {

                        // EMAIL INCORRECT (Not save the Email)

                    } else {

                        // SAVE EMAIL
                        ParseUser user = ParseUser.getCurrentUser();
                        user.setEmail(etEmail.getText().toString());
                        // The screen closes only when the email save succeeded.
                        user.saveInBackground(e2 -> {
                            if (e2 != null) {
                                // ERROR WHILE SAVE EMAIL
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Log.e(TAG, "saveBusinessData: " + e2.toString());
                                Toast.makeText(getApplicationContext(), getString(R.string.error1), Toast.LENGTH_LONG).show();
                                return;
                            }

                            // CLOSE ACTIVITY
                            finishBusiness(dialog);
                        });

                        // The return stops finishBusiness from running a second time, since the
                        // email callback already calls it.
                        return;
                    }

                    // CLOSE ACTIVITY
                    finishBusiness(dialog);
                } else {

                    // ERROR WHILE SAVE DATA OF JOBS
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    Log.e(TAG, "saveBusinessData: " + e.toString());
                    Toast.makeText(getApplicationContext(), getString(R.string.error1), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * AUXILIAR
     * Function that finise the activity and exit the back transaction
     *
     * @param dialog    Progress dialog
     */
    private void finishBusiness(ProgressDialog dialog) {
        // CLOSE DIALOG
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // LOG MIXPANEL
        Mixpanel.trackMixpanel(mContext, "Datos de negocio modificados");

        // CLOSE ACTIVITY
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * AUXILIAR
     * Function in charge of generate the Jober table for this first time
     *
     * @param dialog    Progress dialog that need to be dismiss
     */
    private void generateJoberTable(ProgressDialog dialog) {
        // This row is created only when the user has none. The five star-review counters start at
        // 0, so later code can read them without checking whether they exist.
        final ParseObject newJobers = new ParseObject("Jober");

        // LINK THE TABLE TO THE CURRENT USER
        newJobers.put("Jober", ParseUser.getCurrentUser());

        // INITIALIZE THE REVIEWS TO ZERO
        newJobers.put("Reviews1Stars", 0);
        newJobers.put("Reviews2Stars", 0);
        newJobers.put("Reviews3Stars", 0);
        newJobers.put("Reviews4Stars", 0);
        newJobers.put("Reviews5Stars", 0);
        // After a successful save the table is fetched again through getJoberTable, which opens
        // its own dialog. This dialog is dismissed either way, so only the new dialog stays up
        // while loading. On failure the screen stays with jober_table null.
        newJobers.saveInBackground(e -> {
            if (e == null) {
                // CALL TO THE FUNCTION TO GET AGAIN THE NEW OBJECT
                getJoberTable();
            } else {

                // ERROR WHILE SAVE DATA
                Log.e(TAG, "generateJoberTable: " + e.toString());
                Toast.makeText(getApplicationContext(), getString(R.string.error1), Toast.LENGTH_LONG).show();
            }

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }
}
