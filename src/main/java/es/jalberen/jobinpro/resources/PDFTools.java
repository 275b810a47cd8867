package es.jalberen.jobinpro.resources;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import es.jalberen.jobinpro.R;

/**
 * Opens receipt PDFs in an app that can show the url; nothing is downloaded here.
 */
public class PDFTools {

    public static void showPDFUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.error2), Toast.LENGTH_LONG).show();
        }
    }
}
