/*
 * Lets a registering user choose the verticals they work in and turns each choice into a Task
 * record on the Parse server. onCreate starts DownloadVerticals, which fills verticalsDownloaded
 * and hands it to AdapterVerticals; each item is later checked through isInTasks. The upload
 * button calls uploadVerticals, which checks that at least one item is selected, saves one Task
 * per selection, deletes tasks left over from an earlier failed attempt, records the task count on
 * the user and opens RegisterFinishActivity. startToUpload and tasksSaved are the shared state
 * that keeps a retry from running twice or creating duplicate tasks.
 */
package es.jalberen.jobinpro.signIn.register;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.adapters.AdapterVerticals;
import es.jalberen.jobinpro.mvp.model.VerticalObject;
import es.jalberen.jobinpro.resources.dividers.GridDivider;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RegisterVerticalsActivity extends AppCompatActivity {

    private static final String TAG = "RegisterVerticals";

    private Context mContext = this;

    /**
     * Filled only by DownloadVerticals and read by the adapter, validate and uploadVerticals.
     * While it is empty, the upload button reloads instead of uploading.
     */
    private ArrayList<VerticalObject> verticalsDownloaded = new ArrayList<>();
    private RecyclerView recyclerVerticals;

    /**
     * True while an upload is in progress. It is set by the upload button and cleared by validate
     * on failure and by every upload callback, so a failed attempt can be retried.
     */
    private boolean startToUpload = false;

    /**
     * Tasks already saved on the server by an earlier attempt whose user save failed; a retry
     * reuses them instead of creating new ones.
     */
    private final ArrayList<ParseObject> tasksSaved = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_verticals);

        RelativeLayout btBack = findViewById(R.id.btBack);
        TextView tvTitle = findViewById(R.id.tvTitle);
        recyclerVerticals = findViewById(R.id.recyclerVerticals);
        Button btUploadVerticals = findViewById(R.id.btVerticals);

        Typeface FontSemiBold = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        btUploadVerticals.setTypeface(FontSemiBold);

        Typeface FontBold = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Bold.otf");
        tvTitle.setTypeface(FontBold);

        // Runs asynchronously. The adapter is attached in its callback, after the layout manager
        // below has already been set.
        DownloadVerticals();

        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(mContext);
        recyclerVerticals.setLayoutManager(gridLayoutManager);
        recyclerVerticals.addItemDecoration(new GridDivider(mContext, R.dimen.grid_offset_job));

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The info overlay appears only the first time this screen opens. The flag defaults to
        // true and is written false right away, so the overlay does not come back even if it is
        // never tapped.
        if (mPrefs.getBoolean("FirstRegisterVerticals", true)) {

            final RelativeLayout btInfo = (RelativeLayout) findViewById(R.id.btInfo);
            TextView tvInfo1 = (TextView) findViewById(R.id.tvInfo1);
            TextView tvInfo2 = (TextView) findViewById(R.id.tvInfo2);

            Typeface FontBold2 = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf");
            tvInfo1.setTypeface(FontBold2);

            Typeface FontLight2 = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
            tvInfo2.setTypeface(FontLight2);

            btInfo.setVisibility(View.VISIBLE);

            tvInfo1.setText(R.string.infoRegisterVerticals1);
            tvInfo2.setText(R.string.infoRegisterVerticals2);

            // Tapping the overlay only hides it.
            btInfo.setOnClickListener(view -> btInfo.setVisibility(View.GONE));

            SharedPreferences.Editor edit = mPrefs.edit();
            edit.putBoolean("FirstRegisterVerticals", false);
            edit.apply();
        }

        btUploadVerticals.setOnClickListener(new managementButtons());
        btBack.setOnClickListener(new managementButtons());
    }

    /**
     * Fetches the active top-level verticals, those with no Partner and no Father set, sorted by
     * Order, loading only the Type and Icon fields. Results are appended; the button calls this
     * again only while the list is empty, so a successful load is not duplicated.
     */
    private void DownloadVerticals() {

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.messageLoading));
        dialog.setCancelable(false);
        dialog.show();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Verticales");
        query.orderByAscending("Order");
        query.selectKeys(Arrays.asList("Type", "Icon"));
        query.whereEqualTo("Active", true);
        query.whereDoesNotExist("Partner");
        query.whereDoesNotExist("Father");
        query.findInBackground((objects, e) -> {
            if (e == null) {

                // On error the list stays empty, and tapping the upload button loads it again.
                for (ParseObject object : objects) {
                    verticalsDownloaded.add(VerticalObject.getVerticalOffInstance(object));
                }

                // A new adapter is set on each successful load. With zero results the list stays
                // empty and the next button tap loads again.
                recyclerVerticals.setAdapter(new AdapterVerticals(mContext, verticalsDownloaded));
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

            } else {

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                Toast.makeText(getBaseContext(), "Lo siento, ocurrió un error. Inténtalo de nuevo", Toast.LENGTH_LONG).show();
                Log.e(TAG, "DownloadVerticals: " + e.getMessage());
            }
        });
    }

    /**
     * Builds one Task per selected vertical, saves them all in one call, then updates the user.
     * Example: a first try with A and B saves both tasks, but the user save fails, leaving
     * tasksSaved = [A, B]. A retry with B and C reuses task B, creates C, deletes A and leaves
     * tasksSaved = [B, C] with Tasks set to 2.
     */
    private void uploadVerticals() {

        if (!validate()) {
            return;
        }

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.modifyVerticals2));
        dialog.setCancelable(false);
        dialog.show();

        // Every task copies the user's stored Location point.
        ParseGeoPoint jobersLocation = ParseUser.getCurrentUser().getParseGeoPoint("Location");

        final ArrayList<ParseObject> taskToCreate = new ArrayList<>();
        final ArrayList<String> verticalsSelected = new ArrayList<>();
        for (int i = 0; i < verticalsDownloaded.size(); i++) {
            if (verticalsDownloaded.get(i).isInTasks()) {

                // Reusing an already saved task of the same type keeps a retry from creating a
                // duplicate.
                ParseObject task = savedTask(verticalsDownloaded.get(i).getNameVertical());
                task.put("User", ParseUser.getCurrentUser());
                task.put("Type", verticalsDownloaded.get(i).getNameVertical());
                task.put("Location", jobersLocation);

                taskToCreate.add(task);
                verticalsSelected.add(verticalsDownloaded.get(i).getNameVertical());
            }
        }

        ParseObject.saveAllInBackground(taskToCreate, e -> {
            if (e == null) {

                // The reused tasks are the same instances held in tasksSaved, so removeAll leaves
                // only earlier tasks whose vertical is no longer selected. Those are deleted
                // without waiting for the result.
                tasksSaved.removeAll(taskToCreate);
                if (!tasksSaved.isEmpty()) {
                    ParseObject.deleteAllInBackground(new ArrayList<>(tasksSaved));
                }
                tasksSaved.clear();
                // From here on tasksSaved holds exactly the tasks just saved, ready for reuse if
                // the user save below fails.
                tasksSaved.addAll(taskToCreate);

                ParseUser currentUser = ParseUser.getCurrentUser();
                // Tasks stores the number of selected verticals, not the task objects.
                currentUser.put("Tasks", taskToCreate.size());
                // If this save fails the tasks already exist; a retry through the button reuses
                // them through tasksSaved.
                currentUser.saveInBackground(e1 -> {
                    if (e1 == null) {
                        Mixpanel.trackVerticalsMixpanel(mContext, verticalsSelected, "Registro");
                        Intent mainIntent = new Intent(mContext, RegisterFinishActivity.class);
                        startActivity(mainIntent);
                        finish();
                    } else {
                        Toast.makeText(getBaseContext(), "Lo siento, ocurrió un error. Inténtalo de nuevo", Toast.LENGTH_LONG).show();
                        Log.e(TAG, "setLocationToJober " + e1.getMessage());
                    }

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Cleared after both outcomes so the button can start another attempt; on
                    // success the activity is finishing anyway.
                    startToUpload = false;
                });
            } else {

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                startToUpload = false;
                Toast.makeText(getBaseContext(), "Lo siento, ocurrió un error. Inténtalo de nuevo", Toast.LENGTH_LONG).show();
                Log.e(TAG, "uploadVerticals:" + e.getMessage());
            }
        });
    }

    /**
     * Returns the first previously saved task whose Type equals the given type, or a new unsaved
     * Task object otherwise. A null type always gets a new one.
     */
    private ParseObject savedTask(String type) {
        for (ParseObject saved : tasksSaved) {
            if (type != null && type.equals(saved.getString("Type"))) {
                return saved;
            }
        }
        return new ParseObject("Task");
    }

    /**
     * Counts the selected verticals. With none, it shows a hint and clears startToUpload itself,
     * because uploadVerticals then returns early and never reaches the callbacks that would clear
     * it.
     */
    private boolean validate() {

        boolean valid = true;

        int profilesSelected = 0;
        for (int i = 0; i < verticalsDownloaded.size(); i++) {
            if (verticalsDownloaded.get(i).isInTasks()) {
                profilesSelected = profilesSelected + 1;
            }
        }

        if (profilesSelected == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.introVertical), Toast.LENGTH_LONG).show();
            valid = false;
            startToUpload = false;
        }

        return valid;
    }

    private class managementButtons implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.btBack: {
                    finish();
                    break;
                }

                case R.id.btVerticals: {
                    // Locks on this listener, so checking and setting the flag happen together and
                    // a second tap during an upload is ignored.
                    synchronized (this) {
                        // With nothing loaded, after an error or an empty result, the button
                        // retries the download instead of uploading.
                        if (verticalsDownloaded.isEmpty()) {
                            DownloadVerticals();
                        } else if (!startToUpload) {
                            startToUpload = true;

                            uploadVerticals();
                        }
                    }
                    break;

                }
            }
        }
    }
}
