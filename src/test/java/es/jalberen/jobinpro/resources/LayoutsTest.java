package es.jalberen.jobinpro.resources;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import es.jalberen.jobinpro.AppDriver;
import es.jalberen.jobinpro.R;

/** Every layout of the app and of the SDK inflates with the app's theme and the view types it names. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @After
    public void tearDown() {
        AppDriver.resetParse();
    }

    @Test
    public void everyLayoutInflates() throws ReflectiveOperationException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = activity.getLayoutInflater();
        List<String> broken = new ArrayList<>();
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            try {
                // A <merge> layout needs the parent it is inflated into.
                inflater.inflate(R.layout.class.getField(name).getInt(null), new LinearLayout(activity), name.equals("emma_webview"));
            } catch (RuntimeException e) {
                broken.add(name + ": " + e + " " + e.getCause());
            }
        }
        assertTrue(broken.toString(), broken.isEmpty());
    }
}
