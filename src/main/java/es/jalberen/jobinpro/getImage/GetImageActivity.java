/*
 * Shows a small picker screen whose result is an image path, or the marker text "FROM_BUDGET",
 * handed back to the launching screen under the "RESULT" extra. A tap goes through
 * checkPermissions with a code (10 gallery, 11 camera, 12 the third option), which asks
 * GetImagePresenter to act; the presenter calls back launchCamera, launchGallery or returnData.
 * Camera and gallery results come back in onActivityResult and go to the presenter. The presenter
 * compresses the image and finally calls returnData, which closes the screen. The presenter holds
 * this activity only between onCreate and onDestroy.
 */
package es.jalberen.jobinpro.getImage;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;

import es.jalberen.jobinpro.R;

import java.util.List;

public class GetImageActivity extends AppCompatActivity implements GetImageContract.View {

    /**
     * These fields are non-private because GetImageActivity_ViewBinding assigns them directly when
     * ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.btPhoto1) LinearLayout btPhoto1;
    @BindView(R.id.tvPhoto1) TextView tvPhoto1;
    @BindView(R.id.btPhoto2) LinearLayout btPhoto2;
    @BindView(R.id.tvPhoto2) TextView tvPhoto2;
    @BindView(R.id.contPhoto3) LinearLayout contPhoto3;
    @BindView(R.id.btPhoto3) LinearLayout btPhoto3;
    @BindView(R.id.tvPhoto3) TextView tvPhoto3;
    @BindView(R.id.btCancel) Button btCancel;
    @BindView(R.id.progress) RelativeLayout progressBar;

    GetImagePresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_image);
        ButterKnife.bind(this);
        Typeface type = Typeface.createFromAsset(this.getAssets(),"Hurme/Hurme-Regular.otf");
        tvPhoto1.setTypeface(type);
        tvPhoto2.setTypeface(type);
        tvPhoto3.setTypeface(type);
        btCancel.setTypeface(type);
        // The third option's container is made visible only when the caller passes
        // FROM_CHAT_CONVERSATION as true; otherwise it keeps the visibility set in the layout.
        if(getIntent().getBooleanExtra("FROM_CHAT_CONVERSATION", false)){
            contPhoto3.setVisibility(View.VISIBLE);
        }
        // start(this) sets the same view the constructor already stored. dropView in onDestroy
        // clears it, so late presenter callbacks are skipped.
        mPresenter = new GetImagePresenter(this, this);
        mPresenter.start(this);
        btPhoto1.setOnClickListener(view -> {
            checkPermissions(11);
        });
        btPhoto2.setOnClickListener(v -> {
            checkPermissions(10);
        });
        btPhoto3.setOnClickListener(view -> {
            checkPermissions(12);
        });
        btCancel.setOnClickListener(view -> {
            finish();
        });
    }

    @Override
    public void onDestroy(){
        mPresenter.dropView();
        super.onDestroy();
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        Snackbar.make(findViewById(R.id.main), getString(R.string.error2), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void checkPermissions(int caso) {
        // Before API 23 permissions are granted at install time, so the action runs at once.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if ((checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)&&
                    (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)&&
                    (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                mPresenter.checkCase(caso);
            } else {
                // getPermissions returns only the permissions still missing. After the prompt the
                // tapped action is not resumed; onRequestPermissionsResult just shows a message,
                // so the user taps again.
                List<String> permissionsRequired = mPresenter.getPermissions();
                if(!permissionsRequired.isEmpty()) {
                    ActivityCompat.requestPermissions(this, permissionsRequired.toArray(new String[0]), 101);
                } else {
                    mPresenter.checkCase(caso);
                }
            }
        } else {
            mPresenter.checkCase(caso);
        }
    }

    @Override
    public void launchCamera(Uri uri) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app can take pictures, and that case is reported as
        // an error.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // With EXTRA_OUTPUT the camera writes the photo to this URI, so the result for 201
            // carries no image and the presenter reads the path it saved when making the file.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(takePictureIntent, 201);
        } else {
            showError();
        }
    }

    @Override
    public void launchGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(Intent.createChooser(intent, "Select File"), 202);
    }

    @Override
    public void returnData(String uri) {
        // Reusing the launching intent sends its extras, such as FROM_CHAT_CONVERSATION, back
        // together with RESULT.
        Intent outData = getIntent();
        outData.putExtra("RESULT", uri);
        setResult(RESULT_OK, outData);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 101) {
            // Reports success only when every requested permission was granted.
            boolean granted = grantResults.length > 0;
            // For example, grantResults {GRANTED, DENIED} gives true, then false. An empty array,
            // as when the prompt is interrupted, stays false.
            for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                Snackbar.make(findViewById(R.id.main), getString(R.string.permissions_granted), Snackbar.LENGTH_LONG).show();
            } else {
                Snackbar.make(findViewById(R.id.main), getString(R.string.permissions_not_granted), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery keeps this screen open with nothing returned.
        if (resultCode == RESULT_OK) {
            if (requestCode == 201) mPresenter.getImageCamera();
            else if (requestCode == 202) mPresenter.getImageGallery(data.getData());
        }
    }
}
