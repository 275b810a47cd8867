package es.jalberen.jobinpro.bid;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.resources.FragmentSlideAdapter;
import es.jalberen.jobinpro.resources.PopUp;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;
import es.jalberen.jobinpro.resources.views.CustomViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Multi step bid flow: price, availability, optional requirements and a summary page; the result
 * goes back to the caller through setResult.
 */
public class BidActivity extends AppCompatActivity implements FragmentBid1.OnFragmentInteractionListener,
        FragmentBid2.OnFragmentInteractionListener, FragmentBid3.OnFragmentInteractionListener{

    private static final String TAG = "BidActivity";
    private TextView tvTitle;
    private Button btBid;
    private CustomViewPager vpBid;
    private FragmentSlideAdapter adapter;
    /**
     * vpSize is set once the adapter is attached and is either 3 or 4, depending on whether the
     * job has requirements.
     */
    private int vpPosition = 0, vpSize = 0;
    private int data1 = -1, data2 = -1;
    /**
     * Starts false but is forced to true when the job has no requirements, so the requirements
     * check never blocks a flow without that page.
     */
    private boolean data3 = false;
    private int priceMax = 0;
    /**
     * Kept so the price and availability callbacks can write into the summary fragment's
     * arguments; it stays null if the job download fails.
     */
    private Fragment frg4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bid);

        //Initialize the views
        RelativeLayout btBack = findViewById(R.id.btBack);
        tvTitle = findViewById(R.id.tvTitle);
        vpBid = findViewById(R.id.vpBid);
        btBid = findViewById(R.id.btBid);

        //Set the typefaces
        Typeface tfRegular = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        btBid.setTypeface(tfRegular);
        Typeface tfBold = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf");
        tvTitle.setTypeface(tfBold);

        //Create the adapter for the fragments
        adapter = new FragmentSlideAdapter(getSupportFragmentManager());
        tvTitle.setText(R.string.bid11);
        btBid.setText(R.string.continuate);

        //Download the job and add the fragments
        downloadJob();


        //Set the setOnClickListeners
        btBack.setOnClickListener(new managementButtons());
        btBid.setOnClickListener(new managementButtons());

    }

    /**
     * Downloads the data of the job from Parse.
     */
    private void downloadJob(){

        //Initialize a non cancelable progress dialog to show the progress while downloading.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.messageLoading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        //Download the job data.
        ParseQuery<ParseObject> queryJob = ParseQuery.getQuery("Jobs");
        queryJob.selectKeys(Arrays.asList("PriceMax", "Requirements", "createdAt", "Title"));
        queryJob.whereEqualTo("objectId", getIntent().getStringExtra("JOB_ID"));

        queryJob.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject job, ParseException e) {
                // The query runs in the background, so the loading dialog keeps drawing until the
                // callback runs on the main thread.
                if(e == null && job != null){
                    //The object has been downloaded. Now saves all the content needed
                    if(job.has("PriceMax"))
                        priceMax = job.getInt("PriceMax");
                    // Pages are added in a fixed order (price, availability, requirements if present,
                    // summary), and validateData relies on positions 0, 1 and 2 mapping to that order.
                    adapter.addFragment(FragmentBid1.newInstance(priceMax));

                    //Pass the creation time of the job
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(job.getCreatedAt());
                    adapter.addFragment(FragmentBid2.newInstance(cal.getTimeInMillis()));

                    if (job.has("Requirements")) {
                        ArrayList<String> arrayList = new ArrayList<>();
                        for (int i = 0; i < job.getList("Requirements").size(); i++) {
                            // Each element is cast to String, so a non text entry in "Requirements"
                            // throws ClassCastException here, which the callback does not handle.
                            arrayList.add((String) job.getList("Requirements").get(i));
                        }
                        adapter.addFragment(FragmentBid3.newInstance(arrayList));
                    } else
                        data3 = true;

                    FragmentBid4 frg4 = FragmentBid4.newInstance(job.getString("Title"));
                    BidActivity.this.frg4 = frg4;
                    adapter.addFragment(frg4);

                    addFragments();
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                }else{
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    Toast.makeText(BidActivity.this, getString(R.string.error1), Toast.LENGTH_LONG).show();
                    Log.e(TAG, "queryJob: " + (e != null ? e.getMessage() : "JOB NULL"));
                }
            }
        });

    }

    /**
     * Set the adapter (with all the fragments inside) on the ViewPager.
     * When ViewPager is created, set an onPageChangeListener that updates the title and button
     * text depending on which page are we.
     */
    private void addFragments(){

        //Set the adapter to the ViewPager (already with all the fragments added)
        vpBid.setPagingEnabled(false);
        vpBid.setAdapter(adapter);
        vpSize = adapter.getCount();

        //Set the OnPageChangeListener to control the ViewPager
        vpBid.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                vpPosition = position;
                switch (position) {
                    case 0:
                        tvTitle.setText(R.string.bid11);
                        btBid.setText(R.string.continuate);
                        break;
                    case 1:
                        tvTitle.setText(R.string.bid21);
                        btBid.setText(R.string.continuate);
                        break;
                    default:
                        // With no requirements page, position 2 is already the last page, so the
                        // summary title applies there and the requirements title does not.
                        if (position == adapter.getCount() - 1) {
                            tvTitle.setText(R.string.resume);
                            btBid.setText(getString(R.string.sendBidFor, String.valueOf(getIntent().getIntExtra("JOB_LEADS", 0))));
                        } else {
                            tvTitle.setText(R.string.requirements);
                            btBid.setText(R.string.continuate);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Validate the user answer when the continue button is clicked.
     * On the last page the bid is returned to the caller.
     */
    private void validateData(){

        //Track adding every data
        if (data1 != -1 && vpPosition == 0)
            Mixpanel.trackMixpanel(getApplicationContext(),"Precio puja aniadido");
        else if (data2 != -1 && vpPosition == 1)
            Mixpanel.trackMixpanel(getApplicationContext(), "Hora puja aniadida");
        else if (data3 && vpPosition == 2 && adapter.getCount() > 3)
            Mixpanel.trackMixpanel(getApplicationContext(), "Requisitos puja aceptados");

        if (data1 == -1) {
            PopUp.showPromptUnderstood(this, getString(R.string.error3), getString(R.string.bid11Next));

        } else if (priceMax != 0 && (data1 >= priceMax || data1 < (priceMax / 2))) {
            PopUp.showPromptUnderstood(this, getString(R.string.error3), getString(R.string.bid12Next));

        } else if (data2 == -1 && vpPosition == 1) {
            PopUp.showPromptUnderstood(this, getString(R.string.error3), getString(R.string.bid2Next));

        } else if (!data3 && vpPosition == 2) {
            PopUp.showPromptUnderstood(this, getString(R.string.error3), getString(R.string.bid3Next));

        } else if (vpPosition == vpSize - 1) {
            //End the flow.

            //Send data back to the caller.
            Intent intent = getIntent();
            intent.putExtra("JOB_ID", getIntent().getStringExtra("JOB_ID"));
            intent.putExtra("JOB_LEADS", getIntent().getIntExtra("JOB_LEADS", 0));
            intent.putExtra("ADAPTER_POSITION", getIntent().getIntExtra("ADAPTER_POSITION", -1));
            intent.putExtra("BID_PRICE", data1);
            intent.putExtra("BID_AVAILABILITY", data2);
            setResult(RESULT_OK, intent);
            finish();

        } else {
            //Toggle the keyboard when leaving bid_1
            if (vpPosition == 0) {
                InputMethodManager ims = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT with toggleSoftInput flips the keyboard state, so this is expected
                // to hide the keyboard opened for the price field.
                ims.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
            setNextItem();
        }
    }

    /**
     * Set the next Item of the ViewPagerAdapter and scroll to a new fragment.
     */
    private void setNextItem(){
        vpBid.setCurrentItem(vpPosition + 1);
    }

    /**
     * Set the previous Item of the ViewPagerAdapter and scroll to a new fragment.
     */
    private void setPreviousItem(){
        // Back on the first page closes the activity without a result instead of moving to the
        // previous page.
        if (vpBid.getCurrentItem() == 0)
            finish();
        else
            vpBid.setCurrentItem(vpPosition - 1);
    }

    /**
     * Using onBackPressed() to handle the back key from the phone, be able to come back pressing
     * only the back key only without any of both buttons in the view (btBack or btBid).
     */
    @Override
    public void onBackPressed() {
        setPreviousItem();
    }

    /**
     * Handle the clicks of the view.
     */
    private class managementButtons implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btBack:
                    setPreviousItem();
                    break;
                case R.id.btBid:
                    validateData();
                    break;
            }
        }
    }

    /**
     * Set the {@code data1} from inputs to the class global.
     * @param data1 The bid price for the job.
     */
    @Override
    public void onPriceInput(int data1) {
        this.data1 = data1;
        // Writes into the summary fragment's existing argument Bundle; frg4 must already exist,
        // which holds because the fragments are built before any input arrives.
        Bundle data = frg4.getArguments();
        data.putInt("BID", data1);
        frg4.setArguments(data);
    }

    /**
     * Set the {@code data2} from inputs to the class global.
     * @param data2 The date of availability for this bid.
     */
    @Override
    public void onAvailabilityInput(int data2) {
        this.data2 = data2;
        Bundle data = frg4.getArguments();
        data.putInt("AVAILABILITY", data2);
        frg4.setArguments(data);
    }

    /**
     * Set the {@code data3} from inputs to the class global.
     * @param data3 If the requirements of the job are accepted.
     */
    @Override
    public void onRequirementsInput(boolean data3) {
        this.data3 = data3;
    }


}
