/*
 * Shows a fixed screen of pack information. It sets the layout, applies the bundled regular and
 * bold Hurme typefaces to six text views and closes when the back control is tapped. It reads no
 * input and returns no result.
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

public class PackInfoActivity extends AppCompatActivity {


    /**
     * The activity serves as its own Context; the field is only dereferenced in onCreate, after
     * the base context is attached, so getAssets works there.
     */
    private Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pack_info);

        RelativeLayout btBack = (RelativeLayout)findViewById(R.id.btBack);
        TextView tvPack1 = (TextView)findViewById(R.id.tvPack1);
        TextView tvPack2 = (TextView)findViewById(R.id.tvPack2);
        TextView tvPack3 = (TextView)findViewById(R.id.tvPack3);
        TextView tvPack4 = (TextView)findViewById(R.id.tvPack4);
        TextView tvPack5 = (TextView)findViewById(R.id.tvPack5);
        TextView tvPack6 = (TextView)findViewById(R.id.tvPack6);

        //INITIALIZE FONTS

        Typeface fontRegular2 = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        // Each createFromAsset call loads the font from the assets folder again. A wrong path
        // makes it throw, which stops onCreate.
        tvPack2.setTypeface(fontRegular2);
        tvPack4.setTypeface(fontRegular2);
        tvPack5.setTypeface(fontRegular2);
        tvPack6.setTypeface(fontRegular2);

        Typeface fontBold = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Bold.otf");
        tvPack1.setTypeface(fontBold);
        tvPack3.setTypeface(fontBold);

        //CLICK BUTTONS

        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The screen closes without setting a result, so control simply goes back to the
                // screen below it.
                finish();

            }
        });

    }




}
