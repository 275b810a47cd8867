/*
 * Shows the current user's job balance and a list of their recent payments, and lets them turn
 * auto-buy off or start a purchase. setSaldo fills the balance from the cached Parse user, and
 * getSaldo queries Payments in the background into saldoItems, which backs the adapter. Purchases
 * go to RechargeActivity under request code 301, whether started from the empty-list button or
 * from the auto-buy prompt. When that returns RESULT_OK, onActivityResult reloads the balance and
 * list and sets packageBought. goBack then reports RESULT_OK to this screen's caller whether the
 * user leaves by the back control or the back key.
 */
package es.jalberen.jobinpro.recharge.pack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.adapters.AdapterListPayment;
import es.jalberen.jobinpro.mvp.model.PaymentObject;
import es.jalberen.jobinpro.recharge.RechargeActivity;
import es.jalberen.jobinpro.resources.PopUp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PackResumeActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Log tag used when the payments query fails.
     */
    private static final String TAG = "PackResume";

    private Context mContext = this;

    private AdapterListPayment adapter;
    private ListView saldoList;

    /**
     * Set only in onActivityResult after a successful purchase and read only in goBack, where it
     * decides the result passed back.
     */
    private boolean packageBought = false;

    /**
     * Backing list shared with the adapter. getSaldo clears and refills it, and onItemClick
     * indexes it by list position, so its order must match the rows shown.
     */
    private ArrayList<PaymentObject> saldoItems = new ArrayList<PaymentObject>();

    /**
     * Kept as fields because setSaldo rewrites them again after a purchase, not just during
     * onCreate.
     */
    private TextView tvSaldo1, tvSaldo3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pack_resume);

        RelativeLayout btBack = (RelativeLayout)findViewById(R.id.btBack);
        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvSaldo1 = (TextView)findViewById(R.id.tvSaldo1);
        TextView tvSaldo2 = (TextView)findViewById(R.id.tvSaldo2);
        tvSaldo3 = (TextView)findViewById(R.id.tvSaldo3);

        TextView tvAuto = (TextView)findViewById(R.id.tvAuto);
        ImageView imAuto = (ImageView)findViewById(R.id.imAuto);

        saldoList = (ListView)findViewById(R.id.saldoList);

        LinearLayout contEmpty = (LinearLayout)findViewById(R.id.contEmpty);
        TextView tvEmpty1 = (TextView)findViewById(R.id.tvEmpty1);
        TextView tvEmpty2 = (TextView)findViewById(R.id.tvEmpty2);
        Button btPacks = (Button)findViewById(R.id.btPacks);

        //INITIALIZE FONTS

        Typeface fontBold = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf");
        tvTitle.setTypeface(fontBold);

        Typeface fontRegular = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvSaldo1.setTypeface(fontRegular);
        tvSaldo2.setTypeface(fontRegular);
        tvSaldo3.setTypeface(fontRegular);
        tvAuto.setTypeface(fontRegular);
        tvEmpty2.setTypeface(fontRegular);

        Typeface fontRegularEmpty = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvEmpty1.setTypeface(fontRegularEmpty);
        btPacks.setTypeface(fontRegularEmpty);

        //SET UP LIST OF PAYMENTS

        saldoList.setEmptyView(contEmpty);
        saldoList.setOnItemClickListener(this);
        // The adapter is created here but only attached in the query callback, once saldoItems
        // holds results.
        adapter = new AdapterListPayment(mContext, saldoItems);

        //GET S PACKS AND SETTINGS

        setSaldo();
        getSaldo();

        setAuto();

        //CLICK BUTTONS

        btBack.setOnClickListener(new managementButtons());
        imAuto.setOnClickListener(new managementButtons());
        btPacks.setOnClickListener(new managementButtons());

    }


    private void setAuto(){

        final ParseUser currentUser = ParseUser.getCurrentUser();

        final SwitchCompat swAuto = (SwitchCompat)findViewById(R.id.swAuto);

        // Only the presence of the AutoBuy key counts; its stored value is never read. The switch
        // is set before its listener is attached, so this initial setChecked triggers no listener
        // call.
        if(currentUser.has("AutoBuy")){

            swAuto.setChecked(true);

        }else{

            swAuto.setChecked(false);

        }

        swAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checking the switch opens the purchase prompt and then sets the switch back off.
                if(isChecked){

                    showPromptBuyAuto();
                    swAuto.setChecked(false);

                }else{

                    // Unchecking removes the key and saves it asynchronously. The toast appears at
                    // once, without waiting for the save to finish.
                    currentUser.remove("AutoBuy");
                    currentUser.saveInBackground();

                    Toast.makeText(mContext, R.string.changesSaved, Toast.LENGTH_LONG).show();

                }

            }
        });

    }

    /**
     * Reads nJobs from the locally cached current user without a network fetch. For example, 3
     * shows "3" with saldo2, while 0 or any negative number shows saldo1.
     */
    private void setSaldo(){

        int saldo = ParseUser.getCurrentUser().getInt("nJobs");
        tvSaldo1.setText(String.valueOf(saldo));

        if(saldo > 0){

            tvSaldo3.setText(R.string.saldo2);

        }else{

            tvSaldo3.setText(R.string.saldo1);

        }

    }

    private void getSaldo(){

        // Clearing first keeps a reload after a purchase from appending duplicates to the previous
        // rows.
        saldoItems.clear();

        // The non-cancelable dialog blocks the screen until the callback below dismisses it, on
        // success or on error.
        final ProgressDialog loadingDialog = new ProgressDialog(mContext);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage(getString(R.string.messageLoading));
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Payments");
        query.whereEqualTo("User", ParseUser.getCurrentUser());
        // Only these four Type values are listed; any other payment type is never shown here.
        query.whereContainedIn("Type", Arrays.asList("regalo", "falso", "oferta", "pack"));
        // include resolves the Job pointer, so Job.Title in selectKeys comes back with each
        // payment.
        query.include("Job");
        query.selectKeys(Arrays.asList("Type", "nLeads", "Price", "Receipt", "Job.Title"));
        // Combined with the descending createdAt order, this keeps the 60 newest matching
        // payments.
        query.setLimit(60);
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> payments, ParseException e) {
                if (e == null) {

                    for(ParseObject payment : payments) {

                        // Rows are added in query order, so list position equals the index into
                        // saldoItems.
                        saldoItems.add(PaymentObject.getPaymentPackInstance(payment));

                    }

                    // Setting the adapter again on every successful reload also refreshes the list
                    // with the refilled items.
                    saldoList.setAdapter(adapter);

                } else {

                    Log.e(TAG, "getSaldo " + e.getMessage());

                }

                // The dismiss runs on both paths, so an error never leaves the dialog up.
                if (loadingDialog != null && loadingDialog.isShowing()) {

                    loadingDialog.dismiss();

                }
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Only rows of type pack whose URL is not the "noURL" marker open a receipt popup; taps on
        // other rows do nothing.
        if(saldoItems.get(position).getType().equals("pack") &&
                !saldoItems.get(position).getUrl().equals("noURL")){

            PopUp.showPromptReceipt(mContext, saldoItems.get(position).getUrl());

        }

    }

    /**
     * Builds a custom dialog from prompt_action_c. The action button closes it and starts
     * RechargeActivity with request code 301, the same code btPacks uses, so onActivityResult
     * treats both purchase paths alike.
     */
    public void showPromptBuyAuto(){

        LayoutInflater factory = LayoutInflater.from(mContext);
        View popUpAction = factory.inflate(R.layout.prompt_action_c, null);

        final TextView tvAction1 = (TextView)popUpAction.findViewById(R.id.tvAction1);
        TextView tvAction2 = (TextView)popUpAction.findViewById(R.id.tvAction2);
        final Button btAction = (Button)popUpAction.findViewById(R.id.btAction);
        Button btCancel = (Button)popUpAction.findViewById(R.id.btCancel);

        Typeface fontBold = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Bold.otf");
        tvAction1.setTypeface(fontBold);

        Typeface fontRegular = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvAction2.setTypeface(fontRegular);

        Typeface fontRegular2 = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        btAction.setTypeface(fontRegular2);
        btCancel.setTypeface(fontRegular2);

        tvAction1.setText(R.string.popAuto1);
        tvAction2.setText(R.string.popAuto2);
        btAction.setText(R.string.popAuto3);
        btCancel.setText(R.string.otherMoment);

        final AlertDialog alertDialog =
                PopUp.generatePopUp(mContext, popUpAction, getResources().getColor(R.color.extraBlack), true);

        //ACTION BUTTON

        btAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is closed before the purchase screen opens, so it is gone when
                // control returns here.
                alertDialog.cancel();

                Intent buyJobs = new Intent();
                buyJobs.setClass(mContext, RechargeActivity.class);
                startActivityForResult(buyJobs, 301);

            }
        });

        //CANCEL BUTTON

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.cancel();

            }
        });

    }

    /**
     * Unless a purchase completed, no result is set and the caller gets the default
     * RESULT_CANCELED. The launching intent is reused as the result data.
     */
    private void goBack() {

        if(packageBought){

            setResult(Activity.RESULT_OK, getIntent());

        }

        finish();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes, and any non-OK result for 301, are ignored.
        if (requestCode == 301) {

            if (resultCode == Activity.RESULT_OK) {

                // After a successful purchase the balance and list are read again. setSaldo reads
                // the cached user, so it shows whatever nJobs that cached object holds.
                setSaldo();
                getSaldo();

                packageBought = true;

            }

        }

    }

    /**
     * A single listener shared by the back control, the empty-list purchase button and the auto
     * info icon, dispatching on the clicked view's id.
     */
    private class managementButtons implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            int id = v.getId();

            //BACK

            if (id == R.id.btBack) {

                goBack();

            //BUY PACKS

            } else if (id == R.id.btPacks) {

                Intent buyJobs = new Intent();
                buyJobs.setClass(mContext, RechargeActivity.class);
                startActivityForResult(buyJobs, 301);

            //AUTO INFO

            } else if (id == R.id.imAuto) {

                // Opened with plain startActivity, so no result comes back from the info screen.
                startActivity(new Intent(mContext, PackAutoInfoActivity.class));

            }

        }

    }

    @Override
    public void onBackPressed() {

        // The back key goes through goBack so it passes back the same result as the on-screen back
        // control.
        goBack();

    }


}
