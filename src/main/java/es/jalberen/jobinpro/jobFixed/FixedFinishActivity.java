/*
 * Last screen of the fixed-job flow. It shows two fixed texts and an OK button, styled with the
 * Hurme fonts from assets. It reads no extras and loads nothing; its only output is the result it
 * sets before closing.
 */
package es.jalberen.jobinpro.jobFixed;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import es.jalberen.jobinpro.R;

import java.util.List;

public class FixedFinishActivity extends AppCompatActivity {

    /**
     * Bound in the listed order, so index 0 is tvFinish1, which gets the bold title face, and
     * index 1 is tvFinish2.
     */
    @BindViews({R.id.tvFinish1, R.id.tvFinish2})
    List<TextView> tvFinish;
    @BindView(R.id.btFinish)
    Button btFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        // Must follow setContentView, because binding looks the views up in the window's content.
        ButterKnife.bind(this);

        Typeface taTitle = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Bold.otf");
        tvFinish.get(0).setTypeface(taTitle);
        Typeface taSubTitle = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Regular.otf");
        tvFinish.get(1).setTypeface(taSubTitle);
        Typeface taBt = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Regular.otf");
        btFinish.setTypeface(taBt);

        tvFinish.get(0).setText(R.string.jobFixedFinish1);
        tvFinish.get(1).setText(R.string.jobFixedFinish2);
        btFinish.setText(R.string.ok);

        // Returns RESULT_OK to the signature screen waiting on request 2000, which passes it back
        // through the images and job screens to the list.
        btFinish.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }
}
