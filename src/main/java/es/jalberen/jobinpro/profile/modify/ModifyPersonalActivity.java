/*
 * Lets the signed-in Parse user change their profile photo and name. onCreate fills the screen
 * through setJoberPersonal, and managementButtons routes taps: the photo area opens
 * GetImageActivity for a result, the save button runs saveName, and back runs goBack. A chosen
 * image path arrives in onActivityResult, and saveImage uploads it, stores it in both Thumbnail
 * and UserPic and then refreshes the preview. Either successful save sets imageNameChanged, which
 * makes goBack return RESULT_OK.
 */
package es.jalberen.jobinpro.profile.modify;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.getImage.GetImageActivity;
import es.jalberen.jobinpro.resources.Utils;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;

import java.io.File;

public class ModifyPersonalActivity extends AppCompatActivity {

    /**
     * The activity itself, used as the Context for intents inside the button listener.
     */
    private Context mContext = this;
    private ImageView imJober;
    private RelativeLayout containerDashLine;
    private EditText etName;
    private Button btNext;

    /**
     * Set after a successful photo or name save; goBack uses it to return RESULT_OK.
     */
    private boolean imageNameChanged = false;
    /**
     * True while saveName is running; it blocks a second save from a repeated tap and is reset
     * when the save callback runs.
     */
    private boolean startSaving = false;

    @Override
    protected void onCreate ( Bundle savedInstanceState){
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_modify_photo);
        RelativeLayout btBack = (RelativeLayout)findViewById (R.id.btBack);
        TextView tvTitle = (TextView)findViewById (R.id.tvTitle);
        LinearLayout btPhoto = (LinearLayout)findViewById (R.id.btPhoto);
        containerDashLine = (RelativeLayout)findViewById (R.id.containerDashLine);
        imJober = (ImageView)findViewById (R.id.imJober);
        TextView tvPhoto = (TextView)findViewById (R.id.tvPhoto);
        TextView tvName = (TextView)findViewById (R.id.tvName);
        etName = (EditText)findViewById (R.id.etName);
        TextView tvPhotoDetails1 = (TextView)findViewById (R.id.tvPhotoDetails1);
        TextView tvPhotoDetails2 = (TextView)findViewById (R.id.tvPhotoDetails2);
        TextView tvPhotoDetails3 = (TextView)findViewById (R.id.tvPhotoDetails3);
        TextView tvPhotoDetails4 = (TextView)findViewById (R.id.tvPhotoDetails4);
        btNext = (Button) findViewById (R.id.btNext);

        Typeface light = Typeface.createFromAsset (getApplicationContext ().getAssets (), "Hurme/Hurme-Regular.otf");
        tvPhoto.setTypeface (light);
        etName.setTypeface (light);
        tvPhotoDetails1.setTypeface (light);
        btNext.setTypeface (light);

        Typeface info = Typeface.createFromAsset (getApplicationContext ().getAssets (), "Hurme/Hurme-Regular.otf");
        tvName.setTypeface (info);
        tvPhotoDetails2.setTypeface (info);
        tvPhotoDetails3.setTypeface (info);
        tvPhotoDetails4.setTypeface (info);

        tvTitle.setTypeface (Typeface.createFromAsset (getApplicationContext ().getAssets (), "Hurme/Hurme-Bold.otf"));

        // Hides the subtitle and shows the name section; the save button stays hidden until the
        // name is edited.
        findViewById (R.id.tvSubTitle).setVisibility (View.GONE);
        findViewById (R.id.contName).setVisibility (View.VISIBLE);
        btNext.setVisibility (View.GONE);

        tvTitle.setText (R.string.modifyPersonal1);
        tvPhoto.setText (R.string.changePhoto);
        btNext.setText (R.string.saveChanges);

        // Runs after the views are found because it writes into etName and imJober.
        setJoberPersonal ();

