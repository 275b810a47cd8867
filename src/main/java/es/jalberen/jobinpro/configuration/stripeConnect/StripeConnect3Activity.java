/*
 * Collects an identity-document photo and a terms checkbox, then completes a connected-account
 * step for the current user. Tapping the document area opens GetImageActivity; the returned file
 * path is uploaded as a ParseFile, previewed, and kept in imageParse. Tapping finish validates
 * both inputs and runs a chain of background calls: it looks up the user's Jober row, stores the
 * file on it, saves it, then calls the updateConnectUser3 cloud function. The startSaving flag
 * blocks a second run and is cleared on each failure and after the cloud call returns.
 */
package es.jalberen.jobinpro.configuration.stripeConnect;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.getImage.GetImageActivity;
import es.jalberen.jobinpro.resources.PopUp;
import es.jalberen.jobinpro.resources.Utils;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;

import java.io.File;
import java.util.HashMap;

/**
 * Returns RESULT_OK to its caller only when the whole save chain succeeds; every failure leaves
 * the screen open so the user can retry.
 */
public class StripeConnect3Activity extends AppCompatActivity {

    private static final String TAG = "ThirdStripeConnect";

    /**
     * Holds the activity itself, so the lambdas and the inner listener can use it for toasts,
     * popups and tracking.
     */
    private Context mContext = this;
    private ImageView imCertification;
    private TextView tvCertification;
    private CheckBox cbStripe;
    private ParseFile imageParse;
    /**
     * True from the first accepted finish tap until the save chain ends or validation fails; while
     * true, further finish taps are ignored.
     */
    private boolean startSaving = false;
    //--------------------------------------------------------------------------
    //  SECTION: OVERRIDES
    //--------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stripe_connect_3);

        RelativeLayout btBack = findViewById(R.id.btBack);
        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvSubTitle = findViewById(R.id.tvSubTitle);
        RelativeLayout contDNI = findViewById(R.id.contDNI);
        imCertification = findViewById(R.id.imCertification);
        tvCertification = findViewById(R.id.tvCertification);
        cbStripe = findViewById(R.id.cbStripe);
        Button btFinish = findViewById(R.id.btFinish);

        Typeface tfHurmeRegular = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvSubTitle.setTypeface(tfHurmeRegular);
        cbStripe.setTypeface(tfHurmeRegular);
        Typeface tfHurmeRegularCertification = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvCertification.setTypeface(tfHurmeRegularCertification);
        btFinish.setTypeface(tfHurmeRegularCertification);
        tvTitle.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Bold.otf"));

        Picasso.get().load(R.drawable.ilus_dni_1).into(imCertification);

        // The HTML anchor becomes a link span, and LinkMovementMethod on the next line makes it
        // tappable inside the checkbox label.
        cbStripe.setText(Html.fromHtml("Acepto las condiciones de uso de <a href='https://company.example/terminos-condiciones-stripe/'><u>Stripe</u></a>"));
        cbStripe.setMovementMethod(LinkMovementMethod.getInstance());

