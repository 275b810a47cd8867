/*
 * Lists the current user's saved payment cards and lets the user delete a card or make one the
 * default. downloadCards queries PayCard objects whose Jober is the current user, newest first,
 * turns each into a CardObject, appends one empty entry and hands the list to a fresh
 * AdapterCards. showPromptDeleteCard and showPromptDefaultCard open a confirmation dialog.
 * Confirming runs deleteCard or setDefaultCard, which refetch the current user, call a server
 * function and, on success, reload the list through downloadCards. A result for request code 1000
 * with RESULT_OK also reloads the list.
 */
package es.jalberen.jobinpro.configuration.card;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.adapters.AdapterCards;
import es.jalberen.jobinpro.mvp.model.CardObject;
import es.jalberen.jobinpro.mvp.model.CloudResponse;
import es.jalberen.jobinpro.resources.PopUp;
import es.jalberen.jobinpro.resources.dividers.VerticalDivider;
import es.jalberen.jobinpro.resources.parse.ParseHttpsCloud;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CardActionActivity extends AppCompatActivity {

    private static final String TAG = "CardActionActivity";

    /**
     * The activity itself, passed to the adapter, the dialogs and the PopUp helpers that need a
     * context.
     */
    private Context mContext = this;

    /**
     * Kept as a field because the query callback sets a new adapter on it after each load.
     */
    private RecyclerView recyclerCardAction;

    /**
     * Replaced by each successful reload in downloadCards so repeated calls do not duplicate
     * cards.
     */
    private ArrayList<CardObject> cardList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_action);
        RelativeLayout btBack = (RelativeLayout) findViewById(R.id.btBack);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        TextView tvSubTitle = (TextView) findViewById(R.id.tvSubTitle);
        recyclerCardAction = (RecyclerView) findViewById(R.id.recyclerCardAction);

        tvTitle.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf"));
        tvSubTitle.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf"));

        // Lays out a vertical list, with spacing between items taken from the grid_offset_job
        // dimension.
        recyclerCardAction.setLayoutManager(new LinearLayoutManager(CardActionActivity.this));
        recyclerCardAction.addItemDecoration(new VerticalDivider(mContext, R.dimen.grid_offset_job));

        downloadCards();

        btBack.setOnClickListener(view -> finish());

    }

    private void downloadCards() {

        // Replaced in the callback rather than before the query, so the shown list stays intact
        // while loading.
        ProgressDialog progress = new ProgressDialog(CardActionActivity.this);
        // Not cancelable; both branches of the query callback dismiss it.
        progress.setIndeterminate(true);
        progress.setMessage(getString(R.string.messageLoading));
        progress.setCancelable(false);
        progress.show();

        ParseQuery<ParseObject> IQuery = ParseQuery.getQuery("PayCard");
        // Fetches only cards whose Jober pointer is the logged-in user, with the most recently
        // created first.
        IQuery.whereEqualTo("Jober", ParseUser.getCurrentUser());
        IQuery.orderByDescending("createdAt");

        IQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> object, ParseException e) {
                if (e == null) {

                    cardList = new ArrayList<>();

                    // Example: three PayCard rows give a list of four entries, the three cards in
                    // query order followed by the empty entry.
                    for(int i=0; i<object.size(); i++){
                        cardList.add(CardObject.getCardInstance(object.get(i)));
                    }

                    // The empty entry is added even when the query returns no rows, so the adapter
                    // always receives at least one item.
                    cardList.add(CardObject.getCardEmpty());

                    // A new adapter is built on every load instead of updating the old one, so the
                    // adapter always holds the freshly built list.
                    AdapterCards cardAdapter = new AdapterCards(mContext, cardList);
                    recyclerCardAction.setAdapter(cardAdapter);

                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }

                } else {

                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }

                    // On failure the list keeps what it showed before, and the error is reported
                    // only by a toast and a log line.
                    Toast.makeText(getApplicationContext(), getString(R.string.error1), Toast.LENGTH_LONG).show();

                    Log.e(TAG, "downloadCard: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Builds the delete confirmation from prompt_action_d; nothing is deleted until the action
     * button is tapped.
     */
    public void showPromptDeleteCard(String cardId) {

		/* Custom Prompt Action */

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View promptView = inflater.inflate(R.layout.prompt_action_d, null);

        TextView tvAction1 = (TextView) promptView.findViewById(R.id.tvAction1);
        TextView tvAction2 = (TextView) promptView.findViewById(R.id.tvAction2);
        Button btAction = (Button) promptView.findViewById(R.id.btAction);
        Button btCancel = (Button) promptView.findViewById(R.id.btCancel);

        tvAction1.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Bold.otf"));
        tvAction2.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf"));

        Typeface myCustomFont = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        btAction.setTypeface(myCustomFont);
        btCancel.setTypeface(myCustomFont);

        int color = mContext.getResources().getColor(R.color.extraBlack);

        // The dialog is built from promptView before the texts below are set; the texts still show
        // because they are set on the same view objects.
        final AlertDialog alertD = PopUp.generatePopUp(mContext, promptView, color, true);

        tvAction1.setText(R.string.deleteCard1);
        tvAction2.setText(R.string.deleteCard2);
        btAction.setText(R.string.delete);

        // deleteCard shows its own progress dialog, so the prompt closes right after the call
        // without waiting for the result.
        btAction.setOnClickListener(view -> {

            deleteCard(cardId);

            alertD.cancel();
        });

        btCancel.setOnClickListener(view -> alertD.cancel());

    }

    private void deleteCard(String cardId){

        ProgressDialog progress = new ProgressDialog(CardActionActivity.this);
        progress.setIndeterminate(true);
        progress.setMessage(getString(R.string.messageLoading));
        progress.setCancelable(false);
        progress.show();

        // The current user is refetched before the delete request; the fetched object itself is
        // not used afterward.
        ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {

                if (e == null) {

                    try {

                        JSONObject params = new JSONObject();
                        // The card id is sent as a JSON body under cardId, whereas setDefaultCard
                        // sends it under paycardId through ParseCloud.
                        params.put("cardId", cardId);

                        ParseHttpsCloud parseHttpsCloud = new ParseHttpsCloud("deleteStripeCard", params){

                            // Receives the server's reply. A null response, or any type other than
                            // SUCCESS, ends in the generic error prompt.
                            @Override
                            protected void onPostExecute(CloudResponse response) {

                                if(response != null) {

                                    if(response.getType().equals("SUCCESS")){

                                        // On success the list is reloaded, which opens a second
                                        // progress dialog before this one is dismissed below.
                                        downloadCards();

                                        Mixpanel.trackMixpanel(mContext, "Tarjeta eliminada");

                                    }
                                    else {

                                        PopUp.showPromptCall(mContext, getString(R.string.error1),getString(R.string.error2), null);

                                        Log.e("ParseHttpsCloud", "deleteStripeCustomer: " + response.getResult());
                                    }

                                    // Dismissed in both the success and failure branches of a
                                    // non-null response.
                                    if (progress != null && progress.isShowing()) {
                                        progress.dismiss();
                                    }
                                }
                                else {

                                    if (progress != null && progress.isShowing()) {
                                        progress.dismiss();
                                    }

                                    PopUp.showPromptCall(mContext, getString(R.string.error1),getString(R.string.error2), null);

                                    Log.e("ParseHttpsCloud", "deleteStripeCustomer: RESULT NULL");
                                }

                            }
                        };

                        // Nothing is sent until execute is called; the progress dialog stays up
                        // until onPostExecute or the catch block below dismisses it.
                        parseHttpsCloud.execute();

                    } catch (JSONException ex) {

                        // Reached if building the request throws a JSONException; the dialog is
                        // closed and the generic error is shown.
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }

                        PopUp.showPromptCall(mContext, getString(R.string.error1),getString(R.string.error2), null);

                        ex.printStackTrace();
                    }

                }else {

                    // Fetching the user failed, so no server call is made for this card.
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }

                    PopUp.showPromptCall(mContext, getString(R.string.error1),getString(R.string.error2), null);

                    Log.e(TAG, "deleteCard:fetchUser: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Uses the same dialog layout as the delete prompt, with default-card texts and an OK action.
     */
    public void showPromptDefaultCard(String cardId) {

		/* Custom Prompt Action */

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View promptView = inflater.inflate(R.layout.prompt_action_d, null);

        TextView tvAction1 = (TextView) promptView.findViewById(R.id.tvAction1);
        TextView tvAction2 = (TextView) promptView.findViewById(R.id.tvAction2);
        Button btAction = (Button) promptView.findViewById(R.id.btAction);
        Button btCancel = (Button) promptView.findViewById(R.id.btCancel);

        tvAction1.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Bold.otf"));
        tvAction2.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf"));

        Typeface myCustomFont = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        btAction.setTypeface(myCustomFont);
        btCancel.setTypeface(myCustomFont);

        int color = mContext.getResources().getColor(R.color.extraBlack);

        final AlertDialog alertD = PopUp.generatePopUp(mContext, promptView, color, true);

        tvAction1.setText(R.string.defaultCard1);
        tvAction2.setText(R.string.defaultCard2);
        btAction.setText(R.string.ok);

        btAction.setOnClickListener(view -> {

            // setDefaultCard shows its own progress dialog, so the prompt closes immediately.
            setDefaultCard(cardId);

            alertD.cancel();
        });

        btCancel.setOnClickListener(view -> alertD.cancel());

    }

    private void setDefaultCard(String cardId){

        ProgressDialog progress = new ProgressDialog(CardActionActivity.this);
        progress.setIndeterminate(true);
        progress.setMessage(getString(R.string.messageLoading));
        progress.setCancelable(false);
        progress.show();

        ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {

                if (e == null) {

                    HashMap<String, Object> params = new HashMap<>();
                    // The card id is sent under paycardId to the setDefaultPaycard cloud function.
                    params.put("paycardId", cardId);

                    ParseCloud.callFunctionInBackground("setDefaultPaycard", params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object result, ParseException e) {

                            if (e == null) {

                                // Reloads so the list reflects the new default; the list is
                                // replaced once the query succeeds.
                                downloadCards();

                            } else {

                                PopUp.showPromptCall(mContext, getString(R.string.error1),getString(R.string.error2), null);

                                Log.e(TAG, "setDefaultCard:setDefaultPaycard: " + e.getMessage());
                            }

                            // Dismissed after either outcome; on success, downloadCards has
                            // already opened its own dialog, which its query callback closes.
                            if (progress != null && progress.isShowing()) {
                                progress.dismiss();
                            }
                        }
                    });

                }else {

                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }

                    PopUp.showPromptCall(mContext, getString(R.string.error1),getString(R.string.error2), null);

                    Log.e(TAG, "setDefaultCard:fetchUser: " + e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1000 with RESULT_OK triggers a reload; any other result, including a
        // cancel, leaves the list unchanged.
        if (requestCode == 1000 && resultCode == RESULT_OK) {

            downloadCards();

        }
    }

}
