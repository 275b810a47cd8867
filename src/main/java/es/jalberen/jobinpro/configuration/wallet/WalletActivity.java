/*
 * Shows the signed-in user's wallet: a balance from a cloud function, a list of successful payment
 * records, and a withdrawal flow. onCreate sets up the views and calls updateWallet. updateWallet
 * finds the user's Jober row, passes its StripeConnect id to the "updateSaldo" cloud function,
 * stores the returned list in balance, and then hands off to getWalletSashido, which fills
 * walletItems from Saldo rows. The withdrawal button runs takeOffMoney and checkCases, which
 * either open a StripeConnect setup screen or show the payout prompt, whose startProcess reads the
 * amount that updateWallet last stored in balance. Each flow creates one progress dialog and
 * passes it down so the callback that ends the flow can dismiss it.
 */
package es.jalberen.jobinpro.configuration.wallet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.adapters.AdapterListWallet;
import es.jalberen.jobinpro.configuration.stripeConnect.StripeConnect1Activity;
import es.jalberen.jobinpro.configuration.stripeConnect.StripeConnect2Activity;
import es.jalberen.jobinpro.configuration.stripeConnect.StripeConnect3Activity;
import es.jalberen.jobinpro.mvp.model.WalletObject;
import es.jalberen.jobinpro.resources.PopUp;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class WalletActivity extends AppCompatActivity{

    /**
     * Holds the activity itself so lambdas and the inner listener class can reach a Context
     * without qualifying WalletActivity.this.
     */
    private Context mContext = this;
    private AdapterListWallet adapter;
    /**
     * Backing list for adapter; getWalletSashido clears and refills it on each load.
     */
    private ArrayList<WalletObject> walletItems = new ArrayList<>();
    /**
     * Raw list returned by "updateSaldo". Index 2 is shown as the main figure and index 0 as the
     * available amount, which is reused in the payout success text. Its elements may arrive as
     * Double or Integer.
     */
    private ArrayList balance = new ArrayList();
    private ListView walletList;
    private TextView tvWallet1;
    private TextView tvWallet3;
    private Button btWallet;
    private static final String TAG = "WalletActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        RelativeLayout btBack = (RelativeLayout)findViewById(R.id.btBack);
        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        TextView tvWallet2 = (TextView)findViewById(R.id.tvWallet2);
        tvWallet1 = (TextView)findViewById(R.id.tvWallet1);
        tvWallet3 = (TextView)findViewById(R.id.tvWallet3);
        walletList = (ListView)findViewById(R.id.walletList);
        LinearLayout contEmpty = (LinearLayout)findViewById(R.id.contEmpty);
        TextView tvEmpty1 = (TextView)findViewById(R.id.tvEmpty1);
        TextView tvEmpty2 = (TextView)findViewById(R.id.tvEmpty2);
        btWallet = (Button)findViewById(R.id.btWallet);

        // ListView shows contEmpty while it has no adapter or an empty one, so the placeholder
        // stays until getWalletSashido attaches the adapter.
        walletList.setEmptyView(contEmpty);
        // Built over walletItems now but attached only after rows load, so a query with zero
        // results leaves the empty view in place.
        adapter = new AdapterListWallet( this, walletItems);

        Typeface hurmeBold = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "Hurme/Hurme-Bold.otf");
        tvTitle.setTypeface(hurmeBold);

        Typeface hurmeRegular = Typeface.createFromAsset(mContext.getAssets(),
                "Hurme/Hurme-Regular.otf");
        tvWallet1.setTypeface(hurmeRegular);
        tvWallet2.setTypeface(hurmeRegular);
        tvWallet3.setTypeface(hurmeRegular);
        tvEmpty2.setTypeface(hurmeRegular);

        Typeface hurmeLight = Typeface.createFromAsset(mContext.getAssets(),
                "Hurme/Hurme-Regular.otf");
        tvEmpty1.setTypeface(hurmeLight);
        btWallet.setTypeface(hurmeLight);

        updateWallet();

        // Each button gets its own listener instance, which dispatches on the clicked view's id.
        btBack.setOnClickListener(new managementButtons());
        btWallet.setOnClickListener(new managementButtons());

    }

    /**
     * Routes clicks by view id: back closes the screen, and the wallet button starts the
     * withdrawal check.
     */
    private class managementButtons implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btBack:
                    finish();
                    break;
                case R.id.btWallet:
                    takeOffMoney();
                    break;
            }
        }
    }

    /**
     * Chains two background calls: the Jober lookup supplies the connect id for "updateSaldo", and
     * only a successful cloud result leads on to loading the list.
     */
    private void updateWallet(){
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.messageLoading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        ParseQuery<ParseObject> queryJober = ParseQuery.getQuery("Jober");
        queryJober.whereEqualTo("Jober", ParseUser.getCurrentUser());
        // Only the StripeConnect field is fetched here; takeOffMoney runs its own query because
        // checkCases needs other fields.
        queryJober.selectKeys(Collections.singletonList("StripeConnect"));
        queryJober.getFirstInBackground((object, e) -> {
            // With no Jober row, or a row without a StripeConnect id, no cloud call is made and
            // the wallet list is never loaded.
            if (object != null && object.has("StripeConnect")){

                HashMap<String, String> params = new HashMap<>();
                params.put("connectId", object.getString("StripeConnect"));

                ParseCloud.callFunctionInBackground("updateSaldo", params, (result, e1) -> {
                    if (e1 == null && result != null){
                        // The cast assumes the cloud function returns a list with at least three
                        // entries, since index 2 is read next.
                        balance = (ArrayList)result;

                        // The number type depends on how the value was encoded, so both types are
                        // checked. For example, 12.5 (Double) or 12 (Integer) fills the header,
                        // while 0 or 0.0 leaves the header as laid out. Any other type skips
                        // setWallet.
                        if (balance.get(2) instanceof Double && (double)balance.get(2) != 0) {
                            setWallet();
                        } else if (balance.get(2) instanceof Integer && (int)balance.get(2) != 0){
                            setWallet();
                        }

                        // Runs on every successful cloud call, even when the balance is zero, and
                        // takes over dismissing the dialog.
                        getWalletSashido(progressDialog);
                    }else{
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A null result with no error closes the dialog without any message.
                        if (e1 != null){
                            Log.e(TAG, "getJoberSaldo:getBalance: " + e1.getMessage());
                            Toast.makeText(mContext, getString(R.string.error1), Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }else{
                if (e != null){
                    // OBJECT_NOT_FOUND means the user has no Jober row, which is treated as an
                    // empty wallet rather than an error.
                    if (e.getCode() != ParseException.OBJECT_NOT_FOUND) {
                        Log.e(TAG, "updateWallet: " + e.getMessage());
                        Toast.makeText(mContext, getString(R.string.error1), Toast.LENGTH_LONG).show();
                    }
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Loads the user's Saldo rows whose PaymentIntentStatus is "succeeded", newest first, turns
     * each into a WalletObject, and marks unread rows as read.
     */
    private void getWalletSashido(ProgressDialog progressDialog){

        // Cleared first so that repeated loads don't append duplicate rows.
        walletItems.clear();

        ParseQuery<ParseObject> getSaldo = ParseQuery.getQuery("Saldo");
        getSaldo.whereEqualTo("Jober", ParseUser.getCurrentUser());
        getSaldo.whereEqualTo("PaymentIntentStatus", "succeeded");
        getSaldo.orderByDescending("createdAt");
        // The dotted keys together with include fetch just Title from the Job pointer and objectId
        // from the User pointer, besides the listed own fields.
        getSaldo.selectKeys(Arrays.asList("Price", "createdAt", "Read", "Available", "Transfered",
                "PaymentIntentStatus", "Job.Title", "User.objectId"));
        getSaldo.include("Job");
        getSaldo.include("User");
        getSaldo.findInBackground((objects, e) -> {
            if (e == null){
                if (objects.size() > 0){

                    boolean btwallet = false;

                    for (ParseObject saldo : objects){

                        // Rows missing either pointer are logged and skipped. They are not listed,
                        // not marked read, and do not count toward showing the button.
                        if (!saldo.has("Job")){
                            Log.e(TAG, "Job NULL: Saldo ID: " + saldo.getObjectId());
                            continue;
                        }
                        if (!saldo.has("User")){
                            Log.e(TAG, "User NULL: Saldo ID: " + saldo.getObjectId());
                            continue;
                        }

                        // One row with Available true and Transfered false is enough. For example,
                        // rows (true,true) and (true,false) together show the button, while
                        // (false,false) alone does not.
                        if (saldo.getBoolean("Available") && !saldo.getBoolean("Transfered")){
                            btwallet = true;
                        }

                        walletItems.add(WalletObject.getWalletInstance(saldo));

                        // Saved with no callback, so a failed save is not reported and the row
                        // shows as unread again on the next load.
                        if (!saldo.getBoolean("Read")){
                            saldo.put("Read", true);
                            saldo.saveInBackground();
                        }

                    }

                    // The button is only ever made visible here, never hidden.
                    if (btwallet){
                        btWallet.setVisibility(View.VISIBLE);
                    }

                    // Setting the adapter again on each load rebinds the list to the refreshed
                    // walletItems.
                    walletList.setAdapter(adapter);
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }else{
                Toast.makeText(mContext, getString(R.string.error1), Toast.LENGTH_LONG).show();

                Log.e(TAG, "getWalletSashido: " + e.getMessage());

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });

    }

    /**
     * Puts the raw balance values into the header. String.valueOf shows a Double 12.5 as "12.5"
     * and an Integer 12 as "12", and an index 0 value of 8.0 gives "Disponible 8.0€".
     */
    private void setWallet() {

        tvWallet1.setText(String.valueOf(balance.get(2)));
        tvWallet3.setText(String.format("Disponible %s€", balance.get(0)));

        Typeface fontLabel = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvWallet3.setTypeface(fontLabel);

        int color = ContextCompat.getColor(mContext, R.color.blueDark);
        tvWallet3.setTextColor(color);

    }

    /**
     * Starts the withdrawal by fetching the full Jober row, with no selectKeys, because checkCases
     * reads Last4Bank, Address, DNI and StripeConnect.
     */
    private void takeOffMoney(){

        Mixpanel.trackMixpanel(mContext, "Intentar sacar saldo");

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.messageLoading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        ParseQuery<ParseObject> queryJober = ParseQuery.getQuery("Jober");
        queryJober.whereEqualTo("Jober", ParseUser.getCurrentUser());
        // This query runs again each time onActivityResult re-enters, so fields saved by the setup
        // screens are picked up.
        queryJober.getFirstInBackground((object, e) -> {
            if (object != null) {
                checkCases(object, progressDialog);
            }else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                PopUp.showPromptCall(WalletActivity.this, getString(R.string.error1),
                        getString(R.string.error2), null);

                Log.e(TAG, "takeOffMoney:queryJober: " + e.getMessage());

            }
        });

    }

    /**
     * Checks Last4Bank, then Address, then DNI, and the first one missing chooses the setup
     * screen. For example, a row with Last4Bank and Address but no DNI opens
     * StripeConnect3Activity. Only a row with all three fields reaches the payout prompt.
     */
    private void checkCases(ParseObject object, final ProgressDialog progressDialog){

        if (object.has("Last4Bank")) {
            if (object.has("Address")) {
                if (object.has("DNI")) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    showPromptTakeOffMoney(object.getString("StripeConnect"), object.getString("Last4Bank"));
                }else{
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    Mixpanel.trackMixpanel(mContext, "Ir a añadir DNI");

                    Intent stripeConnect = new Intent(mContext, StripeConnect3Activity.class);
                    stripeConnect.putExtra("STRIPE_CONNECT_ID", object.getString("StripeConnect"));
                    // All three setup screens share request code 1100, so onActivityResult cannot
                    // tell which one returned and simply repeats the whole check.
                    startActivityForResult(stripeConnect, 1100);
                }

            } else{

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                Mixpanel.trackMixpanel(mContext, "Ir a añadir direccion");

                Intent stripeConnect = new Intent(mContext, StripeConnect2Activity.class);
                stripeConnect.putExtra("STRIPE_CONNECT_ID", object.getString("StripeConnect"));
                startActivityForResult(stripeConnect, 1100);
            }

        }else{
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            Mixpanel.trackMixpanel(mContext, "Ir a añadir IBAN");

            Intent stripeConnect = new Intent(mContext, StripeConnect1Activity.class);
            stripeConnect.putExtra("STRIPE_CONNECT_ID", object.getString("StripeConnect"));
            startActivityForResult(stripeConnect, 1100);

        }

    }

    /**
     * On RESULT_OK the check repeats, sending the user to the next missing step until every field
     * is present. Any other result ends the flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1100:
                if (resultCode == RESULT_OK) {
                    takeOffMoney();
                }
                break;
        }
    }

    /**
     * Inflates the payout dialog, which has progress, problem, call and success sections. The
     * payout starts at once, and startProcess switches which section is visible.
     */
    private void showPromptTakeOffMoney(final String stripeConnect, final String last4Bank) {

        final View dialogView = LayoutInflater.from(mContext).inflate(R.layout.prompt_saldo_retrieve, null);

        LinearLayout sectionProgress = (LinearLayout)dialogView.findViewById(R.id.sectionProgresss);
        TextView tvProgress = (TextView)dialogView.findViewById(R.id.tvProgress);
        LinearLayout sectionProblem = (LinearLayout)dialogView.findViewById(R.id.sectionProblem);
        TextView tvProblem1 = (TextView)dialogView.findViewById(R.id.tvProblem1);
        TextView tvProblem2 = (TextView)dialogView.findViewById(R.id.tvProblem2);
        LinearLayout sectionCall = (LinearLayout)dialogView.findViewById(R.id.sectionCall);
        TextView tvCall1 = (TextView)dialogView.findViewById(R.id.tvCall1);
        TextView tvCall2 = (TextView)dialogView.findViewById(R.id.tvCall2);
        Button btProblem = (Button)dialogView.findViewById(R.id.btProblem);
        LinearLayout sectionSuccess = (LinearLayout)dialogView.findViewById(R.id.sectionSuccess);
        TextView tvSuccess1 = (TextView)dialogView.findViewById(R.id.tvSuccess1);
        TextView tvSuccess2 = (TextView)dialogView.findViewById(R.id.tvSuccess2);
        TextView tvSuccess3 = (TextView)dialogView.findViewById(R.id.tvSuccess3);
        TextView tvSuccess4 = (TextView)dialogView.findViewById(R.id.tvSuccess4);
        TextView tvSuccess5 = (TextView)dialogView.findViewById(R.id.tvSuccess5);
        Button btSuccess = (Button)dialogView.findViewById(R.id.btSuccess);

        Typeface tfBold = Typeface.createFromAsset(mContext.getAssets(),
                "Hurme/Hurme-Bold.otf");
        tvProblem1.setTypeface(tfBold);
        tvSuccess1.setTypeface(tfBold);

        Typeface tfRegular = Typeface.createFromAsset(mContext.getAssets(),
                "Hurme/Hurme-Regular.otf");
        tvProblem2.setTypeface(tfRegular);
        tvCall1.setTypeface(tfRegular);
        tvCall2.setTypeface(tfRegular);
        tvSuccess2.setTypeface(tfRegular);
        tvSuccess3.setTypeface(tfRegular);
        tvSuccess4.setTypeface(tfRegular);

        Typeface tfLight = Typeface.createFromAsset(mContext.getAssets(),
                "Hurme/Hurme-Regular.otf");
        tvProgress.setTypeface(tfLight);
        btProblem.setTypeface(tfLight);
        tvSuccess5.setTypeface(tfLight);
        btSuccess.setTypeface(tfLight);

        // The span covers the whole string (0 to length), so all of the call text is underlined.
        SpannableString content = new SpannableString(mContext.getString(R.string.callUs));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tvCall2.setText(content);

        AlertDialog alert = PopUp.generatePopUp(mContext, dialogView, mContext.getResources().getColor(R.color.extraBlack), false);

        // Closes the dialog only, leaving the wallet screen open.
        btProblem.setOnClickListener(v -> alert.cancel());

        sectionCall.setOnClickListener(v -> {
            alert.cancel();

            Intent dialIntent = new Intent();
            dialIntent.setAction(Intent.ACTION_DIAL);
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            dialIntent.setData(Uri.parse("tel:" + mContext.getString(R.string.phoneUtil)));
            mContext.startActivity(dialIntent);

        });

        btSuccess.setOnClickListener(v -> {
            alert.cancel();

            // Returns RESULT_OK to the activity that opened the wallet, reusing the incoming
            // intent as the result data, and then closes this screen.
            setResult(RESULT_OK, getIntent());
            finish();

        });

        startProcess(stripeConnect, last4Bank, sectionProgress, sectionProblem, sectionSuccess,
                tvSuccess3, tvSuccess5);

    }

    /**
     * Asks "retrieveStripeConnectPayout" to pay out to the given connect id. The returned object
     * is ignored, and only the presence of an error decides which section is shown.
     */
    private void startProcess(String stripeConnect, final String last4Bank, final LinearLayout sectionProgress, final LinearLayout sectionProblem,
                              final LinearLayout sectionSuccess, final TextView tvSuccess3, final TextView tvSuccess5){

        HashMap<String, String> params = new HashMap<>();
        params.put("connectId", stripeConnect);

        ParseCloud.callFunctionInBackground("retrieveStripeConnectPayout", params, (object, e) -> {
            if (e == null) {

                Mixpanel.trackMixpanel(mContext, "Transferencia realizada");

                sectionProgress.setVisibility(View.GONE);
                sectionProblem.setVisibility(View.GONE);
                sectionSuccess.setVisibility(View.VISIBLE);

                // The amount comes from balance index 0 as fetched by updateWallet, not from the
                // payout response.
                tvSuccess3.setText(getString(R.string.qtEuro, balance.get(0)));
                tvSuccess5.setText(getString(R.string.takeOff3, last4Bank));

                // Refreshes the current user in the background, with no callback to wait for.
                ParseUser.getCurrentUser().fetchInBackground();

            } else {

                Mixpanel.trackMixpanel(mContext, "Transferencia fallida");

                sectionProgress.setVisibility(View.GONE);
                sectionProblem.setVisibility(View.VISIBLE);
                sectionSuccess.setVisibility(View.GONE);

                Log.e(TAG, "retrieveStripeConnectPayout: " + e.getMessage());

            }
        });
    }
}
