/*
 * Plays the video whose address arrives in the "URL" extra and, once playback ends, returns
 * RESULT_OK with the original intent and closes. The "FROM_REGISTER" extra locks the viewer: when
 * it is true, no playback controls are attached and the back key is ignored, so the user can only
 * leave by watching to the end.
 */
package es.jalberen.jobinpro.viewer;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import es.jalberen.jobinpro.R;

public class VideoViewActivity extends AppCompatActivity {

    @BindView(R.id.videoView)
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        ButterKnife.bind(this);

        // Defaults to true, so a caller that omits the extra gets the locked mode.
        boolean hasSkip = getIntent().getBooleanExtra("FROM_REGISTER", true);
        if (!hasSkip){
            MediaController mediaController = new MediaController(this);
            videoView.setMediaController(mediaController);
        }
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("URL")));
        videoView.start();
        videoView.setOnCompletionListener(mediaPlayer -> {
            setResult(RESULT_OK, getIntent());
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        if (!getIntent().getBooleanExtra("FROM_REGISTER", true)) {
            super.onBackPressed();
        }
    }
}
