/*
 * Shows the enterprise user's three certification steps (NIF, Social Security and tax agency),
 * each with a status icon, and opens the screen for any step that is empty or rejected. On start
 * it reads the current user's enterprise Certification record from Parse. For each entry of that
 * record's FullState object, checkState updates the matching row and the dataStatus array, and
 * showInfo displays any reason text. A step screen that returns RESULT_OK marks its step pending
 * locally, and once all three steps are pending the silver-certification prompt appears.
 * dataStatus is the shared state read by both the row taps and checkFinish.
 */
package es.jalberen.jobinpro.certification.enterprise;

import android.app.Activity;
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

public class CertificationEnterpriseActivity extends AppCompatActivity {
    private Context mContext;

    private ImageView imCase1, imCase2, imCase3;
    private TextView tvCase1, tvCase2, tvCase3;

    /**
     * Set when a step screen is launched and cleared in onActivityResult whatever the result. Only
     * one step screen can be open at a time, and a cancelled one can be reopened.
     */
    private boolean openCase = false;

    /**
     * Index 0 is the NIF row, 1 is Social Security and 2 is the tax agency. Every slot starts as
     * empty, so a user with no record can open any step.
     */
    private String[] dataStatus = new String[]{"empty", "empty", "empty"}; // "empty", "pending", "rejected", "approved"

    public CertificationEnterpriseActivity() {
        mContext = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification_case);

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

        tvTitle.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf"));

        Typeface fontRegular = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvSubTitle.setTypeface(fontRegular);

        tvCase1.setTypeface(fontRegular);
        tvCase2.setTypeface(fontRegular);
        tvCase3.setTypeface(fontRegular);

        // Runs asynchronously. The rows are updated when the query returns, after the row texts
        // below have been set.
        checkCertification();

        // The shared layout has a fourth row that this flow does not use.
        findViewById(R.id.lineCase4).setVisibility(View.GONE);
        findViewById(R.id.btCase4).setVisibility(View.GONE);

        tvCase1.setText(R.string.enterprise1);
        tvCase2.setText(R.string.certificationMainSS);
        tvCase3.setText(R.string.certificationMainTribu);

