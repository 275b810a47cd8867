/*
 * Shows the help screen: a title and two help text views set in bundled Hurme fonts, plus a back
 * button and a second help button. One shared click listener class dispatches on the clicked
 * view's id, and of the two buttons only back has an effect, closing the activity.
 */
package es.jalberen.jobinpro.configuration;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import es.jalberen.jobinpro.R;

public class HelpActivity extends AppCompatActivity {

    /**
     * The activity itself, used as the context for loading font assets.
     */
    private Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);
        RelativeLayout btBack = (RelativeLayout) findViewById(R.id.btBack);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        TextView tvHelp21 = (TextView) findViewById(R.id.tvHelp21);
        LinearLayout btHelp2 = (LinearLayout) findViewById(R.id.btHelp2);
        TextView tvHelp22 = (TextView) findViewById(R.id.tvHelp22);

        // Each call loads the font from assets again; the title gets the bold face and the two
        // help texts the regular one.
        tvTitle.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Bold.otf"));
        tvHelp21.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf"));
        tvHelp22.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf"));

        btBack.setOnClickListener(new managementButtons());
        btHelp2.setOnClickListener(new managementButtons());
    }

    /* Management Buttons */

    private class managementButtons implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent();

            // Dispatch uses the clicked view's id, so one listener class serves both buttons
            // registered in onCreate.
            switch (v.getId()) {

                case R.id.btBack: {

                    // Ends this activity, which returns the user to the screen beneath it.
                    finish();

                    break;
                }

                case R.id.btHelp2: {


                    break;
                }

            }
        }
    }

}