        // Each view gets its own listener instance, and onClick picks the action by the clicked
        // view's id.
        btBack.setOnClickListener(new managementButtons());
        contDNI.setOnClickListener(new managementButtons());
        btFinish.setOnClickListener(new managementButtons());
    }
    //--------------------------------------------------------------------------

    //--------------------------------------------------------------------------
    //  SECTION: INTERNALS
    //--------------------------------------------------------------------------
    private class managementButtons implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.btBack:
                    finish();
                    break;

                case R.id.contDNI:
                    // Request code 200 is the value onActivityResult checks before reading the
                    // picked image path.
                    Intent next = new Intent(mContext, GetImageActivity.class);
                    next.putExtra("FROM_CHAT_CONVERSATION",false);
                    startActivityForResult(next,200);
                    break;

                case R.id.btFinish:
                    // Guard against starting the save flow twice
                    synchronized (this) {
                        if (!startSaving) {
                            startSaving = true;
                            finishStripe();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Checks the uploaded image first and the checkbox second, so only the first missing item is
     * reported; a failure also clears startSaving so the next finish tap runs again.
     */
    private boolean validate() {
        if (imageParse == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.introDNI), Toast.LENGTH_LONG).show();
            startSaving = false;
            return false;
        } else if (!cbStripe.isChecked()) {
            Toast.makeText(getApplicationContext(), getString(R.string.stripeCondition), Toast.LENGTH_LONG).show();
            startSaving = false;
            return false;
        }
        return true;
    }

    /**
     * Runs on the click thread with startSaving already set; once validation passes, the
     * non-cancelable dialog stays up until one of the callbacks below dismisses it.
     */
    private void finishStripe() {
        if (!validate())
            return;

        final ProgressDialog dialog = new ProgressDialog(StripeConnect3Activity.this);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.messageLoading));
        dialog.setCancelable(false);
        dialog.show();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Jober");
        query.whereEqualTo("Jober", ParseUser.getCurrentUser());
        // A null object means no Jober row matched the current user or the lookup failed; both go
        // to the error branch.
        query.getFirstInBackground((object, e) -> {
            if (object != null) {
                // The row keeps the ParseFile itself, while the cloud call below receives only its
                // URL.
                object.put("DNI", imageParse);

                object.saveInBackground(e1 -> {
                    if (e1 == null) {
                        HashMap<String, String> params = new HashMap<>();
                        // joberId comes from the intent that started this activity, not from the
                        // row just saved.
                        params.put("joberId", getIntent().getStringExtra("STRIPE_CONNECT_ID"));
                        params.put("ip", Utils.getIPAddress(true));
                        params.put("dniURL", imageParse.getUrl());
                        // The cloud function runs only after the row save succeeds, so the stored
                        // file is in place when it is called.
                        ParseCloud.callFunctionInBackground("updateConnectUser3", params, (object1, e2) -> {
                            if (e2 == null) {
                                Mixpanel.trackMixpanel(mContext, "DNI añadido");

                                // Setting the result before finish() lets the calling screen
                                // receive RESULT_OK with an empty intent.
                                setResult(RESULT_OK, new Intent());
                                finish();
                            } else {
                                PopUp.showPromptCall(mContext, getString(R.string.error1), getString(R.string.error2), null);
                                Log.e(TAG, "startPayment:queryCard: " + e2.getMessage());
                            }
                            // Runs after both the success and the error branch, so the dialog
                            // never stays up after the cloud call returns.
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();
                            startSaving = false;
                        });
                    } else {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        PopUp.showPromptCall(mContext, getString(R.string.error1), getString(R.string.error2), null);
                        Log.e(TAG, "queryJober:saveJober: " + e1);
                        startSaving = false;
                    }
                });
            } else {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                PopUp.showPromptCall(mContext, getString(R.string.error1), getString(R.string.error2), null);
                Log.e(TAG, "nextThirdStripeConnect:queryJober: " + e.getMessage());
                startSaving = false;
            }
        });
    }

    /**
     * Uploads the picked file behind a blocking dialog; on success it shows the uploaded image
     * from its URL and relabels the prompt, and on failure it leaves any earlier imageParse as it
     * was.
     */
    private void saveImage(String path) {
        final ProgressDialog dialog = new ProgressDialog(StripeConnect3Activity.this);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.messageLoading));
        dialog.setCancelable(false);
        dialog.show();
        // imageParse is assigned only after the upload finishes, so validate() passes only once
        // a file has been saved.
        final ParseFile file = new ParseFile(new File(path));
        file.saveInBackground((SaveCallback) e -> {
            if (e == null) {
                imageParse = file;
                Picasso.get().load(imageParse.getUrl()).into(imCertification);
                tvCertification.setText(R.string.changePhoto);
            } else
                PopUp.showPromptUnderstood(mContext, getString(R.string.error1), getString(R.string.error2));
            // Dismissed after either outcome of the upload.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 200 starts an upload, using the path the picker
        // returns under the RESULT extra.
        if (resultCode == RESULT_OK && requestCode == 200) {
            saveImage(data.getStringExtra("RESULT"));
        }
    }

    //--------------------------------------------------------------------------
}
