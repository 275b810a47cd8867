/*
 * Shows a self-employed user's four certification steps and lets them open the screen for each
 * step that is still to be sent. On start it reads the user's "selfemployed" record from the Parse
 * "Certification" class. Each entry of that record's "FullState" field sets one row's icon, text
 * color and slot in dataStatus. A tap on a row either launches that step's screen or shows the
 * silver-certification prompt, depending on the row's status. When a step screen returns
 * RESULT_OK, its row is marked pending locally. Once all four rows are pending, the same prompt is
 * shown.
 */
package es.jalberen.jobinpro.certification.selfEmployed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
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
import es.jalberen.jobinpro.certification.CertificationSSActivity;
import es.jalberen.jobinpro.certification.CertificationTribuActivity;
import es.jalberen.jobinpro.resources.PopUp;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificationSelfEmployedActivity extends AppCompatActivity {

    /**
     * The activity itself, kept as a field so the inner listener class and the Parse callback
     * lambda can build dialogs, intents and resource lookups from it.
     */
    private Context mContext = this;
    /**
     * Set just before a step screen is started and cleared in onActivityResult, so a second tap
     * cannot launch another step screen while one is already open.
     */
    private boolean openCase = false;

    /**
     * Status per row: index 0 is "nif", 1 is "lastRecipe", 2 is "socialSecurity" and 3 is
     * "taxAgency". Values are "empty", "pending", "rejected" or "approved". Every row starts as
     * "empty", so a row with no server entry can be opened.
     */
    private String[] dataStatus = {"empty", "empty", "empty", "empty"};

    /**
     * Kept as fields rather than locals because checkState and onActivityResult restyle these
     * views after onCreate has returned.
     */
    private TextView tvCase1, tvCase2, tvCase3, tvCase4;
    private ImageView imCase1, imCase2, imCase3, imCase4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification_case);

        //Initialize views
        RelativeLayout btBack = findViewById(R.id.btBack);
        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvSubTitle = findViewById(R.id.tvSubTitle);
        LinearLayout btCase1 = findViewById(R.id.btCase1);
        tvCase1 = findViewById(R.id.tvCase1);
        imCase1 = findViewById(R.id.imCase1);
        LinearLayout btCase2 = findViewById(R.id.btCase2);
        tvCase2 = findViewById(R.id.tvCase2);
        imCase2 = findViewById(R.id.imCase2);
        LinearLayout btCase3 = findViewById(R.id.btCase3);
        tvCase3 = findViewById(R.id.tvCase3);
        imCase3 = findViewById(R.id.imCase3);
        LinearLayout btCase4 = findViewById(R.id.btCase4);
        tvCase4 = findViewById(R.id.tvCase4);
        imCase4 = findViewById(R.id.imCase4);

        //Apply fonts
        tvTitle.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf"));
        Typeface fontRegular = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvSubTitle.setTypeface(fontRegular);
        tvCase1.setTypeface(fontRegular);
        tvCase2.setTypeface(fontRegular);
        tvCase3.setTypeface(fontRegular);
        tvCase4.setTypeface(fontRegular);

        //Fill items
        tvCase1.setText(R.string.selfEmployed3);
        tvCase2.setText(R.string.selfEmployed4);
        tvCase3.setText(R.string.certificationMainSS);
        tvCase4.setText(R.string.certificationMainTribu);

        // The query runs in the background, so dataStatus stays all "empty" until its callback
        // runs. The non-cancelable progress dialog keeps the rows from being tapped before then.
        checkCertification();

        /**
         * Management Single Listeners
         */
        btBack.setOnClickListener(new managementButtons());
        btCase1.setOnClickListener(new managementButtons());
        btCase2.setOnClickListener(new managementButtons());
        btCase3.setOnClickListener(new managementButtons());
        btCase4.setOnClickListener(new managementButtons());
    }

    private void checkCertification() {
        // Not cancelable, so the dialog stays up until the query callback dismisses it.
        final ProgressDialog pDialog = new ProgressDialog(mContext);
        pDialog.setIndeterminate(true);
        pDialog.setMessage(getString(R.string.messageLoading));
        pDialog.setCancelable(false);
        pDialog.show();

        ParseQuery<ParseObject> queryCertification = ParseQuery.getQuery("Certification");
        // Limits the fetched columns. Only "FullState" is read in the callback.
        queryCertification.selectKeys(Arrays.asList("Level", "FullState", "State"));
        // The first Certification row whose User is the logged-in user and whose Type is
        // "selfemployed".
        queryCertification.whereEqualTo("User", ParseUser.getCurrentUser());
        queryCertification.whereEqualTo("Type", "selfemployed");
        queryCertification.getFirstInBackground((object, e) -> {
            // If the query fails or finds no row, no row is restyled and every status stays
            // "empty". The dialog is still dismissed below.
            if (e == null && object != null) {
                if (object.has("FullState")) {
                    try {
                        // "FullState" is read as an object keyed by step name, each value holding
                        // a "state" and an optional "reason". Example:
                        // {"nif":{"state":"rejected","reason":"x"}} gives row 1 the alert icon and
                        // colorJobin text, sets dataStatus[0] to "rejected", and shows "x" in the
                        // info banner.
                        JSONObject objectFull = object.getJSONObject("FullState");
                        Iterator<?> keys = objectFull.keys();

                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            // getString throws if an entry has no "state". The catch below then
                            // ends the loop, so entries after it are not applied.
                            String state = objectFull.getJSONObject(key).getString("state");
                            String reason = null;
                            if (objectFull.getJSONObject(key).has("reason")) {
                                reason = objectFull.getJSONObject(key).getString("reason");
                            }

                            checkState(key, state);
                            // Called once per entry. Each non-null reason replaces the banner
                            // text, so the reason shown is the last one met in key iteration
                            // order.
                            showInfo(reason);
                        }
                    } catch (JSONException exceptionJSON) {
                        exceptionJSON.printStackTrace();
                    }
                }
            }
            // Placed outside the success check, so the dialog closes on errors and empty results
            // as well.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        });
    }

    /**
     * Maps one "FullState" entry to its row. An unknown key changes nothing. For a known key, the
     * icon is resized first, so a state other than pending, rejected or approved still resizes it
     * but leaves the icon, text color and dataStatus as they were.
     */
    private void checkState(String key, String state) {
        switch (key) {
            case "nif":
                // The dimension is read in pixels and truncated to int for both height and width,
                // making the status icon square.
                imCase1.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.size_certification);
                imCase1.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.size_certification);
                switch (state) {
                    case "pending":
                        Picasso.get().load(R.drawable.ic_clock_gold).into(imCase1);
                        tvCase1.setTextColor(ContextCompat.getColor(mContext, R.color.greyMidium));
                        dataStatus[0] = "pending";
                        break;
                    case "rejected":
                        Picasso.get().load(R.drawable.ic_alert).into(imCase1);
                        tvCase1.setTextColor(ContextCompat.getColor(mContext, R.color.colorJobin));
                        dataStatus[0] = "rejected";
                        break;
                    case "approved":
                        Picasso.get().load(R.drawable.ic_tick_circular).into(imCase1);
                        // Only the approved branch sets a color filter, tinting the tick icon
                        // blueDark. The other branches set none.
                        imCase1.setColorFilter(ContextCompat.getColor(mContext, R.color.blueDark));
                        tvCase1.setTextColor(ContextCompat.getColor(mContext, R.color.blackJobin));
                        dataStatus[0] = "approved";
                        break;
                    default:
                }
                break;
            case "lastRecipe":
                imCase2.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.size_certification);
                imCase2.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.size_certification);
                switch (state) {
                    case "pending":
                        Picasso.get().load(R.drawable.ic_clock_gold).into(imCase2);
                        tvCase2.setTextColor(ContextCompat.getColor(mContext, R.color.greyMidium));
                        dataStatus[1] = "pending";
                        break;
                    case "rejected":
                        Picasso.get().load(R.drawable.ic_alert).into(imCase2);
                        tvCase2.setTextColor(ContextCompat.getColor(mContext, R.color.colorJobin));
                        dataStatus[1] = "rejected";
                        break;
                    case "approved":
                        Picasso.get().load(R.drawable.ic_tick_circular).into(imCase2);
                        imCase2.setColorFilter(ContextCompat.getColor(mContext, R.color.blueDark));
                        tvCase2.setTextColor(ContextCompat.getColor(mContext, R.color.blackJobin));
                        dataStatus[1] = "approved";
                        break;
                    default:
                }
                break;
            case "socialSecurity":
                imCase3.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.size_certification);
                imCase3.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.size_certification);
                switch (state) {
                    case "pending":
                        Picasso.get().load(R.drawable.ic_clock_gold).into(imCase3);
                        tvCase3.setTextColor(ContextCompat.getColor(mContext, R.color.greyMidium));
                        dataStatus[2] = "pending";
                        break;
                    case "rejected":
                        Picasso.get().load(R.drawable.ic_alert).into(imCase3);
                        tvCase3.setTextColor(ContextCompat.getColor(mContext, R.color.colorJobin));
                        dataStatus[2] = "rejected";
                        break;
                    case "approved":
                        Picasso.get().load(R.drawable.ic_tick_circular).into(imCase3);
                        imCase3.setColorFilter(ContextCompat.getColor(mContext, R.color.blueDark));
                        tvCase3.setTextColor(ContextCompat.getColor(mContext, R.color.blackJobin));
                        dataStatus[2] = "approved";
                        break;
                    default:
                }
                break;
            case "taxAgency":
                imCase4.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.size_certification);
                imCase4.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.size_certification);
                switch (state) {
                    case "pending":
                        Picasso.get().load(R.drawable.ic_clock_gold).into(imCase4);
                        tvCase4.setTextColor(ContextCompat.getColor(mContext, R.color.greyMidium));
                        dataStatus[3] = "pending";
                        break;
                    case "rejected":
                        Picasso.get().load(R.drawable.ic_alert).into(imCase4);
                        tvCase4.setTextColor(ContextCompat.getColor(mContext, R.color.colorJobin));
                        dataStatus[3] = "rejected";
                        break;
                    case "approved":
                        Picasso.get().load(R.drawable.ic_tick_circular).into(imCase4);
                        imCase4.setColorFilter(ContextCompat.getColor(mContext, R.color.blueDark));
                        tvCase4.setTextColor(ContextCompat.getColor(mContext, R.color.blackJobin));
                        dataStatus[3] = "approved";
                        break;
                    default:
                }
                break;
        }
    }

    /**
     * A null reason leaves the banner in whatever state it already has. Otherwise the banner is
     * shown with the text, and tapping it hides it again.
     */
    private void showInfo(String text) {
        if (text != null) {
            RelativeLayout btInfo = findViewById(R.id.btInfo);
            TextView tvInfo = findViewById(R.id.tvInfo);
            // The regular font is loaded from assets again on every call with a reason.
            tvInfo.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf"));
            btInfo.setVisibility(View.VISIBLE);
            tvInfo.setText(text);
            btInfo.setOnClickListener(v -> btInfo.setVisibility(View.GONE));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for any result, including a cancel, so the user can open a step screen again
        // afterwards.
        openCase = false;

        // Only a RESULT_OK return counts as a submitted step. The request codes 920 to 923 match
        // rows 1 to 4 as started in onClick.
        if (resultCode == RESULT_OK) {
            //Refresh UI
            if (requestCode == 920) {
                // The row is marked pending and restyled like checkState's pending branch, without
                // querying the server again.
                dataStatus[0] = "pending";
                imCase1.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.size_certification);
                imCase1.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.size_certification);
                Picasso.get().load(R.drawable.ic_clock_gold).into(imCase1);
                tvCase1.setTextColor(ContextCompat.getColor(mContext, R.color.greyMidium));
            } else if (requestCode == 921) {
                dataStatus[1] = "pending";
                imCase2.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.size_certification);
                imCase2.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.size_certification);
                Picasso.get().load(R.drawable.ic_clock_gold).into(imCase2);
                tvCase2.setTextColor(ContextCompat.getColor(mContext, R.color.greyMidium));
            } else if (requestCode == 922) {
                dataStatus[2] = "pending";
                imCase3.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.size_certification);
                imCase3.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.size_certification);
                Picasso.get().load(R.drawable.ic_clock_gold).into(imCase3);
                tvCase3.setTextColor(ContextCompat.getColor(mContext, R.color.greyMidium));
            } else if (requestCode == 923) {
                dataStatus[3] = "pending";
                imCase4.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.size_certification);
                imCase4.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.size_certification);
                Picasso.get().load(R.drawable.ic_clock_gold).into(imCase4);
                tvCase4.setTextColor(ContextCompat.getColor(mContext, R.color.greyMidium));
            }

            // Runs after every successful return, so the prompt appears as soon as the last of the
            // four rows becomes pending.
            checkFinish();
        }
    }

    /**
     * Shows the prompt only when all four slots equal "pending". Example:
     * ["pending","approved","pending","pending"] shows nothing, because one approved row is enough
     * to block it.
     */
    private void checkFinish() {
        if (dataStatus[0].equals("pending")
                && dataStatus[1].equals("pending")
                && dataStatus[2].equals("pending")
                && dataStatus[3].equals("pending")) {
            PopUp.showPromptCertificationSilver(mContext, "selfemployed");
        }
    }

    /**
     * Returns RESULT_OK to the caller along with the intent this activity was started with, then
     * closes.
     */
    public void finishActivity() {
        //Set result and exit
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * Management tap events
     */
    private class managementButtons implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dispatches on the tapped view's id. A back tap closes the activity without setting a
            // result.
            int i = v.getId();
            if (i == R.id.btBack) {
                finish();
            } else if (i == R.id.btCase1) {
                // "empty" and "rejected" open the step screen, and "pending" shows the prompt.
                // "approved" matches no case, so the tap does nothing.
                switch (dataStatus[0]) {
                    case "empty":
                    case "rejected":
                        synchronized (this) {
                            // Checked and set together so a second tap cannot start another step
                            // screen until onActivityResult clears the flag.
                            if (!openCase) {
                                openCase = true;
                                Intent intentCert1 = new Intent(mContext, SelfEmployed1Activity.class);
                                // Request code 920 ties the result back to row 1 in
                                // onActivityResult.
                                startActivityForResult(intentCert1, 920);
                            }
                        }
                        break;
                    case "pending":
                        PopUp.showPromptCertificationSilver(mContext, "selfemployed");
                        break;
                }
            } else if (i == R.id.btCase2) {
                switch (dataStatus[1]) {
                    case "empty":
                    case "rejected":
                        synchronized (this) {
                            if (!openCase) {
                                openCase = true;
                                Intent intentCert2 = new Intent(mContext, SelfEmployed2Activity.class);
                                // Request code 921 ties the result back to row 2.
                                startActivityForResult(intentCert2, 921);
                            }
                        }
                        break;
                    case "pending":
                        PopUp.showPromptCertificationSilver(mContext, "selfemployed");
                        break;
                }
            } else if (i == R.id.btCase3) {
                switch (dataStatus[2]) {
                    case "empty":
                    case "rejected":
                        synchronized (this) {
                            if (!openCase) {
                                openCase = true;
                                Intent intentCert3 = new Intent(mContext, CertificationSSActivity.class);
                                // The social-security screen is given "createSelfEmployed" under
                                // CREATE_CASE. The step screens for rows 1 and 2 are started with
                                // no extras.
                                intentCert3.putExtra("CREATE_CASE", "createSelfEmployed");
                                // Request code 922 ties the result back to row 3.
                                startActivityForResult(intentCert3, 922);
                            }
                        }
                        break;
                    case "pending":
                        PopUp.showPromptCertificationSilver(mContext, "selfemployed");
                        break;
                }
            } else if (i == R.id.btCase4) {
                switch (dataStatus[3]) {
                    case "empty":
                    case "rejected":
                        synchronized (this) {
                            if (!openCase) {
                                openCase = true;
                                Intent intentCert4 = new Intent(mContext, CertificationTribuActivity.class);
                                // Passes the same CREATE_CASE value as row 3, to the tax-agency
                                // screen.
                                intentCert4.putExtra("CREATE_CASE", "createSelfEmployed");
                                // Request code 923 ties the result back to row 4.
                                startActivityForResult(intentCert4, 923);
                            }
                        }
                        break;
                    case "pending":
                        PopUp.showPromptCertificationSilver(mContext, "selfemployed");
                        break;
                }
            }
        }

    }

}
