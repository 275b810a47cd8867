/*
 * Shows a fixed information screen about bidding: onCreate inflates the layout, looks up the
 * title, subtitle and ten info text views, gives each one a Hurme font and sets the back button to
 * close the activity.
 */
package es.jalberen.jobinpro.bid;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import es.jalberen.jobinpro.R;

/**
 * This activity is just a landing no interact with the user.
 * Shows several detailed information about the process to bid.
 * The user can click on the btBack.
 */
public class BidInfoActivity extends AppCompatActivity {

    /**
     * Holds this activity, used here only to reach the assets when loading the fonts.
     */
    private Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bid_info);

        //Initialize the views
        RelativeLayout btBack = findViewById(R.id.btBack);
        TextView tvInfoTitle = findViewById(R.id.tvInfoTitle);
        TextView tvInfoSubTitle = findViewById(R.id.tvInfoSubTitle);

        TextView tvInfo1 = findViewById(R.id.tvInfo1);
        TextView tvInfo2 = findViewById(R.id.tvInfo2);
        TextView tvInfo3 = findViewById(R.id.tvInfo3);
        TextView tvInfo4 = findViewById(R.id.tvInfo4);
        TextView tvInfo5 = findViewById(R.id.tvInfo5);
        TextView tvInfo6 = findViewById(R.id.tvInfo6);
        TextView tvInfo7 = findViewById(R.id.tvInfo7);
        TextView tvInfo8 = findViewById(R.id.tvInfo8);
        TextView tvInfo9 = findViewById(R.id.tvInfo9);
        TextView tvInfo10 = findViewById(R.id.tvInfo10);

        //Set the typefaces
        Typeface tfRegular = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvInfoTitle.setTypeface(tfRegular);
        tvInfoSubTitle.setTypeface(tfRegular);
        Typeface tfBold = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Bold.otf");
        // Info views 1, 4, 5, 7 and 9 get the bold face, and the other five get the regular face a
        // few lines below.
        tvInfo1.setTypeface(tfBold);
        tvInfo4.setTypeface(tfBold);
        tvInfo5.setTypeface(tfBold);
        tvInfo7.setTypeface(tfBold);
        tvInfo9.setTypeface(tfBold);
        // Loads the same regular font file that tfRegular was loaded from.
        Typeface tfRegular2 = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvInfo2.setTypeface(tfRegular2);
        tvInfo3.setTypeface(tfRegular2);
        tvInfo6.setTypeface(tfRegular2);
        tvInfo8.setTypeface(tfRegular2);
        tvInfo10.setTypeface(tfRegular2);

        //Finish the Activity pressing the back button.
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without setting a result, so the caller gets nothing back.
                finish();
            }
        });
    }

}
