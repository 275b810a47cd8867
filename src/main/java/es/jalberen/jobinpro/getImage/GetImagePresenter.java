/*
 * Decides what each choice on the image screen does and turns the chosen photo into a compressed
 * image path for the view. Camera capture is a two-step exchange: getFromCamera creates a
 * temporary file and stores its path in mPhotoPath, and getImageCamera, called after the camera
 * returns, compresses that same file. The two must therefore run in that order on one instance.
 * Gallery picks skip the file and compress the path derived from the returned URI. Most callbacks
 * check mView first, since dropView may have cleared it.
 */
package es.jalberen.jobinpro.getImage;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import es.jalberen.jobinpro.resources.images.ImageCompression;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GetImagePresenter implements GetImageContract.Presenter {

    private final String TAG = "GetImagePresent";

    private GetImageContract.View mView;
    private Context mContext;
    /**
     * Null until createImageFile succeeds, and set back to null when file creation fails.
     */
    private String mPhotoPath;

    GetImagePresenter(GetImageContract.View view, Context context){
        mView = view;
        mContext = context;
    }

    @Override
    public void start(Object caller) {
        // Throws ClassCastException if the caller is not a GetImageContract.View.
        mView = (GetImageContract.View) caller;
    }

    @Override
    public void dropView() {
        mView = null;
    }

    @Override
    public List<String> getPermissions() {
        // Only the entries not yet granted are returned, in this order, and an empty list means
        // nothing is missing.
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        List<String> permissionRequired = new ArrayList<>();
        for (String permission:permissions) {
            int result = ContextCompat.checkSelfPermission(mContext, permission);
            if(result != PackageManager.PERMISSION_GRANTED) permissionRequired.add(permission);
        }
        return permissionRequired;
    }

    @Override
    public void checkCase(int caso) {
        // Any other code does nothing.
        switch (caso) {
            case 10:
                getFromGallery();
                break;
            case 11:
                getFromCamera();
                break;
            case 12:
                promptBudget();
                break;
        }
    }

    @Override
    public void promptBudget() {
        if(mView!=null) {
            // This marker is returned in place of an image path, and no file is involved.
            mView.returnData("FROM_BUDGET");
        }
    }

    @Override
    public void getFromGallery() {
        if(mView!=null) {
            mView.launchGallery();
        }
    }

    @Override
    public void getFromCamera() {
        File photoFile = createImageFile();
        if (photoFile != null) {
            // The authority must match a FileProvider declared for the app, and getUriForFile
            // rejects files outside its configured paths with an IllegalArgumentException.
            Uri photoURI = FileProvider.getUriForFile(mContext, "es.jalberen.jobinpro.fileprovider", photoFile);
            if(mView!=null) {
                mView.launchCamera(photoURI);
            }
        } else if (mView != null) {
            mView.showError();
        }
    }

    @Override
    public File createImageFile() {
        // The stamp runs from year down to seconds. createTempFile still adds random digits, so
        // two files made in the same second get different names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", new Locale("es", "ES")).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if(storageDir.mkdirs()){
            Log.e(TAG, "Directorio no ha sido creado");
        }
        File image = null;
        try {
            image = File.createTempFile(imageFileName,  ".jpg",  storageDir   );
        } catch (IOException e) {
            e.printStackTrace();
        }
        mPhotoPath = image != null ? image.getAbsolutePath() : null;
        return image;
    }

    @Override
    public void getImageCamera() {
        if(mView!=null) {
            if(mPhotoPath!=null){
                compressImage(mPhotoPath);
            } else {
                mView.showError();
            }
        }
    }

    @Override
    public void getImageGallery(Uri uri) {
        if(mView!=null) {
            if(uri!=null) {
                compressImage(ImageCompression.getRealPathFromURI(mContext, uri));
            } else {
                mView.showError();
            }
        }
    }

    @Override
    public void compressImage(String uri) {
        // This calls the view without a null check, so both callers check mView first.
        mView.showProgress();
        new ImageCompression() {
            @Override
            protected void onPostExecute(String imgPath) {
                // The task may finish after onDestroy, and with the view dropped the result is
                // discarded.
                if(mView!=null) {
                    if (imgPath!=null) {
                        mView.returnData(imgPath);
                    } else {
                        mView.showError();
                    }
                    mView.hideProgress();
                }
            }
        }.execute(uri);
    }

}
