/*
 * Shows the current user's job photos in a three-column grid and lets the user add or delete them.
 * The list lives in the JobsImages array of that user's Jober row on Parse. On start,
 * getJoberTable loads the row into jober_table and setPhotos builds the grid cells from it. An
 * image path returned to onActivityResult is uploaded by saveImage and appended, and a deletion
 * confirmed in showPromptDelete rewrites the array in deletePhoto. Each write shows a blocking
 * progress dialog that setPhotos closes after the save, and handling a picked image or a saved
 * deletion sets photoChanged so goBack returns RESULT_OK.
 */
package es.jalberen.jobinpro.profile.modify;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.adapters.AdapterGridNotedJobs;
import es.jalberen.jobinpro.resources.PopUp;
import es.jalberen.jobinpro.resources.dividers.GridDivider;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;

import java.io.File;
import java.util.ArrayList;

public class ModifyNotedJobsActivity extends AppCompatActivity {

    /**
     * Holds the activity itself and is used wherever a Context is needed, including inside Parse
     * callbacks.
     */
    private Context mContext = this;
    private static final String TAG = "ModifyNotedJobs";

    private RecyclerView recyclerNotedJobs;

    /**
     * The Jober row of the current user, set only by a successful getJoberTable and left null if
     * that query fails. saveImage and deletePhoto change and save this same object.
     */
    private ParseObject jober_table;

    /**
     * Becomes true once a picked image is handled or a deletion is saved; goBack reads it to
     * decide whether to report RESULT_OK.
     */
    private boolean photoChanged = false;

    @Override
    protected void onCreate ( Bundle savedInstanceState){
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_modify_noted_jobs);
        RelativeLayout btBack = (RelativeLayout)findViewById (R.id.btBack);
        TextView tvTitle = (TextView)findViewById (R.id.tvTitle);

        recyclerNotedJobs = (RecyclerView)findViewById (R.id.recyclerNotedJobs);

        tvTitle.setTypeface (Typeface.createFromAsset (mContext.getAssets (), "Hurme/Hurme-Bold.otf"));

        // Three columns; setPhotos pads the list to nine cells when there are fewer than nine
        // photos, giving a three by three grid.
        recyclerNotedJobs.setLayoutManager (new GridLayoutManager (mContext, 3));
        recyclerNotedJobs.addItemDecoration (new GridDivider (mContext, R.dimen.grid_offset_noted_jobs));

