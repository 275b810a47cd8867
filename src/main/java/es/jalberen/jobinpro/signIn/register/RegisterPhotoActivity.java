/*
 * Lets a newly registering user upload a profile photo and then moves on to the location step.
 * Tapping the photo button opens GetImageActivity with request code 200. onActivityResult passes
 * the returned file path to saveImage, which uploads it as a Parse file, stores it on the current
 * user under two keys and shows it in the image view. The Next button reports whether a photo was
 * stored, using the photoAdded flag set by the user save callback, then opens
 * RegisterLocationActivity and closes this screen; startSaving makes that happen at most once.
 */
package es.jalberen.jobinpro.signIn.register;

import android.app.Activity;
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
import es.jalberen.jobinpro.resources.tracking.Mixpanel;

import java.io.File;

public class RegisterPhotoActivity extends AppCompatActivity {

    private static final String TAG = "RegisterPhoto";

    /**
     * Kept so the inner listener class can build intents and send tracking events with this
     * activity as context.
     */
    private Context mContext = this;

    private Button btNext;
    private RelativeLayout containerDashLine;
    private TextView tvPhoto;
    private ImageView imJober;

    /**
     * Set to true only after the user record holding the new photo has been saved; read by the
     * Next button to choose which tracking event to send.
     */
    private boolean photoAdded = false;
    /**
     * Set by the first Next tap and never cleared, so later taps do nothing while the activity is
     * finishing.
     */
    private boolean startSaving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_photo);

        RelativeLayout btBack = findViewById(R.id.btBack);
        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvSubTitle = findViewById(R.id.tvSubTitle);
        LinearLayout btChangePhoto = findViewById(R.id.btPhoto);
        containerDashLine = findViewById(R.id.containerDashLine);
        imJober = findViewById(R.id.imJober);
        tvPhoto = findViewById(R.id.tvPhoto);
        TextView tvPhotoDetails1 = findViewById(R.id.tvPhotoDetails1);
        TextView tvPhotoDetails2 = findViewById(R.id.tvPhotoDetails2);
        TextView tvPhotoDetails3 = findViewById(R.id.tvPhotoDetails3);
        TextView tvPhotoDetails4 = findViewById(R.id.tvPhotoDetails4);
        btNext = findViewById(R.id.btNext);

        Typeface FontSemiBold = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvPhoto.setTypeface(FontSemiBold);
        tvPhotoDetails1.setTypeface(FontSemiBold);
        btNext.setTypeface(FontSemiBold);

        Typeface FontLight = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvSubTitle.setTypeface(FontLight);
        tvPhotoDetails2.setTypeface(FontLight);
        tvPhotoDetails3.setTypeface(FontLight);
        tvPhotoDetails4.setTypeface(FontLight);

        Typeface FontBold = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf");
        tvTitle.setTypeface(FontBold);

        // Each button gets its own listener instance; the listener decides what to do from the
        // clicked view's id.
        btBack.setOnClickListener(new managementButtons());
        btChangePhoto.setOnClickListener(new managementButtons());
        btNext.setOnClickListener(new managementButtons());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request 200, the photo picker started by btPhoto, is
        // handled; a cancelled or other result leaves the screen unchanged. The picker returns the
        // local file path in the RESULT extra.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 200:
                    String imagePath = data.getStringExtra("RESULT");
                    saveImage(imagePath);
                    break;
            }
        }
    }

    /**
     * Uploads the picked image file, then links it to the user and displays it. The dialog cannot
     * be cancelled, so the screen stays blocked until the file upload callback dismisses it, on
     * success or failure.
     */
    private void saveImage(String imagePath) {

        // The labels switch to the continue and change-photo texts as soon as a photo is chosen,
        // before the upload result is known.
        btNext.setText(R.string.continuate);
        tvPhoto.setText(R.string.changePhoto);


        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.messageLoading));
        dialog.setCancelable(false);
        dialog.show();

        final ParseFile imageParse = new ParseFile(new File(imagePath));

        imageParse.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {

                    ParseUser currentUser = ParseUser.getCurrentUser();
                    // The same uploaded file is stored under both keys, so the thumbnail and the
                    // full picture point to one file.
                    currentUser.put("Thumbnail", imageParse);
                    currentUser.put("UserPic", imageParse);
                    // photoAdded is set only once the user save has succeeded, so a failed user
                    // save does not count as a photo added.
                    currentUser.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException userError) {
                            if (userError == null) {
                                photoAdded = true;
                            } else {
                                Log.e(TAG, "currentUser.saveInBackground:" + userError.getMessage());
                            }
                        }
                    });

                    // This runs right after the user save is started, not after it finishes, so
                    // the photo is shown even if that save later fails. The dash-line frame is
                    // cleared and the image view is stretched to fill its container.
                    containerDashLine.setBackgroundColor(Color.TRANSPARENT);
                    imJober.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    imJober.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

                    // The picture is loaded from the uploaded file's server URL, not from the
                    // local path.
                    Picasso.get()
                            .load(imageParse.getUrl())
                            .into(imJober);

                } else {
                    Log.e(TAG, "imageParse.saveInBackground:" + e.getMessage());
                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        });
    }

    /**
     * One listener class serves all three buttons by switching on the clicked view's id.
     */
    private class managementButtons implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.btBack: {
                    finish();
                    break;
                }

                case R.id.btPhoto: {
                    Intent mainIntent = new Intent(mContext, GetImageActivity.class);
                    mainIntent.putExtra("FROM_CHAT_CONVERSATION", false);
                    // Request code 200 must match the case checked in onActivityResult. The
                    // FROM_CHAT_CONVERSATION extra is sent as false.
                    startActivityForResult(mainIntent, 200);
                    break;
                }

                case R.id.btNext: {

                    // Locks on this listener instance. Together with startSaving, this makes
                    // repeated taps start the next screen only once.
                    synchronized (this) {
                        if (!startSaving) {

                            startSaving = true;

                            // If the user taps Next before the user save callback has run,
                            // photoAdded is still false and the not-added event is tracked.
                            if (photoAdded) {
                                Mixpanel.trackMixpanel(mContext, "Imagen perfil añadida");
                            } else {
                                Mixpanel.trackMixpanel(mContext, "Imagen perfil no añadida");
                            }

                            Intent mainIntent = new Intent(mContext, RegisterLocationActivity.class);
                            startActivity(mainIntent);
                            finish();
                        }
                    }
                    break;
                }
            }
        }
    }
}
