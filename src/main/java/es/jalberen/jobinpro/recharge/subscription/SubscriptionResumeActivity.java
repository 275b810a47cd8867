/*
 * Shows the current user's subscription plan and payment history, and lets the user cancel or
 * re-enable the subscription. onCreate binds views and fonts, then starts two independent
 * background Parse queries. setPlan fills in price, status and end date and chooses whether
 * btDisable or btEnable is visible. setSubscriptions loads up to 30 subscription payments into a
 * list whose rows open a receipt. The action buttons go through managementButtons to a
 * confirmation prompt, which reads the end date that setPlan stored and, on confirm, calls a
 * server cloud function; on success the user is re-fetched and the activity finishes with
 * RESULT_OK.
 */
package es.jalberen.jobinpro.recharge.subscription;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.adapters.AdapterListPayment;
import es.jalberen.jobinpro.mvp.model.CloudResponse;
import es.jalberen.jobinpro.mvp.model.PaymentObject;
import es.jalberen.jobinpro.resources.DateUtils;
import es.jalberen.jobinpro.resources.PopUp;
import es.jalberen.jobinpro.resources.parse.ParseHttpsCloud;
import es.jalberen.jobinpro.resources.tracking.Emma;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionResumeActivity extends AppCompatActivity implements AdapterView.OnItemClickListener{

    private static final String TAG = "SubscriptionResume";
    /**
     * The activity itself, kept as a Context so the anonymous classes and lambdas below can pass
     * it to dialogs, the adapter and the tracking calls without qualifying this.
     */
    private Context mContext = this;

    // CLASS VARIABLES
    private ParseObject subscription;
    /**
     * Backing list shared with the adapter: rows are appended in setSubscriptions and read by
     * position in onItemClick, so the list order is the on-screen order.
     */
    private ArrayList<PaymentObject> subscriptionItems = new ArrayList<>();
    private AdapterListPayment adapter;

    // DEFINE COMPONENTS
    private TextView tvSubscription2;
    private TextView tvSubscription3;
    private TextView tvSubscription4;
    private ListView subscriptionList;
    private RelativeLayout btDisable;
    private Button btEnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_resume);

        // DECLARE COMPONENTS
        RelativeLayout btBack = findViewById(R.id.btBack);

        TextView tvTitle = findViewById(R.id.tvTitle);
        btDisable = findViewById(R.id.btDisable);

        TextView tvDisable = findViewById(R.id.tvDisable);
        TextView tvSubscription1 = findViewById(R.id.tvSubscription1);
        tvSubscription2 = findViewById(R.id.tvSubscription2);
        tvSubscription3 = findViewById(R.id.tvSubscription3);
        tvSubscription4 = findViewById(R.id.tvSubscription4);
        subscriptionList = findViewById(R.id.subscriptionList);

        btEnable = findViewById(R.id.btEnable);

        // SETTING TYPEFACE
        Typeface tfb = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf");
        tvTitle.setTypeface(tfb);

        Typeface tfr = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvSubscription1.setTypeface(tfr);
        tvSubscription3.setTypeface(tfr);

        tfr = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvDisable.setTypeface(tfr);
        tvSubscription2.setTypeface(tfr);
        tvSubscription4.setTypeface(tfr);
        btEnable.setTypeface(tfr);

        // SETTING BUTTON LISTENERS
        subscriptionList.setOnItemClickListener(this);
        // The adapter wraps the same list instance that setSubscriptions later fills, so it can be
        // built before the query and attached to the ListView only once rows exist.
        adapter = new AdapterListPayment(mContext, subscriptionItems);

        // CALL SETTINGS FUNCTIONS
        setPlan();
        setSubscriptions();

        // SETTING INNER BUTTON LISTENERS
        btBack.setOnClickListener(new managementButtons());
        btDisable.setOnClickListener(new managementButtons());
        btEnable.setOnClickListener(new managementButtons());
    }

    private void setPlan() {
        // Finds the user's UserSubscription row by the objectId of the pointer stored on the
        // current user.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("UserSubscription");
        query.whereEqualTo("objectId",
                ParseUser.getCurrentUser().getParseObject("UserSubscription").getObjectId());
        // selectKeys trims the response to the active flag, the end date and the two plan prices,
        // and include returns the Plan pointer as a fetched object, so its Price can be read
        // below.
        query.selectKeys(Arrays.asList("Active", "EndDate", "Plan." + "Price", "Plan." + "FinalPrice"));
        query.include("Plan");
        query.getFirstInBackground((subscription, e) -> {
            if (e == null) {
                this.subscription = subscription;

                String amount;
                // A missing Plan or Price puts the literal text Error in the price field instead
                // of a formatted amount.
                if (subscription.has("Plan") && subscription.getParseObject("Plan").has("Price"))
                    amount = String.format(getString(R.string.qtEurMonth),
                            es.jalberen.jobinpro.resources.Number.calculateIVAString(
                                    subscription.getParseObject("Plan").getDouble("Price")));
                else amount = "Error";

                // A missing Active key counts as inactive, which shows the re-enable message and
                // only btEnable, so exactly one of the two action buttons is visible after this
                // runs.
                if (subscription.has("Active") && subscription.getBoolean("Active")){
                    tvSubscription3.setText(R.string.subscriptionResume3);
                    btDisable.setVisibility(View.VISIBLE);
                    btEnable.setVisibility(View.GONE);
                } else {
                    tvSubscription3.setText(R.string.subscriptionResume5);
                    btDisable.setVisibility(View.GONE);
                    btEnable.setVisibility(View.VISIBLE);
                }

                Calendar date = Calendar.getInstance();
                date.setTime(subscription.getDate("EndDate"));

                tvSubscription2.setText(amount);
                // Day and year print as unpadded integers around the month name from DateUtils, so
                // day 5 shows as 5 and not 05; the French locale is passed explicitly instead of
                // the device default.
                tvSubscription4.setText(String.format(Locale.FRANCE, "%d %s %d", date.get(Calendar.DAY_OF_MONTH),
                        es.jalberen.jobinpro.resources.DateUtils.getNameMonth(date), date.get(Calendar.YEAR)));
            } else Log.e(TAG, "setPlan: " + e.getMessage());
        });
    }

    private void setSubscriptions() {
        // CREATE A PROGRESS DIALOG
        ProgressDialog pd = new ProgressDialog(mContext);
        pd.setIndeterminate(true);
        pd.setMessage(getString(R.string.messageLoading));
        pd.setCancelable(false);
        pd.show();

        // QUERY
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Payments");
        // Only this user's payments of type subscription, newest first, capped at 30 rows.
        query.whereEqualTo("User", ParseUser.getCurrentUser());
        query.whereEqualTo("Type", "subscription");
        query.selectKeys(Arrays.asList("Type", "nLeads", "Price", "Receipt"));
        query.setLimit(30);
        query.orderByDescending("createdAt");
        // The lambda parameter subscriptionList shadows the ListView field, which is why the field
        // is reached through this below.
        query.findInBackground((subscriptionList, e) -> {
            if (e == null) {
                for(ParseObject s : subscriptionList){
                    subscriptionItems.add(PaymentObject.getPaymentSubscriptionInstance(s));
                }
                // The adapter is attached only on success; on error the list stays empty and has
                // no adapter, leaving only the log entry.
                this.subscriptionList.setAdapter(adapter);
            } else Log.e(TAG,"setSubscriptions " + e.getMessage());

            // DISMISS PROGRESS DIALOG
            if(pd != null && pd.isShowing()) pd.dismiss();
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row opens the receipt prompt only when its type is subscription and its URL is not the
        // marker noURL; any other tap does nothing.
        if (subscriptionItems.get(position).getType().equals("subscription")
                && !subscriptionItems.get(position).getUrl().equals("noURL"))
            PopUp.showPromptReceipt(mContext, subscriptionItems.get(position).getUrl());
    }

    /**
     * Show a prompt to confirm that want cancel its subscription
     */
    private void showPromptCancelSubscription() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.prompt_action_b, null);

        TextView tvAction1 = view.findViewById(R.id.tvAction1);
        TextView tvAction2 = view.findViewById(R.id.tvAction2);
        Button btAction = view.findViewById(R.id.btAction);
        Button btCancel = view.findViewById(R.id.btCancel);

        // The bold face goes to the prompt title, the regular face to the body text and both
        // buttons.
        Typeface tfb = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Bold.otf");
        tvAction1.setTypeface(tfb);

        Typeface tfr = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvAction2.setTypeface(tfr);

        tfr = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        btAction.setTypeface(tfr);
        btCancel.setTypeface(tfr);

        // CREATE AND GENERATE A DIALOG
        AlertDialog promptCancelSubscription;
        promptCancelSubscription = PopUp.generatePopUp(mContext, view,
                mContext.getResources().getColor(R.color.extraBlack), true);

        // MODIFY COMPONENTS
        tvAction1.setText(R.string.disableSubscription1);
        // The body is filled with the value DateUtils.daysFrom computes between the stored EndDate
        // and the current time, so setPlan must already have stored the subscription.
        tvAction2.setText(getString(R.string.disableSubscription2,
                DateUtils.daysFrom(subscription.getDate("EndDate"), Calendar.getInstance().getTime())));

        btAction.setText(R.string.disable);
        // The prompt is closed first, then cancelSubscription shows its own non-cancelable
        // progress dialog while the request runs.
        btAction.setOnClickListener(v -> {
            promptCancelSubscription.cancel();
            cancelSubscription();
        });

        btCancel.setOnClickListener(v -> promptCancelSubscription.cancel());
    }

    /**
     * This function cancels the current User's subscription. To do this it calls to
     * function "cancelStripeSubscription" from Parse Server. If it completes the call
     * successfully it retreives the another time the user from Parse Server to figure
     * out the new state of it
     */
    private void cancelSubscription() {
        // CREATE AND SHOW
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.messageLoading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // An empty parameter object, so the cloud call sends no arguments of its own.
        JSONObject parameters = new JSONObject();
        // The JSONException catch is legal only because the ParseHttpsCloud constructor or execute
        // declares it; on that path the spinner is closed and the generic error prompt is shown.
        try {
            new ParseHttpsCloud("cancelStripeSubscription", parameters){
                @Override
                protected void onPostExecute(CloudResponse result) {
                    // There are three outcomes: a null result, a non-SUCCESS type, or SUCCESS; the
                    // first two both close the spinner and show the same error prompt, each with
                    // its own log message.
                    if (result != null) {
                        if (result.getType().equals("SUCCESS")){
                            Mixpanel.trackMixpanel(mContext, "Suscripcion cancelada");
                            Emma.trackEmma("suscripcion_cancelada");

                            // After the server change, the current user is fetched again so its
                            // cached fields match the new state; the spinner stays up until this
                            // fetch ends, whatever its outcome.
                            ParseUser.getCurrentUser().fetchInBackground((object, e) -> {
                                if (e == null) {
                                    Intent intent = getIntent();
                                    // Returns RESULT_OK to the activity that started this one for
                                    // a result; if the fetch fails, the screen stays open and
                                    // shows the error prompt instead.
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    PopUp.showPromptCall(mContext, getString(R.string.error1),
                                            getString(R.string.error2), null);
                                    Log.e("ParseHttpsCloud", "cancelSubscription: fetchInBackground: "
                                            + e.getMessage());
                                }
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                            });

                        } else {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();

                            PopUp.showPromptCall(mContext, getString(R.string.error1),
                                    getString(R.string.error2), null);
                            Log.e("ParseHttpsCloud", "cancelSubscription: " + result.getResult());
                        }
                    } else {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        PopUp.showPromptCall(mContext, getString(R.string.error1),
                                getString(R.string.error2), null);
                        Log.e("ParseHttpsCloud", "cancelSubscription: RESULT NULL");
                    }
                }
            }.execute();
        } catch (JSONException e) {
            e.printStackTrace();

            // DISMISS IF IS SHOWING
            if (progressDialog.isShowing()) progressDialog.dismiss();

            PopUp.showPromptCall(mContext, getString(R.string.error1), getString(R.string.error2), null);
        }
    }

    /**
     * Show a prompt to confirm that want re-enable disabled subscription
     */
    private void showPromptEnableSubscription() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.prompt_action_e, null);

        TextView tvAction1 = view.findViewById(R.id.tvAction1);
        TextView tvAction2 = view.findViewById(R.id.tvAction2);
        Button btAction = view.findViewById(R.id.btAction);
        Button btCancel = view.findViewById(R.id.btCancel);

        Typeface tfb = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Bold.otf");
        tvAction1.setTypeface(tfb);

        Typeface tfr = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvAction2.setTypeface(tfr);

        tfr = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        btAction.setTypeface(tfr);
        btCancel.setTypeface(tfr);

        // CREATE AND GENERATE A DIALOG
        AlertDialog promptCancelSubscription;
        promptCancelSubscription = PopUp.generatePopUp(mContext, view,
                mContext.getResources().getColor(R.color.extraBlack), true);

        // GET DATE
        Calendar date = Calendar.getInstance();
        // Needs the subscription stored by setPlan, like the cancel prompt.
        date.setTime(subscription.getDate("EndDate"));

        // MODIFY COMPONENTS
        tvAction1.setText(R.string.reEnableSubscription1);
        // Only the day of month of EndDate goes into reEnableSubscription2; the month and year are
        // not passed.
        tvAction2.setText(String.format(getString(R.string.reEnableSubscription2),
                date.get(Calendar.DAY_OF_MONTH)));

        btAction.setText(R.string.subscriptionResume6);
        // Same order as the cancel prompt: close this dialog, then start the request with its own
        // spinner.
        btAction.setOnClickListener(v -> {
            promptCancelSubscription.cancel();
            enableSubscription();
        });

        btCancel.setOnClickListener(v -> promptCancelSubscription.cancel());
    }

    /**
     * This function re-enables the current User's subscription. To do this it calls to
     * function "reactivateStripeSubscription" from Parse Server. If it completes the call
     * successfully it retreives the another time the user from Parse Server to figure
     * out the new state of it
     */
    private void enableSubscription() {
        // CREATE AND SHOW
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.messageLoading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        JSONObject parameters = new JSONObject();
        try {
            // Follows cancelSubscription step for step; only the cloud function name, the tracking
            // events and the log messages differ.
            new ParseHttpsCloud("reactivateStripeSubscription", parameters){
                @Override
                protected void onPostExecute(CloudResponse result) {
                    if (result!=null){
                        if (result.getType().equals("SUCCESS")){
                            // SEND MIXPANEL EVENT
                            Mixpanel.trackMixpanel(mContext, "Suscripcion reactivada");
                            Emma.trackEmma("suscripcion_reactivada");

                            // A successful reactivation also re-fetches the user before finishing,
                            // keeping the spinner up until the fetch returns.
                            ParseUser.getCurrentUser().fetchInBackground((object, e) -> {
                                if (e == null) {
                                    Intent intent = getIntent();
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    PopUp.showPromptCall(mContext, getString(R.string.error1),
                                            getString(R.string.error2), null);
                                    Log.e("ParseHttpsCloud", "enableSubscription: fetchInBackground: "
                                            + e.getMessage());
                                }
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                            });

                        } else {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();

                            PopUp.showPromptCall(mContext, getString(R.string.error1),
                                    getString(R.string.error2), null);
                            Log.e("ParseHttpsCloud", "enableSubscription: " + result.getResult());
                        }
                    } else {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        PopUp.showPromptCall(mContext, getString(R.string.error1),
                                getString(R.string.error2), null);
                        Log.e("ParseHttpsCloud", "enableSubscription: RESULT NULL");
                    }
                }
            }.execute();
        } catch (JSONException e) {
            e.printStackTrace();

            // DISMISS IF IS SHOWING
            if (progressDialog.isShowing()) progressDialog.dismiss();

            PopUp.showPromptCall(mContext, getString(R.string.error1), getString(R.string.error2), null);
        }
    }

    private class managementButtons implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Routes on the view id of the tapped button; an id not listed here falls through and
            // nothing happens.
            switch (v.getId()) {
                case R.id.btBack:
                    finish();
                    break;

                case R.id.btDisable:
                    showPromptCancelSubscription();
                    break;

                case R.id.btEnable:
                    showPromptEnableSubscription();
                    break;
            }
        }
    }
}
