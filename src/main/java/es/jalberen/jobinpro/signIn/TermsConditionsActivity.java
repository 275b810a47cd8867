/*
 * Presents terms acceptance: a link that opens the terms page in a web view, and an OK button that
 * records acceptance through the "acceptTerms" cloud function. On success it tracks an event and
 * finishes with RESULT_OK so the caller can continue. On failure it shows an error prompt and
 * stays open. The inProgress flag is set on tap and cleared in the callback, so repeated taps
 * cannot start a second call while one is pending.
 */
package es.jalberen.jobinpro.signIn;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.resources.PopUp;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;
import es.jalberen.jobinpro.viewer.WebViewActivity;

import java.util.HashMap;

public class TermsConditionsActivity extends AppCompatActivity {

    private Context mContext = this;

    /**
     * True while an acceptTerms call is pending; cleared in its callback on success or failure.
     */
    private boolean inProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_conditions);

        TextView tvTerms1 = (TextView)findViewById(R.id.tvTerms1);
        TextView tvTerms2 = (TextView)findViewById(R.id.tvTerms2);
        LinearLayout btTerms = (LinearLayout)findViewById(R.id.btTerms);
        TextView tvTerms3 = (TextView)findViewById(R.id.tvTerms3);
        Button btOk = (Button)findViewById(R.id.btOk);

        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Bold.otf");
        tvTerms1.setTypeface(tf);

        tf = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvTerms2.setTypeface(tf);

        tf = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvTerms3.setTypeface(tf);

        btOk.setTypeface(tf);

        SpannableString content = new SpannableString(getString(R.string.terms3));
        // Underlines the whole terms text so it reads as a link.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tvTerms3.setText(content);

        btTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                // The web view screen receives the page to load through the URL extra.
                intent.putExtra("URL", "https://pro.example/terminosycondiciones/");
                startActivity(intent);
            }
        });

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag check and set let only the first tap start the request until the
                // callback clears the flag.
                synchronized (this) {
                    if (!inProgress) {
                        inProgress = true;
                        setTermsDate();
                    }
                }
            }
        });
    }

    /**
     * Establecemos la aceptación de términos y condiciones
     * */
    private void setTermsDate () {
        // The non-cancelable dialog blocks input until the callback dismisses it.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setIndeterminate(true);
        progress.setMessage(getString(R.string.messageLoading));
        progress.setCancelable(false);
        progress.show();

        // The cloud call is sent with an empty parameter map.
        HashMap<String, Object> params = new HashMap<>();
        ParseCloud.callFunctionInBackground("acceptTerms", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (e == null) {
                    Mixpanel.trackMixpanel(mContext, "Terminos y condiciones aceptados");
                    Intent returnIntent = new Intent();
                    // RESULT_OK is what RegisterEmailActivity checks on request 1700 before
                    // returning the email.
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else {
                    Log.e("TermsConditions", "acceptTerms: " + e.getMessage());
                    PopUp.showPromptCall(
                            mContext,
                            getString(R.string.error1),
                            getString(R.string.error2), null);
                }

                // Cleared in both branches so a failed call can be retried with another tap.
                inProgress = false;

                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
    }
}
