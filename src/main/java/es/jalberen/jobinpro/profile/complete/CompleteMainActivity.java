package es.jalberen.jobinpro.profile.complete;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.profile.modify.ModifyDescriptionActivity;

import java.util.Arrays;

/**
 * Activity where a user can complete his profile. The activity will fetch his information and
 * will open, as many times as it is needed, the different activities to complete the profile (photo, description, business)
 */
public class CompleteMainActivity extends AppCompatActivity {

    // DEFINE
    private static final String     TAG = "CompleteProfile";

    // CONTEXT
    private Context                 mContext;

    // OTHER VARIABLES
    private ParseObject             joberTable;



    /**
     * ACTIVITY OVERRIDES
     * onCreate function
     *
     * @param savedInstanceState    Last saved instance of the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_main);
        mContext = this;

        // FETCH THE JOBER TABLE
        fetchJoberTable();
    }


    /**
     * AUXILIAR
     * Function that will fetch the last information of the Jober, to check if his profile is complete or
     * if there are some sections missing
     */
    private void fetchJoberTable() {
        // PROGRESS BAR
        ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.messageLoading));
        dialog.setCancelable(false);
        dialog.show();

        // FETCH JOBER TABLE
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Jober");
        query.whereEqualTo("Jober", ParseUser.getCurrentUser());
        // Only the fields used to decide completeness are loaded, so joberTable is a partial
        // object and must not be saved from here.
        query.selectKeys(Arrays.asList("Description", "ExperienceYears", "EmployeesNumber", "DisplacementPrice"));
        query.getFirstInBackground((object, e) -> {
            // When no row exists the screen reports an error and closes. Unlike the business
            // screen, it never creates the Jober row.
            if (object != null) {
                // CORRECT FETCH
                joberTable = object;
                fetchUser(dialog);
            } else {
                // ERROR WHILE FETCHING
                if (e != null) {
                    Log.e(TAG, "fetchJoberTable: " + e.getMessage());
                }

                // CLOSE DIALOG
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(mContext, R.string.error1, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * AUXILIAR
     * Function that fetches the current user and then checks his profile.
     *
     * @param dialog    Progress dialog that is show until the call is completed
     */
    private void fetchUser(ProgressDialog dialog) {
        // FETCH THE USER
        ParseUser.getCurrentUser().fetchInBackground((user, e) -> {
           if (e == null) {
               checkProfile(dialog);
           } else {
               // ERROR WHILE FETCHING
               Log.e(TAG, "fetchUser: " + e.getMessage());

               // CLOSE DIALOG
               Toast.makeText(mContext, R.string.error1, Toast.LENGTH_LONG).show();
               if (dialog != null && dialog.isShowing()) {
                   dialog.dismiss();
               }
               finish();
           }
        });
    }

    /**
     * AUXILIAR
     * Function that will check each section of the profile of the current Jober
     *
     * @param dialog    Progress dialog added from where this function is called
     */
    private void checkProfile(ProgressDialog dialog) {
        // The sections are checked in a fixed order: photo, then description, then business data.
        // Each pass opens only the first missing section, and each result brings control back here
        // until nothing is missing.
        ParseUser user = ParseUser.getCurrentUser();
        if (!user.has("Thumbnail")) {
                // DON'T have a profile picture
                startActivityForResult(new Intent(mContext, CompletePhotoActivity.class), 501);
                // !!Can be called more times if the registry process wasn't completed (strongly related to the 'onActivityResult' function)
        } else if (!joberTable.has("Description")) {
                // DON'T have description of the profile
                startActivityForResult(new Intent(mContext, ModifyDescriptionActivity.class), 502);
                // !!Can be called more times if the registry process wasn't completed (strongly related to the 'onActivityResult' function)
        } else if (!joberTable.has("ExperienceYears") || !joberTable.has("EmployeesNumber") || !joberTable.has("DisplacementPrice")) {
            // MISSING INFORMATION ABOUT EXPERIENCE, EMPLOYEES NUMBRES AND DISPLACEMENT COST
            startActivityForResult(new Intent(mContext, CompleteBusinessActivity.class), 502);
            // !! Can be called more times if the registry process wasn't completed (strongly related to the 'onActivityResult' function)
        } else {
            // PROFILE WITH ALL DATA
            Intent intent = getIntent();
            // The caller's adapter position is passed back unchanged. It defaults to 99999 when
            // the caller did not supply one.
            intent.putExtra("ADAPTER_POSITION", getIntent().getIntExtra("ADAPTER_POSITION", 99999));
            setResult(RESULT_OK, intent);
            finish();
        }

        // CLOSE DIALOG
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }



    /**
     * OVERRIDES
     * Function that will manage the results from the different modifying activities. The user will be
     * able to complete his profile step by step.
     *
     * @param requestCode   Integer value that identifies the lunched task
     * @param resultCode    Integer value that identifies the resultCode of the lunched task
     * @param data          Intent with the result data from the task
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as pressing back, closes the flow without setting
        // a result.
        if (resultCode == RESULT_OK) {
            // PROGRESS BAR
            ProgressDialog dialog = new ProgressDialog(mContext);
            dialog.setIndeterminate(true);
            dialog.setMessage(getString(R.string.messageLoading));
            dialog.setCancelable(false);
            dialog.show();

            switch (requestCode) {
                case 501:   // profile picture activity
                    // After the photo step, the user has to be fetched again before the check. For
                    // 502 the child screen saved its own copy of the Jober row, so it is fetched again.
                    fetchUser(dialog);
                    break;

                case 502:   // description or business activity
                    dialog.dismiss();
                    fetchJoberTable();
                    break;

                default:
                    break;
            }
        } else {
            // IF USER CLICK ON BACK WITHOUT COMPLETE THE REGISTRY OF THE PROFILE, CLOSE ACTIVITY
            finish();
        }
    }
}
