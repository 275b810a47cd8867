/*
 * Shows the payout bank account linked to the current user: a masked account ending, the holder's
 * name and a date. onCreate wires the views and fonts, then downloadBank calls the Parse cloud
 * function getStripeConnectAccount with the user's object id while a non-cancelable progress
 * dialog covers the screen. On success the response map is wrapped in a JSONObject, and
 * setDataBank fills the three value views and closes the dialog. On failure the error is logged
 * and the dialog closed, leaving the fields as the layout set them.
 */
package es.jalberen.jobinpro.configuration.bank;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import es.jalberen.jobinpro.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BankActionActivity extends AppCompatActivity {

    private static final String TAG = "BankActionActivity";

    private Context mContext = this;

    /**
     * These value views are filled later by setDataBank, so they are fields rather than locals;
     * the matching label views stay local to onCreate.
     */
    private TextView tvDate2,tvName2,tvIBAN2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bank_action);
        RelativeLayout btBack = (RelativeLayout) findViewById(R.id.btBack);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        TextView tvIBAN1 = (TextView) findViewById(R.id.tvIBAN1);
        tvIBAN2 = (TextView) findViewById(R.id.tvIBAN2);
        TextView tvName1 = (TextView) findViewById(R.id.tvName1);
        tvName2 = (TextView) findViewById(R.id.tvName2);
        TextView tvDate1 = (TextView) findViewById(R.id.tvDate1);
        tvDate2 = (TextView) findViewById(R.id.tvDate2);

        Typeface myCustomFont = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvIBAN1.setTypeface(myCustomFont);
        tvName1.setTypeface(myCustomFont);
        tvDate1.setTypeface(myCustomFont);

        Typeface myCustomFont2 = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvName2.setTypeface(myCustomFont2);
        tvDate2.setTypeface(myCustomFont2);
        tvIBAN2.setTypeface(myCustomFont2);

        tvTitle.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Bold.otf"));

        // Started only after the value views are assigned, because the callback writes into
        // tvIBAN2, tvName2 and tvDate2.
        downloadBank();

        btBack.setOnClickListener(view -> finish());

    }

    private void downloadBank(){

        ProgressDialog progress = new ProgressDialog(mContext);
        progress.setIndeterminate(true);
        progress.setMessage(getString(R.string.messageLoading));
        // Not cancelable, so the user cannot dismiss it; both the error branch and setDataBank
        // close it.
        progress.setCancelable(false);
        progress.show();

        HashMap<String, Object> params = new HashMap<>();
        // The cloud function receives the logged-in user's object id under the key userId.
        params.put("userId", ParseUser.getCurrentUser().getObjectId());

        ParseCloud.callFunctionInBackground("getStripeConnectAccount", params, new FunctionCallback<Object>() {

            @Override
            public void done(Object data, ParseException e) {

                // The cloud result is treated as a map with string keys, so it can be wrapped in a
                // JSONObject and read field by field in setDataBank.
                HashMap<String, Object> response = (HashMap<String, Object>) data;

                if (e == null) {

                    setDataBank(new JSONObject(response), progress);

                }else{

                    Log.e(TAG, "downloadBank: " + e.getMessage());

                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }

                }

            }
        });
    }

    private void setDataBank(JSONObject response, ProgressDialog progress){

        try {

            // Only the last four characters come from the server and the rest is fixed masking;
            // for example, last4 1234 gives **** **** **** 1234.
            tvIBAN2.setText(String.format("**** **** **** %s", response.getString("last4")));

            tvName2.setText(String.format("%s %s", response.getString("firstName"), response.getString("lastName")));

            // Builds day/month/year from three separate fields with no zero padding; for example,
            // day 5, month 3 and year 1990 give 5/3/1990.
            tvDate2.setText(String.format("%s/%s/%s", response.getString("day"), response.getString("month"), response.getString("year")));

        } catch (JSONException ex) {

            // A missing key throws partway through, so views written before it keep their new text
            // and later ones stay unchanged.
            ex.printStackTrace();
        }

        // Runs whether or not parsing succeeded, so the dialog is closed after every successful
        // call.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }

    }
}
