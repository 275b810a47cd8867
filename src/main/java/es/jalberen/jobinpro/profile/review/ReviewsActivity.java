/*
 * Shows a user's review summary and the list of reviews they received. onCreate chooses whose
 * profile to show. With a JOBER_ID extra it first fetches that user's Reviews, Points and Level in
 * the background. Without it, it uses the signed-in user and also marks their unread review
 * notifications as read. In both cases setDataJober fills the header and downloadReviews appends
 * reviews to reviewsData, the list the adapter is built over. When a reply comes back,
 * onActivityResult writes it into the matching entry and redraws that row.
 */
package es.jalberen.jobinpro.profile.review;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.adapters.AdapterReviews;
import es.jalberen.jobinpro.mvp.model.ReviewJoberObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ReviewsActivity extends AppCompatActivity {
    private static final String TAG = "ReviewsActivity";
    private Context mContext = ReviewsActivity.this;
    /**
     * Filled by downloadReviews and edited in place by onActivityResult, so indexes here match
     * adapter positions.
     */
    private ArrayList<ReviewJoberObject> reviewsData = new ArrayList<>();
    private AdapterReviews adapter;
    private RecyclerView recyclerReviews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviews);
        RelativeLayout btBack = findViewById(R.id.btBack);
        recyclerReviews = findViewById(R.id.recyclerReviews);
        // The adapter is built over the still-empty list but is only attached to the RecyclerView
        // after the reviews have loaded.
        adapter = new AdapterReviews(mContext, reviewsData);
        recyclerReviews.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerReviews.setItemAnimator(new DefaultItemAnimator());
        // A JOBER_ID extra means another user's profile; without it the signed-in user is shown,
        // and only then are notifications cleared.
        if (getIntent().hasExtra("JOBER_ID")) {
            ParseQuery<ParseUser> queryUser = ParseUser.getQuery();
            queryUser.whereEqualTo("objectId", getIntent().getStringExtra("JOBER_ID"));
            queryUser.selectKeys(Arrays.asList("Reviews", "Points", "Level"));
            queryUser.getFirstInBackground(((object, e) -> {
                if (e == null) {
                    ParseUser jober = (ParseUser) object;
                    setDataJober(jober);
                    downloadReviews(jober);
                } else {
                    Log.e(TAG, "queryJober: " + e.getMessage());
                }
            }));
        } else {
            ParseUser jober = ParseUser.getCurrentUser();
            setDataJober(jober);
            downloadReviews(jober);
            setAllNotificationsRead(jober);
        }
        btBack.setOnClickListener((arg0) -> ReviewsActivity.this.finish());
    }

    private void setDataJober(ParseUser jober) {
        TextView tvReviews = findViewById(R.id.tvReviews);
        TextView tvPoints1 = findViewById(R.id.tvPoints1);
        TextView tvPoints2 = findViewById(R.id.tvPoints2);
        RatingBar starsJober = findViewById(R.id.starsJober);
        Typeface family = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf");
        tvReviews.setTypeface(family);
        tvPoints2.setTypeface(family);
        family = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvPoints1.setTypeface(family);
        // Exactly 1 gives the singular "Valoración"; 0 or 2 and more give the plural.
        int cuantas = jober.getInt("Reviews");

        if (cuantas == 1)
            tvReviews.setText(String.format("%s Valoración", String.valueOf(cuantas)));
        else
            tvReviews.setText(String.format("%s Valoraciones", String.valueOf(cuantas)));
        tvPoints2.setText(String.valueOf(jober.getDouble("Points")));
        // The stars show the average rounded to a whole number: 3.6 becomes 4, 3.5 becomes 4, 3.4
        // becomes 3. tvPoints2 keeps the exact value.
        starsJober.setRating(Math.round(jober.getDouble("Points")));
    }

    private void downloadReviews(ParseUser jober) {
        // The dialog cannot be cancelled, so the screen stays blocked until the query callback
        // dismisses it, on success or on error.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.messageLoading));
        dialog.setCancelable(false);
        dialog.show();
        ParseQuery<ParseObject> queryReviews = ParseQuery.getQuery("Review");
        queryReviews.whereEqualTo("Jober", jober);
        // The dotted keys limit which fields of the included User and Job pointers are fetched.
        queryReviews.selectKeys(Arrays.asList("User.username", "User.Name", "Job.Title", "createdAt", "Text", "Stars", "Response"));
        queryReviews.include("User");
        queryReviews.include("Job");
        // Only the 60 newest reviews are loaded.
        queryReviews.setLimit(60);
        queryReviews.orderByDescending("createdAt");
        queryReviews.findInBackground((reviews, e) -> {
            if (e == null) {
                for (ParseObject review : reviews) {
                    // A review whose Job or User pointer does not resolve is logged by id and left
                    // out of the list.
                    if (review.getParseObject("Job") == null) {
                        Log.e(TAG, "Job NULL:review ID: " + review.getObjectId());
                        continue;
                    }
                    if (review.getParseUser("User") == null) {
                        Log.e(TAG, "User NULL:review ID: " + review.getObjectId());
                        continue;
                    }
                    // The second argument is true only when the signed-in user is viewing their
                    // own reviews.
                    reviewsData.add(ReviewJoberObject.getReviewInstance(review, !getIntent().hasExtra("JOBER_ID")));
                }
                // Attaching the adapter after the loop shows the whole batch at once.
                recyclerReviews.setAdapter(adapter);
            } else {
                Log.e(TAG, "downloadReviews: " + e.getMessage());
            }
            if (dialog != null && dialog.isShowing())
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK with code 1600 carries the ADAPTER_POSITION and RESULT extras in the form
        // SetReviewActivity.setReview returns them.
        if (requestCode == 1600 && resultCode == RESULT_OK) {
            reviewsData.get(data.getIntExtra("ADAPTER_POSITION", -1)).setTextReviewAnswer(data.getStringExtra("RESULT"));
            adapter.notifyItemChanged(data.getIntExtra("ADAPTER_POSITION", -1));
        }
    }


    /**
     * Marks every unread notification of type "review" addressed to this user as read.
     */
    private void setAllNotificationsRead(ParseUser thisUser) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Notifications");
        query.whereEqualTo("ToUser", thisUser);
        query.whereEqualTo("Read", false);
        query.whereEqualTo("Type", "review");
        // Only Read is fetched, since it is the only field changed.
        query.selectKeys(Collections.singletonList("Read"));
        query.findInBackground((notifis, e) -> {
            if (e == null) {
                for (ParseObject object : notifis)
                    object.put("Read", true);
                // The batch is saved without a callback, so a failed save is not reported.
                ParseObject.saveAllInBackground(notifis);
            }
        });
    }
}
