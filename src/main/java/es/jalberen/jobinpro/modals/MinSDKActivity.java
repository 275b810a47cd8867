package es.jalberen.jobinpro.modals;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import es.jalberen.jobinpro.R;

import java.util.List;

public class MinSDKActivity extends AppCompatActivity {

    @BindViews({R.id.tvMin1, R.id.tvMin2})
    List<TextView> tvList;

    @BindView(R.id.btMin)
    Button btMin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_min_sdk);

        // Must follow setContentView so the bound views exist; tvList and btMin are null before
        // this call.
        ButterKnife.bind(MinSDKActivity.this);

        // TEXT TYPEFACES
        Typeface hurmeBoldTP = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf");
        tvList.get(0).setTypeface(hurmeBoldTP);

        Typeface hurmeRegularTP = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvList.get(1).setTypeface(hurmeRegularTP);

        Typeface hurmeRegularTP2 = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        btMin.setTypeface(hurmeRegularTP2);

        btMin.setOnClickListener(view -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=es.jalberen.jobinpro")));
            } catch (ActivityNotFoundException e) {
                // No app can open the store page, so the tap does nothing.
            }
        });
    }
}
