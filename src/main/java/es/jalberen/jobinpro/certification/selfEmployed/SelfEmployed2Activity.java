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
import es.jalberen.jobinpro.adapters.AdapterCertificationSelf2;
import es.jalberen.jobinpro.resources.images.UploadCertificationImages;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen for uploading the single image of the second self-employed certification step. It follows
 * the same flow as step one, but with one slot and a different parameter key.
 */
public class SelfEmployed2Activity extends AppCompatActivity {

    private Context mContext = this;
    private AdapterCertificationSelf2 adapter;
    private boolean startSaving = false;
    private File[] dataSelf2 = { null };
    public static int positionSelf2;
    private Button btCertification;
    private static final String TAG = "SelfEmployed3";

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
        tvTitle.setText(R.string.selfEmployed12);
        /*
            Set recycler view
         */
        adapter = new AdapterCertificationSelf2(mContext, dataSelf2);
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
        Mixpanel.trackMixpanel(mContext, "Iniciar verificacion Recibo banco");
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
        // Only request code 200 with RESULT_OK is handled. A cancelled capture changes nothing.
        if (resultCode == RESULT_OK && requestCode == 200) {
            // The image path is read from the "RESULT" extra set by the camera screen.
            this.setImage(data.getStringExtra("RESULT"));
        }
    }
    /**
     * Obtiene el path de la imagen devuelta por la actividad cámara y establece el fichero en el
     * array en la posición seleccionada.
     * @param imgPath Path de la imagen
     */
    private void setImage(String imgPath) {
        // positionSelf2 is static and is set outside this class. The array has one slot, so the
        // only valid value is 0 and any other index overflows.
        this.dataSelf2[positionSelf2] = new File(imgPath);
        adapter.notifyItemChanged(positionSelf2);
        // Mostramos el botón si la imagen está seteada.
        if(dataSelf2[0] != null)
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
        // The dialog can't be cancelled, so it blocks input until the cloud callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Start thread running
        new UploadCertificationImages(){
            @Override
            protected void onPostExecute(ArrayList<String> result) {
                // Send images to Cloud Code
                Map<String, Object> params = new HashMap<>();
                // The uploaded image list is sent under "recipeImages" to the same
                // "createSelfEmployed" function that step one calls.
                params.put("recipeImages", result);
                // The dialog is captured for the nested callback, which dismisses it only if it is
                // still showing.
                final ProgressDialog dialog = progressDialog;
                ParseCloud.callFunctionInBackground("createSelfEmployed", params, new FunctionCallback<Object>() {
                    public void done(Object response, ParseException e) {
                        if (e == null) {
                            Mixpanel.trackMixpanel(mContext, "Enviado verificacion Recibo banco");
                            // The starting intent is returned with RESULT_OK, so the caller gets
                            // its own extras back.
                            Intent returnIntent = getIntent();
                            setResult(RESULT_OK,returnIntent);
                            finish();
                        } else {
                            Log.e(TAG, "createSelfEmployed: "+e.getMessage());
                        }
                        // The flag is cleared after either outcome, so a failed call can be
                        // retried by tapping again.
                        startSaving = false;
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        }.execute(dataSelf2);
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
                    // The lock belongs to this listener instance alone. Repeat taps are blocked by
                    // the startSaving flag, which is read and written on the UI thread.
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