        // Starts the asynchronous load; the grid has no adapter until the row arrives and
        // setPhotos runs.
        getJoberTable ();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so the info panel appears the first time this screen is opened on this
        // install.
        boolean firstNotedJobs = preferences.getBoolean("FirstNotedJobs",true);
        if(firstNotedJobs) {

            RelativeLayout layoutInfo = (RelativeLayout) findViewById(R.id.btInfo);
            TextView textInfo1 = (TextView) findViewById (R.id.tvInfo1);
            TextView textInfo2 = (TextView) findViewById(R.id.tvInfo2);

            textInfo1.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets (), "Hurme/Hurme-Bold.otf"));
            textInfo2.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets (), "Hurme/Hurme-Regular.otf"));

            layoutInfo.setVisibility(View.VISIBLE);
            textInfo1.setText(R.string.infoNotedJobs1);
            textInfo2.setText(R.string.infoNotedJobs2);
            layoutInfo.setOnClickListener(v -> layoutInfo.setVisibility(View.GONE));

            // The flag is cleared at once, not when the panel is tapped away, so the panel shows
            // only once even if the user leaves without tapping it.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("FirstNotedJobs", false);
            editor.apply();
        }

        btBack.setOnClickListener (v ->goBack());
    }

    /**
     * Sets RESULT_OK with the launching intent only when photos changed; otherwise finish leaves
     * the activity's default canceled result.
     */
    private void goBack(){
        if(photoChanged) {
            Mixpanel.trackMixpanel(mContext, "Fotos trabajos destacados modificadas");
            setResult(RESULT_OK, getIntent());
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // System back goes through goBack so it reports changes the same way as the on-screen back
        // button.
        goBack();
    }

    /*
    * Función que guarda el objeto de la tabla del usuario
    * */

    private void getJoberTable(){
        // Not cancelable, so the grid cannot be used before jober_table is loaded; setPhotos or
        // the error branch closes it.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.messageLoading));
        dialog.setCancelable(false);
        dialog.show ();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Jober");
        // Matches rows whose Jober field is the signed-in user and keeps only the first one found.
        query.whereEqualTo ("Jober", ParseUser.getCurrentUser ());
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {

                if(e == null){
                    jober_table = object;
                        // The dialog is handed on so setPhotos can dismiss it after the adapter is
                        // set.
                        setPhotos (dialog);
                }
                else{
                    Log.e(TAG, "getJoberTable: "+e.getMessage () );
                    // On failure jober_table stays null and the grid is never filled; only the
                    // dialog is closed.
                    if (dialog.isShowing()&&dialog!=null&&dialog.isShowing())dialog.dismiss ();
                }
            }
        });
    }

    /*
    * Función que se descarga las fotos de la tabla
    * */

    private void setPhotos(ProgressDialog dialog){

        // Each entry is a photo URL or one of the marker strings EMPTY_PHOTO and ADD_PHOTO, all
        // passed to AdapterGridNotedJobs as plain strings.
        ArrayList<String> photosInList = new ArrayList<>();

        // With no row or no JobsImages field, eight empty cells are made, and the add cell below
        // brings the grid to nine.
        if(jober_table == null || !jober_table.has("JobsImages")){
            for(int i = 0; i < 8; i++){
                photosInList.add("EMPTY_PHOTO");
            }
        }
        else {
            for (int i = 0; i < jober_table.getList ("JobsImages").size (); i++) {
                photosInList.add(((ParseFile) jober_table.getList ("JobsImages").get (i)).getUrl());
            }
            // Pads photos plus empty cells to eight so that the add cell makes nine. Example: 3
            // photos give j = 6, so 5 empties are added (8 entries) and ADD_PHOTO makes 9. With 9
            // photos j is 0, nothing is added and no add cell follows.
            int j = 9-photosInList.size();
            for(int i = 0; i < j-1; i++){
                photosInList.add("EMPTY_PHOTO");
            }
        }
        // The add cell appears only while there is room, that is, with fewer than nine entries.
        if(photosInList.size()<9)photosInList.add ("ADD_PHOTO");
        // A new adapter is built on every call, so each refresh replaces the whole grid.
        recyclerNotedJobs.setAdapter(new AdapterGridNotedJobs (mContext, photosInList));

        if (dialog.isShowing()&&dialog!=null&&dialog.isShowing())dialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);

        // Request code 200 with RESULT_OK means an image was picked; the RESULT extra holds its
        // file path, which saveImage opens as a File.
        if(resultCode == RESULT_OK && requestCode == 200){
            String result = data.getStringExtra("RESULT");
            /*
            * Guarda la imagen en el objeto Jober de la DB de parse
            * */
            saveImage(result);
        }
    }

    /*
    * Función que guarda las imagenes seleccionadas en el objeto Jober y guarda en la base de datos
    * */

    private void saveImage(String result){
        // Closed by setPhotos once both saves succeed, or by either failure branch.
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.messageLoading));
        dialog.setCancelable(false);
        dialog.show ();

        if (result != null) {
            // The local file is uploaded first, and only after that upload succeeds is it added to
            // the row.
            ParseFile imageParse = new ParseFile (new File (result));
            imageParse.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if(e == null){
                        // add appends to the JobsImages array, so the new photo goes to the end
                        // and appears after the existing ones in the grid.
                        jober_table.add("JobsImages",imageParse);
                        jober_table.saveInBackground(new SaveCallback () {
                            @Override
                            public void done(ParseException e) {
                                if(e == null){
                                    setPhotos (dialog);
                                }
                                else{
                                    Log.e(TAG, "jober_table.saveInBackground: "+e.getMessage () );
                                    if (dialog!=null&&dialog.isShowing())dialog.dismiss();
                                }
                            }
                        });
                    }
                    else{
                        Log.e(TAG, "imageParse.saveInBackground: "+e.getMessage () );
                        if (dialog!=null&&dialog.isShowing())dialog.dismiss();
                    }
                }
            });
        }
        // Set as soon as the result is handled, without waiting for either upload to finish.
        photoChanged = true;
    }

    /*
    * Prompt para borrar la imagen
    * */

    public void showPromptDelete(int photoNumber){
        // Builds a confirm dialog for deleting the photo at photoNumber. Both buttons close the
        // dialog, and only the action button goes on to deletePhoto.
        LayoutInflater li = LayoutInflater.from (mContext);
        View promptsView = li.inflate (R.layout.prompt_action_b, null);
        TextView tvAction1 = (TextView) promptsView.findViewById (R.id.tvAction1);
        TextView tvAction2 = (TextView) promptsView.findViewById (R.id.tvAction2);
        Button btAction = (Button) promptsView.findViewById (R.id.btAction);
        Button btCancel = (Button) promptsView.findViewById (R.id.btCancel);

        tvAction1.setTypeface (Typeface.createFromAsset (mContext.getAssets (),"Hurme/Hurme-Bold.otf"));
        tvAction2.setTypeface (Typeface.createFromAsset (mContext.getAssets (),"Hurme/Hurme-Regular.otf"));
        Typeface regular = Typeface.createFromAsset (mContext.getAssets (),"Hurme/Hurme-Regular.otf");
        btAction.setTypeface (regular);
        btCancel.setTypeface (regular);

        // The dialog is built around the inflated view first, so the button listeners below can
        // cancel it.
        final AlertDialog alertDialog =PopUp.generatePopUp (mContext, promptsView, mContext.getResources ().getColor(R.color.extraBlack), true);

        tvAction1.setText(R.string.deletePhoto);
        tvAction2.setText(R.string.sureDeletePhoto);
        btAction.setText (R.string.delete);

        btCancel.setOnClickListener(v -> alertDialog.cancel ());
        btAction.setOnClickListener(v -> {
            alertDialog.cancel ();
            deletePhoto(photoNumber);
        });
    }

    /*
    * Función que borra la imagen
    * */

    private void deletePhoto(int photoNumber){

        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.messageLoading));
        dialog.setCancelable(false);
        dialog.show ();

        // A copy of the stored list is built so that an element can be removed by position.
        ArrayList<ParseFile> array = new ArrayList<>();

        // Without a loaded row or any images there is nothing to delete, so the dialog is closed
        // and the method returns.
        if(jober_table == null || !jober_table.has("JobsImages")){
            if (dialog.isShowing()&&dialog!=null&&dialog.isShowing()) dialog.dismiss();
            return;
        }
        else {
            for (int i = 0; i < jober_table.getList ("JobsImages").size (); i++) {
                array.add ((ParseFile) jober_table.getList ("JobsImages").get (i));
            }
            // The whole field is removed and put back as the shortened list, so the save writes
            // the full array. photoNumber is a zero-based index: for [a, b, c] and photoNumber 1
            // the stored list becomes [a, c].
            jober_table.remove("JobsImages");
            array.remove(photoNumber);
            jober_table.put("JobsImages",array);
            jober_table.saveInBackground(new SaveCallback () {
                @Override
                public void done(ParseException e) {
                    if(e == null){
                        // Rebuilds the grid from the saved list and closes the dialog;
                        // photoChanged is set here only after the save succeeds.
                        setPhotos (dialog);
                        photoChanged = true;
                    }
                    else{
                        Log.e(TAG, "jober_table.saveInBackground: "+e.getMessage () );
                        if (dialog.isShowing()&&dialog!=null&&dialog.isShowing())dialog.dismiss();
                    }
                }
            });
        }
    }
}
