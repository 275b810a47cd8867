/*
 * Final registration screen. ButterKnife binds the button and the two text views, which then get
 * their fonts and texts, and a prompt asks the user to enable notifications when they are off. The
 * button opens the home screen. An OK result for request 1800 also opens home and finishes this
 * screen.
 */
package es.jalberen.jobinpro.signIn.register;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.home.HomeActivity;
import es.jalberen.jobinpro.resources.PopUp;

import java.util.List;

public class RegisterFinishActivity extends AppCompatActivity {

    @BindView(R.id.btFinish)
    Button btFinish;

    /**
     * List order follows the ids: index 0 is tvFinish1 and index 1 is tvFinish2.
     */
    @BindViews({R.id.tvFinish1, R.id.tvFinish2})
    List<TextView> tvFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        // Must follow setContentView because binding looks views up in the inflated layout; the
        // annotated fields are null before it.
        ButterKnife.bind(this);

        Typeface tf = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Bold.otf");
        tvFinish.get(0).setTypeface(tf);
        tf = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Regular.otf");
        tvFinish.get(1).setTypeface(tf);

        tf = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Regular.otf");
        btFinish.setTypeface(tf);

        tvFinish.get(0).setText(R.string.finish1);
        tvFinish.get(1).setText(R.string.finish2);
        btFinish.setText(R.string.start);

        // Comprobamos los permisos de las notificaciones
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            PopUp.showPromptEnableNotifications(this);
        }

        // Unlike onActivityResult, this does not finish, so back returns to this screen.
        btFinish.setOnClickListener(view -> startActivity(new Intent(RegisterFinishActivity.this, HomeActivity.class)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 1800 moves on to home and closes this screen.
        if (requestCode == 1800 && resultCode == RESULT_OK) {
            startActivity(new Intent(RegisterFinishActivity.this, HomeActivity.class));
            finish();
        }
    }
}
