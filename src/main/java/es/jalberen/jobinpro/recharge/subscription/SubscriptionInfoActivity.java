/*
 * Shows a static subscription information screen: it inflates the layout, applies the regular font
 * asset to four of the five text views and the bold one to the first, and closes itself when the
 * back control is tapped.
 */
package es.jalberen.jobinpro.recharge.subscription;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import es.jalberen.jobinpro.R;

public class SubscriptionInfoActivity extends AppCompatActivity {

    private Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_info);

        // DECLARE COMPONENTS
        RelativeLayout btBack = findViewById(R.id.btBack);

        TextView tvSubscription1 = findViewById(R.id.tvSubscription1);
        TextView tvSubscription2 = findViewById(R.id.tvSubscription2);
        TextView tvSubscription3 = findViewById(R.id.tvSubscription3);
        TextView tvSubscription4 = findViewById(R.id.tvSubscription4);
        TextView tvSubscription5 = findViewById(R.id.tvSubscription5);

        // SETTING TYPEFACE
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvSubscription2.setTypeface(tf);
        tvSubscription3.setTypeface(tf);
        tvSubscription4.setTypeface(tf);
        tvSubscription5.setTypeface(tf);

        Typeface tfb = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Bold.otf");
        // Only the first text view gets the bold face, which sets it apart from the other four as
        // the heading.
        tvSubscription1.setTypeface(tfb);

        // SETTING BUTTON LISTENERS
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing sets no result, so a caller that started this screen for a result
                // receives RESULT_CANCELED.
                finish();
            }
        });
    }
}
