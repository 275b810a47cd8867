/*
 * Builds the settings screen for the logged-in user. It shows the wallet balance, the pack and
 * subscription state, the linked bank account, the default payment card and the certification
 * level, and sends each row to the screen that manages it. onCreate binds the views and fonts and
 * fills the local values from the cached ParseUser. It then starts background Parse queries on
 * UserSubscription, Jober, PayCard and Certification, whose callbacks fill their rows as they
 * arrive. Child screens are opened with request codes, and onActivityResult refreshes only the row
 * they touched. Shared state: jober_table is cached by the bank query for the click handler,
 * isCardEnabled is set by the card results, and isPayment records a pack or subscription change so
 * that leaving returns RESULT_OK.
 */
package es.jalberen.jobinpro.configuration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.certification.CertificationMainActivity;
import es.jalberen.jobinpro.configuration.bank.BankActionActivity;
import es.jalberen.jobinpro.configuration.card.CardActionActivity;
import es.jalberen.jobinpro.configuration.card.VinculateCardActivity;
import es.jalberen.jobinpro.configuration.promos.PromosActivity;
import es.jalberen.jobinpro.configuration.stripeConnect.StripeConnect1Activity;
import es.jalberen.jobinpro.configuration.stripeConnect.StripeConnect2Activity;
import es.jalberen.jobinpro.configuration.stripeConnect.StripeConnect3Activity;
import es.jalberen.jobinpro.configuration.wallet.WalletActivity;
import es.jalberen.jobinpro.recharge.RechargeActivity;
import es.jalberen.jobinpro.recharge.pack.PackResumeActivity;
import es.jalberen.jobinpro.recharge.subscription.SubscriptionResumeActivity;
import es.jalberen.jobinpro.resources.PopUp;
import es.jalberen.jobinpro.resources.Utils;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;
import es.jalberen.jobinpro.viewer.WebViewActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public class ConfigurationActivity extends AppCompatActivity{

    private static final String TAG = "Configuration";


    /**
     * The activity itself, used as the Context for views, intents, dialogs and colours. Lambdas
     * and the inner listener class can use it without writing ConfigurationActivity.this.
     */
    private Context mContext = this;

    /**
     * Value labels that the background queries fill, and that onActivityResult updates again after
     * a child screen returns.
     */
    private TextView tvNSaldo,tvNSubscription,tvNWallet,tvNBank,tvNLevel,tvNCard;

    private LinearLayout btSaldo;

    /**
     * isPayment becomes true once a pack (301) or subscription (302) screen returns OK, and makes
     * goBack report RESULT_OK. isCardEnabled picks which card screen a click opens.
     */
    private boolean isPayment=false,isCardEnabled=false;

    private LinearLayout containerAddBank, containerAddCard;

    /**
     * Null until setBank's query succeeds. It then holds only the selected keys StripeConnect,
     * Last4Bank and DNI of the user's Jober row.
     */
    private ParseObject jober_table;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);

        RelativeLayout btBack=(RelativeLayout) findViewById(R.id.btBack);

        TextView tvTitle=(TextView) findViewById(R.id.tvTitle);

        /* Opciones generales */
        LinearLayout btShare=(LinearLayout) findViewById(R.id.btShare);
        TextView tvShare=(TextView) findViewById(R.id.tvShare);

        LinearLayout btPromos=(LinearLayout) findViewById(R.id.btPromos);
        TextView tvPromos=(TextView) findViewById(R.id.tvPromos);

        LinearLayout btWallet=(LinearLayout) findViewById(R.id.btWallet);
        TextView tvWallet=(TextView) findViewById(R.id.tvWallet);
        tvNWallet=(TextView) findViewById(R.id.tvNWallet);

        btSaldo=(LinearLayout)findViewById(R.id.btSaldo);
        TextView tvSaldo=(TextView)findViewById(R.id.tvSaldo);
        tvNSaldo=(TextView) findViewById(R.id.tvNSaldo);

        LinearLayout btSubscription=(LinearLayout) findViewById(R.id.btSubscription);
        TextView tvSubscription=(TextView) findViewById(R.id.tvSubscription);
        tvNSubscription=(TextView) findViewById(R.id.tvNSubscription);

        LinearLayout btBank=(LinearLayout)findViewById(R.id.btBank);
        TextView tvBank=(TextView)findViewById(R.id.tvBank);
        tvNBank=(TextView) findViewById(R.id.tvNBank);
        containerAddBank=(LinearLayout) findViewById(R.id.containerAddBank);
        TextView tvBankAdd1=(TextView)findViewById(R.id.tvBankAdd1);
        TextView tvBankAdd2=(TextView)findViewById(R.id.tvBankAdd2);
        Button btBankAdd=(Button)findViewById(R.id.btBankAdd);

        LinearLayout btCard=(LinearLayout)findViewById(R.id.btCard);
        TextView tvCard=(TextView)findViewById(R.id.tvCard);
        tvNCard=(TextView)findViewById(R.id.tvNCard);
        containerAddCard=(LinearLayout)findViewById(R.id.containerAddCard);
        TextView tvCardAdd1=(TextView)findViewById(R.id.tvCardAdd1);
        TextView tvCardAdd2=(TextView)findViewById(R.id.tvCardAdd2);
        Button btCardAdd=(Button) findViewById(R.id.btCardAdd);

        LinearLayout btLevel=(LinearLayout)findViewById(R.id.btLevel);
        TextView tvLevel=(TextView) findViewById(R.id.tvLevel);
        tvNLevel=(TextView) findViewById(R.id.tvNLevel);

        LinearLayout btNotifications=(LinearLayout)findViewById(R.id.btNotifications);
        TextView tvNotifications=(TextView) findViewById(R.id.tvNotifications);

        LinearLayout btAdvanced=(LinearLayout)findViewById(R.id.btAdvanced);
        TextView tvAdvanced=(TextView)findViewById(R.id.tvAdvanced);

        TextView tvVersion=(TextView) findViewById(R.id.tvVersion);
        TextView tvNVersion=(TextView) findViewById(R.id.tvNVersion);

        LinearLayout btTerms=(LinearLayout)findViewById(R.id.btTerms);
        TextView tvTerms=(TextView) findViewById(R.id.tvTerms);

        LinearLayout btPolicy=(LinearLayout) findViewById(R.id.btPolicy);
        TextView tvPolicy=(TextView) findViewById(R.id.tvPolicy);

        LinearLayout btHelp=(LinearLayout) findViewById(R.id.btHelp);
        TextView tvHelp=(TextView)findViewById(R.id.tvHelp);

        LinearLayout btFb=(LinearLayout) findViewById(R.id.btFb);
        TextView tvFb=(TextView)findViewById(R.id.tvFb);

        LinearLayout btTwitter=(LinearLayout) findViewById(R.id.btTwitter);
        TextView tvTwitter=(TextView)findViewById(R.id.tvTwitter);

        LinearLayout btCloseSession=(LinearLayout)findViewById(R.id.btCloseSession);
        TextView tvCloseSession=(TextView)findViewById(R.id.tvCloseSession);

        // Value labels and the add-bank and add-card prompts use this face; the row labels below
        // load the same asset again, and only the title uses the bold face.
        Typeface hurmeRegular= Typeface.createFromAsset(mContext.getAssets(),"Hurme/Hurme-Regular.otf");
        tvShare.setTypeface(hurmeRegular);
        tvNWallet.setTypeface(hurmeRegular);
        tvNSaldo.setTypeface(hurmeRegular);
        tvNSubscription.setTypeface(hurmeRegular);
        tvNBank.setTypeface(hurmeRegular);
        tvBankAdd1.setTypeface(hurmeRegular);
        btBankAdd.setTypeface(hurmeRegular);
        tvNCard.setTypeface(hurmeRegular);
        tvCardAdd1.setTypeface(hurmeRegular);
        btCardAdd.setTypeface(hurmeRegular);
        tvNLevel.setTypeface(hurmeRegular);
        tvNVersion.setTypeface(hurmeRegular);


        Typeface hurmeRegularOther = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvPromos.setTypeface(hurmeRegularOther);
        tvWallet.setTypeface(hurmeRegularOther);
        tvSaldo.setTypeface(hurmeRegularOther);
        tvSubscription.setTypeface(hurmeRegularOther);
        tvBank.setTypeface(hurmeRegularOther);
        tvBankAdd2.setTypeface(hurmeRegularOther);
        tvCard.setTypeface(hurmeRegularOther);
        tvCardAdd2.setTypeface(hurmeRegularOther);
        tvLevel.setTypeface(hurmeRegularOther);
        tvNotifications.setTypeface(hurmeRegularOther);
        tvAdvanced.setTypeface(hurmeRegularOther);
        tvVersion.setTypeface(hurmeRegularOther);
        tvTerms.setTypeface(hurmeRegularOther);
        tvPolicy.setTypeface(hurmeRegularOther);
        tvHelp.setTypeface(hurmeRegularOther);
        tvFb.setTypeface(hurmeRegularOther);
        tvTwitter.setTypeface(hurmeRegularOther);
        tvCloseSession.setTypeface(hurmeRegularOther);

        tvTitle.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Bold.otf"));

        // setInfoJober and setSubscription read the cached user synchronously. The next three
        // calls start background queries whose callbacks may arrive in any order; each writes to
        // its own views, so their order does not matter.
        setInfoJober(tvNVersion);

        setSubscription();

        setBank();

        setCard();

        getJoberLevel();

        /* Asignación de callback a los botones */
        btBack.setOnClickListener(new managementButtons());
        // Each view gets a new listener instance. The class keeps no state, so every instance
        // dispatches the same way, on the clicked view's id.
        btShare.setOnClickListener(new managementButtons());
        btPromos.setOnClickListener(new managementButtons());
        btWallet.setOnClickListener(new managementButtons());
        btSaldo.setOnClickListener(new managementButtons());
        btSubscription.setOnClickListener(new managementButtons());
        btBank.setOnClickListener(new managementButtons());
        btBankAdd.setOnClickListener(new managementButtons());
        btCard.setOnClickListener(new managementButtons());
        btCardAdd.setOnClickListener(new managementButtons());
        btLevel.setOnClickListener(new managementButtons());
        btNotifications.setOnClickListener(new managementButtons());
        btAdvanced.setOnClickListener(new managementButtons());
        btTerms.setOnClickListener(new managementButtons());
        btPolicy.setOnClickListener(new managementButtons());
        btHelp.setOnClickListener(new managementButtons());
        btFb.setOnClickListener(new managementButtons());
        btTwitter.setOnClickListener(new managementButtons());
        btCloseSession.setOnClickListener(new managementButtons());

    }

    /**
     * Fetches the user's first Certification row, with only Level and State. The error is
     * discarded, so a failed query reaches setJoberLevel as null and the screen shows bronze.
     */
    private void getJoberLevel() {
        ParseQuery<ParseObject> queryLevel = ParseQuery.getQuery("Certification");
        queryLevel.whereEqualTo("User",ParseUser.getCurrentUser());
        queryLevel.selectKeys(Arrays.asList("Level","State"));
        queryLevel.getFirstInBackground((object, e) -> setJoberLevel(object));
    }

    /**
     * Sets the medal image and the level label from a Certification row. For example, Level 2 with
     * State "pending" gives the silver medal and the text pending in silver.
     */
    private void setJoberLevel(ParseObject object) {
        ImageView im=findViewById(R.id.imMedal);
        if(object!=null){
            int level;
            // A row without Level counts as level 1, bronze.
            if(object.has("Level")) level=object.getInt("Level"); else level=1;

            // Levels outside 1 to 3 match no case, so the medal image keeps what the layout had.
            switch (level){
                case 1: Picasso.get().load(R.drawable.ic_medal).into(im); break;
                case 2: Picasso.get().load(R.drawable.ic_medal_silver).into(im);break;
                case 3:Picasso.get().load(R.drawable.ic_medal_gold).into(im);break;
            }
            // Only the silver level depends on State. That lets a pending or rejected silver
            // request show its status instead of the level name. A null State shows the level
            // name.
            if(level==2){
                switch (object.getString("State")!=null ? object.getString("State") : ""){
                    case "rejected":
                        tvNLevel.setTextColor(ContextCompat.getColor(mContext,R.color.colorJobin));
                        tvNLevel.setText(R.string.rejected);
                        break;
                    case "pending":
                        tvNLevel.setTextColor(ContextCompat.getColor(mContext,R.color.silver));
                        tvNLevel.setText(R.string.pending);
                        break;
                    default:
                        tvNLevel.setTextColor(ContextCompat.getColor(mContext,R.color.blackJobin));
                        tvNLevel.setText(R.string.silver);
                        break;
                }
            }else{
                // Bronze and gold ignore State. Any level other than 1, 2 or 3 gets the colour but
                // keeps its previous text.
                tvNLevel.setTextColor(ContextCompat.getColor(mContext,R.color.blackJobin));
                switch (level){
                    case 1: tvNLevel.setText(R.string.bronze);break;
                    case 3: tvNLevel.setText(R.string.gold);break;
                }
            }

        }else{
            // No Certification row, or a failed query, shows bronze.
            tvNLevel.setTextColor(ContextCompat.getColor(mContext,R.color.blackJobin));
            tvNLevel.setText(R.string.bronze);
            Picasso.get().load(R.drawable.ic_medal).into(im);
        }

    }

    /**
     * Loads the user's Jober row to show either the masked bank account or the add-bank prompt.
     */
    private void setBank() {
        ParseQuery<ParseObject> queryBank = ParseQuery.getQuery("Jober");
        queryBank.selectKeys(Arrays.asList("StripeConnect","Last4Bank","DNI"));
        queryBank.whereEqualTo("Jober", ParseUser.getCurrentUser());
        queryBank.getFirstInBackground((object, e) -> {
            if (e == null) {
                // Cached for the bank click handler.
                jober_table=object;
                // DNI decides the case: with it, the last four digits show, e.g. Last4Bank "1234"
                // gives "**** 1234"; without it, the add container appears.
                if(object.has("DNI")){
                    tvNBank.setVisibility(View.VISIBLE);
                    tvNBank.setText(String.format("**** %s",object.getString("Last4Bank")));
                }else{
                    containerAddBank.setVisibility(View.VISIBLE);
                }
            }else{
                // Parse reports OBJECT_NOT_FOUND when getFirst matches no row. Other errors leave
                // both views hidden and jober_table unchanged.
                if(e.getCode()==ParseException.OBJECT_NOT_FOUND) containerAddBank.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Looks only for the card flagged Default, so other linked cards do not count.
     */
    private void setCard() {
        ParseQuery<ParseObject> queryCards = ParseQuery.getQuery("PayCard");
        queryCards.selectKeys(Arrays.asList("CustomerId","Last4"));
        queryCards.whereEqualTo("Jober", ParseUser.getCurrentUser());
        queryCards.whereEqualTo("Default",true);



        queryCards.getFirstInBackground((object, e) -> {
            if(e==null && object!=null){
                tvNCard.setVisibility(View.VISIBLE);
                tvNCard.setText(String.format("**** %s",object.getString("Last4")));
                // With a default card found, the card click opens CardActionActivity instead of
                // the link flow.
                isCardEnabled=true;
            }else{
                if(e!=null){
                    // Only "no default card" shows the add prompt. Other errors leave the row and
                    // isCardEnabled as they were.
                    if(e.getCode()==ParseException.OBJECT_NOT_FOUND){
                        tvNCard.setVisibility(View.GONE);
                        containerAddCard.setVisibility(View.VISIBLE);
                        isCardEnabled=false;
                    }
                }
            }
        });
    }

    /**
     * Decides from the UserSubscription pointer on the cached user, with no query. A subscribed
     * user loses the pack row and the Active flag is then fetched. Anyone else sees the pack row
     * and an enable label.
     */
    private void setSubscription(){
        if(ParseUser.getCurrentUser().has("UserSubscription")){
            btSaldo.setVisibility(View.GONE);
            setPlan();
        }else{
            btSaldo.setVisibility(View.VISIBLE);
            tvNSubscription.setText(R.string.enable);
            tvNSubscription.setTextColor(ContextCompat.getColor(mContext,R.color.blueDark));
        }
    }

    /**
     * Looks up the subscription by the pointer's objectId and reads only Active. A missing or
     * false Active shows disabled in silver. An error is only logged, so the label keeps its
     * layout text.
     */
    private void setPlan() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("UserSubscription");
        query.whereEqualTo("objectId",ParseUser.getCurrentUser().getParseObject("UserSubscription").getObjectId());
        query.selectKeys(Collections.singletonList("Active"));
        query.getFirstInBackground((object, e) -> {
            if(e==null){
                if(object.has("Active") && object.getBoolean("Active")){
                    tvNSubscription.setText(R.string.enabled);
                    tvNSubscription.setTextColor(ContextCompat.getColor(mContext,R.color.blackJobin));
                }else{
                    tvNSubscription.setText(R.string.disabled);
                    tvNSubscription.setTextColor(ContextCompat.getColor(mContext,R.color.silver));
                }
            }else{
                Log.e(TAG, "setPlan: "+e.getMessage());
            }
        });
    }

    /**
     * Uses only the cached ParseUser, so no network call is made. Locale.FRANCE gives a comma
     * decimal: Saldo 12.5 shows "12,50 €", and a missing Saldo reads as 0, shown as "0,00 €".
     * nJobs is printed as a whole number, e.g. 3 shows "3 €".
     */
    private void setInfoJober(TextView tvNVersion) {
        ParseUser jober=ParseUser.getCurrentUser();

        tvNWallet.setText(String.format(Locale.FRANCE,"%.2f \u20ac",jober.getDouble("Saldo")));
        tvNSaldo.setText(String.format(Locale.FRANCE, "%d \u20ac",jober.getInt("nJobs")));

        // The version label is fixed text, not read from the package.
        tvNVersion.setText("5.3.3");
    }

    /**
     * Refetches the full Jober row and opens the first bank setup step still missing, or the bank
     * actions screen if none is. A blocking dialog stays up while the query runs.
     */
    private void checkStripeConnect(){
        ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.messageLoading));
        // The dialog cannot be cancelled, so the user waits for the query. Each branch dismisses
        // it before it shows a popup or leaves.
        dialog.setCancelable(false);
        dialog.show();
        ParseQuery<ParseObject> queryJober = ParseQuery.getQuery("Jober");
        queryJober.whereEqualTo("Jober", ParseUser.getCurrentUser());
        queryJober.getFirstInBackground((object, e) -> {
            if (e == null) {
                // Checks run in a fixed order: StripeConnect, Last4Bank, Address, DNI. For
                // example, a row with StripeConnect and Last4Bank but Address false goes to step
                // 2.
                if (!object.has("StripeConnect")) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    PopUp.showPromptUnderstood(mContext, getString(R.string.error1), getString(R.string.noStripeConnectAccount));
                }else{
                    if(object.has("Last4Bank")){
                        // Parse getBoolean returns false for a missing key, so a row without
                        // Address also goes to the address step.
                        if(object.getBoolean("Address")){
                            if (object.has("DNI")){
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                startActivity(new Intent(mContext,BankActionActivity.class));

                            }else{
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Mixpanel.trackMixpanel(mContext,"Ir a añadir DNI");
                                Intent intent = new Intent(mContext, StripeConnect3Activity.class);
                                intent.putExtra("STRIPE_CONNECT_ID", object.getString("StripeConnect"));
                                // All three setup steps use request code 1300 and get the
                                // StripeConnect id in the same extra, so onActivityResult treats
                                // them alike.
                                startActivityForResult(intent, 1300);
                            }
                        }else{
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Mixpanel.trackMixpanel(mContext,"Ir a añadir direccion");
                            Intent intent = new Intent(mContext, StripeConnect2Activity.class);
                            intent.putExtra("STRIPE_CONNECT_ID", object.getString("StripeConnect"));
                            startActivityForResult(intent, 1300);
                        }
                    }else{
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Mixpanel.trackMixpanel(mContext,"Ir a añadir IBAN");
                        Intent intent = new Intent(mContext, StripeConnect1Activity.class);
                        intent.putExtra("STRIPE_CONNECT_ID", object.getString("StripeConnect"));
                        startActivityForResult(intent, 1300);
                    }
                }
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A query failure, including a user with no Jober row, ends with the error popup
                // and a log line.
                PopUp.showPromptCall(mContext, getString(R.string.error1), getString(R.string.error2), null);
                Log.e(TAG, "checkStripeConnect:queryJober: " + e.getMessage());
            }
        });
    }

    /**
     * Routes the system back button through goBack, so it returns the same result as the header
     * back button.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Returns the launching intent with RESULT_OK only after a pack or subscription change.
     * Otherwise the caller gets the default result.
     */
    private void goBack() {
        if(isPayment) setResult(Activity.RESULT_OK,getIntent());
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The card actions screen refreshes the card row for any result code, before the RESULT_OK
        // check, so whatever default card is left gets shown.
        if(requestCode==1001) setCard();

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode){
                case 1200:
                    // Wallet (1200): the cached user's Saldo is shown again; no query is made, so
                    // it shows the local user object's value.
                    tvNWallet.setText(String.format(Locale.FRANCE,"%.2f \u20ac",ParseUser.getCurrentUser().getDouble("Saldo")));
                    break;
                case 301:
                    // Pack (301): shows the cached nJobs again, shows the pack row, and marks a
                    // payment for goBack.
                    tvNSaldo.setText(String.format(Locale.FRANCE, "%d \u20ac", ParseUser.getCurrentUser().getInt("nJobs")));
                    btSaldo.setVisibility(View.VISIBLE);
                    isPayment=true;
                    break;
                case 302:
                    // Subscription (302): runs the pointer check and Active query again, and marks
                    // a payment.
                    setSubscription();
                    isPayment=true;
                    break;
                case 1000:
                    // New card (1000): the returned LAST4 extra fills the masked label, so no
                    // query is needed, and later clicks open card actions.
                    tvNCard.setVisibility(View.VISIBLE);
                    containerAddCard.setVisibility(View.GONE);
                    tvNCard.setText(String.format("**** %s", data.getStringExtra("LAST4")));
                    isCardEnabled=true;
                    break;
                case 1300:
                    // Bank steps (1300): the row shows right away, before the requery in setBank
                    // answers.
                    tvNBank.setVisibility(View.VISIBLE);
                    containerAddBank.setVisibility(View.GONE);
                    // Queries the row again: the steps have just stored Last4Bank and DNI.
                    setBank();
                    break;
                case 1400:
                    // Certification (1400): queries the level again.
                    getJoberLevel();
                    break;
            }
        }
    }


    /**
     * Single click handler for every row, dispatching on the view id.
     */
    private class managementButtons implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // An empty intent that most cases fill in. Some cases build their own intent instead.
            Intent intent=new Intent();
            switch (v.getId()){
                case R.id.btBack: goBack(); break;
                case R.id.btShare:
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareMessage));
                    // Shares a fixed plain-text message through the system chooser.
                    startActivity(Intent.createChooser(intent, "Compartir"));
                    break;
                case R.id.btPromos:
                    intent.setClass(mContext,PromosActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btWallet:
                    intent.setClass(mContext, WalletActivity.class);
                    startActivityForResult(intent,1200);
                    break;
                case R.id.btSaldo:
                    intent.setClass(mContext, PackResumeActivity.class);
                    startActivityForResult(intent,301);
                    break;
                case R.id.btSubscription:
                    // The cached pointer picks the target. Both targets use code 302, so either
                    // one refreshes the subscription row on OK.
                    if(ParseUser.getCurrentUser().has("UserSubscription")){
                        intent.setClass(mContext,SubscriptionResumeActivity.class);
                    }else{
                        intent = new Intent(mContext, RechargeActivity.class);
                    }
                    startActivityForResult(intent,302);
                    break;
                case R.id.btBank:
                case R.id.btBankAdd:
                    // With the cached row holding DNI, bank actions open at once. Otherwise (row
                    // not loaded, query failed, or no DNI) checkStripeConnect runs its full query.
                    if(jober_table!=null) {
                        if (jober_table.has("DNI")) {
                            startActivity(new Intent(mContext,BankActionActivity.class));
                        }else{
                            checkStripeConnect();
                        }
                    }else{
                        checkStripeConnect();
                    }

                    break;
                case R.id.btCard:
                case R.id.btCardAdd:
                    // isCardEnabled stays false until setCard finds a default card, so a click
                    // before that opens the link flow.
                    if(isCardEnabled){
                        Intent intentCardActivity=new Intent(mContext, CardActionActivity.class);
                        startActivityForResult(intentCardActivity,1001);
                    }else{
                        Intent intentNewCard=new Intent(mContext, VinculateCardActivity.class);
                        intentNewCard.putExtra("TYPE","FROM_SETTINGS");
                        startActivityForResult(intentNewCard,1000);
                    }
                    break;
                case R.id.btLevel:
                    // Reads Level from the user object, not the Certification row. At level 2 or
                    // above the click does nothing.
                    if(ParseUser.getCurrentUser().getInt("Level")<2){
                        Intent intentCertification=new Intent(mContext, CertificationMainActivity.class);
                        startActivityForResult(intentCertification,1400);
                    }
                    break;

                case R.id.btNotifications:
                    Utils.goActivateNotifications(mContext);
                    break;

                case R.id.btAdvanced:
                    Intent intentAdvanced=new Intent(mContext, AdvancedConfigActivity.class);
                    startActivity(intentAdvanced);
                    break;
                case R.id.btTerms:
                    Intent intentWebView=new Intent(mContext, WebViewActivity.class);
                    // Terms and privacy pages open inside WebViewActivity, which gets the address
                    // in the URL extra.
                    intentWebView.putExtra("URL","https://professionals.example/terminosycondiciones/");
                    startActivity(intentWebView);
                    break;
                case R.id.btPolicy:
                    Intent intentWebViewPolicy=new Intent(mContext, WebViewActivity.class);
                    intentWebViewPolicy.putExtra("URL","https://professionals.example/politicaprivacidad/");
                    startActivity(intentWebViewPolicy);
                    break;
                case R.id.btHelp:
                    intent.setClass(mContext, HelpActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btFb:
                    intent.setAction(Intent.ACTION_VIEW);
                    // The social rows send a browsable VIEW intent with the page address, so the
                    // system picks the app that opens it.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse("https://www.facebook.com/exampleapp"));
                    startActivity(intent);
                    break;
                case R.id.btTwitter:
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse("https://twitter.com/exampleapp"));
                    startActivity(intent);
                    break;
                case R.id.btCloseSession:
                    // Closing the session is left to the PopUp prompt; this screen does not finish
                    // itself here.
                    PopUp.showPromptCloseSession(mContext);
                    break;
            }
        }
    }
}
