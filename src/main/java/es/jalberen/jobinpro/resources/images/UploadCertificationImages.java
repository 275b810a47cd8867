/*
 * Uploads the document photos of a certification step and returns their file URLs, in order,
 * for the Cloud Code call that creates the case. Empty slots and failed uploads are left out.
 */
package es.jalberen.jobinpro.resources.images;

import android.os.AsyncTask;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseFile;

import java.io.File;
import java.util.ArrayList;

public class UploadCertificationImages extends AsyncTask<File, Void, ArrayList<String>> {
    private static final String TAG = "UploadCertImages";

    @Override
    protected ArrayList<String> doInBackground(File... files) {
        ArrayList<String> urls = new ArrayList<>();

        for (File image : files) {
            if (image == null) continue;
            try {
                ParseFile file = new ParseFile(image);
                file.save();
                urls.add(file.getUrl());
            } catch (ParseException | RuntimeException e) {
                Log.e(TAG, "upload " + image.getName() + ": " + e.getMessage());
            }
        }

        return urls;
    }
}
