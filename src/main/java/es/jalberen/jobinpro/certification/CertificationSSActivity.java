/*
 * Screen for uploading a social security certificate image and submitting it. A one-slot array of
 * files is shared with AdapterCertificationSS, and onActivityResult stores each picked image path
 * into it. Once the slot is filled, the submit button appears. Submitting uploads the files with
 * UploadCertificationImages, then calls the Parse cloud function named by the launching intent's
 * CREATE_CASE extra with the uploaded paths. On success, the screen returns RESULT_OK to its
 * caller.
 */
package es.jalberen.jobinpro.certification;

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
import es.jalberen.jobinpro.adapters.AdapterCertificationSS;
import es.jalberen.jobinpro.resources.images.UploadCertificationImages;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CertificationSSActivity extends AppCompatActivity {

    private static final String TAG = "CertificationSS";

    private Context mContext = this;
    /**
     * Index of the slot that the next picked image fills; this class never assigns it, so it keeps
     * its default of 0 unless other code sets it, and any other value is out of range for the
     * one-slot array.
     */
    public static int positionSS;
    /**
     * The same array instance is given to the adapter, so writing a slot and notifying the adapter
     * updates the shown item.
     */
    private File dataSS[] = {null};

    private AdapterCertificationSS adapter;
    private Button btCertification;
    /**
     * Set when a submit starts and cleared when the cloud call answers, so repeated taps do not
     * start parallel uploads.
     */
    private boolean startSaving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification_upload);

        //Definición de los objetos gráficos
        RelativeLayout btBack = findViewById(R.id.btBack);
        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvSubTitle = findViewById(R.id.tvSubTitle);
        RecyclerView recyclerCertification = findViewById(R.id.rvCertification);

        btCertification = findViewById(R.id.btCertification);

        //Definición de todos los tipos de letra
        Typeface boldFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf");
        tvTitle.setTypeface(boldFont);

        Typeface textRegularFont1 = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvSubTitle.setTypeface(textRegularFont1);

        Typeface textRegularFont2 = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        btCertification.setTypeface(textRegularFont2);

        tvTitle.setText(R.string.certificationSS);

        //Montamos los datos en el recyclerCertification
        adapter = new AdapterCertificationSS(mContext, dataSS);
        recyclerCertification.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerCertification.setAdapter(adapter);

        //Métodos de gestión de todos los botones
        btBack.setOnClickListener(new managementButtons());
        btCertification.setOnClickListener(new managementButtons());

        Mixpanel.trackMixpanel(mContext, "Iniciar verificacion certificado seguridad social");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request 200 carries an image path, in the RESULT extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == 200) {
                setImage(data.getStringExtra("RESULT"));
            }
        }
    }

    private void setImage(String imagePath) {
        dataSS[positionSS] = new File(imagePath);
        adapter.notifyItemChanged(positionSS);

        // The submit button shows only while slot 0 holds a file.
        if (dataSS[0] != null) {
            btCertification.setVisibility(View.VISIBLE);
        } else {
            btCertification.setVisibility(View.GONE);
        }
    }

    private class managementButtons implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.btBack:
                    finish();
                    break;
                case R.id.btCertification:
                    synchronized (this) {
                        if (!startSaving) {
                            startSaving = true;
                            saveImages();
                        }
                    }
                    break;
            }
        }
    }

    private void saveImages() {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.messageLoading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // onPostExecute receives the paths of the uploaded images, which become the
        // socialSecurityImages parameter.
        UploadCertificationImages uploadImages = new UploadCertificationImages() {
            @Override
            protected void onPostExecute(ArrayList<String> imagesPath) {

                Map<String, Object> params = new HashMap<>();
                params.put("socialSecurityImages", imagesPath);

                // The function name comes from the caller, so this screen serves whichever case
                // the launching activity asks for.
                final String cloudFunction = getIntent().getStringExtra("CREATE_CASE");

                final ProgressDialog dialog = progressDialog;
                ParseCloud.callFunctionInBackground(cloudFunction, params, new FunctionCallback<Object>() {
                    public void done(Object result, ParseException e) {
                        // On success, the caller gets RESULT_OK with the original intent and this
                        // screen closes; on failure, only a log line is written and the user stays
                        // here.
                        if (e == null) {
                            Mixpanel.trackMixpanel(mContext, "Enviado certificado seguridad social");
                            Intent creating = getIntent();
                            setResult(RESULT_OK, creating);
                            finish();
                        } else {
                            Log.e(TAG, "createSelfEmployed: " + e.getMessage());
                        }

                        // Cleared in both outcomes, so the user can tap submit again after a
                        // failure.
                        startSaving = false;
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });

            }
        };

        // The whole file array is handed to the upload task.
        uploadImages.execute(dataSS);
    }
}
