/*
 * Lets the user pick a profile picture, uploads it to Parse and blocks the Continue button until
 * it has been stored on the current user. Tapping btPhoto starts GetImageActivity with request
 * code 200, and onActivityResult hands the returned file path to saveImage. saveImage uploads the
 * file, writes it to the user record and shows it with Picasso. The photoSaved flag, set only
 * after that user write succeeds, is the state that btNext checks before returning RESULT_OK; Back
 * finishes without setting a result.
 */
package es.jalberen.jobinpro.profile.complete;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.getImage.GetImageActivity;
import es.jalberen.jobinpro.resources.PopUp;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;

import java.io.File;

public class CompletePhotoActivity extends AppCompatActivity {

    private static final String TAG = "CompletePhotoActivity";

    //General
    private Context mContext = this;

    /**
     * Stays false until the user-record save callback succeeds; btNext reads it to decide between
     * finishing and showing the "must add a photo" prompt.
     */
    private boolean photoSaved = false;

    /**
     * These three views are kept as fields because saveImage changes them after the upload, long
     * after onCreate has returned.
     */
    private RelativeLayout containerDashLine;
    private ImageView imJober;
    private TextView tvPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_photo);

        //Init toolbar
        final RelativeLayout btBack = findViewById(R.id.btBack);
        final TextView tvTitle = findViewById(R.id.tvTitle);

        LinearLayout btPhoto = findViewById(R.id.btPhoto);
        containerDashLine = findViewById(R.id.containerDashLine);
        imJober = findViewById(R.id.imJober);

        tvPhoto = findViewById(R.id.tvPhoto);
        TextView tvPhotoDetails1 = findViewById(R.id.tvPhotoDetails1);

        final TextView tvSubTitle = findViewById(R.id.tvSubTitle);
        final TextView tvPhotoDetails2 = findViewById(R.id.tvPhotoDetails2);
        final TextView tvPhotoDetails3 = findViewById(R.id.tvPhotoDetails3);
        final TextView tvPhotoDetails4 = findViewById(R.id.tvPhotoDetails4);
        Button btNext = findViewById(R.id.btNext);

        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvPhoto.setTypeface(font);
        tvPhotoDetails1.setTypeface(font);
        btNext.setTypeface(font);

        font = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvSubTitle.setTypeface(font);
        tvPhotoDetails2.setTypeface(font);
        tvPhotoDetails3.setTypeface(font);
        tvPhotoDetails4.setTypeface(font);

        font = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf");
        tvTitle.setTypeface(font);

        btNext.setText(R.string.continuate);

        // ----- Managing buttons
        btBack.setOnClickListener(new managementButtons());
        // Each button gets its own listener instance, but the class holds no state and dispatches
        // on the clicked view's id, so the instances behave the same.
        btPhoto.setOnClickListener(new managementButtons());
        btNext.setOnClickListener(new managementButtons());

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (resultCode == RESULT_OK && requestCode == 200) {
            // The picked image comes back as a file path under the "RESULT" extra; the check above
            // only lets through request code 200, the code btPhoto uses to launch the picker.
            String pathImage = data.getStringExtra("RESULT");
            saveImage(pathImage);
        }
    }


    private void saveImage(String pathImage) {
        // The label switches to "change photo" before the upload starts, so it stays changed even
        // if the upload later fails.
        tvPhoto.setText(R.string.changePhoto);

        final ProgressDialog mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.messageLoading));
        // Not cancelable, so the user cannot dismiss it and tap Next while the upload is still
        // running.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // ---- Save picture in Parse
        final ParseFile file = new ParseFile(new File(pathImage));
        file.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {
                if (e == null) {

                    // The same uploaded file is stored under both "Thumbnail" and "UserPic".
                    // photoSaved turns true only once the user record has been written.
                    final ParseUser user = ParseUser.getCurrentUser();
                    user.put("Thumbnail", file);
                    user.put("UserPic", file);
                    user.saveInBackground(new SaveCallback() {
                        public void done(ParseException saveError) {
                            if (saveError == null) {
                                photoSaved = true;
                            } else {
                                Log.e(TAG, "user.saveInBackground:" + saveError.getMessage());
                            }
                            // The dialog stays until the user record is written, so Next is not
                            // tapped before photoSaved is known.
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        }
                    });

                    // These view changes run as soon as the file upload succeeds, without waiting
                    // for the user save. The dashed placeholder background is cleared and the
                    // image view is stretched to fill its parent before the uploaded file's URL is
                    // loaded into it.
                    containerDashLine.setBackgroundColor(Color.TRANSPARENT);
                    imJober.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    imJober.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    Picasso.get().load(file.getUrl()).into(imJober);
                } else {
                    Log.e(TAG, "imageParse.saveInBackground:" + e.getMessage());
                }

                // On success the dialog is left open for the inner user-save callback to dismiss;
                // only the failed-upload path closes it here.
                if (e != null && mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }


    // **********************************************************************************************
    private class managementButtons implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A single listener class serves all three buttons; any other id falls through and
            // does nothing.
            switch (v.getId()) {
                case R.id.btBack:
                    finish();
                    break;

                case R.id.btPhoto:
                    Intent intent = new Intent(mContext, GetImageActivity.class);
                    intent.putExtra("FROM_CHAT_CONVERSATION", false);
                    // Code 200 must match the request code checked in onActivityResult, or the
                    // chosen picture is ignored.
                    startActivityForResult(intent, 200);
                    break;

                case R.id.btNext:
                    if (photoSaved) {
                        Mixpanel.trackMixpanel(mContext, "Datos perfil editados");

                        // The intent that started this activity is sent back as the result data,
                        // so the caller receives its own extras together with RESULT_OK.
                        final Intent intentResult = getIntent();
                        setResult(RESULT_OK, intentResult);
                        finish();
                    } else {
                        PopUp.showPromptUnderstood(mContext, getString(R.string.error3), getString(R.string.mustPhoto));
                    }
            }
        }
    }
}
