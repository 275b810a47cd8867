/*
 * Uploads the photos of a fixed job: each local path becomes a ParseFile saved to the server.
 * The result holds the files that were saved, in the order of the paths.
 */
package es.jalberen.jobinpro.resources.images;

import android.os.AsyncTask;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MutipleImageSaving extends AsyncTask<List<String>, Void, List<ParseFile>> {
    private static final String TAG = "MutipleImageSaving";

    @Override
    protected List<ParseFile> doInBackground(List<String>... paths) {
        List<ParseFile> files = new ArrayList<>();

        for (String path : paths[0]) {
            try {
                ParseFile file = new ParseFile(new File(path));
                file.save();
                files.add(file);
            } catch (ParseException | RuntimeException e) {
                Log.e(TAG, "save " + path + ": " + e.getMessage());
            }
        }

        return files;
    }
}
