/*
 * First checks that the URL of an active Cards record really serves an HTML page that has a title.
 * It then opens the web viewer on that URL and checks the progress view and the title through
 * Robolectric's WebView shadow. Finally it presses the back button. The page itself is checked
 * with a direct HTTP request, because the viewer's WebView loads nothing under Robolectric.
 */
package es.jalberen.jobinpro.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import es.jalberen.jobinpro.AppDriver;
import es.jalberen.jobinpro.Backend;
import es.jalberen.jobinpro.R;

/** The web viewer loads the page of its URL extra (here an advantages page on 127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    @After
    public void tearDown() {
        AppDriver.resetParse();
    }

    @Test
    public void loadsALocalPageShowsProgressThenTitleAndGoesBack() throws Exception {
        // Takes the first active Cards row. If no card is active, getJSONObject(0) throws a
        // JSONException and the test fails there.
        String url = Backend.find("Cards", Backend.json("Active", true)).getJSONObject(0).getString("Url");
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            // The \A delimiter makes Scanner return the whole stream as a single token, so the
            // check for <title> covers the entire page.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<title>"));
        }

        Activity viewer = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("URL", url));
        WebView webView = viewer.findViewById(R.id.webView);
        View progress = viewer.findViewById(R.id.progress);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The progress view must already be visible before any load callback has run.
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Robolectric's WebView fetches nothing: the engine's end-of-load callbacks are made here.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        // Both callbacks have to be made before the progress view disappears. The title is then
        // compared with webView.getTitle(), not with the page's own <title> text.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(webView.getTitle(), ((TextView) viewer.findViewById(R.id.tvTitle)).getText().toString());

        // The back button finishes the viewer.
        viewer.findViewById(R.id.btBack).performClick();
        assertTrue(viewer.isFinishing());
    }
}
