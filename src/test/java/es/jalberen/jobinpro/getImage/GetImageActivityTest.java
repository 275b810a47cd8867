/*
 * Checks the image picker screen with native graphics, so real JPEGs are encoded and decoded.
 * Gallery and camera both start another activity for a result. The test feeds that result back,
 * with a content URI for the gallery and a file written under the FileProvider's name for the
 * camera. Both paths must finish with RESULT_OK and a RESULT path to a scaled copy under
 * files/images. Opened from a chat, the picker offers a third choice that returns a marker string
 * instead of a path.
 */
package es.jalberen.jobinpro.getImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import es.jalberen.jobinpro.AppDriver;
import es.jalberen.jobinpro.R;

/** The image picker as the profile and chat screens open it: a picked or taken picture comes back as a compressed copy. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GetImageActivityTest {

    /**
     * Shared by every test for permissions, the content resolver and the package manager, so each
     * registration lands on the same application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AppDriver.resetParse();
    }

    private Activity picker(boolean fromChat) {
        // Permissions are granted before the activity starts, so no runtime permission request
        // gets in the way of the buttons.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return AppDriver.start(new Intent(app, GetImageActivity.class).putExtra("FROM_CHAT_CONVERSATION", fromChat));
    }

    /** A 2000 x 1500 JPEG, as a phone's gallery holds. */
    private static byte[] photo() {
        // A solid-colour bitmap at 2000 × 1500 keeps a 4:3 ratio, which makes the expected scaled
        // size exact.
        Bitmap bitmap = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 136, 229));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps the source large, so the returned copy is proof of recompression, not
        // a passthrough.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** Waits for the picker to finish and checks it returned a readable copy at most 1280 pixels wide. */
    private static void assertReturnsCompressedCopy(Activity picker) {
        AppDriver.waitFor(picker::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        File copy = new File(shadowOf(picker).getResultIntent().getStringExtra("RESULT"));
        // The copy must sit directly in the app's private images folder, not next to the source.
        assertEquals(new File(picker.getFilesDir(), "images"), copy.getParentFile());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the header is read, so the size check works without decoding the whole bitmap.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(copy.getPath(), size);
        // Scaling to 1280 wide keeps the ratio: 1500 × 1280 / 2000 = 960.
        assertEquals(1280, size.outWidth);
        assertEquals(960, size.outHeight);
    }

    @Test
    public void galleryPictureComesBackCompressed() {
        Uri picture = Uri.parse("content://media/external/images/media/4711");
        // The resolver returns these bytes for the URI, so the picker's read of the picked item
        // gets the test photo.
        shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(photo()));
        Activity picker = picker(false);
        picker.findViewById(R.id.btPhoto2).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        // The gallery intent is wrapped in a chooser, so the pick action sits inside EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK, ((Intent) gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertReturnsCompressedCopy(picker);
    }

    @Test
    public void cameraWritesThroughTheFileProviderAndComesBackCompressed() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // A resolvable camera activity must exist, or capture would have nowhere to go.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Activity picker = picker(false);
        picker.findViewById(R.id.btPhoto1).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(picker).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI comes from the app's FileProvider, so the camera writes into app storage,
        // not a public path.
        assertEquals("es.jalberen.jobinpro.fileprovider", output.getAuthority());

        // The camera app saves the picture in the file the provider's URI names.
        try (OutputStream out = new FileOutputStream(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()))) {
            out.write(photo());
        }
        // Cameras given EXTRA_OUTPUT return no data intent, so the picker has to read the file it
        // named beforehand.
        shadowOf(picker).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertReturnsCompressedCopy(picker);
    }

    /** In a chat the third option asks for a quote instead of a picture. */
    @Test
    public void chatOffersTheQuoteOption() {
        // Outside a chat the quote option is hidden entirely, not just disabled.
        assertEquals(View.GONE, picker(false).findViewById(R.id.contPhoto3).getVisibility());
        Activity picker = picker(true);
        assertTrue(AppDriver.screen(picker), AppDriver.screen(picker).contains("[Enviar un presupuesto]"));
        picker.findViewById(R.id.btPhoto3).performClick();
        assertTrue(picker.isFinishing());
        // The quote choice finishes at once with a fixed marker in place of a file path.
        assertEquals("FROM_BUDGET", shadowOf(picker).getResultIntent().getStringExtra("RESULT"));
    }
}
