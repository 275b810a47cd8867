/*
 * Shows a screen where the user picks one of up to three lead packs or, when allowed, a
 * subscription plan, and then pays for it. Loading is a chain of Parse callbacks: the active Leads
 * rows, then an optional coupon and its PromoCodes row, then the user's SubscriptionPlan row.
 * Together they fill rechargeList, and only then are the per-slot views bound and filled and slot
 * 1 preselected. Buying goes from a confirmation prompt to a default-card check and a cloud call;
 * when the server answers requires_action, a Stripe authentication follows whose outcome arrives
 * in onActivityResult. Fields such as packSelected, paymentId, promoCode, swPackAuto,
 * showPromptBuy and startBuy carry state between these asynchronous steps.
 */
package es.jalberen.jobinpro.recharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.facebook.appevents.AppEventsLogger;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.StripeIntent;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.configuration.card.VinculateCardActivity;
import es.jalberen.jobinpro.home.HomeActivity;
import es.jalberen.jobinpro.mvp.model.CloudResponse;
import es.jalberen.jobinpro.recharge.pack.PackAutoInfoActivity;
import es.jalberen.jobinpro.recharge.pack.PackInfoActivity;
import es.jalberen.jobinpro.recharge.subscription.SubscriptionInfoActivity;
import es.jalberen.jobinpro.resources.DateUtils;
import es.jalberen.jobinpro.resources.Number;
import es.jalberen.jobinpro.resources.PopUp;
import es.jalberen.jobinpro.resources.Subscriptions;
import es.jalberen.jobinpro.resources.Utils;
import es.jalberen.jobinpro.resources.parse.ParseHttpsCloud;
import es.jalberen.jobinpro.resources.tracking.Emma;
import es.jalberen.jobinpro.resources.tracking.Hubspot;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;
import es.jalberen.jobinpro.resources.views.Animation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Slot index 3 is treated throughout as the subscription plan and indices 0 to 2 as lead packs.
 * This matches rechargeList when the Leads query returns three rows and getSubscription2 then
 * appends the plan after them.
 */
public class RechargeActivity extends AppCompatActivity{

    /**
     * Holds this activity so that anonymous callbacks, where this means the callback object, can
     * still reach a Context for dialogs, inflaters, toasts and tracking.
     */
    private Context mContext;
    private static final String TAG = "RechargeActivity";

    //VIEWS
    private Button btRecharge;
    /**
     * A single image area that shows the Image file of whichever slot is selected, loaded by
     * pickContainer at this view's current width and height.
     */
    private ImageView imLead;

