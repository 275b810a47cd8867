/*
 * Shows a promotional-code screen. onCreate applies the regular and bold fonts, forces typed input
 * to capitals and gives both buttons the same listener class. That listener either closes the
 * screen or answers the code button with a toast; the code is never sent anywhere or stored.
 */
package es.jalberen.jobinpro.configuration.promos;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import es.jalberen.jobinpro.R;

public class PromosActivity extends AppCompatActivity
{

    private Context mContext = this;
    private EditText etCode;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promos);

        RelativeLayout btBack = findViewById(R.id.btBack);
        TextView tvTitle = findViewById(R.id.tvTitle);

        //Get views in the ui.
        etCode = findViewById(R.id.etCode);
        Button btCode = findViewById(R.id.btCode);
        TextView tvPromo1 = findViewById(R.id.tvPromo1);
        TextView tvPromo2 = findViewById(R.id.tvPromo2);


        //Set font in the button.
        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        btCode.setTypeface(typeface);

        //Set regular font in the code field and the promo text.
        typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        etCode.setTypeface(typeface);
        tvPromo2.setTypeface(typeface);

        //Set bold font in title and description.
        typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf");
        tvTitle.setTypeface(typeface);
        tvPromo1.setTypeface(typeface);

        //Force input text in caps.
        etCode.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        //Function buttons.
        btBack.setOnClickListener(new managementButtons());
        btCode.setOnClickListener(new managementButtons());
    }


    /**
     * Declared as an inner class so it can reach etCode and mContext of the enclosing activity.
     */
    private class managementButtons implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch(v.getId())
            {
                case R.id.btBack:
                    finish();
                    break;

                case R.id.btCode: //Any written code is rejected.
                    // A length of 0 picks the prompt asking for a code, and one or more characters
                    // pick the error message.
                    if(etCode.getText().length() == 0)
                        Toast.makeText(mContext, R.string.mustWriteCode, Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(mContext, R.string.codeError, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
