/*
 * Screen where the user picks how to get certified, either as self-employed or as an enterprise.
 * On start, it looks up the user's existing Certification record on Parse. If that record's type
 * is known, it opens the matching certification screen directly; otherwise the user chooses with
 * the two buttons. Each path starts its screen with request code 900, and a successful result is
 * passed back to this activity's caller before this activity closes.
 */
package es.jalberen.jobinpro.certification;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.certification.enterprise.CertificationEnterpriseActivity;
import es.jalberen.jobinpro.certification.selfEmployed.CertificationSelfEmployedActivity;

import java.util.Collections;

public class CertificationMainActivity extends AppCompatActivity {

    /**
     * Set when a button opens a certification screen and cleared in onActivityResult, so repeated
     * taps before a result start only one screen.
     */
    private boolean openCertification = false;
    private Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification_main);

        //Definición de los objetos gráficos
        RelativeLayout btBack = findViewById(R.id.btBack);
        TextView tvTitle = findViewById(R.id.tvTitle);

        LinearLayout btSelfEmployed = findViewById(R.id.btSelfEmployed);
        TextView tvCertification11 = findViewById(R.id.tvCertification11);
        TextView tvCertification12 = findViewById(R.id.tvCertification12);

        LinearLayout btEnterprise = findViewById(R.id.btEnterprise);
        TextView tvCertification21 = findViewById(R.id.tvCertification21);
        TextView tvCertification22 = findViewById(R.id.tvCertification22);

        //Definición de todos los tipos de letra
        Typeface boldFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf");
        tvTitle.setTypeface(boldFont);

        Typeface textRegularFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvCertification11.setTypeface(textRegularFont);
        tvCertification21.setTypeface(textRegularFont);

        Typeface textLightFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvCertification12.setTypeface(textLightFont);
        tvCertification22.setTypeface(textLightFont);

        //Mostramos el contenido
        checkCertification();

        //Métodos de gestión de todos los botones
        btBack.setOnClickListener(new managementButtons());
        btSelfEmployed.setOnClickListener(new managementButtons());
        btEnterprise.setOnClickListener(new managementButtons());
    }

    /**
     * Shows a loading dialog that cannot be cancelled while the background query runs, so the user
     * cannot act until the lookup ends.
     */
    private void checkCertification() {

        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.messageLoading));
        dialog.setCancelable(false);
        dialog.show();

        //Creamos la consulta para sacar el certificado del usuario
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Certification");
        // Only the current user's record is wanted, and only its Type field is fetched.
        query.whereEqualTo("User", ParseUser.getCurrentUser());
        query.selectKeys(Collections.singletonList("Type"));

        query.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                // On an error, a missing object or an unknown type, nothing is opened and the
                // choice screen stays.
                if (e == null) {
                    if (object != null) {
                        String type = object.getString("Type");
                        assert type != null;
                        // "selfemployed" opens the self-employed screen and "enterprise" opens the
                        // enterprise one, both with request code 900, so onActivityResult treats
                        // them alike.
                        switch (type) {
                            case "selfemployed":
                                Intent intentEnterprise = new Intent(mContext, CertificationSelfEmployedActivity.class);
                                startActivityForResult(intentEnterprise, 900);
                                break;
                            case "enterprise":
                                Intent intentSelfEmployed = new Intent(mContext, CertificationEnterpriseActivity.class);
                                startActivityForResult(intentSelfEmployed, 900);
                                break;
                        }
                    }
                }

                // The dialog is closed on every outcome, whether the lookup succeeded or not.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return from a certification screen, whatever its result, lets the buttons open one
        // again.
        openCertification = false;

        // A successful certification finishes this screen too, returning RESULT_OK with the
        // original intent; a cancel leaves the user here to choose again.
        if (resultCode == RESULT_OK && requestCode == 900) {
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    /**
     * One listener class handles all three buttons by view id, and each button gets its own
     * instance.
     */
    private class managementButtons implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.btBack:
                    finish();
                    break;
                case R.id.btSelfEmployed:
                    synchronized (this) {
                        // The flag is checked and set before starting, so a second tap waits for
                        // the result instead of opening another screen.
                        if (!openCertification) {
                            openCertification = true;
                            Intent intentSelfEmployed = new Intent(mContext, CertificationSelfEmployedActivity.class);
                            startActivityForResult(intentSelfEmployed, 900);
                        }
                    }
                    break;
                case R.id.btEnterprise:
                    synchronized (this) {
                        if (!openCertification) {
                            openCertification = true;
                            Intent intentEnterprise = new Intent(mContext, CertificationEnterpriseActivity.class);
                            startActivityForResult(intentEnterprise, 900);
                        }
                    }
                    break;
            }
        }
    }

}