    /**
     * Filled once per activity: Leads rows in ascending Order first, then the SubscriptionPlan row
     * when the user may subscribe. Its size decides how many slots declarateContainers binds and
     * setContainersInfo and pickContainer loop over.
     */
    private ArrayList<ParseObject> rechargeList;
    /**
     * All view arrays are created with four entries, one per slot index, but only the first
     * rechargeList.size() entries are ever assigned. Loops must therefore use the list size, not
     * the array length.
     */
    private RelativeLayout[] contRecharge,contLeads;
    private TextView[] tvRecharge;
    private ImageView[] imPopular,imInfo;
    private LinearLayout[] contFree;
    private TextView[] tvNFree,tvFree;
    /**
     * showPromptBuy is true while a confirmation prompt is open, so a second tap on the recharge
     * button does not stack another prompt. startBuy blocks a second checkCard until the card
     * lookup answers. swPackAuto mirrors the auto-buy switch in the pack prompt.
     */
    private boolean showPromptBuy,startBuy,swPackAuto;
    /**
     * packSelected is the chosen slot index; startBuy treats the value 500 as no choice made.
     * packLastSelected remembers the previous slot so pickContainer can animate only that one back
     * to its resting state.
     */
    private int packSelected,packLastSelected;
    /**
     * The same Stripe client both starts authentication in buyPack and buySubscription and reads
     * its outcome in onActivityResult.
     */
    private Stripe mStripe;
    /**
     * Set from the buyPack server reply before the status is checked, and sent later to the
     * confirmPack cloud function once Stripe authentication returns.
     */
    private String paymentId;
    /**
     * The PromoCodes row, fetched with only Discount and Months. It stays null when the coupon
     * function answers NO_PROMO, and both the slot-3 label and the subscription prompt branch on
     * that null.
     */
    private ParseObject promoCode;
    /**
     * The subscription price after any discount, before the 21 term is added. It is written by
     * showPromptBuySubscription and read by buySubscription, so the prompt must always run before
     * the purchase.
     */
    private double totalSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The arrays and flags below are created before any view or callback touches them, because
        // getData's callbacks write into rechargeList and the view arrays later on the main
        // thread.
        super.onCreate(savedInstanceState);
        //Instances first
        mContext=this;
        rechargeList=new ArrayList<>();
        contRecharge=new RelativeLayout[4];
        contLeads=new RelativeLayout[4];
        tvRecharge=new TextView[4];
        imPopular=new ImageView[4];
        imInfo=new ImageView[4];
        contFree=new LinearLayout[4];
        tvNFree=new TextView[4];
        tvFree=new TextView[4];
        showPromptBuy=false;
        startBuy=false;
        swPackAuto=false;
        // Starting at 500 keeps startBuy from opening a prompt until data has loaded.
        // setContainersInfo then replaces it with 1 through pickContainer.
        packSelected=500;
        packLastSelected=0;
        //Setup layout
        setContentView(R.layout.activity_recharge);
        //Instance Stripe
        PaymentConfiguration.init(this, "pk_live_YOUR_PUBLISHABLE_KEY");
        // The Stripe client reads back the publishable key that the preceding init call stored, so
        // the init must run first.
        mStripe=new Stripe(RechargeActivity.this, PaymentConfiguration.getInstance(this).getPublishableKey());
        //Setup labels and functionality
        setTitles();
        // Only starts the asynchronous load; the slots stay empty and unbound until the callback
        // chain reaches declarateContainers.
        getData();
        //Track mixpanel / emma
        Mixpanel.trackMixpanel(mContext,"Ver packs");
        Emma.trackEmma("ver_packs");
    }

    /*----------------- SETTING UP VIEWS

     --------------------------------------*/

    //SETTING UP TEXT AND FONTS
    private void setTitles(){
        // Binds the views that exist whatever the data, sets their fonts, shows the one-time info
        // overlay and attaches click listeners. It must run before getData because pickContainer
        // later uses btRecharge and imLead.
        TextView tvTitle1=findViewById(R.id.tvTitle);
        TextView tvRecharge=findViewById(R.id.tvRecharge);
        TextView tvSubscription1=findViewById(R.id.tvSubscription1);
        TextView tvSubscription2=findViewById(R.id.tvSubscription2);
        TextView tvSubscription3=findViewById(R.id.tvSubscription3);
        RelativeLayout btBack=findViewById(R.id.btBack);
        // btRecharge and imLead are kept in fields because pickContainer changes the button text
        // and the image on every pick.
        btRecharge=findViewById(R.id.btRecharge);
        imLead=findViewById(R.id.imLead);

        //Set the typography

        Typeface bold=Typeface.createFromAsset(getApplicationContext().getAssets(),"Hurme/Hurme-Bold.otf");
        tvTitle1.setTypeface(bold);
        tvSubscription1.setTypeface(bold);
        Typeface medium=Typeface.createFromAsset(getApplicationContext().getAssets(),"Hurme/Hurme-Regular.otf");
        tvSubscription2.setTypeface(medium);
        tvRecharge.setTypeface(medium);
        Typeface regular=Typeface.createFromAsset(getApplicationContext().getAssets(),"Hurme/Hurme-Regular.otf");
        tvSubscription3.setTypeface(regular);
        btRecharge.setTypeface(regular);

        //Is the first pick
        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(RechargeActivity.this);
        // The key defaults to true, so the overlay appears only on the first visit. The flag is
        // saved as false straight away, even if the user never taps the overlay away.
        if(prefs.getBoolean("FirstPickRecharge",true)){
            final RelativeLayout btInfo=findViewById(R.id.btInfo);
            TextView tvInfo1=findViewById(R.id.tvInfo1);
            TextView tvInfo2=findViewById(R.id.tvInfo2);
            tvInfo1.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),"Hurme/Hurme-Bold.otf"));
            tvInfo2.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),"Hurme/Hurme-Regular.otf"));
            btInfo.setVisibility(View.VISIBLE);
            tvInfo1.setText(R.string.infoPickRecharge1);
            tvInfo2.setText(R.string.infoPickRecharge2);
            btInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the overlay is the only path in this code that hides it again.
                    btInfo.setVisibility(View.GONE);
                }
            });
            //Save that the first pick info was already shown
            SharedPreferences.Editor editor=prefs.edit();
            editor.putBoolean("FirstPickRecharge",false);
            // apply writes to disk asynchronously, but the in-memory preferences change at once,
            // so a quick reopen already skips the overlay.
            editor.apply();
        }

        //Set buttons
        btBack.setOnClickListener(new managementButtons());
        tvSubscription3.setOnClickListener(new managementButtons());
        btRecharge.setOnClickListener(new managementButtons());
    }

    //GET DATA
    private void getData(){

        // The dialog cannot be cancelled and blocks the screen through the whole load chain. It is
        // passed from step to step and dismissed either by declarateContainers or by whichever
        // step fails first.
        final ProgressDialog progressDialog=new ProgressDialog(mContext);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.messageLoading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        ParseQuery<ParseObject> query=ParseQuery.getQuery("Leads");
        query.orderByAscending("Order");
        query.whereEqualTo("Active",true);
        // The limit of three keeps the packs in slots 0 to 2 and leaves slot 3 for the plan. With
        // four active rows ordered 1 to 4, only the first three are kept.
        query.setLimit(3);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if(e==null){
                    // Rows are appended in query order, so slot i holds the row with the i-th
                    // smallest Order.
                    rechargeList.addAll(objects);
                    checkSubscription(progressDialog);
                }else{
                    // On any failure in the chain the dialog is dismissed and the chain stops.
                    // rechargeList then never reaches declarateContainers and no slot is bound or
                    // clickable.
                    if(progressDialog!=null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(),getString(R.string.error1),Toast.LENGTH_LONG).show();
                    Log.e(TAG,"getPacks: "+e.getMessage());
                }
            }
        });
    }

    /**
     * Chooses between the subscription branch, which loads a coupon and the plan, and the
     * packs-only branch, which goes straight to binding the views.
     */
    private void checkSubscription(final ProgressDialog progressDialog){
        if(Subscriptions.canUserSubscribe()){
            getPromo1(progressDialog);
        }else{
            // When the user cannot subscribe, the subscription section is hidden and a spacer
            // shown instead. rechargeList then holds only packs, so index 3 is never bound or
            // selected.
            findViewById(R.id.space).setVisibility(View.VISIBLE);
            findViewById(R.id.contSectionSubscription).setVisibility(View.GONE);
            declarateContainers(progressDialog);
        }
    }

    private void getPromo1(final ProgressDialog progressDialog){
        Map<String, String> params = new HashMap<>();
        // The coupon cloud function takes no parameters. It answers either NO_PROMO or a
        // PromoCodes object id that getPromo2 then looks up.
        ParseCloud.callFunctionInBackground("getSubscriptionCoupon", params, new FunctionCallback<String>() {
            @Override
            public void done(String promoCodeId, ParseException e) {
                if (e == null) {

                    // NO_PROMO skips the PromoCodes lookup, so promoCode stays null and the prompt
                    // shows the undiscounted price.
                    if(promoCodeId.equals("NO_PROMO")){
                        getSubscription1(progressDialog);
                    }else{
                        getPromo2(promoCodeId,progressDialog);
                    }
                } else {
                    if(progressDialog!=null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(),getString(R.string.error1),Toast.LENGTH_LONG).show();
                    Log.e("getSubscription1",e.getMessage());
                }
            }
        });
    }

    private void getPromo2(String promoId, final ProgressDialog progressDialog){
        ParseQuery<ParseObject> query=ParseQuery.getQuery("PromoCodes");
        query.whereEqualTo("objectId",promoId);
        // Only Discount and Months are fetched, and these are the only keys setContainersInfo and
        // the subscription prompt read from promoCode.
        query.selectKeys(Arrays.asList("Discount","Months"));
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if(e==null){
                    // promoCode is stored before the plan is loaded, so it is already set when
                    // setContainersInfo fills slot 3.
                    promoCode=object;
                    getSubscription1(progressDialog);
                }else{
                    if(progressDialog!=null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(),getString(R.string.error1),Toast.LENGTH_LONG).show();
                    Log.e(TAG,"getPromo2: "+e.getMessage());
                }
            }
        });
    }

    /**
     * Both coupon branches meet here, so the plan lookup runs whether or not a promo exists.
     */
    private void getSubscription1(final ProgressDialog progressDialog){
        Map<String, String> params = new HashMap<>();
        ParseCloud.callFunctionInBackground("getUserSubscriptionPlanId", params, new FunctionCallback<String>() {
            @Override
            public void done(String planId, ParseException e) {
                if (e == null) {
                    // The plan id comes from the server, and the matching SubscriptionPlan row is
                    // then loaded with only Price, Name and Image.
                    getSubscription2(planId,progressDialog);
                } else {
                    if(progressDialog!=null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(),getString(R.string.error1),Toast.LENGTH_LONG).show();
                    Log.e("checkSubscription",e.getMessage());
                }
            }
        });
    }

    private void getSubscription2(String planId, final ProgressDialog progressDialog){
        ParseQuery<ParseObject> query=ParseQuery.getQuery("SubscriptionPlan");
        query.whereEqualTo("objectId",planId);
        // The plan row carries only Price, Name and Image. The slot-3 branches in
        // setContainersInfo and pickContainer read none of the pack keys such as Leads.
        query.selectKeys(Arrays.asList("Price","Name","Image"));
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if(e==null){
                    // The plan is appended after the packs and becomes slot 3 when the Leads query
                    // returned three rows.
                    rechargeList.add(object);
                    declarateContainers(progressDialog);
                }else{
                    if(progressDialog!=null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(),getString(R.string.error1),Toast.LENGTH_LONG).show();
                    Log.e(TAG,"searchSubscription: "+e.getMessage());
                }
            }
        });
    }

    /**
     * Binds each slot's views by building resource names from a prefix and the slot index, so slot
     * 2 uses ids such as contRecharge2, tvRecharge2 and imInfo2. Every index below
     * rechargeList.size() needs all eight ids in the layout. getIdentifier returns 0 for a missing
     * name, findViewById then gives null, and the setTypeface calls below would throw.
     */
    private void declarateContainers(final ProgressDialog progressDialog){
        //Declaring our arrays of views dynamically
        Resources res = getResources();
        String pack_name     = getPackageName();
        Typeface bold=Typeface.createFromAsset(getApplicationContext().getAssets(),"Hurme/Hurme-Bold.otf");
        for (int i=0; i < rechargeList.size(); i++){
            //Getting individual views
            contRecharge[i]=findViewById(res.getIdentifier("contRecharge"+i,"id",pack_name));
            contLeads[i]=findViewById(res.getIdentifier("contLeads"+i,"id",pack_name));
            tvRecharge[i]=findViewById(res.getIdentifier("tvRecharge"+i,"id",pack_name));
            imPopular[i]=findViewById(res.getIdentifier("imPopular"+i,"id",pack_name));
            imInfo[i]=findViewById(res.getIdentifier("imInfo"+i,"id",pack_name));
            contFree[i]=findViewById(res.getIdentifier("contFree"+i,"id",pack_name));
            tvNFree[i]=findViewById(res.getIdentifier("tvNFree"+i,"id",pack_name));
            tvFree[i]=findViewById(res.getIdentifier("tvFree"+i,"id",pack_name));

            tvRecharge[i].setTypeface(bold);
            tvNFree[i].setTypeface(bold);
            tvFree[i].setTypeface(bold);

            // Only slots that hold data get listeners. managementButtons maps contRecharge0 to
            // contRecharge3 onto pickContainer with the same index.
            contRecharge[i].setOnClickListener(new managementButtons());
            imInfo[i].setOnClickListener(new managementButtons());
        }
        // The views are filled before the dialog closes, so the user never sees unfilled slots.
        setContainersInfo();
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    //FILL ALL THE INFORMATION FROM THE PACKS INTO THE LAYOUT
    private void setContainersInfo(){

        //Filling each pack with their information
        for(int i=0; i<rechargeList.size();i++){
            // Pack slots, 0 to 2, show the Leads count, a free-lead badge and a popular badge.
            // Slot 3 shows only the promo badge, or nothing.
            if(i!=3){
                tvRecharge[i].setText(getResources().getString(R.string.qtEuro,Integer.toString(rechargeList.get(i).getInt("Leads"))));
                int freeLeads;
                // A user with nPayments above 0 sees FreeLeads; a user without the key, or with 0,
                // sees FreeFTBLeads. For example, with nPayments 0, FreeLeads 2 and FreeFTBLeads
                // 5, the badge shows 5.
                if(ParseUser.getCurrentUser().has("nPayments") && ParseUser.getCurrentUser().getInt("nPayments")>0){
                    freeLeads=rechargeList.get(i).getInt("FreeLeads");
                }else{
                    freeLeads=rechargeList.get(i).getInt("FreeFTBLeads");
                }
                // A value of 0 hides the free-lead container, so a pack offers a bonus only when
                // the chosen field is positive.
                if(freeLeads>0){
                    contFree[i].setVisibility(View.VISIBLE);
                    tvNFree[i].setText(getResources().getString(R.string.qtEuroFree,Integer.toString(freeLeads)));
                }
                else{
                    contFree[i].setVisibility(View.GONE);
                }
                if(rechargeList.get(i).getBoolean("Popular")){
                    imPopular[i].setVisibility(View.VISIBLE);
                }else{
                    imPopular[i].setVisibility(View.GONE);
                }
            }else if(promoCode!=null){
                contFree[i].setVisibility(View.VISIBLE);
                tvNFree[i].setText(getResources().getString(R.string.qtEurDto,promoCode.getInt("Discount")));
                if(promoCode.has("Months")){
                    tvFree[i].setText(DateUtils.getNMonths(promoCode.getInt("Months")));
                }
            }else{
                contFree[i].setVisibility(View.GONE);
            }
        }

        // Preselects slot 1 once data is shown, which also replaces the 500 marker so the recharge
        // button can start a purchase.
        pickContainer(1);
    }

    //SELECT ONE CONTAINER WITHOUT THE INTERACTION OF THE USER
    private void pickContainer(int pos){

        // Restyles every loaded slot on each pick. The chosen one is animated in, given the jobin
        // background, larger white text and the info icon; all others turn grey with smaller dark
        // text and no icon.
        packSelected=pos;

        for(int i=0;i<rechargeList.size();i++){
            if(i==pos) {
                //Selected Pack
                Animation.animateView(contLeads[i],true);
                contLeads[i].setBackground(Utils.getDrawableSrc(mContext,R.drawable.container_circular_jobin));
                // The plan slot uses much larger text than the pack slots: 54 against 28 when
                // selected, and 50 against 24 otherwise.
                if(i!=3){
                    tvRecharge[i].setTextSize(28f);
                }
                else{
                    tvRecharge[i].setTextSize(54f);
                }
                tvRecharge[i].setTextColor(ContextCompat.getColor(getApplicationContext(),android.R.color.white));
                imInfo[i].setVisibility(View.VISIBLE);
                Log.d("imagen", "" + rechargeList.get(i).getParseFile("Image").getUrl());
                // Every row, plan included, must carry an Image file, because it is loaded here
                // for whichever slot is chosen and resized to imLead's current size.
                Picasso.get().load(rechargeList.get(i).getParseFile("Image").getUrl()).resize(imLead.getWidth(), imLead.getHeight()).centerCrop(Gravity.CENTER).into(imLead);
            }
            else{
                //Other packs
                if(i==packLastSelected){
                    Animation.animateView(contLeads[i],false);
                }
                contLeads[i].setBackground(Utils.getDrawableSrc(mContext,R.drawable.container_circular_grey_low));
                if(i!=3){
                    tvRecharge[i].setTextSize(24f);
                }
                else{
                    tvRecharge[i].setTextSize(50f);
                }
                tvRecharge[i].setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.blackJobin));
                imInfo[i].setVisibility(View.GONE);
            }
        }

        //Recharge button
        if(pos!=3){
            // Pack slots put their Leads count into the button text; the plan slot uses a fixed
            // subscription text.
            btRecharge.setText(getResources().getString(R.string.rechargeSaldo4,rechargeList.get(pos).getInt("Leads")));
        }else{
            btRecharge.setText(R.string.rechargeSubscription3);
        }
        // Stored last, so the next pick knows which slot to animate out.
        packLastSelected=pos;
    }

    /**
     * Entry point of the recharge button. With 500 it only shows the pick hint; otherwise it opens
     * the prompt that matches the slot kind, unless a prompt is already open.
     */
    private void startBuy(){

        if(packSelected==500){
            Toast.makeText(getApplicationContext(),getString(R.string.infoPickRecharge2),Toast.LENGTH_LONG).show();
        }else{
            // Clicks arrive on the main thread, so it is the showPromptBuy check and set that
            // stops a second prompt from stacking.
            synchronized (this){
                if(!showPromptBuy){
                    showPromptBuy=true;
                    if(packSelected==3){
                        showPromptBuySubscription();
                    }else{
                        showPromptBuyPackage();
                    }
                }
            }
        }
    }

    /**
     * Builds the subscription summary: base price, optional discount, the 21 term and the total.
     * It also sets totalSubscription for buySubscription; confirming leads to checkCard(false).
     */
    private void showPromptBuySubscription(){
        View promptView = LayoutInflater.from(this.mContext).inflate(R.layout.prompt_recharge, null);
        TextView tvTitle=promptView.findViewById(R.id.tvTitle);
        TextView tvSelected1=promptView.findViewById(R.id.tvSelected1);
        TextView tvSelected2=promptView.findViewById(R.id.tvSelected2);
        TextView tvIVA1=promptView.findViewById(R.id.tvIVA1);
        TextView tvIVA2=promptView.findViewById(R.id.tvIVA2);
        TextView tvIVA3=promptView.findViewById(R.id.tvIVA3);
        TextView tvTotal1=promptView.findViewById(R.id.tvTotal1);
        TextView tvTotal2=promptView.findViewById(R.id.tvTotal2);
        Button btPrompt=promptView.findViewById(R.id.btPromptRecharge);
        Button btCancel=promptView.findViewById(R.id.btCancel);

        Typeface regular;
        //Set typography
        Typeface bold=Typeface.createFromAsset(mContext.getAssets(),"Hurme/Hurme-Bold.otf");
        tvTitle.setTypeface(bold);
        tvTotal1.setTypeface(bold);
        tvTotal2.setTypeface(bold);
        regular=Typeface.createFromAsset(mContext.getAssets(),"Hurme/Hurme-Regular.otf");
        tvSelected1.setTypeface(regular);
        tvSelected2.setTypeface(regular);
        tvIVA1.setTypeface(regular);
        tvIVA2.setTypeface(regular);
        tvIVA3.setTypeface(regular);
        regular=Typeface.createFromAsset(mContext.getAssets(),"Hurme/Hurme-Regular.otf");
        btPrompt.setTypeface(regular);
        btCancel.setTypeface(regular);

        //Construct alert
        final AlertDialog alertDialog = PopUp.generatePopUp(mContext,promptView, mContext.getResources().getColor(R.color.extraBlack), false);

        //Track mixpanel / emma
        Mixpanel.trackMixpanel(mContext,"Suscripcion me interesa");
        Mixpanel.trackMixpanel(mContext,"Resumen compra suscripcion");
        Emma.trackEmma("suscripcion_interesa");
        Emma.trackEmma("suscripcion_resumen");

        //Set labels
        double price=rechargeList.get(packSelected).getDouble("Price");
        tvSelected1.setText(R.string.subscriptionBuy1);

        tvSelected2.setText(getString(R.string.qtEuro,String.valueOf(Number.round2Dec(price))));
        if(promoCode!=null){
            TextView tvDiscount1=promptView.findViewById(R.id.tvDiscount1);
            TextView tvDiscount2=promptView.findViewById(R.id.tvDiscount2);
            TextView tvDiscount3=promptView.findViewById(R.id.tvDiscount3);
            tvDiscount1.setTypeface(regular);
            tvDiscount2.setTypeface(regular);
            tvDiscount3.setTypeface(regular);
            promptView.findViewById(R.id.contDiscount).setVisibility(View.VISIBLE);
            tvDiscount2.setVisibility(View.VISIBLE);
            tvDiscount3.setVisibility(View.VISIBLE);
            int discount=promoCode.getInt("Discount");
            // The discount is applied before the 21 term: with Price 30 and Discount 20,
            // priceBeforeIVA is 30 * 80 / 100 = 24.0. The int subtraction is promoted to double by
            // the multiplication, so there is no integer truncation.
            double priceBeforeIVA=price*((100-discount))/100;
            double totalDto=Number.round2Dec(Number.calcularPorcentaje(price,discount));
            // The 21 term is computed on the discounted price, 24 in the example, not on the full
            // price.
            double totalIVAIncluded=Number.round2Dec(Number.calcularPorcentaje(priceBeforeIVA,21));
            tvDiscount2.setText(getString(R.string.qtEuroDiff, String.valueOf(totalDto)));
            tvDiscount3.setText(getString(R.string.subscriptionBuy3,discount,promoCode.getInt("Months")));
            tvIVA2.setText(getString(R.string.qtEuro,String.valueOf(totalIVAIncluded)));
            // With a promo, totalSubscription is the discounted base, 24 in the example, and not
            // the rounded displayed amounts.
            totalSubscription=priceBeforeIVA;
        }
        else{
            tvIVA2.setText(getString(R.string.qtEuro,String.valueOf(Number.round2Dec(Number.calcularPorcentaje(price,21)))));
            // Without a promo, totalSubscription equals the full plan price.
            totalSubscription=price;
        }
        // The total line is derived from totalSubscription through Number.calculateIVAString, so
        // it follows whichever branch set it above.
        tvTotal2.setText(getString(R.string.qtEuro,Number.calculateIVAString(totalSubscription)));

        //ADD BUY SUBSCRIPTION LISTENER
        btPrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the prompt and clearing showPromptBuy lets the recharge button open a
                // prompt again later.
                alertDialog.cancel();
                showPromptBuy=false;
                // startBuy is set right after checkCard is called. The card lookup's callback runs
                // later on the main thread and sets it back to false.
                synchronized (this){
                    if(!startBuy){
                        checkCard(false);
                        startBuy=true;
                    }
                }
            }});

        // Cancelling only closes the prompt and re-enables it; no purchase state changes.
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
                showPromptBuy=false;
            }});
    }

    /**
     * Builds the pack summary: price, free-lead bonus, the 21 term, the total and the auto-buy
     * switch. Confirming leads to checkCard(true).
     */
    private void showPromptBuyPackage(){
        View promptView = LayoutInflater.from(this.mContext).inflate(R.layout.prompt_recharge, null);
        TextView tvTitle=promptView.findViewById(R.id.tvTitle);
        TextView tvSelected1=promptView.findViewById(R.id.tvSelected1);
        TextView tvSelected2=promptView.findViewById(R.id.tvSelected2);
        TextView tvIVA1=promptView.findViewById(R.id.tvIVA1);
        TextView tvIVA2=promptView.findViewById(R.id.tvIVA2);
        TextView tvIVA3=promptView.findViewById(R.id.tvIVA3);
        TextView tvTotal1=promptView.findViewById(R.id.tvTotal1);
        TextView tvTotal2=promptView.findViewById(R.id.tvTotal2);
        TextView tvAuto=promptView.findViewById(R.id.tvAuto);
        SwitchCompat switchCompat=promptView.findViewById(R.id.swAuto);
        Button btPrompt=promptView.findViewById(R.id.btPromptRecharge);
        Button btCancel=promptView.findViewById(R.id.btCancel);

        Typeface regular;
        //Set typography
        Typeface bold=Typeface.createFromAsset(mContext.getAssets(),"Hurme/Hurme-Bold.otf");
        tvTitle.setTypeface(bold);
        tvTotal1.setTypeface(bold);
        tvTotal2.setTypeface(bold);
        regular=Typeface.createFromAsset(mContext.getAssets(),"Hurme/Hurme-Regular.otf");
        tvSelected1.setTypeface(regular);
        tvSelected2.setTypeface(regular);
        tvIVA1.setTypeface(regular);
        tvIVA2.setTypeface(regular);
        tvIVA3.setTypeface(regular);
        tvAuto.setTypeface(regular);
        regular=Typeface.createFromAsset(mContext.getAssets(),"Hurme/Hurme-Regular.otf");
        btPrompt.setTypeface(regular);
        btCancel.setTypeface(regular);

        //Set labels
        double price=rechargeList.get(packSelected).getDouble("Price");
        tvSelected1.setText(R.string.rechargePack1);
        tvSelected2.setText(getString(R.string.qtEuro,String.valueOf(Number.round2Dec(price))));
        int freeLeads;
        // Uses the same free-lead rule as the slot badges, nPayments above 0 choosing FreeLeads,
        // so the prompt matches what the slot showed.
        if(ParseUser.getCurrentUser().has("nPayments") && ParseUser.getCurrentUser().getInt("nPayments")>0){
            freeLeads=rechargeList.get(packSelected).getInt("FreeLeads");
        }else{
            freeLeads=rechargeList.get(packSelected).getInt("FreeFTBLeads");
        }
        if(freeLeads>0){
            TextView tvDiscount1=promptView.findViewById(R.id.tvDiscount1);
            tvDiscount1.setTypeface(regular);
            promptView.findViewById(R.id.contDiscount).setVisibility(View.VISIBLE);
            tvDiscount1.setText(getString(R.string.rechargePack2,Integer.toString(freeLeads)));
        }
        // The 21 term is rounded first, and the total is the rounded sum of the price and that
        // already rounded term.
        double totalIVAIncluded=Number.round2Dec(Number.calcularPorcentaje(price,21));
        tvIVA2.setText(getString(R.string.qtEuro,String.valueOf(totalIVAIncluded)));
        tvTotal2.setText(getString(R.string.qtEuro,String.valueOf(Number.round2Dec(price+totalIVAIncluded))));
        // The auto-buy row is made visible only in the pack prompt; the subscription prompt leaves
        // it in its layout state.
        promptView.findViewById(R.id.contAuto).setVisibility(View.VISIBLE);
        // The switch writes swPackAuto at once. The value is not sent with buyPack;
        // packSuccessCallback reads it only after payment succeeds.
        switchCompat.setOnCheckedChangeListener((compoundButton, b) -> swPackAuto=b);

        //Construct alert
        final AlertDialog alertDialog = PopUp.generatePopUp(mContext,promptView, mContext.getResources().getColor(R.color.extraBlack), false);

        //Set Mixpanel
        Mixpanel.trackMixpanel(mContext,"Pack pulsado","Pack",rechargeList.get(packSelected).getString("Name"));

        //ADD BUY PACK LISTENER
        btPrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
                showPromptBuy=false;
                // The same startBuy flag guards the pack path, so checkCard runs once until its
                // lookup answers.
                if(!startBuy){
                    checkCard(true);
                    startBuy=true;
                }
            }});

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
                showPromptBuy=false;
            }});

        // The info icon opens PackAutoInfoActivity on top while the prompt stays open.
        promptView.findViewById(R.id.imAuto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext,PackAutoInfoActivity.class));
            }
        });
    }

    /**
     * Sends packId and from=android to the buyPack cloud function and acts on the status it
     * returns. succeeded credits the purchase, requires_action hands over to Stripe, and any other
     * status or any error shows the error popup.
     */
    private void buyPack(final ProgressDialog progressDialog){
        try{
            Mixpanel.trackMixpanel(mContext,"Intentar pago pack");
            // The Emma start event carries the pack's full Price together with its id and Name.
            Emma.startPaymentEmma(ParseUser.getCurrentUser().getObjectId(),rechargeList.get(packSelected).getDouble("Price"),rechargeList.get(packSelected).getObjectId(),rechargeList.get(packSelected).getString("Name"));
            JSONObject parameters = new JSONObject();
            parameters.put("packId",rechargeList.get(packSelected).getObjectId());
            parameters.put("from","android");
            new ParseHttpsCloud("buyPack", parameters) {
                @Override
                protected void onPostExecute(CloudResponse result) {
                    if (result != null) {
                        if (result.getType().equals("SUCCESS")) {
                            try{
                                // The reply body must hold a result object with paymentId and
                                // status; clientSecret is optional. A missing required key throws
                                // JSONException, which the catch below treats as a failed payment.
                                JSONObject finalResult=new JSONObject(result.getResult()).getJSONObject("result");
                                String clientSecret = null;
                                if(finalResult.has("clientSecret")){
                                    clientSecret=finalResult.getString("clientSecret");
                                }
                                // paymentId is stored before the status check, so confirmPack has
                                // it when authentication returns to onActivityResult.
                                paymentId=finalResult.getString("paymentId");
                                String status=finalResult.getString("status");
                                if(status.equals("succeeded")){
                                    //Payment done
                                    packSuccessCallback(progressDialog);
                                }else if(status.equals("requires_action")){
                                    //Require confirm payment
                                    mStripe.authenticatePayment(RechargeActivity.this,clientSecret);
                                    if(progressDialog!=null && progressDialog.isShowing()){
                                        progressDialog.dismiss();
                                    }
                                }
                                else{
                                    //Payment not done, show error1.
                                    Mixpanel.trackMixpanel(mContext,"Fallo pago pack");
                                    if(progressDialog!=null && progressDialog.isShowing()){
                                        progressDialog.dismiss();
                                    }
                                    PopUp.showPromptCall(mContext,getString(R.string.error1),getString(R.string.error2),null);
                                    Log.e("ParseHttpsCloud", "buyPack:payLead: " + result.getResult());
                                }
                            }catch (JSONException ex){
                                //Exception payment not done. Show error
                                Mixpanel.trackMixpanel(mContext,"Fallo pago pack");
                                if(progressDialog!=null && progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                }
                                PopUp.showPromptCall(mContext,getString(R.string.error1),getString(R.string.error2),null);
                                Log.e("ParseHttpsCloud", "buyPack:payLead: " + result.getResult(),ex);
                            }
                        } else {
                            //Payment not done. Show error
                            Mixpanel.trackMixpanel(mContext,"Fallo pago pack");
                            if(progressDialog!=null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            PopUp.showPromptCall(mContext,getString(R.string.error1),getString(R.string.error2),null);
                            Log.e("ParseHttpsCloud", "buyPack:payLead: " + result.getResult());
                        }
                    } else {
                        //Exception in cloud code. Show error
                        Mixpanel.trackMixpanel(mContext,"Fallo pago pack");
                        if(progressDialog!=null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        PopUp.showPromptCall(mContext,getString(R.string.error1),getString(R.string.error2),null);
                        Log.e("ParseHttpsCloud", "cancelSubscription: RESULT NULL");
                    }
                }
            }.execute();
        }
        catch (JSONException e){
            e.printStackTrace();
            if(progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            PopUp.showPromptCall(mContext,getString(R.string.error1),getString(R.string.error2),null);
        }
    }

    private void packSuccessCallback(final ProgressDialog progressDialog){

        // Fetches the user again before finishing the purchase, so AutoBuy is edited on current
        // data and the done prompt reads the current nPayments.
        ParseUser.getCurrentUser().fetchInBackground((GetCallback<ParseUser>) (object, e) -> {
            if(e==null){
                // With the switch on, AutoBuy points to the bought pack row; with it off, an
                // existing AutoBuy is removed; otherwise nothing is saved. Both saves run without
                // a callback, so a failed save does not stop the flow.
                if(swPackAuto){
                    object.put("AutoBuy",rechargeList.get(packSelected));
                    object.saveInBackground();
                }
                else if(object.has("AutoBuy")){
                    object.remove("AutoBuy");
                    object.saveInBackground();
                }
                double price=rechargeList.get(packSelected).getDouble("Price");
                int leads=rechargeList.get(packSelected).getInt("Leads");
                int freeLeads=0;
                // totalLeads adds FreeLeads whenever that key is present, whatever nPayments is.
                // For example, Leads 10 and FreeLeads 2 send 12 to trackPackMixpanel.
                int totalLeads=leads;

                if(rechargeList.get(packSelected).has("FreeLeads")){
                    freeLeads=rechargeList.get(packSelected).getInt("FreeLeads");
                    totalLeads+=freeLeads;
                }
                Hubspot.updateUserInHubspot(false,false);
                AppEventsLogger.newLogger(mContext).logEvent("Compra realizada");
                // The purchase is logged at the pack's full Price in euros.
                AppEventsLogger.newLogger(mContext).logPurchase(BigDecimal.valueOf(price), Currency.getInstance("EUR"));
                Mixpanel.trackPackMixpanel(mContext,price,totalLeads);
                Emma.paymentDoneEmma();
                // The dialog is null when this is reached from onActivityResult, and the null
                // check covers that case.
                if(progressDialog!=null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // false selects the pack text in showPromptDone.
                showPromptDone(false,object);

            }else{
                if(progressDialog!=null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                PopUp.showPromptCall(mContext,getString(R.string.error1),getString(R.string.error2),null);
                Log.e("RechargeActivity", "currentUser:fetchInBackground: "+e.getMessage());
            }
        });
    }

    /**
     * Sends planId to createSecureSubscription and handles the same three statuses as buyPack. No
     * paymentId is kept, because after authentication onActivityResult expects Succeeded for the
     * plan.
     */
    private void buySubscription(final ProgressDialog progressDialog){
        try {
            Mixpanel.trackMixpanel(mContext,"Intentar pago suscripcion");
            // The Emma start event carries totalSubscription, the discounted base, whereas buyPack
            // passes the full Price.
            Emma.startPaymentEmma(ParseUser.getCurrentUser().getObjectId(),totalSubscription,rechargeList.get(packSelected).getObjectId(),rechargeList.get(packSelected).getString("Name"));
            JSONObject parameters = new JSONObject();
            parameters.put("planId",rechargeList.get(packSelected).getObjectId());
            new ParseHttpsCloud("createSecureSubscription", parameters){
                @Override
                protected void onPostExecute(CloudResponse result){
                    if(result != null) {
                        if (result.getType().equals("SUCCESS")) {
                            try{
                                JSONObject finalResult = new JSONObject(result.getResult()).getJSONObject("result");
                                String clientSecret = null;
                                if(finalResult.has("clientSecret")){
                                    clientSecret=finalResult.getString("clientSecret");
                                }
                                String status=finalResult.getString("status");
                                if(status.equals("succeeded")){
                                    //Payment done
                                    subscriptionSuccessCallback(progressDialog);
                                }else if(status.equals("requires_action")){
                                    //Require confirm payment
                                    mStripe.authenticatePayment(RechargeActivity.this,clientSecret);
                                    if(progressDialog!=null && progressDialog.isShowing()){
                                        progressDialog.dismiss();
                                    }
                                }
                                else{
                                    //Payment not done, show error1.
                                    Mixpanel.trackMixpanel(mContext,"Fallo pago suscripcion");
                                    if(progressDialog!=null && progressDialog.isShowing()){
                                        progressDialog.dismiss();
                                    }
                                    PopUp.showPromptCall(mContext,getString(R.string.error1),getString(R.string.error2),null);
                                    Log.e("buySubscription", result.getResult());
                                }
                            }catch (JSONException ex){
                                //Exception payment not done. Show error
                                Mixpanel.trackMixpanel(mContext,"Fallo pago suscripcion");
                                if(progressDialog!=null && progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                }
                                PopUp.showPromptCall(mContext,getString(R.string.error1),getString(R.string.error2),null);
                                Log.e("buySubscription", result.getResult());
                            }
                        }
                        //Payment not done. Show error
                        else {
                            Mixpanel.trackMixpanel(mContext,"Fallo pago suscripcion");
                            if(progressDialog!=null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            PopUp.showPromptCall(mContext,getString(R.string.error1),getString(R.string.error2),null);
                            Log.e("buySubscription", result.getResult());
                        }
                    }
                    //Exception in cloud code. Show error
                    else {
                        Mixpanel.trackMixpanel(mContext,"Fallo pago suscripcion");
                        if(progressDialog!=null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        PopUp.showPromptCall(mContext,getString(R.string.error1),getString(R.string.error2),null);
                        Log.e("ParseHttpsCloud", "cancelSubscription: RESULT NULL");
                    }
                }
            }.execute();
        }catch(JSONException e){
            e.printStackTrace();
            if(progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            PopUp.showPromptCall(mContext,getString(R.string.error1),getString(R.string.error2),null);
        }
    }

    /**
     * The tracking calls run before the user fetch, so they fire even when that fetch fails.
     */
    private void subscriptionSuccessCallback(final ProgressDialog progressDialog){
        Mixpanel.trackMixpanel(mContext,"Pago suscripcion realizado");
        Emma.paymentDoneEmma();
        Hubspot.updateUserInHubspot(false,false);


        ParseUser.getCurrentUser().fetchInBackground((GetCallback<ParseUser>) (object, e) -> {
            // The dialog is dismissed on both outcomes before any popup is shown.
            if(progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            if(e==null){
                showPromptDone(true,object);
            }else{
                PopUp.showPromptCall(mContext,getString(R.string.error1),getString(R.string.error2),null);
                Log.e("RechargeActivity", "createStripeSubscription: fetchInBackground: "+e.getMessage());
            }
        });
    }

    /**
     * Shows the closing popup. success true selects the subscription text; false selects the pack
     * text with its Leads count and any free bonus.
     */
    private void showPromptDone(boolean success,ParseUser currentuser){
        View promptView = LayoutInflater.from(this.mContext).inflate(R.layout.prompt_action_a, null);
        ImageView imIcon=promptView.findViewById(R.id.imIcon);
        TextView tvAction1=promptView.findViewById(R.id.tvAction1);
        TextView tvAction2=promptView.findViewById(R.id.tvAction2);
        TextView tvFree=promptView.findViewById(R.id.tvFree);
        Button btAction=promptView.findViewById(R.id.btAction);

        tvAction1.setTypeface(Typeface.createFromAsset(mContext.getAssets(),"Hurme/Hurme-Bold.otf"));
        tvAction2.setTypeface(Typeface.createFromAsset(mContext.getAssets(),"Hurme/Hurme-Regular.otf"));
        Typeface regular2=Typeface.createFromAsset(mContext.getAssets(),"Hurme/Hurme-Regular.otf");
        tvFree.setTypeface(regular2);
        btAction.setTypeface(regular2);
        //Construct alert
        final AlertDialog alertDialog = PopUp.generatePopUp(mContext,promptView, mContext.getResources().getColor(R.color.extraBlack), false);
        imIcon.setVisibility(View.VISIBLE);
        Picasso.get().load(R.drawable.ic_tick_circular).into(imIcon);
        imIcon.setColorFilter(ContextCompat.getColor(mContext,R.color.blueDark));
        btAction.setText(R.string.great);
        if(success){
            tvAction1.setText(R.string.subscriptionDone1);
            tvAction2.setText(R.string.subscriptionDone2);
        }
        else{
            tvAction1.setText(R.string.rechargePackDone1);
            tvAction2.setText(getString(R.string.rechargePackDone2,String.valueOf(rechargeList.get(packSelected).getInt("Leads"))));
            int freeLeads;
            // FreeLeads is used only when the refetched user's nPayments exceeds 1; with 0, 1 or
            // no key, FreeFTBLeads is shown.
            if(currentuser.has("nPayments") && currentuser.getInt("nPayments")>1){
                freeLeads=rechargeList.get(packSelected).getInt("FreeLeads");
            }else{
                freeLeads=rechargeList.get(packSelected).getInt("FreeFTBLeads");
            }
            if(freeLeads>0){
                promptView.findViewById(R.id.sectionFree).setVisibility(View.VISIBLE);
                tvFree.setText(getString(R.string.rechargePackDone3,freeLeads));
            }
        }
        // The button closes the popup and returns RESULT_OK to the caller through actionBack,
        // which finishes this screen.
        btAction.setOnClickListener(view -> {
            alertDialog.cancel();
            actionBack();
        });
    }
    //Show info for pack / subscription
    private void showInfo(){
        // The info icon shows info for the selected slot, which is the only slot whose icon is
        // visible. Slot 3 opens subscription info and any other slot opens pack info.
        if(packSelected!=3){
            startActivity(new Intent(getApplicationContext(),PackInfoActivity.class));
        }
        else{
            startActivity(new Intent(getApplicationContext(),SubscriptionInfoActivity.class));
        }
    }

    /*-----------------

           GENERIC METHODS

      --------------------------------------*/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code checkCard uses to open the card screen. On RESULT_OK the
        // purchase resumes through checkCard, which repeats the card lookup. The returned intent
        // must carry a FROM extra: PACK selects the pack path and any other value the subscription
        // path.
        if(requestCode==1000 && resultCode==RESULT_OK){
            checkCard(data.getStringExtra("FROM").equals("PACK"));

        }
        // Every result, including 1000, is also handed to Stripe. The return value is not checked;
        // the library decides whether the request code is one of its own.
        mStripe.onPaymentResult(requestCode, data,
                new ApiResultCallback<PaymentIntentResult>() {
                    @Override
                    public void onSuccess(PaymentIntentResult result) {
                        StripeIntent.Status status = result.getIntent().getStatus();
                        try{
                            // The expected status depends on the slot. The plan is finished once
                            // Stripe reports Succeeded; a pack must report RequiresConfirmation
                            // and is then confirmed on the server with the stored paymentId. Any
                            // other combination shows the error popup.
                            if(packSelected==3 && status==StripeIntent.Status.Succeeded){
                                // null is passed because the buy dialog was already dismissed
                                // before authentication started.
                                subscriptionSuccessCallback(null);
                            }else if(packSelected!=3 && status==StripeIntent.Status.RequiresConfirmation){
                                JSONObject params = new JSONObject();
                                params.put("paymentId",paymentId);
                                params.put("from","android");
                                new ParseHttpsCloud("confirmPack", params) {
                                    @Override
                                    protected void onPostExecute(CloudResponse result) {
                                        // The confirmPack reply must be SUCCESS and carry
                                        // result.status succeeded for the pack to reach
                                        // packSuccessCallback.
                                        if(result!=null && result.getType().equals("SUCCESS")) {
                                            try {
                                                JSONObject finalResult = new JSONObject(result.getResult()).getJSONObject("result");
                                                String status=finalResult.getString("status");
                                                if(status.equals("succeeded")){
                                                    packSuccessCallback(null);
                                                }else{
                                                    PopUp.showPromptCall(mContext,getString(R.string.error1),getString(R.string.error2),null);
                                                    Log.e("ParseHttpsCloud", "createStripeSubscription: stripe callback: ");
                                                }
                                            } catch (JSONException ex) {
                                                PopUp.showPromptCall(mContext,getString(R.string.error1),getString(R.string.error2),null);
                                                Log.e("ParseHttpsCloud", "createStripeSubscription: stripe callback: ",ex);
                                            }
                                        } else {
                                            PopUp.showPromptCall(mContext,getString(R.string.error1),getString(R.string.error2),null);
                                            Log.e("ParseHttpsCloud", "createStripeSubscription: stripe callback: ");
                                        }
                                    }
                                }.execute();
                            }else{
                                PopUp.showPromptCall(mContext,getString(R.string.error1),getString(R.string.error2),null);
                                Log.e(TAG,"createStripeSubscription: fetchInBackground: "+status);
                            }
                        }catch(JSONException e){
                            PopUp.showPromptCall(mContext,getString(R.string.error1),getString(R.string.error2),null);
                            Log.e(TAG,"createStripeSubscription: fetchInBackground: ",e);
                        }
                    }
                    @Override
                    public void onError(Exception e) {
                        PopUp.showPromptCall(mContext,getString(R.string.error1),getString(R.string.error2),null);
                        Log.e(TAG,"createStripeSubscription: fetchInBackground: "+e.getMessage(),e);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The back key goes through goBack, so it behaves the same as the on-screen back button.
        goBack();
    }

    /**
     * HomeInstance defaults to true. Only when it is stored as false is HomeActivity started
     * before this screen finishes; otherwise the screen just finishes.
     */
    private void goBack(){
        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(mContext);
        if(!prefs.getBoolean("HomeInstance",true)){
            startActivity(new Intent(mContext, HomeActivity.class));
        }
        finish();
    }

    /**
     * Returns RESULT_OK to the caller, reusing the launching intent and keeping JOB_ID when it was
     * present. It is reached only from the done popup after a successful purchase.
     */
    private void actionBack(){
        Intent newIntent=getIntent();
        if(getIntent().hasExtra("JOB_ID")){
            newIntent.putExtra("JOB_ID",getIntent().getStringExtra("JOB_ID"));
        }
        setResult(RESULT_OK, newIntent);
        finish();
    }

    /**
     * Looks for the user's PayCard row with Default true. If one is found, the purchase of the
     * chosen kind starts. If none exists, VinculateCardActivity opens with request code 1000. Any
     * other error shows the popup.
     */
    private void checkCard(final boolean isPack){
        final ProgressDialog progressDialog=new ProgressDialog(mContext);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.messageLoading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        ParseQuery<ParseObject> objectParseQuery = ParseQuery.getQuery("PayCard");
        objectParseQuery.whereEqualTo("Jober", ParseUser.getCurrentUser());
        objectParseQuery.whereEqualTo("Default", true);
        // getFirstInBackground reports a missing match as an OBJECT_NOT_FOUND error, so the second
        // branch covers both that code and a null row.
        objectParseQuery.getFirstInBackground((cardObjet, e) -> {
            if(e==null && cardObjet!=null){
                // The dialog is handed on to buyPack or buySubscription, which dismiss it on every
                // outcome.
                if(isPack){
                    buyPack(progressDialog);
                }else{
                    buySubscription(progressDialog);
                }
            }
            else if(e==null || e.getCode()==ParseException.OBJECT_NOT_FOUND){
                if(progressDialog.isShowing() && progressDialog!=null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                String from=isPack?"Comprar pack":"Suscripcion";
                Mixpanel.trackMixpanel(mContext,"Ir a añadir tarjeta","From",from);
                // The TYPE extra tells the card screen which kind of purchase sent the user there.
                String stringToSend=isPack?"FROM_PACKAGE_CHOOSEN":"FROM_SUSCRIPTION";
                Intent i=new Intent(mContext,VinculateCardActivity.class);
                i.putExtra("TYPE",stringToSend);
                startActivityForResult(i,1000);
            }
            else{
                if(progressDialog.isShowing() && progressDialog!=null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                PopUp.showPromptCall(mContext,getString(R.string.error1),getString(R.string.error2),null);
                Log.e(TAG,"goPayment: "+e.getMessage());
            }
            // startBuy is cleared once the card lookup answers, on every branch, which allows the
            // next confirm tap to call checkCard again.
            startBuy=false;
        });
    }
    //-----------------  MANAGEMENT of Buttons in the Activity  ---------------------------
    private class managementButtons implements View.OnClickListener {
        /**
         * Dispatches by view id. contRecharge0 to contRecharge3 select their slots, any imInfo id
         * shows info for the current slot, tvSubscription3 opens subscription info and btRecharge
         * starts the purchase.
         */
        @Override
        public void onClick(View view) {
            switch(view.getId()){
                case R.id.btBack:
                    goBack();
                    break;
                case R.id.contRecharge0:
                    pickContainer(0);
                    break;
                case R.id.contRecharge1:
                    pickContainer(1);
                    break;
                case R.id.contRecharge2:
                    pickContainer(2);
                    break;
                case R.id.contRecharge3:
                    pickContainer(3);
                    break;
                case R.id.imInfo0:
                case R.id.imInfo1:
                case R.id.imInfo2:
                case R.id.imInfo3:
                    showInfo();
                    break;
                case R.id.tvSubscription3:
                    // This link always opens subscription info, whatever slot is selected.
                    startActivity(new Intent(getApplicationContext(),SubscriptionInfoActivity.class));
                    break;
                case R.id.btRecharge:
                    // Goes through startBuy, which checks for the 500 marker and for an open
                    // prompt before doing anything.
                    startBuy();
                    break;
            }
        }
    }
}
