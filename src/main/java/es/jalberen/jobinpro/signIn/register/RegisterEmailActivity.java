/*
 * Collects an email address, checks its format locally, then counts users on the Parse backend who
 * already hold it. The FROM_HOME extra chooses the path. When true, the email is saved on the
 * current user and the home screen opens. Otherwise terms acceptance is requested and, once
 * granted, the activity returns the email to its caller in an EMAIL extra. The checkEmail flag is
 * set when a check starts and cleared on every exit from it, so repeated taps cannot start
 * overlapping queries. Each network callback dismisses its own progress dialog.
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

import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.home.HomeActivity;
import es.jalberen.jobinpro.resources.PopUp;
import es.jalberen.jobinpro.resources.Utils;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;
import es.jalberen.jobinpro.signIn.TermsConditionsActivity;

public class RegisterEmailActivity extends AppCompatActivity {

    private static final String TAG = "RegisterEmail";

    private Context mContext = this;

    private EditText etEmail;

    /**
     * True from a tap until the format check fails or the count callback returns.
     */
    private boolean checkEmail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_email);

        RelativeLayout btBack = (RelativeLayout)findViewById(R.id.btBack);
        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        TextView tvSubTitle = (TextView)findViewById(R.id.tvSubTitle);
        etEmail = (EditText)findViewById(R.id.etEmail);
        Button btEmail = (Button)findViewById(R.id.btEmail);

        Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        btEmail.setTypeface(tf);
        tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvSubTitle.setTypeface(tf);
        etEmail.setTypeface(tf);
        tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf");
        tvTitle.setTypeface(tf);

        // Input focus starts on the email field.
        etEmail.requestFocus();

        // Asignamos los listener
        managementButtons clickHandler = new managementButtons();
        btBack.setOnClickListener(clickHandler);
        btEmail.setOnClickListener(clickHandler);
    }

    /**
     * Metodo con las acciones de los botones
     * */
    private class managementButtons implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btBack:
                    finish();
                    break;
                case R.id.btEmail:
                    // Only the first tap starts a check; later taps are ignored until checkEmail
                    // is reset to false.
                    synchronized (this) {
                        if (!checkEmail) {
                            checkEmail = true;
                            checkEmail();
                        }
                    }
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Comprobamos el email
     * */
    private void checkEmail() {
        // A badly formed address is rejected locally without a query; the flag is reset here
        // because no callback will run to reset it.
        if(!Utils.isEmailValid(etEmail.getText().toString())) {
            Toast.makeText(getApplicationContext(), getString(R.string.mustValidEmail), Toast.LENGTH_LONG).show();
            checkEmail = false;
            return;
        }

        final ProgressDialog progress = new ProgressDialog(this);
        progress.setIndeterminate(true);
        progress.setMessage(getString(R.string.messageLoading));
        progress.setCancelable(false);
        progress.show();

        ParseQuery<ParseUser> query = ParseUser.getQuery();
        // Counts users whose email equals the typed text exactly; for example, if one user already
        // has it, the count is 1 and the duplicate prompt is shown.
        query.whereEqualTo("email", etEmail.getText().toString());
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int i, ParseException e) {
                // A count above zero means another user has this email. On a query error the
                // email cannot be checked, so the flow stops and an error is shown.
                if (e != null) {
                    PopUp.showPromptCall(
                            mContext,
                            getString(R.string.error1),
                            getString(R.string.error2), null);
                    Log.e(TAG,"checkEmail:" + e.getMessage());
                } else if(i > 0) {
                    PopUp.showPromptUnderstood(
                            mContext,
                            getString(R.string.error3),
                            getString(R.string.alreadyExistEmail));
                } else {
                    // FROM_HOME true means a signed-in user is adding an email; false means the
                    // email is part of registration.
                    if (getIntent().getBooleanExtra("FROM_HOME", false)) {
                        saveCurrentUserEmail();
                    } else {
                        Mixpanel.trackMixpanel(mContext, "Email añadido");
                        Intent intent = new Intent(mContext, TermsConditionsActivity.class);
                        // Request 1700 brings the terms result back to onActivityResult.
                        startActivityForResult(intent, 1700);
                    }
                }

                // Cleared after every outcome so the user can try again.
                checkEmail = false;

                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
    }

    /**
     * Guaradamos el email para el usuario actual
     * */
    private void saveCurrentUserEmail() {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setIndeterminate(true);
        progress.setMessage(getString(R.string.messageLoading));
        progress.setCancelable(false);
        progress.show();

        // Sets the typed email on the signed-in user and saves it; the save callback decides
        // whether to go home or show an error.
        ParseUser currentUser = ParseUser.getCurrentUser();
        currentUser.setEmail(etEmail.getText().toString());
        currentUser.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if(e == null){
                    Mixpanel.trackMixpanel(mContext, "Email añadido");
                    Intent intent = new Intent(mContext, HomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    PopUp.showPromptCall(
                            mContext,
                            getString(R.string.error1),
                            getString(R.string.error2), null);
                    Log.e(TAG,"saveCurrentUserEmail:" + e.getMessage());
                }

                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1700) {
            if(resultCode == RESULT_OK) {
                // Reuses the intent that started this activity as the result and adds the typed
                // email under EMAIL.
                Intent returnIntent = getIntent();
                returnIntent.putExtra("EMAIL", etEmail.getText().toString());
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                // Any result other than OK from the terms screen keeps the user here with a
                // reminder.
                Toast.makeText(mContext, R.string.mustAcceptTerms, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
