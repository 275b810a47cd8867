/*
 * Shows a fixed information screen, opened from the imAuto view in PackResumeActivity. It applies
 * the bundled Hurme typefaces to a title and five text views and closes when the back control is
 * tapped. It loads no data and sends nothing back to the caller.
 */
package es.jalberen.jobinpro.recharge.pack;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import es.jalberen.jobinpro.R;

public class PackAutoInfoActivity extends AppCompatActivity {


    /**
     * Keeps the activity itself as a Context. It is first used for getAssets inside onCreate, by
     * which point the platform has attached the activity's base context.
     */
    private Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pack_auto_info);

        RelativeLayout btBack = (RelativeLayout)findViewById(R.id.btBack);
        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        TextView tvInfo1 = (TextView)findViewById(R.id.tvInfo1);
        TextView tvInfo2 = (TextView)findViewById(R.id.tvInfo2);
        TextView tvInfo3 = (TextView)findViewById(R.id.tvInfo3);
        TextView tvInfo4 = (TextView)findViewById(R.id.tvInfo4);
        TextView tvInfo5 = (TextView)findViewById(R.id.tvInfo5);

        //INITIALIZE FONTS

        Typeface fontRegular2 = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        // The fonts are read from the app's assets folder on every onCreate, and createFromAsset
        // throws if the path does not name a font asset.
        tvInfo2.setTypeface(fontRegular2);
        tvInfo4.setTypeface(fontRegular2);
        tvInfo5.setTypeface(fontRegular2);

        Typeface fontBold = Typeface.createFromAsset(mContext.getAssets(),  "Hurme/Hurme-Bold.otf");
        tvTitle.setTypeface(fontBold);
        tvInfo1.setTypeface(fontBold);

        Typeface fontItalic = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvInfo3.setTypeface(fontItalic);

        //CLICK BUTTONS

        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finishing returns to the activity that started this one; no result or extras are
                // set.
                finish();

            }
        });

    }




}
