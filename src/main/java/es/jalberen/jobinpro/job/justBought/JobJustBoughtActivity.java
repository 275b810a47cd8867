/*
 * Everything the screen shows comes from the launching intent's extras and is bound once, in
 * onCreate; nothing is reloaded later. The call button passes the phone to Phone.isOkToCall with
 * direct set to true. The chat button passes the USER_ID and JOB_ID extras unchanged to
 * ChatConversationActivity.
 */
package es.jalberen.jobinpro.job.justBought;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.chat.ChatConversationActivity;
import es.jalberen.jobinpro.resources.Phone;

/**
 * Shown right after a lead is bought: the job's vertical and the client's name and phone, with
 * buttons to call the client or open the chat of this job. The client's phone is "noPhone" when
 * the client has none.
 */
public class JobJustBoughtActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_just_bought);

        RelativeLayout btBack = findViewById(R.id.btBack);
        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvName = findViewById(R.id.tvName);
        TextView tvPhone = findViewById(R.id.tvPhone);
        Button btPhone = findViewById(R.id.btPhone);
        Button btChat = findViewById(R.id.btChat);

        Typeface bold = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Bold.otf");
        Typeface regular = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Regular.otf");
        tvTitle.setTypeface(bold);
        tvName.setTypeface(bold);
        tvPhone.setTypeface(regular);
        btPhone.setTypeface(regular);
        btChat.setTypeface(regular);

        String phone = getIntent().getStringExtra("USER_PHONE");
        // A missing extra counts as no phone, like the "noPhone" marker, so the number line shows
        // empty text instead of the marker. For example, "noPhone" gives hasPhone false and an
        // empty tvPhone.
        boolean hasPhone = phone != null && !phone.equals("noPhone");

        tvTitle.setText(getIntent().getStringExtra("DATA_JOB_VERTICAL"));
        tvName.setText(getIntent().getStringExtra("USER_NAME"));
        tvPhone.setText(hasPhone ? phone : "");

        btBack.setOnClickListener(v -> finish());
        btPhone.setOnClickListener(v -> {
            // An empty-string extra makes hasPhone true but shows nothing. That value then goes to
            // Phone.isOkToCall, whose own empty check shows its warning popup instead of this
            // toast.
            if (hasPhone) {
                Phone.isOkToCall(this, phone, true);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.noPhone), Toast.LENGTH_LONG).show();
            }
        });
        btChat.setOnClickListener(v -> {
            Intent intent = new Intent(this, ChatConversationActivity.class);
            // The extras are read from this activity's intent when the button is clicked; a
            // missing one is passed on as null.
            intent.putExtra("USER_ID", getIntent().getStringExtra("USER_ID"));
            intent.putExtra("JOB_ID", getIntent().getStringExtra("JOB_ID"));
            startActivity(intent);
        });
    }
}
