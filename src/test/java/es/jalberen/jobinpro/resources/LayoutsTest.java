package es.jalberen.jobinpro.resources;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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

/**
 * Every layout of the app and of the SDK inflates with the app's theme and the view types it names, and none
 * shows a placeholder ("—") by default: a view the code leaves alone shows nothing wrong.
 */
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
                View view = inflater.inflate(R.layout.class.getField(name).getInt(null), new LinearLayout(activity), name.equals("emma_webview"));
                placeholders(view, name, broken);
            } catch (RuntimeException e) {
                broken.add(name + ": " + e + " " + e.getCause());
            }
        }
        assertTrue(broken.toString(), broken.isEmpty());
    }

    private static void placeholders(View view, String layout, List<String> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains("—")) {
            found.add(layout + " shows " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                placeholders(((ViewGroup) view).getChildAt(i), layout, found);
            }
        }
    }
}
