/*
 * Lets the user attach one image for enterprise certification, upload it, and submit it to the
 * Parse cloud function "createEnterprise". An image path comes back through onActivityResult and
 * is written into a one-slot File array. The RecyclerView adapter and the upload task both use
 * that same array. Pressing the certification button uploads the array's files and passes the
 * returned URLs to the cloud function. On success the activity finishes with RESULT_OK, while the
 * startSaving flag blocks a second submission until the cloud callback runs.
 */
package es.jalberen.jobinpro.certification.enterprise;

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

import com.parse.ParseCloud;
import com.parse.ParseException;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.adapters.AdapterCertificationEnterprise;
import es.jalberen.jobinpro.resources.images.UploadCertificationImages;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Enterprise1Activity extends AppCompatActivity {

    private static final String TAG = "Enterprise1";
    private Context mContext = this;
    private Button btCertification;

    //Recycler View
    private AdapterCertificationEnterprise adapter;

    //Data
    private boolean startSaving = false;
    /**
     * One-slot array passed by reference to the adapter and later to the upload task, so
     * setImage's write is what both of them see.
     */
    private File[] dataEnterprise1 = new File[1];
    /**
     * Index of the slot setImage writes. It is static, so every instance shares it, and it must
     * stay 0 while the array has one slot.
     */
    public static int positionEnterprise1 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification_upload);

        RelativeLayout layout_back = findViewById(R.id.btBack);
        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvSubTitle = findViewById(R.id.tvSubTitle);
        RecyclerView rvCertification = findViewById(R.id.rvCertification);
        btCertification = findViewById(R.id.btCertification);

        // Title uses the bold face, while the subtitle and button share the regular face, which is
        // loaded again for the button.
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf");
        tvTitle.setTypeface(font);
        font = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvSubTitle.setTypeface(font);
        font = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        btCertification.setTypeface(font);

        tvTitle.setText(R.string.enterprise11);
        adapter = new AdapterCertificationEnterprise(mContext, dataEnterprise1);
        rvCertification.setLayoutManager(new LinearLayoutManager(mContext));
        rvCertification.setAdapter(adapter);

        //Listeners
        layout_back.setOnClickListener(new managementButtons());
        btCertification.setOnClickListener(new managementButtons());

        //Mixpanel
        Mixpanel.trackMixpanel(mContext, "Iniciar verificacion CIF");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 200 with RESULT_OK is handled, and the chosen image path is read from
        // the "RESULT" extra.
        if (resultCode == RESULT_OK && requestCode == 200) {
            setImage(data.getStringExtra("RESULT"));
        }
    }

    private void setImage(String imagePath) {
        // The slot is overwritten on each result, and notifyItemChanged redraws only that row
        // instead of rebuilding the list.
        dataEnterprise1[positionEnterprise1] = new File(imagePath);
        adapter.notifyItemChanged(positionEnterprise1);
        // The button follows whether slot 0 holds a file, so an upload cannot be started before an
        // image is chosen.
        if (dataEnterprise1[0] != null) {
            btCertification.setVisibility(View.VISIBLE);
        } else {
            btCertification.setVisibility(View.GONE);
        }
    }

    private void saveImages() {

        // The dialog cannot be cancelled, so the screen stays blocked until the cloud callback
        // dismisses it after success or failure.
        final ProgressDialog loading = new ProgressDialog(mContext);
        loading.setIndeterminate(true);
        loading.setMessage(getString(R.string.messageLoading));
        loading.setCancelable(false);
        loading.show();

        // The upload task's execute and onPostExecute run in order: files are uploaded first, then
        // onPostExecute receives their URLs, which go to the cloud call as "nifImages".
        new UploadCertificationImages() {
            @Override
            protected void onPostExecute(ArrayList<String> listUrlImages) {

                Map<String, Object> params = new HashMap<>();
                params.put("nifImages", listUrlImages);

                //Llamada en background de cloud
                final ProgressDialog dialog = loading;
                // On success the activity returns a result and finishes. On error it only logs and
                // stays open, and the flag reset below lets the user try again.
                ParseCloud.callFunctionInBackground("createEnterprise", params, (Object object, ParseException e) -> {
                    if (e == null) {
                        //Mixpanel
                        Mixpanel.trackMixpanel(mContext, "Enviado verificacion CIF");

                        //Finish
                        Intent returnIntent = getIntent();
                        // The launching intent is handed back as the result, so the caller
                        // receives its own extras with RESULT_OK.
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else {
                        Log.e(TAG, "createEnterprise: " + e.getMessage());
                    }

                    //Reset flag
                    startSaving = false;

                    //Hide popup
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                });
            }
        }.execute(dataEnterprise1);
    }

    /**
     * OnClick Listener
     **/

    private class managementButtons implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The same listener class serves the back button and the certification button,
            // branching on the clicked view's id.
            switch (v.getId()) {
                case R.id.btBack:
                    finish();
                    break;
                case R.id.btCertification:
                    synchronized (this) {
                        // The flag is set before saveImages, so repeated taps during an upload are
                        // ignored until the cloud callback clears it.
                        if (!startSaving) {
                            startSaving = true;
                            saveImages();
                        }
                    }
                    break;
            }
        }

    }
}