        // onClick tells the three buttons apart by view id.
        btBack.setOnClickListener (new managementButtons ());
        btPhoto.setOnClickListener (new managementButtons ());
        btNext.setOnClickListener (new managementButtons ());
    }

    private void setJoberPersonal(){
        ParseUser user = ParseUser.getCurrentUser ();
        // The Thumbnail file is read only when Utils.getUserThumbnail gives a non-null value;
        // otherwise the preview keeps its layout from the XML.
        if(Utils.getUserThumbnail (user) != null){
            ParseFile photoFile = user.getParseFile("Thumbnail");
            String photoUrl = photoFile.getUrl();
            setPhoto (photoUrl);
        }
        // The name is set before the watcher is attached, so filling it in here does not reveal
        // the save button.
        etName.setText (user.getString ("Name"));
        etName.addTextChangedListener (nameWatcher);
    }

    private void setPhoto(String url){
        // Color 0 is fully transparent, which clears the container background, and the image view
        // is stretched to fill its container before Picasso loads the URL into it.
        containerDashLine.setBackgroundColor (0);
        imJober.getLayoutParams ().width = ViewGroup.LayoutParams.MATCH_PARENT;
        imJober.getLayoutParams ().height = ViewGroup.LayoutParams.MATCH_PARENT;
        Picasso.get ().load (url).into (imJober);
    }

    private TextWatcher nameWatcher = new TextWatcher () {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit shows the save button, even one that restores the original text, and
            // nothing here hides it again.
            btNext.setVisibility (View.VISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /*
   * Clase que gestiona los botones
   * */

    private class managementButtons implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId ()){
                case R.id.btPhoto:
                    Intent intent = new Intent(mContext, GetImageActivity.class);
                    intent.putExtra("FROM_CHAT_CONVERSATION",false);
                    // 200 is the request code that onActivityResult checks for the picked image.
                    startActivityForResult(intent, 200);
                    break;
                case R.id.btNext:
                    synchronized (this) {
                        // The flag is checked and set together, so only one saveName runs until
                        // its callback clears startSaving.
                        if (!startSaving) {
                            startSaving = true;
                            saveName();
                        }
                    }
                    break;
                case R.id.btBack:
                    goBack();
                    break;
            }
        }
    }

    /*
     * Función para guardar los cambios realizados en el campo del nombre
     * */

    private void saveName(){
        ParseUser user = ParseUser.getCurrentUser ();
        // The field text is stored as it is, including an empty string.
        user.put ("Name", etName.getText ().toString ());
        user.saveInBackground(new SaveCallback () {
            @Override
            public void done(ParseException e) {
                startSaving = false;
                if (e==null){
                    imageNameChanged = true;
                    // imageNameChanged was just set, so goBack finishes with RESULT_OK; the
                    // success toast is shown after the finish call.
                    goBack();
                    Toast.makeText (getBaseContext (),getString(R.string.changesSaved),Toast.LENGTH_LONG).show ();
                }
                else{
                    // On failure the name is put again and queued with saveEventually, which Parse
                    // retries later. An error toast is shown and the screen stays open.
                    user.put ("Name", user.getString ("Name"));
                    user.saveEventually ();
                    Toast.makeText(getBaseContext(),getString(R.string.error1),Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /*
    * Recibe la imagen seleccionada.
    * */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK && requestCode == 200){
            // The RESULT extra is a file path, and saveImage opens it as a File for upload.
            String result = data.getStringExtra("RESULT");
            /*
             * Guarda la imagen en el usuario de parse
             * */
            saveImage(result);
        }
    }

    /*
     * Función que guarda la imagen en la base de datos parse
     * */

    private void saveImage(String result){
        // Blocks input during the upload and is dismissed when the file upload callback ends.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.messageLoading));
        dialog.setCancelable(false);
        dialog.show ();

            final ParseFile file = new ParseFile(new File(result));
            file.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if(e == null){
                        final ParseUser user = ParseUser.getCurrentUser ();

                        // The same uploaded file is stored under both Thumbnail and UserPic.
                        user.put("Thumbnail", file);
                        user.put("UserPic", file);
                        // This user save is asynchronous, so the dialog below can close before it
                        // completes; its own callback shows the toast.
                        user.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException ex) {
                                if (ex == null) {
                                    imageNameChanged = true;
                                    // The preview is reloaded from the saved Thumbnail URL only
                                    // after the user save succeeds.
                                    ParseFile photoFile = user.getParseFile("Thumbnail");
                                    String photoUrl = photoFile.getUrl();
                                    setPhoto (photoUrl);
                                    Toast.makeText (getBaseContext (),getString(R.string.changesSaved),Toast.LENGTH_LONG).show ();
                                } else {
                                    Toast.makeText(getBaseContext(),getString(R.string.error1),Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(getBaseContext(),getString(R.string.error1),Toast.LENGTH_LONG).show();
                    }
                    // The dialog is closed on every outcome of the upload. On failure an error toast
                    // is shown and the preview is not changed.
                    if (dialog!=null&&dialog.isShowing())dialog.dismiss();
                }
            });
    }

    /*
   * Función que se usa para salir de la activity modify personal
   * */

    private void goBack(){
        Intent intent = getIntent();
        // Calls Mixpanel.trackMixpanel and returns the launching intent with RESULT_OK only when
        // the name or photo was saved.
        if(imageNameChanged){
            Mixpanel.trackMixpanel (mContext,   "Datos perfil editados");
            setResult(RESULT_OK,intent);}
        finish();
    }

    @Override
    public void onBackPressed() {
        // System back goes through goBack, so a saved change is reported to the caller.
        goBack();
    }
}
