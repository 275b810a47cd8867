/*
 * Shows the advanced settings screen with a back button and a delete-account button, with the
 * title and label set in bundled Hurme fonts. Both buttons share one click listener class that
 * switches on the clicked view's id. Back closes the activity. Delete first checks fields on the
 * current Parse user and offers the account-deletion prompt only when neither blocking condition
 * holds.
 */
package es.jalberen.jobinpro.configuration;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.ParseUser;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.resources.PopUp;

public class AdvancedConfigActivity extends AppCompatActivity {

    /**
     * The activity itself, kept so the inner listener can pass it to PopUp and use it for asset
     * loading.
     */
    private Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_advanced_config);
        RelativeLayout btBack = (RelativeLayout) findViewById(R.id.btBack);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        LinearLayout btDelete = (LinearLayout) findViewById(R.id.btDelete);
        TextView tvDelete = (TextView) findViewById(R.id.tvDelete);

        tvTitle.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Bold.otf"));
        tvDelete.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf"));

        btBack.setOnClickListener(new managementButtons());
        btDelete.setOnClickListener(new managementButtons());

    }

    /* Management Buttons */

    private class managementButtons implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Each button gets its own listener instance, but they behave the same because
            // dispatch depends only on the view id.
            switch (v.getId()) {

                case R.id.btBack: {

                    finish();

                    break;
                }

                case R.id.btDelete: {

                    // The checks run in order, so a positive balance takes priority over a
                    // subscription. Example: Saldo 12.5 shows the balance error even if
                    // UserSubscription is set. Saldo 0, or no Saldo field, falls through to the
                    // subscription check.
                    if(ParseUser.getCurrentUser().has("Saldo") && ((ParseUser.getCurrentUser().getDouble("Saldo") > 0))){

                        //You have balance in the account. You cannot delete the user.

                        PopUp.showPromptUnderstood(mContext, getString(R.string.error1), getString(R.string.cantDeleteUser));
                    }
                    else if (ParseUser.getCurrentUser().has("UserSubscription")){

                        //You have an active subscription. To remove the subscription, contact support.

                        PopUp.showPromptUnderstood(mContext, getString(R.string.activeSubscription1), getString(R.string.activeSubscription2));
                    }
                    else {

                        // Reached only when Saldo is absent or not above zero and the user has no
                        // UserSubscription field.
                        PopUp.showPromptDeleteUser(mContext);
                    }

                    break;
                }

            }
        }
    }

}
