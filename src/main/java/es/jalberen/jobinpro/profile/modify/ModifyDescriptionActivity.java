/*
 * Lets the current user write or edit the description on their Jober row. On create it loads that
 * row, keeps it in descReceived and shows any stored description; typing then reveals the save
 * button. Saving requires at least 20 characters. It updates the loaded row or, when none was
 * loaded, creates a new Jober row with the description, the user pointer and zeroed review
 * counters. A successful save tracks the event, returns RESULT_OK and closes the screen.
 */
package es.jalberen.jobinpro.profile.modify;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.resources.PopUp;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;

public class ModifyDescriptionActivity extends AppCompatActivity {
    private static final String TAG = "ModifyDescription";


    //VARIABLES XML //
    @BindView(R.id.btBack) RelativeLayout btBack;
    @BindView(R.id.tvTitle) TextView tvTitle;
    @BindView(R.id.etDescription) EditText etDescription;
    @BindView(R.id.btSave) Button btSave;


    //VARIABLES //
    private ParseObject descReceived = null;


    //CONTEXTS
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        setContentView(R.layout.activity_modify_description);

        //INITIALISE BUTTER KNIFE
        ButterKnife.bind(this);

        //INITIALISE FONTS
        Typeface type=Typeface.createFromAsset(getApplicationContext().getAssets(),"Hurme/Hurme-Regular.otf");
        btSave.setTypeface(type);
        type=Typeface.createFromAsset(getApplicationContext().getAssets(),"Hurme/Hurme-Bold.otf");
        tvTitle.setTypeface(type);
        type=Typeface.createFromAsset(getApplicationContext().getAssets(),"Hurme/Hurme-Regular.otf");
        etDescription.setTypeface(type);

        //CHECK DESCRIPTION IF EXISTS
        checkDescription();

        etDescription.requestFocus();

        //BUTTONS LISTENERS
        btBack.setOnClickListener( view -> { finish();});
        btSave.setOnClickListener( view -> { saveDescription(); });
    }


    //FUNCTIONS DATABASE //
    private void checkDescription() {
        // Back can't dismiss it; the query callback dismisses it on every outcome.
        final ProgressDialog loading=new ProgressDialog(this);
        loading.setIndeterminate(true);
        loading.setMessage(getString(R.string.messageLoading));
        loading.setCancelable(false);
        loading.show();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Jober");
        query.whereEqualTo("Jober", ParseUser.getCurrentUser());
        query.getFirstInBackground((descGetted, e) -> {
            // The Jober row is matched by its pointer to the current user, the same lookup
            // ModifyBusinessActivity uses.
            if(e==null && descGetted!=null) {
                //KEEP JOBER OBJECT
                descReceived= descGetted;

                // The text is set before the watcher is added, so a loaded description does not
                // reveal the save button.
                if(descGetted.has("Description")) {
                    //SHOW STORED DESCRIPTION
                    etDescription.setText( descGetted.getString("Description"));
                }

                etDescription.addTextChangedListener(textWatcher);
            }
            else {
                // The watcher is attached only when the row is found or the query fails; a null
                // result without an error attaches none, so typing then reveals nothing.
                if(e!=null) {
                    etDescription.addTextChangedListener(textWatcher);
                    Log.e(TAG, "checkDescription: "+e.getMessage());
                }
            }

            //HIDE POP UP
            if(loading!=null && loading.isShowing()) { loading.dismiss(); }
        });
    }

    /**
     * Reveals the save button on the first change to the description; nothing hides it again.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            btSave.setVisibility(View.VISIBLE);
        }

        @Override
        public void afterTextChanged(Editable editable) { }
    };

    private void saveDescription() {
        // The length counts every character including spaces: 19 characters shows the prompt and
        // saves nothing, while 20 proceeds to save.
        if(etDescription.getText().toString().length()<20) {
            PopUp.showPromptUnderstood(this, getString(R.string.error3), getResources().getString(R.string.mustEnter20Char));
        }
        else {
            final ProgressDialog loading=new ProgressDialog(this);
            loading.setIndeterminate(true);
            loading.setMessage(getString(R.string.messageLoading));
            loading.setCancelable(false);
            loading.show();

            // Updating the loaded row changes only Description, so its review counters and other
            // fields keep their stored values.
            if(descReceived!=null) { //ITS REGISTERED DESCRIPTION
                descReceived.put("Description", etDescription.getText().toString());
                descReceived.saveInBackground(e -> {
                    if(e==null) {
                        finishDescription(loading);
                    }
                    else {
                        if(loading!=null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        Log.e(TAG, "saveDescription: "+e.toString());
                        PopUp.showPromptCall(this, getString(R.string.error1), getString(R.string.error2), null);
                    }
                });
            }
            else {
                // Without a loaded row a new one is created, with the same five zeroed counters
                // that generateJoberTable gives a new row in ModifyBusinessActivity.
                final ParseObject description = new ParseObject("Jober");
                description.put("Description", etDescription.getText().toString());
                description.put("Jober", ParseUser.getCurrentUser());

                //ADD REVIEWS NUMBERS
                Integer zero = 0;
                description.put("Reviews1Stars", zero);
                description.put("Reviews2Stars", zero);
                description.put("Reviews3Stars", zero);
                description.put("Reviews4Stars", zero);
                description.put("Reviews5Stars", zero);

                description.saveInBackground(e -> {
                    if(e==null) {
                        finishDescription(loading);
                    }
                    else {
                        if(loading!=null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        Log.e(TAG, "saveDescription: "+e.toString());
                        PopUp.showPromptUnderstood(this, getString(R.string.error1), getString(R.string.error2));
                    }
                });
            }
        }
    }
    /**
     * Common end of both successful save paths: it tracks the event, dismisses the dialog and
     * returns RESULT_OK with the launching intent.
     */
    private void finishDescription(final ProgressDialog loading) {
        Mixpanel.trackMixpanel(this, "Descripcion a\u00f1adida");
        if(loading!=null && loading.isShowing()) {
            loading.dismiss();
        }

        Intent intent = getIntent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
