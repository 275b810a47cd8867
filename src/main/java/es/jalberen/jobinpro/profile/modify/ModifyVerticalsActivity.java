/*
 * Lets the signed-in user pick which active top-level verticals they work in, and replaces their
 * Task rows in Parse with that selection. On create, DownloadVerticals loads the user's Task types
 * and the Verticales list, marks each vertical as in or off, and hands the list to
 * AdapterVerticals. Saving runs as a chain of background callbacks. checkSubscription refetches
 * the user; a subscriber's required plan comes from a cloud function and is compared with the
 * active plan, and a different plan is offered in a prompt that can start a plan change, which may
 * need Stripe authentication that returns through onActivityResult. The chain ends in
 * uploadVerticals or an error prompt, and these clear startToUpload, the flag that blocks a second
 * save while one is running.
 */
package es.jalberen.jobinpro.profile.modify;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.StripeIntent;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.adapters.AdapterVerticals;
import es.jalberen.jobinpro.mvp.model.CloudResponse;
import es.jalberen.jobinpro.mvp.model.VerticalObject;
import es.jalberen.jobinpro.resources.PopUp;
import es.jalberen.jobinpro.resources.dividers.GridDivider;
import es.jalberen.jobinpro.resources.parse.ParseHttpsCloud;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyVerticalsActivity extends AppCompatActivity {

    private static final String TAG = "ModifyVerticals";

    /**
     * Set at construction to the activity itself, so the dialogs, toasts, prompts and adapter
     * built from it are tied to this activity rather than to the application.
     */
    private Context mContext = this;

    private RecyclerView recyclerVerticals;

    /**
     * The user's Task rows as fetched at load time, with only the Type key selected.
     * uploadVerticals deletes all of them after the new rows are saved, so the user's tasks are
     * replaced by the selection rather than merged with it.
     */
    private ArrayList<ParseObject> taskDownloaded = new ArrayList<>();
    /**
     * One entry per active top-level vertical, in ascending Order, flagged in or off. The same
     * list is handed to AdapterVerticals and is later read by getVerticalsSelected and
     * uploadVerticals, so the selection is taken from these objects at save time.
     */
    private ArrayList<VerticalObject> taskList = new ArrayList<>();
    /**
     * Guards the save chain. It is set when a save or a plan change starts and cleared on each
     * failure, before the plan prompt is shown and when uploadVerticals finishes, so further taps
     * on save do nothing while requests are running.
     */
    private boolean startToUpload = false;

    /**
     * Used to authenticate a payment that needs a further step, and to turn that step's activity
     * result back into a payment status in onActivityResult.
     */
    private Stripe mStripe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_verticals);

        // init stores the publishable key globally, and the next line reads it back to build the
        // Stripe client used for payment authentication.
        PaymentConfiguration.init(this, "pk_live_YOUR_PUBLISHABLE_KEY");
        mStripe = new Stripe(this, PaymentConfiguration.getInstance(this).getPublishableKey());

        RelativeLayout btBack = findViewById(R.id.btBack);
        TextView tvTitle = findViewById(R.id.tvTitle);
        recyclerVerticals = findViewById(R.id.recyclerVerticals);
        Button btVerticals = findViewById(R.id.btVerticals);

        // The save button gets the regular face and the title the bold one; each face is loaded
        // from the app's assets.
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        btVerticals.setTypeface(tf);
        tf = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Bold.otf");
        tvTitle.setTypeface(tf);

        // Verticals are laid out in a single vertical list, with GridDivider spacing taken from
        // the grid_offset_job dimension.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        recyclerVerticals.setLayoutManager(mLayoutManager);
        GridDivider mDividerItemDecoration = new GridDivider(mContext, R.dimen.grid_offset_job);
        recyclerVerticals.addItemDecoration(mDividerItemDecoration);

        btVerticals.setText(R.string.saveChanges);

        // Loading starts before the button listeners are attached and fills taskList
        // asynchronously. If save is tapped before the data arrives, no vertical is selected, so
        // uploadVerticals reaches its zero-count branch and only shows the introVertical message.
        DownloadVerticals();

        final SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The help overlay is shown only while this flag is missing or true. It is cleared right
        // after the overlay is shown, so it appears on the first opening only, even if the user
        // never taps it away.
        boolean FirstTime = mPreferences.getBoolean("FirstModifyVerticals", true);
        if(FirstTime){
            final RelativeLayout btInfo = findViewById(R.id.btInfo);
            final TextView tvInfo1 = findViewById(R.id.tvInfo1);
            final TextView tvInfo2 = findViewById(R.id.tvInfo2);
            tvInfo1.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf"));
            tvInfo2.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf"));

            btInfo.setVisibility(View.VISIBLE);
            tvInfo1.setText(R.string.infoRegisterVerticals1);
            tvInfo2.setText(R.string.infoRegisterVerticals2);
            // Tapping the overlay hides it; nothing else depends on it.
            btInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btInfo.setVisibility(View.GONE);
                }
            });

            // apply writes the flag asynchronously, which is enough because it is read again only
            // on a later opening.
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("FirstModifyVerticals", false);
            editor.apply();
        }

        // Both buttons share one listener class, which dispatches on the clicked view's id.
        btBack.setOnClickListener(new managementButtons());
        btVerticals.setOnClickListener(new managementButtons());
    }

    /**
     * Back closes the screen without setting a result. Save starts the subscription check, unless
     * a save is already running.
     */
    private class managementButtons implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btBack:
                    finish();
                    break;
                case R.id.btVerticals:
                    // Check-and-set on startToUpload, so a second tap while a save is in progress
                    // does not start a second chain.
                    synchronized (this){
                        if(!startToUpload){
                            startToUpload = true;
                            checkSubscription();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Two chained queries fill the screen: the user's tasks first, then the verticals. A
     * non-cancelable progress dialog blocks the screen until the chain ends in success or in an
     * error toast.
     */
    private void DownloadVerticals(){
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.messageLoading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        ParseQuery<ParseObject> queryTask = ParseQuery.getQuery("Task");
        // Only the current user's tasks are fetched, and only their Type. The returned objects
        // still carry their ids, which is all the later deleteAllInBackground needs.
        queryTask.whereEqualTo("User", ParseUser.getCurrentUser());
        queryTask.selectKeys(Collections.singletonList("Type"));
        queryTask.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(final List<ParseObject> taskArray, ParseException e) {
                if(e == null){

                    // Kept for the whole session so that a save can delete exactly these rows once
                    // the new ones exist.
                    taskDownloaded.addAll(taskArray);

                    // Top-level verticals only: active, with neither a Partner nor a Father
                    // pointer, sorted by ascending Order, and fetching just Type and Icon.
                    ParseQuery<ParseObject> queryVerticals = ParseQuery.getQuery("Verticales");
                    queryVerticals.selectKeys(Arrays.asList("Type", "Icon"));
                    queryVerticals.orderByAscending("Order");
                    queryVerticals.whereEqualTo("Active", true);
                    queryVerticals.whereDoesNotExist("Partner");
                    queryVerticals.whereDoesNotExist("Father");
                    queryVerticals.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> verticalArray, ParseException e) {
                            if(e == null){
                                // Each vertical's Type is compared with the Type of every
                                // downloaded task; a match gives an in instance, otherwise an off
                                // instance. For example, with task types [A, C] and verticals [A,
                                // B, C], the list becomes A in, B off, C in.
                                for(ParseObject vertical : verticalArray){
                                    boolean isVertical = false;

                                    for(ParseObject task : taskArray){
                                        if(task.getString("Type").equals(vertical.getString("Type"))) {
                                            taskList.add(VerticalObject.getVerticalInInstance(vertical));
                                            isVertical = true;
                                        }
                                    }
                                    if(!isVertical)
                                        taskList.add(VerticalObject.getVerticalOffInstance(vertical));
                                }

                                // The adapter is attached only when both queries succeed; on
                                // failure taskList stays empty and the list is not shown.
                                recyclerVerticals.setAdapter(new AdapterVerticals(mContext, taskList));
                            }
                            else{
                                Toast.makeText(getApplicationContext(), getString(R.string.error1), Toast.LENGTH_LONG).show();
                                Log.e(TAG, "DownloadVerticals:queryTasks:queryVerticals: " + e.getMessage());
                            }
                            // The dialog is dismissed after either outcome of the verticals query.
                            if (progressDialog.isShowing())
                                if (progressDialog !=null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                        }
                    });
                }
                else{
                    // If the tasks query fails, the verticals query never runs, so the screen
                    // stays empty and only the error toast is shown.
                    Toast.makeText(getApplicationContext(), getString(R.string.error1), Toast.LENGTH_LONG).show();
                    Log.e(TAG, "DownloadVerticals:queryTasks: " + e.getMessage());
                    if (progressDialog.isShowing())
                        if (progressDialog !=null && progressDialog.isShowing())
                            progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Refetches the user so subscription fields are current; a subscriber's plan is checked against
     * the chosen verticals first, anyone else proceeds to the save.
     */
    private void checkSubscription() {
        // This dialog travels down the whole chain and is dismissed by whichever step ends it,
        // whether uploadVerticals, an error path or a Stripe hand-off.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.messageLoading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        ParseUser currentUser = ParseUser.getCurrentUser();
        // The user is refetched so that the UserSubscription pointer, and
        // getActualSubscriptionPlan's later read of it, reflect the server and not a cached copy.
        currentUser.fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                ParseUser parseUser = (ParseUser) object;
                if(e == null){
                    // A user without a subscription pointer skips the plan check and saves
                    // directly. A subscriber first has the selected vertical names checked against
                    // their plan.
                    if(parseUser.has("UserSubscription"))
                        checkNewSubscription(getVerticalsSelected(), progressDialog);
                    else
                        uploadVerticals(progressDialog);
                }
                else{
                    // A failed refetch aborts the save and clears the flag, so the button works
                    // again.
                    if (progressDialog !=null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    startToUpload = false;
                    Toast.makeText(getApplicationContext(), getString(R.string.error1), Toast.LENGTH_LONG).show();
                    Log.e(TAG, "checkSubscription: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Collects the names of the verticals flagged in, in taskList order. It returns an empty list
     * when nothing is selected or the list has not loaded.
     */
    private ArrayList<String> getVerticalsSelected() {
        ArrayList<String> verticalNames = new ArrayList<>();

        for(VerticalObject verticalObject : taskList) {
            if (verticalObject.isInTasks())
                verticalNames.add(verticalObject.getNameVertical());
        }

        return verticalNames;
    }

    /**
     * The getUserSubscriptionPlanId cloud function receives the selected names and returns the id
     * of the plan that selection requires; that id is then compared with the active plan.
     */
    private void checkNewSubscription(ArrayList<String> verticalNames, final ProgressDialog progressDialog) {
        Map<String, Object> params = new HashMap<>();
        params.put("verticalNames", verticalNames);
        ParseCloud.callFunctionInBackground("getUserSubscriptionPlanId", params,
                new FunctionCallback<String>() {
                    public void done(String newSubscriptionId, ParseException e) {
                        if (e == null){
                            getActualSubscriptionPlan(newSubscriptionId, progressDialog);
                        }
                        else{
                            // On failure the flag is cleared before the dialog closes, and an
                            // error prompt is shown; nothing is saved.
                            startToUpload = false;
                            if (progressDialog !=null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            PopUp.showPromptCall(mContext, getString(R.string.error1), getString(R.string.error2), null);
                            Log.e("checkNewSubscription", e.getMessage());
                        }
                    }
                });
    }

    /**
     * Loads the user's active UserSubscription with its Plan included. The same plan id means the
     * selection fits and the save goes ahead. A different id leads to the change prompt, and a
     * subscription without a Plan saves directly.
     */
    private void getActualSubscriptionPlan(final String newSubscriptionId, final ProgressDialog progressDialog) {
        ParseQuery<ParseObject> querySubscription = ParseQuery.getQuery("UserSubscription");
        // The pointer read here was refreshed by the fetch in checkSubscription, which is why this
        // step runs after it.
        querySubscription.whereEqualTo("objectId", ParseUser.getCurrentUser().getParseObject("UserSubscription").getObjectId());
        querySubscription.whereEqualTo("Active", true);
        querySubscription.include("Plan");
        querySubscription.orderByDescending("createdAt");
        // getFirstInBackground reports an error when no row matches, so a subscription that is no
        // longer Active ends in the error branch, not in a null object.
        querySubscription.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject userSubscription, ParseException e) {
                if (e == null) {
                    if(userSubscription.has("Plan")){
                        if(userSubscription.getParseObject("Plan").getObjectId().equals(newSubscriptionId))
                            uploadVerticals(progressDialog);
                        else
                            getNewSubscriptionPlan(newSubscriptionId, progressDialog);
                    }
                    else uploadVerticals(progressDialog);
                }
                else {
                    startToUpload = false;
                    if (progressDialog !=null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    PopUp.showPromptCall(mContext, getString(R.string.error1), getString(R.string.error2), null);
                    Log.e(TAG, "getActualSubscriptionPlan: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Fetches the required plan so its prices can be shown. The progress dialog is closed and the
     * flag cleared before the prompt, because the user may cancel; the verticals are saved only
     * after a successful plan change.
     */
    private void getNewSubscriptionPlan(final String newSubscriptionId, final ProgressDialog progressDialog) {
        ParseQuery<ParseObject> querySubscriptionPlan = ParseQuery.getQuery("SubscriptionPlan");
        querySubscriptionPlan.whereEqualTo("objectId", newSubscriptionId);
        querySubscriptionPlan.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject newSubscriptionPlan, ParseException e) {
                if (progressDialog !=null && progressDialog.isShowing())
                    progressDialog.dismiss();
                startToUpload = false;
                if(e == null)
                    showPromptChangeSubscription(newSubscriptionPlan);
                else{
                    PopUp.showPromptCall(mContext, getString(R.string.error1), getString(R.string.error2), null);
                    Log.e(TAG, "getNewSubscriptionPlan: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Builds the plan-change prompt from the new plan's prices and wires its two buttons.
     * Accepting starts changeSubscription; cancelling saves nothing.
     */
    private void showPromptChangeSubscription(final ParseObject newSubscriptionPlan) {
        LayoutInflater li = LayoutInflater.from(mContext);
        View promptView = li.inflate(R.layout.prompt_subscription_modify, null);

        TextView tvTitle = promptView.findViewById(R.id.tvTitle);
        TextView tvSubtitle = promptView.findViewById(R.id.tvSubtitle);
        TextView tvPopModify2 = promptView.findViewById(R.id.tvPopModify2);
        TextView tvPopModify3 = promptView.findViewById(R.id.tvPopModify3);
        TextView tvPopModify4 = promptView.findViewById(R.id.tvPopModify4);
        TextView tvPopModify1 = promptView.findViewById(R.id.tvPopModify1);
        Button btAction = promptView.findViewById(R.id.btAction);
        Button btCancel = promptView.findViewById(R.id.btCancel);

        Typeface tf = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Bold.otf");
        tvTitle.setTypeface(tf);
        tf = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Regular.otf");
        tvSubtitle.setTypeface(tf);
        tvPopModify1.setTypeface(tf);
        tvPopModify4.setTypeface(tf);
        tf = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Regular.otf");
        tvPopModify2.setTypeface(tf);
        tvPopModify3.setTypeface(tf);
        btAction.setTypeface(tf);
        btCancel.setTypeface(tf);

        final AlertDialog alertDialog = PopUp.generatePopUp(mContext, promptView, getResources().getColor(R.color.extraBlack), false);

        // With FinalPrice, the prompt shows FinalPrice as the monthly amount, the Discount value,
        // and Price as the old price, each price passed through Number.calculateIVAString. Without
        // it, the discount lines are hidden and only Price is shown.
        if(newSubscriptionPlan.has("FinalPrice")){
            tvPopModify3.setVisibility(View.VISIBLE);
            tvPopModify4.setVisibility(View.VISIBLE);

            String price = getString(R.string.qtEurMonth, es.jalberen.jobinpro.resources.Number.calculateIVAString(newSubscriptionPlan.getDouble("FinalPrice")));
            String oldPrice = getString(R.string.changeSubscription4, es.jalberen.jobinpro.resources.Number.calculateIVAString(newSubscriptionPlan.getDouble("Price")));

            tvPopModify2.setText(price);
            tvPopModify3.setText(getString(R.string.qtEurDto, newSubscriptionPlan.getInt("Discount")));
            tvPopModify4.setText(oldPrice);
        }
        else{
            tvPopModify3.setVisibility(View.GONE);
            tvPopModify4.setVisibility(View.GONE);
            tvPopModify2.setText(getString(R.string.qtEurMonth, es.jalberen.jobinpro.resources.Number.calculateIVAString(newSubscriptionPlan.getDouble("Price"))));
        }

        // Accepting sets the flag again and starts the plan change; the prompt closes whether or
        // not a change was started.
        btAction.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                synchronized (this){
                    if(!startToUpload){
                        startToUpload = true;
                        changeSubscription(newSubscriptionPlan.getObjectId());
                    }
                }
                alertDialog.cancel();
            }
        });

        // Cancelling only closes the prompt; the flag was already cleared in
        // getNewSubscriptionPlan, so save can be tapped again.
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
    }

    /**
     * Asks the changeSecureSubscription cloud function to move the user to planId. The reply's
     * result object carries a status and, when present, a clientSecret, and the status decides
     * whether the verticals are saved, Stripe authentication is started, or an error is shown.
     */
    private void changeSubscription(String newSubscriptionId) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.messageLoading));
        progressDialog.setCancelable(false);
        progressDialog.show();


        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("planId", newSubscriptionId);

            new ParseHttpsCloud("changeSecureSubscription", jsonObject){
                @Override
                protected void onPostExecute(CloudResponse response) {
                    // A null response or any type other than SUCCESS goes straight to the error
                    // branch.
                    if(response != null && response.getType().equals("SUCCESS")){
                        try {
                            JSONObject responseJSON = new JSONObject(response.getResult());
                            responseJSON = responseJSON.getJSONObject("result");

                            String clientSecret = responseJSON.has("clientSecret")? responseJSON.getString("clientSecret"): null;
                            String status = responseJSON.getString("status");

                            // succeeded means the plan changed at once, so the user is refetched
                            // and the verticals saved. requires_action hands off to Stripe, and
                            // any other status aborts.
                            if (status.equals("succeeded"))
                                subscriptionSuccessCallback(progressDialog);
                            else if(status.equals("requires_action")){
                                // Starts Stripe's authentication screen for the payment. Its
                                // outcome arrives in onActivityResult, so the dialog is closed
                                // here and the flag stays set until that result is handled.
                                mStripe.authenticatePayment(ModifyVerticalsActivity.this, clientSecret);
                                if(progressDialog.isShowing())
                                    progressDialog.dismiss();
                            }
                            else {
                                startToUpload = false;
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                                PopUp.showPromptCall(mContext, getString(R.string.error1), getString(R.string.error2), null);
                                Log.e("ParseHttpsCloud", "changeSubscription: " + (response != null ? response.getResult() : null));
                            }
                        } catch (JSONException e) {
                            startToUpload = false;
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                            PopUp.showPromptCall(mContext, getString(R.string.error1), getString(R.string.error2), null);
                            Log.e("ParseHttpsCloud", "changeSubscription: " + (response != null ? response.getResult() : null));
                        }

                    }
                    else {
                        startToUpload = false;
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        PopUp.showPromptCall(mContext, getString(R.string.error1), getString(R.string.error2), null);
                        Log.e("ParseHttpsCloud", "changeSubscription: " + (response != null ? response.getResult() : null));
                    }
                }
            }.execute();
        } catch (JSONException e) {
            // JSONObject.put declares JSONException, so this branch cleans up the same way as a
            // failed request, though it is not expected with a string value.
            startToUpload = false;
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            PopUp.showPromptCall(mContext, getString(R.string.error1), getString(R.string.error2), null);

            e.printStackTrace();
        }
    }

    /**
     * Every activity result is passed to Stripe, which handles only its own payment requests. A
     * Succeeded intent opens a new progress dialog, because the earlier one was closed at the
     * hand-off, and continues to the save; any other status or an error aborts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mStripe.onPaymentResult(requestCode, data,
                new ApiResultCallback<PaymentIntentResult>() {
                    @Override
                    public void onSuccess(PaymentIntentResult result) {
                        StripeIntent.Status status = result.getIntent().getStatus();
                        if(status == StripeIntent.Status.Succeeded) {
                            final ProgressDialog progressDialog = new ProgressDialog(ModifyVerticalsActivity.this);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setMessage(getString(R.string.messageLoading));
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            subscriptionSuccessCallback(progressDialog);
                        }
                        else{
                            // A failed or abandoned authentication clears the flag and shows the
                            // error prompt; no verticals are saved.
                            startToUpload = false;
                            PopUp.showPromptCall(mContext, getString(R.string.error1), getString(R.string.error2), null);
                            Log.e(TAG, "createStripeSubscription: stripe callback status: " + status);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        startToUpload = false;
                        PopUp.showPromptCall(mContext, getString(R.string.error1), getString(R.string.error2), null);
                        Log.e(TAG, "createStripeSubscription: fetchInBackground: " + e.getMessage(), e);
                    }
                });
    }

    /**
     * After a successful plan change, the user is refetched before the save so that its fields,
     * including Location copied into each new Task, come from the server.
     */
    private void subscriptionSuccessCallback(final ProgressDialog progressDialog) {
        ParseUser currentUser = ParseUser.getCurrentUser();
        currentUser.fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                ParseUser parseUser = (ParseUser) object;
                if(e == null)
                    uploadVerticals(progressDialog);
                else{
                    startToUpload = false;
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    PopUp.showPromptCall(mContext, getString(R.string.error1), getString(R.string.error2), null);
                    Log.e(TAG, "changeSubscription: fetchInBackground: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Replaces the user's tasks with the selection. One new Task is built per vertical flagged in,
     * with the user, the vertical's name as Type and the user's Location. The new rows are saved
     * first, and the downloaded ones are deleted only after that save succeeds.
     */
    private void uploadVerticals(final ProgressDialog progressDialog) {
        ParseUser currentUser = ParseUser.getCurrentUser();
        final ArrayList<ParseObject> taskArray = new ArrayList<>();
        final ArrayList<String> typeArray = new ArrayList<>();
        final ArrayList<String> oldTypeArray = new ArrayList<>();

        for(ParseObject oldTask : taskDownloaded){
            oldTypeArray.add(oldTask.getString("Type"));
        }

        // counter ends up equal to the number of selected verticals and becomes the user's Tasks
        // value.
        int counter = 0;

        for(VerticalObject verticalObject : taskList) {
            if(verticalObject.isInTasks()) {
                counter++;
                ParseObject task = new ParseObject("Task");
                task.put("User", currentUser);
                task.put("Type", verticalObject.getNameVertical());
                task.put("Location", currentUser.get("Location"));
                taskArray.add(task);
                typeArray.add(verticalObject.getNameVertical());
            }
        }
        // With no selection, nothing is written or deleted; the introVertical message asks the
        // user to pick at least one vertical.
        if(counter > 0){
            currentUser.put("Tasks", counter);
            // The Tasks count is saved on its own with no callback, so its outcome does not affect
            // the task save that follows.
            currentUser.saveInBackground();
            // Saving before deleting means a failure never leaves the user with no tasks. For
            // example, with old tasks [A, B] and a selection of [B, C], new B and C rows are
            // saved, and then the old A and B rows are deleted.
            ParseObject.saveAllInBackground(taskArray, new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if(e == null){
                        ParseObject.deleteAllInBackground(taskDownloaded, new DeleteCallback() {
                            @Override
                            public void done(ParseException e) {
                                if(e == null) {
                                    Intent i = new Intent();
                                    // RESULT_OK tells the calling screen that the verticals
                                    // changed before this one closes.
                                    setResult(RESULT_OK, i);
                                    finish();
                                }
                                else{
                                    // When deletion fails, both the old and the new rows exist.
                                    // Adding the new rows to taskDownloaded makes the next
                                    // successful save delete them along with the old ones.
                                    taskDownloaded.addAll(taskArray);
                                    Toast.makeText(mContext, R.string.error1, Toast.LENGTH_LONG).show();
                                    Log.e(TAG, "deleteAllInBackground: " + e.getMessage());
                                }
                                startToUpload = false;
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                            }
                        });
                    }
                    else{
                        // A failed save leaves the old tasks untouched; the flag is cleared so the
                        // user can try again.
                        Toast.makeText(mContext, R.string.error1, Toast.LENGTH_LONG).show();
                        Log.e(TAG, "saveAllInBackground: " + e.getMessage());
                        startToUpload = false;
                        if (progressDialog.isShowing())
                            if (progressDialog !=null && progressDialog.isShowing())
                                progressDialog.dismiss();
                    }
                }
            });
        }
        else{
            Toast.makeText(mContext, R.string.introVertical, Toast.LENGTH_LONG).show();
            startToUpload = false;
            if (progressDialog.isShowing())
                if (progressDialog !=null && progressDialog.isShowing())
                    progressDialog.dismiss();
        }
    }

}
