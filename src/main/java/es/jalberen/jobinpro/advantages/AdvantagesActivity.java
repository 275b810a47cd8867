package es.jalberen.jobinpro.advantages;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.adapters.AdapterAdvantages;
import es.jalberen.jobinpro.mvp.model.DiscountObject;
import es.jalberen.jobinpro.resources.dividers.VerticalDivider;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;

import java.util.ArrayList;

/**
 * This activity only contains a RecyclerView with different cards of discounts.
 * Downloads a list of discounts from Parse and inflate them on the RecyclerView. If there are no discount
 * received from parse, shows a TextView saying the user that there is no discounts yet.
 */
public class AdvantagesActivity extends AppCompatActivity {

    private static final String TAG = "AdvantagesActivity";
    private Context mContext = this;
    private RecyclerView recyclerDiscounts;
    /**
     * Filled only inside the query callback, once per download; onCreate calls the download once
     * per activity instance.
     */
    private ArrayList<DiscountObject> discountsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advantages);

        //The view is initialized.
        RelativeLayout btBack = findViewById(R.id.btBack);
        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvSubTitle = findViewById(R.id.tvSubTitle);
        recyclerDiscounts = findViewById(R.id.recyclerDiscounts);

        //Set the typefaces.
        Typeface tfBold = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf");
        Typeface tfRegular = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvTitle.setTypeface(tfBold);
        tvSubTitle.setTypeface(tfRegular);

        //Initialize RecyclerView (set layout manager and dividers).
        recyclerDiscounts.setLayoutManager(new LinearLayoutManager(this));
        recyclerDiscounts.addItemDecoration(new VerticalDivider(mContext, R.dimen.vertical_offset_cards));

        //Get discounts and inflate them on the RecyclerView.
        DownloadDiscounts();

        //Sets the listener for btBack
        btBack.setOnClickListener(v -> finish());

        //Tracks the view
        Mixpanel.trackMixpanel(mContext,"Vista tarjetas");
    }

    /**
     * Get the discounts from Parse and inflate them to the RecyclerView.
     */
    private void DownloadDiscounts(){

        //Initialize a non cancelable progress dialog to show the progress while downloading.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.messageLoading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        //Go to Parse and take 'Cards' class info. It filters the active ones and order ascending.
        ParseQuery<ParseObject> queryDiscounts = ParseQuery.getQuery("Cards");
        queryDiscounts.whereEqualTo("Active", true);
        queryDiscounts.orderByAscending("Order");
        queryDiscounts.findInBackground((returnedDiscounts, e) -> {
            // Only a successful query with at least one row fills the list; a successful empty
            // result falls to the message branch, and a failed query only logs, leaving both the
            // list and the message hidden.
            if (e == null && !returnedDiscounts.isEmpty()) {
                //There is discounts returned.
                for (int i = 0; i < returnedDiscounts.size(); i++) {
                    //Add each discount to discountsList.
                    discountsList.add(DiscountObject.getDiscount(returnedDiscounts.get(i)));
                }
                //New adapter with discountsList
                recyclerDiscounts.setAdapter(new AdapterAdvantages(mContext, discountsList));

            } else if (e == null) {
                //Parse returned no objects. Show TextView message to user.
                TextView tvDiscounts3 = findViewById(R.id.tvDiscounts3);
                // The message view is only made visible here, so it stays hidden both while
                // loading and after a failed query.
                tvDiscounts3.setVisibility(View.VISIBLE);
                Typeface tfRegular = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
                tvDiscounts3.setTypeface(tfRegular);

            } else {
                Log.e(TAG, "DownloadDiscounts: " + e.getMessage());

            }
            // Every branch, including the error one, reaches this dismiss, so the non cancelable
            // dialog never stays on screen after the callback.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        });
    }
}
