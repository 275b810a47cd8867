/*
 * Shows the maintenance layout and sets both of its text views to the Hurme Regular font from
 * assets.
 */
package es.jalberen.jobinpro.modals;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindViews;
import butterknife.ButterKnife;

import es.jalberen.jobinpro.R;

import java.util.List;

public class MaintenanceActivity extends AppCompatActivity {

    @BindViews({R.id.tvMaintenance1, R.id.tvMaintenance2})
    List<TextView> tvList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);

        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout; before it tvList is null.
        ButterKnife.bind(MaintenanceActivity.this);

        // TEXT TYPEFACES
        Typeface hurmeRegularTP = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        // The list order follows @BindViews, so index 0 is tvMaintenance1 and index 1 is
        // tvMaintenance2.
        tvList.get(0).setTypeface(hurmeRegularTP);

        Typeface hurmeRegularTP2 = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvList.get(1).setTypeface(hurmeRegularTP2);
    }
}
