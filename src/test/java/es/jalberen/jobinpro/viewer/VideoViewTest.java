/*
 * Starts the video viewer with the extras that registration passes and checks three things through
 * Robolectric's VideoView shadow. Playback begins as soon as the viewer opens, the back button is
 * ignored, and reaching the end of the video finishes the viewer with RESULT_OK.
 */
package es.jalberen.jobinpro.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import es.jalberen.jobinpro.AppDriver;
import es.jalberen.jobinpro.R;

/** The video viewer as registration opens it: it plays at once, back is blocked, the end returns OK. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {

    @After
    public void tearDown() {
        AppDriver.resetParse();
    }

    @Test
    public void fromRegisterPlaysBlocksBackAndReturnsOkAtTheEnd() {
        String url = "http://127.0.0.1:1337/ventajas/video.mp4";
        Activity video = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class)
                .putExtra("URL", url).putExtra("FROM_REGISTER", true));
        VideoView view = video.findViewById(R.id.videoView);
        assertEquals(url, shadowOf(view).getVideoURIString());
        // The START state means start() was called while the activity was being created, with no
        // user action.
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());

        // With FROM_REGISTER set to true, pressing back must leave the activity running.
        video.onBackPressed();
        assertFalse(video.isFinishing());

        // The shadow plays no media, so the completion listener is called by hand. It gets null as
        // its MediaPlayer, so the activity's listener has to cope with a null argument.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertTrue(video.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
    }
}