        btBack.setOnClickListener(new managementButtons());
        btCase1.setOnClickListener(new managementButtons());
        btCase2.setOnClickListener(new managementButtons());
        btCase3.setOnClickListener(new managementButtons());
    }

    private void checkCertification() {
        final ProgressDialog progress = new ProgressDialog(mContext);
        progress.setIndeterminate(true);
        progress.setMessage(getString(R.string.messageLoading));
        progress.setCancelable(false);
        progress.show();

        ParseQuery<ParseObject> queryCertification = ParseQuery.getQuery("Certification");
        // Only the listed fields are fetched, and FullState is the only one read below.
        queryCertification.selectKeys(Arrays.asList("Level", "FullState", "State"));
        queryCertification.whereEqualTo("User", ParseUser.getCurrentUser());
        queryCertification.whereEqualTo("Type", "enterprise");
        // With no record, no FullState or a query error, the condition fails: every status stays
        // empty and only the dialog is dismissed.
        queryCertification.getFirstInBackground((certification, e) -> {
            if(e == null && certification != null && certification.has("FullState")) {
                JSONObject data;
                try {
                    data = certification.getJSONObject("FullState");
                    // Each key names a section, and its value is an object with a required state
                    // string and an optional reason. For example,
                    // {"nif":{"state":"rejected","reason":"..."}} sets row 1 to the alert icon,
                    // sets dataStatus[0] to rejected and shows the reason.
                    Iterator<String> keys = data.keys();

                    while(keys.hasNext()) {
                        String key = keys.next();

                        String state = data.getJSONObject(key).getString("state");
                        String reason = null;
                        if(data.getJSONObject(key).has("reason")) {
                            reason = data.getJSONObject(key).getString("reason");
                        }

                        CertificationEnterpriseActivity.this.checkState(key, state);
                        // Called for every key. When several sections carry a reason, the banner
                        // keeps the text of the last one iterated; a null reason leaves the banner
                        // as it is.
                        CertificationEnterpriseActivity.this.showInfo(reason);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            // Sits outside the success check, so the dialog closes on every outcome.
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        });
    }

    /**
     * Maps a section key to its row: nif goes to row 1 and index 0, socialSecurity to row 2 and
     * index 1, taxAgency to row 3 and index 2. Unknown sections are ignored. An unknown state
     * still resizes the icon but leaves the image, the colours and dataStatus unchanged.
     */
    private void checkState(String section, String state) {
        switch (section) {
            case "nif":
                imCase1.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.size_certification);
                imCase1.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.size_certification);

                switch (state) {
                    case "approved":
                        Picasso.get().load(R.drawable.ic_tick_circular).into(imCase1);
                        // Only approved applies a colour filter to the icon; rejected and pending
                        // keep the drawable's own colours.
                        imCase1.setColorFilter(ContextCompat.getColor(mContext, R.color.blueDark));
                        tvCase1.setTextColor(ContextCompat.getColor(mContext, R.color.blackJobin));
                        dataStatus[0] = "approved";
                        break;

                    case "rejected":
                        Picasso.get().load(R.drawable.ic_alert).into(imCase1);
                        tvCase1.setTextColor(ContextCompat.getColor(mContext, R.color.colorJobin));
                        dataStatus[0] = "rejected";
                        break;

                    case "pending":
                        Picasso.get().load(R.drawable.ic_clock_gold).into(imCase1);
                        tvCase1.setTextColor(ContextCompat.getColor(mContext, R.color.greyMidium));
                        dataStatus[0] = "pending";
                        break;
                }

                break;

            case "socialSecurity":
                imCase2.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.size_certification);
                imCase2.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.size_certification);

                switch (state) {
                    case "approved":
                        Picasso.get().load(R.drawable.ic_tick_circular).into(imCase2);
                        imCase2.setColorFilter(ContextCompat.getColor(mContext, R.color.blueDark));
                        tvCase2.setTextColor(ContextCompat.getColor(mContext, R.color.blackJobin));
                        dataStatus[1] = "approved";
                        break;

                    case "rejected":
                        Picasso.get().load(R.drawable.ic_alert).into(imCase2);
                        tvCase2.setTextColor(ContextCompat.getColor(mContext, R.color.colorJobin));
                        dataStatus[1] = "rejected";
                        break;

                    case "pending":
                        Picasso.get().load(R.drawable.ic_clock_gold).into(imCase2);
                        tvCase2.setTextColor(ContextCompat.getColor(mContext, R.color.greyMidium));
                        dataStatus[1] = "pending";
                        break;
                }

                break;

            case "taxAgency":
                imCase3.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.size_certification);
                imCase3.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.size_certification);

                switch (state) {
                    case "approved":
                        Picasso.get().load(R.drawable.ic_tick_circular).into(imCase3);
                        imCase3.setColorFilter(ContextCompat.getColor(mContext, R.color.blueDark));
                        tvCase3.setTextColor(ContextCompat.getColor(mContext, R.color.blackJobin));
                        dataStatus[2] = "approved";
                        break;

                    case "rejected":
                        Picasso.get().load(R.drawable.ic_alert).into(imCase3);
                        tvCase3.setTextColor(ContextCompat.getColor(mContext, R.color.colorJobin));
                        dataStatus[2] = "rejected";
                        break;

                    case "pending":
                        Picasso.get().load(R.drawable.ic_clock_gold).into(imCase3);
                        tvCase3.setTextColor(ContextCompat.getColor(mContext, R.color.greyMidium));
                        dataStatus[2] = "pending";
                        break;
                }

                break;
        }
    }

    private void showInfo(String info) {
        // A null reason does nothing, so a banner shown for an earlier section is not hidden by a
        // later one.
        if (info != null) {
            final RelativeLayout btInfo = findViewById(R.id.btInfo);
            TextView tvInfo = findViewById(R.id.tvInfo);

            tvInfo.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf"));

            btInfo.setVisibility(View.VISIBLE);
            tvInfo.setText(info);

            // Tapping the banner hides it, and it reappears only if showInfo is called again with
            // a reason.
            btInfo.setOnClickListener(v -> btInfo.setVisibility(View.GONE));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cleared before the result check, so a cancelled step screen also unlocks the rows.
        openCase = false;

        if(resultCode == RESULT_OK) {
            // These codes match the ones used when launching: 910 for NIF, 922 for Social Security
            // and 923 for tax agency. The step is marked pending locally without querying Parse
            // again.
            if(requestCode == 910) {
                dataStatus[0] = "pending";

                imCase1.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.size_certification);
                imCase1.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.size_certification);

                Picasso.get().load(R.drawable.ic_clock_gold).into(imCase1);
                tvCase1.setTextColor(ContextCompat.getColor(mContext, R.color.greyMidium));
            }
            else if(requestCode == 922) {
                dataStatus[1] = "pending";

                imCase2.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.size_certification);
                imCase2.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.size_certification);

                Picasso.get().load(R.drawable.ic_clock_gold).into(imCase2);
                tvCase2.setTextColor(ContextCompat.getColor(mContext, R.color.greyMidium));
            }
            else if(requestCode == 923) {
                dataStatus[2] = "pending";

                imCase3.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.size_certification);
                imCase3.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.size_certification);

                Picasso.get().load(R.drawable.ic_clock_gold).into(imCase3);
                tvCase3.setTextColor(ContextCompat.getColor(mContext, R.color.greyMidium));
            }

            // Reached only after a successful step, so a cancelled step never shows the prompt.
            checkFinish();
        }
    }

    private void checkFinish() {
        // All three steps must be pending. For example, statuses approved, pending, pending show
        // nothing, because an approved step does not count.
        if(dataStatus[0].equals("pending") && dataStatus[1].equals("pending") && dataStatus[2].equals("pending")) {
           PopUp.showPromptCertificationSilver(mContext, "enterprise");
        }
    }

    private class managementButtons implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // BACK
                case R.id.btBack:
                    CertificationEnterpriseActivity.this.finish();
                    break;

                // CASE_1
                case R.id.btCase1:
                    // Pending shows the prompt, empty and rejected open the step, and approved
                    // matches no case, so the tap does nothing.
                    switch (dataStatus[0]) {
                        case "pending":
                            PopUp.showPromptCertificationSilver(mContext, "enterprise");
                            break;

                        case "empty":
                        case "rejected":
                            // openCase is checked and set before launching, so a quick double tap
                            // opens the step screen only once.
                            synchronized (this) {
                                if(!openCase) {
                                    openCase = true;

                                    Intent intent = new Intent(mContext, Enterprise1Activity.class);
                                    startActivityForResult(intent, 910);
                                }
                            }
                            break;
                    }
                    break;

                // CASE_2
                case R.id.btCase2:
                    switch (dataStatus[1]) {
                        case "pending":
                            PopUp.showPromptCertificationSilver(mContext, "enterprise");
                            break;

                        case "empty":
                        case "rejected":
                            synchronized (this) {
                                if(!openCase) {
                                    openCase = true;

                                    Intent intent = new Intent(mContext, CertificationSSActivity.class);
                                    // Passed to the launched screen under the CREATE_CASE key.
                                    intent.putExtra("CREATE_CASE", "createEnterprise");

                                    startActivityForResult(intent, 922);
                                }
                            }
                            break;
                    }
                    break;

                // CASE_3
                case R.id.btCase3:
                    switch (dataStatus[2]) {
                        case "pending":
                            PopUp.showPromptCertificationSilver(mContext, "enterprise");
                            break;

                        case "empty":
                        case "rejected":
                            synchronized (this) {
                                if(!openCase) {
                                    openCase = true;

                                    Intent intent = new Intent(mContext, CertificationTribuActivity.class);
                                    // CertificationTribuActivity uses this value as the cloud
                                    // function name, so its upload is submitted through
                                    // createEnterprise.
                                    intent.putExtra("CREATE_CASE", "createEnterprise");

                                    startActivityForResult(intent, 923);
                                }
                            }
                            break;
                    }
                    break;
            }
        }
    }

    // FINISH ACTIVITY
    public void finishActivity() {
        // Hands the launching intent back with RESULT_OK before finishing, so the caller receives
        // its own extras.
        Intent intentData = CertificationEnterpriseActivity.this.getIntent();
        CertificationEnterpriseActivity.this.setResult(Activity.RESULT_OK, intentData);
        CertificationEnterpriseActivity.this.finish();
    }
}
