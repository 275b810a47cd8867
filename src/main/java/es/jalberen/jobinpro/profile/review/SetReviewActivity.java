/*
 * Lets the user write a response to one review. onCreate downloads the review named by the
 * REVIEW_ID extra, together with its author. setInfoReview then shows the author's name, the stars
 * and the text, and wires up the buttons. Sending stores the text in the review's Response field.
 * On success it returns the text with the caller's ADAPTER_POSITION as the activity result, so the
 * list can update that row. The startReview flag is set on send and cleared in the save callback,
 * so a second tap meanwhile does not start another save.
 */
package es.jalberen.jobinpro.profile.review;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.resources.tracking.Emma;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;

import java.util.Arrays;
import java.util.Objects;

public class SetReviewActivity extends AppCompatActivity {
    private static final String TAG = "SetReviewActivity";
    private Context mContext = SetReviewActivity.this;
    private EditText etSetReview;
    /**
     * True while a save is in progress; checked and set together in the click handler.
     */
    private boolean startReview = false;
    /**
     * Null until the query in DonwloadReview succeeds; setInfoReview reads it and setReview writes
     * the response into it.
     */
    private ParseObject reviewReceived;//Received review

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_review);
        DonwloadReview();
    }


    //DOWNLOAD REVIEW
    private void DonwloadReview() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.messageLoading));
        dialog.setCancelable(false);
        dialog.show();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Review");
        // Only the author's username and Name, Stars and Text are fetched.
        query.selectKeys(Arrays.asList("User.username", "User.Name", "Stars", "Text"));
        query.include("User");
        query.whereEqualTo("objectId", getIntent().getStringExtra("REVIEW_ID"));
        // On success the dialog is handed to setInfoReview, which dismisses it once the views are
        // filled. On failure it is dismissed here and the views stay unfilled.
        query.getFirstInBackground(((object, e) -> {
            if (e == null) {
                reviewReceived = object;
                setInfoReview(dialog);
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.e(TAG, "Donwloadjob: " + e.getMessage());

            }
        }));
    }

    //SET INFO REVIEW
    private void setInfoReview(ProgressDialog dialog) {
        RelativeLayout btBack = findViewById(R.id.btBack);
        TextView tvTitle = findViewById(R.id.tvTitle);
        RatingBar rbSetReview = findViewById(R.id.rbSetReview);
        TextView tvSetReview = findViewById(R.id.tvSetReview);
        etSetReview = findViewById(R.id.etSetReview);
        RelativeLayout btSetReview = findViewById(R.id.btSetReview);
        Typeface family = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvTitle.setTypeface(family);
        family = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvSetReview.setTypeface(family);
        etSetReview.setTypeface(family);
        etSetReview.requestFocus();
        // Throws NullPointerException if the loaded review has no User.
        tvTitle.setText(getString(R.string.answerTo, Objects.requireNonNull(reviewReceived.getParseUser("User")).getString("Name")));
        // Stars is read as an integer and cast for the RatingBar.
        rbSetReview.setRating((float) reviewReceived.getInt("Stars"));
        tvSetReview.setText(reviewReceived.getString("Text"));
        // Both buttons share one listener class that dispatches on the view id. They only get
        // listeners after the review has loaded.
        btBack.setOnClickListener(new managementButtons());
        btSetReview.setOnClickListener(new managementButtons());
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private class managementButtons implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btBack: {
                    finish();
                    break;
                }
                case R.id.btSetReview: {
                    // The reply must have at least 10 characters: "Muchas gracias" (14) is sent,
                    // while "Gracias" (7) only shows the review10char toast.
                    if (!etSetReview.getText().toString().isEmpty() && (etSetReview.getText().length() >= 10)) {
                        // Checking and setting startReview together means repeated taps start one
                        // save until the callback clears the flag.
                        synchronized (this) {
                            if (!startReview) {
                                startReview = true;
                                setReview(etSetReview.getText().toString());
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.review10char), Toast.LENGTH_LONG).show();
                    }
                    break;
                }
            }
        }
    }

    //SET REVIEW
    private void setReview(String comment) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.messageLoading));
        dialog.setCancelable(false);
        dialog.show();
        reviewReceived.put("Response", comment);
        reviewReceived.saveInBackground(e -> {
            if (e == null) {
                Mixpanel.trackMixpanel(mContext, "Respuesta review enviada");
                Emma.trackEmma("review_respondida");
                Intent intent = new Intent();
                // Echoes the caller's ADAPTER_POSITION, or -1 if it was not given, so the list
                // knows which row to update.
                intent.putExtra("ADAPTER_POSITION", getIntent().getIntExtra("ADAPTER_POSITION", -1));
                intent.putExtra("RESULT", comment);
                setResult(RESULT_OK, intent);
                finish();
                // The application context lets the toast show after the activity has finished.
                Toast.makeText(getApplicationContext(), getString(R.string.reviewSet), Toast.LENGTH_LONG).show();
            } else {
                Log.e(TAG, "setReview: " + e.getMessage());
                Toast.makeText(getApplicationContext(), getString(R.string.error1), Toast.LENGTH_LONG).show();
            }
            // Cleared after both success and failure, so a failed save can be retried.
            startReview = false;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });

    }

}
