package es.jalberen.jobinpro.certification.selfEmployed;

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
import es.jalberen.jobinpro.adapters.AdapterCertificationSelf1;
import es.jalberen.jobinpro.resources.images.UploadCertificationImages;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen for uploading the two images of the first self-employed certification step. Both slots of
 * dataSelf1 must be filled before the accept button is shown, and a single cloud call sends them
 * together.
 */
public class SelfEmployed1Activity extends AppCompatActivity {

    private Context mContext = this;
    private AdapterCertificationSelf1 adapter;
    private boolean startSaving = false;
    private File[] dataSelf1 = { null, null };
    public static int positionSelf1;
    private Button btCertification;
    private static final String TAG = "SelfEmployed1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification_upload);
        /*
            Initialize design
         */
        RelativeLayout btBack = (RelativeLayout) findViewById(R.id.btBack);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        TextView tvSubTitle = (TextView) findViewById(R.id.tvSubTitle);
        RecyclerView rvCertification = (RecyclerView) findViewById(R.id.rvCertification);
        btCertification = (Button) findViewById(R.id.btCertification);
        /*
            Font design
         */
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf");
        tvTitle.setTypeface(font);
        font = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvSubTitle.setTypeface(font);
        font = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        btCertification.setTypeface(font);
        /*
            Set text fields
         */
        tvTitle.setText(R.string.selfEmployed11);
        /*
            Set recycler view
         */
        adapter = new AdapterCertificationSelf1(mContext, dataSelf1);
        rvCertification.setLayoutManager(new LinearLayoutManager(mContext));
        rvCertification.setAdapter(adapter);
        /*
            Buttons listeners
         */
        btBack.setOnClickListener(new managementButtons());
        btCertification.setOnClickListener(new managementButtons());
        /*
            Tracking on mark
         */
        Mixpanel.trackMixpanel(mContext, "Iniciar verificacion DNI");
    }

    /**
     * Se ejecuta tras hacer una llamada a la actividad Camara, esta actividad
     * devuelve el path de la imagen.
     * @param requestCode Código de solicitud
     * @param resultCode Código de resultado
     * @param data Datos devueltos por la actividad
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 200 that end in RESULT_OK are handled. A cancelled capture
        // leaves the array and the button as they were.
        if (resultCode == RESULT_OK && requestCode == 200) {
            // The camera screen returns the image path in the "RESULT" extra.
            this.setImage(data.getStringExtra("RESULT"));
        }
    }
    /**
     * Obtiene el path de la imagen devuelta por la actividad cámara y establece el fichero en el
     * array en la posición seleccionada.
     * @param imgPath Path de la imagen
     */
    private void setImage(String imgPath) {
        // positionSelf1 is static and is set outside this class before the camera screen is
        // opened. It must be 0 or 1, because any other value overflows the two-slot array. A later
        // capture for the same position replaces the earlier file.
        this.dataSelf1[positionSelf1] = new File(imgPath);
        adapter.notifyItemChanged(positionSelf1);
        // Mostramos el botón si hay al menos dos imagenes seteadas.
        if(dataSelf1[0] != null && dataSelf1[1] !=null)
            btCertification.setVisibility(View.VISIBLE);
        else
            btCertification.setVisibility(View.GONE);
    }
    /**
     * Sube las imagenes asociadas y las envía a la función de Cloud Code.
     */
    private void saveImages() {
        // Start thread progress dialog
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(this.mContext);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.messageLoading));
        // The dialog can't be cancelled, which keeps the user on this screen until the cloud call
        // reports back.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Start thread running
        new UploadCertificationImages(){
            @Override
            protected void onPostExecute(ArrayList<String> result) {
                // Send images to Cloud Code
                Map<String, Object> params = new HashMap<>();
                // The upload task's result list is sent as "nifImages". Step two sends
                // "recipeImages" to the same cloud function instead.
                params.put("nifImages", result);
                // The dialog is captured here so the callback can dismiss it after the activity
                // finishes.
                final ProgressDialog dialog = progressDialog;
                ParseCloud.callFunctionInBackground("createSelfEmployed", params, new FunctionCallback<Object>() {
                    public void done(Object response, ParseException e) {
                        if (e == null) {
                            Mixpanel.trackMixpanel(mContext, "Enviado verificacion DNI");
                            // The intent that started this screen is returned as the result, so
                            // the caller receives its own extras back with RESULT_OK.
                            Intent returnIntent = getIntent();
                            setResult(RESULT_OK,returnIntent);
                            finish();
                        } else {
                            Log.e(TAG, "createSelfEmployed: "+e.getMessage());
                        }
                        // The flag is reset on both success and failure, so the user can tap again
                        // after an error. On success the activity has already finished.
                        startSaving = false;
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        }.execute(dataSelf1);
    }

    /*
    ---------------------------------------------------------------------------------------
    ------------------------------ INNER CLASSES ------------------------------------------
    ---------------------------------------------------------------------------------------
    */
    /**
     * Esta clase ejecuta acciones sobre los botones de la actividad.
     */
    private class managementButtons implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                /*
                    Go back button
                 */
                case R.id.btBack:
                    finish();
                    break;
                /*
                    Accept button
                 */
                case R.id.btCertification:
                    // The lock is on the listener instance, and each button has its own instance.
                    // The real guard against a second upload is the startSaving flag, checked and
                    // set on the UI thread.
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
}
