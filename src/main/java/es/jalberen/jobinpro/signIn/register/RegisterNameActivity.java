/*
 * Collects the user's name and sends it down one of two paths depending on the FROM_HOME extra.
 * With FROM_HOME true, saveCurrentUserName stores the name on the existing user and opens Home.
 * Otherwise RegisterEmailActivity is started for result 400, and a returned email triggers
 * saveUserInSashido, which fills in the new profile with the email, the PHONE extra and starting
 * counters. tracksRegister then runs, sending analytics, an optional registration email, and
 * creating a Jober record. Once that record is saved, the flow opens RegisterPhotoActivity.
 */
package es.jalberen.jobinpro.signIn.register;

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

import com.facebook.appevents.AppEventsLogger;
import com.parse.ParseCloud;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.home.HomeActivity;
import es.jalberen.jobinpro.resources.PopUp;
import es.jalberen.jobinpro.resources.tracking.Emma;
import es.jalberen.jobinpro.resources.tracking.Hubspot;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class RegisterNameActivity extends AppCompatActivity{

    //Constantes
    private static final String TAG = "RegisterName";
    //Context
    private Context mContext = RegisterNameActivity.this;
    //Fields
    private EditText etName;
    //Check buttons
    private boolean checkName = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_name);
        //Buttons
        RelativeLayout btBack = (RelativeLayout)findViewById(R.id.btBack);
        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        TextView tvSubTitle = (TextView)findViewById(R.id.tvSubTitle);
        etName = (EditText)findViewById(R.id.etName);
        Button btName = (Button)findViewById(R.id.btName);

        // Fonts
        btName.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf"));
        Typeface HurmeRegular = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvSubTitle.setTypeface(HurmeRegular);
        etName.setTypeface(HurmeRegular);
        tvTitle.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf"));
        // Focus
        etName.requestFocus();
        //OnClicks listener
        btBack.setOnClickListener(new managementButtons());
        btName.setOnClickListener(new managementButtons());
    }

    //region 1. CheckName()
    /**
     * Check Name
     */
    private void checkName() {
        String name = etName.getText().toString();
        // Rejects names shorter than 3 characters or containing any digit. For example, "Al" and
        // "Ana2" are rejected and "Ana" passes; text is not trimmed, so three spaces pass.
        if (name.isEmpty() || name.length() < 3 || name.matches(".*\\d+.*"))
            Toast.makeText(getApplicationContext(), getString(R.string.nameMin), Toast.LENGTH_LONG).show();
        else {
            //Save track
            Mixpanel.trackMixpanel(mContext, "Nombre añadido");
            // The extra defaults to false, so a launch without it follows the full registration
            // path.
            if(getIntent().getBooleanExtra("FROM_HOME", false))
                saveCurrentUserName();
            else {
                Intent rEmail = new Intent(mContext, RegisterEmailActivity.class);
                rEmail.putExtra("FROM_HOME", false);
                // Request code 400 is matched in onActivityResult, which reads the "EMAIL" extra
                // on RESULT_OK.
                startActivityForResult(rEmail, 400);
            }
        }
        // Reset right away, even though the saves are asynchronous; their non-cancelable progress
        // dialogs are what block further taps.
        checkName = false;
    }

    /**
     * Save Current User Name
     */
    private void saveCurrentUserName() {
        final ProgressDialog progressDialog = new ProgressDialog(RegisterNameActivity.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.messageLoading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        final ParseUser currentUser = ParseUser.getCurrentUser();
        final String username = currentUser.getUsername();
        // The "+ 0" appends the character '0' to the current username. For example, "abc" becomes
        // "abc0". If the save fails, the previous username is put back before a retry.
        currentUser.setUsername(username + 0);
        // The name is stored exactly as typed, since the check above only validated it.
        currentUser.put("Name", etName.getText().toString());
        currentUser.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    //Home
                    Intent goInit = new Intent(mContext, HomeActivity.class);
                    startActivity(goInit);
                    finish();
                } else {
                    // Only the username is restored; the "Name" value stays on the in-memory user.
                    currentUser.setUsername(username);
                    PopUp.showPromptUnderstood(mContext, getString(R.string.error1),
                            getString(R.string.error2));
                    Log.e(TAG, "saveCurrentUserName:" + e.getMessage());
                }
                if (progressDialog != null && progressDialog.isShowing())  progressDialog.dismiss();
            }
        });
    }

    /**
     * Save User in Sashido
     *
     * @param email : Email User Validate
     */
    private void saveUserInSashido(String email) {

        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.messageLoading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        ParseUser currentUser = ParseUser.getCurrentUser();
        String username = currentUser.getUsername();
        // Same "0" suffix as in saveCurrentUserName, applied before the email and profile fields
        // are set.
        currentUser.setUsername(username + 0);
        currentUser.setEmail(email);
        currentUser.put("Name", etName.getText().toString());
        // The phone comes from the intent that launched this screen, under the "PHONE" key.
        currentUser.put("Phone", getIntent().getStringExtra("PHONE"));
        currentUser.put("Jober", true);
        currentUser.put("Active", true);
        //Server configs
        int freeLeads = 0;
        // freeLeads stays 0 when no config is available, and it becomes the starting value of
        // nJobs.
        if(ParseConfig.getCurrentConfig() != null)
            freeLeads = ParseConfig.getCurrentConfig().getInt("freeLeads");
        //Others
        currentUser.put("nJobs", freeLeads);
        currentUser.put("JobsAccepted", 0);
        currentUser.put("Points", 0);
        currentUser.put("Reviews", 0);
        currentUser.put("Level", 1);
        // "Updated" is set to the device's current time when the profile is built.
        Date dCurrentDate = Calendar.getInstance().getTime();
        currentUser.put("Updated", dCurrentDate);
        currentUser.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // The dialog is passed on so it stays visible until the Jober record is saved
                    // as well.
                    tracksRegister(progressDialog);//SUCCESS
                } else{
                    if (progressDialog != null && progressDialog.isShowing())   progressDialog.dismiss();
                    PopUp.showPromptCall(mContext, getString(R.string.error1),
                            getString(R.string.error2), null);
                    Log.e(TAG, "saveUserInSashido:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Register Completed: tracks the registration (Facebook, Hubspot, Mixpanel, Emma),
     * sends the register email and creates the Jober reviews record.
     */
    private void tracksRegister(final ProgressDialog progressDialog) {
        //Current user
        ParseUser currentUser = ParseUser.getCurrentUser();
        //1. Facebook
        AppEventsLogger.newLogger(getApplicationContext()).logEvent("Registro");
        //2. Hubspot
        Hubspot.updateUserInHubspot(true, false);
        //3. Mixpanel & Emma
        Mixpanel.trackMixpanel(mContext, "Registro completado");
        Mixpanel.trackUserMixpanel(mContext, currentUser);
        Emma.registerUserEmma(currentUser);
        Emma.trackUserEmma(currentUser);
        //4. Email
        if (currentUser.has("email")) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("userName", currentUser.getString("Name"));
            params.put("joberEmail", currentUser.getEmail());
            ParseCloud.callFunctionInBackground("sendEmailRegisterJober", params);
        }
        //5. JOBER table
        ParseObject parseJober = new ParseObject("Jober");
        parseJober.put("Jober", currentUser);
        parseJober.put("Reviews1Stars", 0);
        parseJober.put("Reviews2Stars", 0);
        parseJober.put("Reviews3Stars", 0);
        parseJober.put("Reviews4Stars", 0);
        parseJober.put("Reviews5Stars", 0);
        parseJober.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    //Go to activity
                    Intent photo = new Intent(mContext, RegisterPhotoActivity.class);
                    startActivity(photo);
                    // The dialog is dismissed only after the next screen has been started.
                    if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                    finish();
                } else {
                    // At this point the user was already saved, but the Jober record was not; the
                    // user sees registerFailed and stays on this screen.
                    if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                    PopUp.showPromptUnderstood(mContext, getString(R.string.error1),
                            getString(R.string.registerFailed));
                    Log.e(TAG, "tracksRegister:Jober: " + e.getMessage());
                }
            }
        });
    }
    //endregion


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 400) {
            // Any result other than RESULT_OK leaves the user on the name screen with nothing
            // saved.
            if (resultCode == RESULT_OK)
                saveUserInSashido(data.getStringExtra("EMAIL"));
        }
    }

    /**
     * Clase para gestionar los eventos derivados de pulsar un boton.
     */
    private class managementButtons implements View.OnClickListener{

        /**
         * Metodo principal
         * @param v Vista del boron pulsado, del que se debe realizar la accion.
         */
        public void onClick(View v){
            switch(v.getId()){
                case R.id.btBack:
                    finish();
                    break;
                case R.id.btName:
                    synchronized (this){
                        // A second tap is ignored while checkName is running, since the flag is
                        // only cleared at the end of checkName.
                        if(!checkName){
                            checkName = true;
                            checkName();
                        }
                    }
                    break;
            }
        }
    }
}
