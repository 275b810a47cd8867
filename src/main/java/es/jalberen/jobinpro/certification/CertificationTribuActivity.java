/*
 * Collects one tax-agency certificate image and submits it to a Parse cloud function. A picked
 * image comes back through onActivityResult and is stored in the one-slot dataTribu array, which
 * the list adapter also reads; the submit button appears once slot 0 holds a file. Submitting runs
 * UploadCertificationImages on that array, then passes the returned URLs to the cloud function
 * named by the launching intent's CREATE_CASE extra. On success the activity returns RESULT_OK
 * with that same intent.
 */
package es.jalberen.jobinpro.certification;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.adapters.AdapterCertificationSelfTribu;
import es.jalberen.jobinpro.resources.images.UploadCertificationImages;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CertificationTribuActivity extends AppCompatActivity {
    private Context mContext;

    private static final String TAG = "CertificationTribu";

    /**
     * Public static, so the row being filled can be chosen from outside this class. It indexes
     * dataTribu, which has a single slot, so 0 is the only in-range value.
     */
    public static int positionTribu;

    /**
     * Set when a submit starts and cleared when the cloud call answers, whether it succeeded or
     * failed; while it is true, further taps on the submit button do nothing.
     */
    private boolean startSaving = false;

    private Button btCertification;
    private AdapterCertificationSelfTribu adapter;
    /**
     * One slot per requested image, and the same array is handed to both the adapter and the
     * upload task. Slot 0 stays null until an image is returned.
     */
    private File[] dataTribu = new File[1];

    public CertificationTribuActivity() {
        mContext =  this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification_upload);

        RelativeLayout btBack = findViewById(R.id.btBack);

        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvSubTitle = findViewById(R.id.tvSubTitle);

        RecyclerView rvCertification = findViewById(R.id.rvCertification);

        btCertification = findViewById(R.id.btCertification);

        tvTitle.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf"));
        tvSubTitle.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf"));

        Typeface fontRegular = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        btCertification.setTypeface(fontRegular);

        tvTitle.setText(R.string.certificationTribu);

        // The adapter is built around dataTribu, which setImage later fills in place;
        // notifyItemChanged is what makes the row redraw.
        adapter = new AdapterCertificationSelfTribu(mContext, dataTribu);
        rvCertification.setLayoutManager(new LinearLayoutManager(mContext));
        rvCertification.setAdapter(adapter);

        btBack.setOnClickListener(new managementButtons());
        btCertification.setOnClickListener(new managementButtons());

        Mixpanel.trackMixpanel(mContext, "Iniciar verificacion certificado agencia tributaria");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 200 with RESULT_OK is handled, and the image path is read from the
        // RESULT extra. A cancelled pick leaves the stored image and the button as they were.
        if ((resultCode == RESULT_OK) && (requestCode == 200)) {
            CertificationTribuActivity.this.setImage(data.getStringExtra("RESULT"));
        }
    }

    private void setImage(String image) {
        // Overwrites any earlier file at that position, so picking again replaces the image
        // instead of adding one.
        dataTribu[positionTribu] = new File(image);
        adapter.notifyItemChanged(positionTribu);

        // Visibility depends only on slot 0. For example, once a path is stored at position 0 the
        // button shows; while slot 0 is null it stays gone.
        if(dataTribu[0] != null) {
            btCertification.setVisibility(View.VISIBLE);
        }
        else {
            btCertification.setVisibility(View.GONE);
        }
    }

    private class managementButtons implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // BACK
                case R.id.btBack:
                    CertificationTribuActivity.this.finish();
                    break;

                // UPLOAD CERTIFICATION
                case R.id.btCertification:
                    synchronized (this) {
                        // Taps arrive on the main thread, and the flag is reset only in the cloud
                        // callback, so a second tap during an upload starts nothing.
                        if(!startSaving) {
                            startSaving = true;
                            CertificationTribuActivity.this.saveImages();
                        }
                    }
                    break;
            }
        }
    }

    private void saveImages() {
        final ProgressDialog progress = new ProgressDialog(mContext);
        progress.setIndeterminate(true);
        progress.setMessage(getString(R.string.messageLoading));
        progress.setCancelable(false);
        progress.show();

        new UploadCertificationImages() {
            @Override
            protected void onPostExecute(ArrayList<String> imagesURL) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("taxAgencyImages", imagesURL);

                // The function name comes from the caller's CREATE_CASE extra; the enterprise
                // screen passes createEnterprise. The URL list goes under the key taxAgencyImages.
                ParseCloud.callFunctionInBackground(CertificationTribuActivity.this.getIntent().getStringExtra("CREATE_CASE"), params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object object, ParseException e) {
                        if (e == null) {
                            Mixpanel.trackMixpanel(mContext, "Enviado certificado agencia tributaria");

                            Intent intentData = CertificationTribuActivity.this.getIntent();
                            CertificationTribuActivity.this.setResult(Activity.RESULT_OK, intentData);
                            CertificationTribuActivity.this.finish();
                        }
                        else {
                            // On failure the screen stays open and keeps the image, so submit can
                            // be pressed again once startSaving is cleared below.
                            Log.e(TAG, "createSelfEmployed: " + e.getMessage());
                        }
                        startSaving = false;

                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                    }
                });
            }
        }.execute(dataTribu);
    }
}
