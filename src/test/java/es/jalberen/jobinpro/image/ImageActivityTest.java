package es.jalberen.jobinpro.image;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import es.jalberen.jobinpro.AppDriver;
import es.jalberen.jobinpro.R;

/** The image viewer pages through the pictures a job's photo row passes, bullets following the page. */
@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

    @After
    public void tearDown() {
        AppDriver.resetParse();
    }

    @Test
    public void pagesThroughThreeUrlsWithBulletsFollowing() throws Exception {
        JSONArray verticals = es.jalberen.jobinpro.Backend.request("GET", "classes/Verticales?order=Order&limit=3", null)
                .getJSONArray("results");
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            urls.add(verticals.getJSONObject(i).getJSONObject("Icon").getString("url"));
        }
        urls.add("ADD_PHOTO");
        Robolectric.setupContentProvider(PicassoProvider.class);
        // As AdapterHorizontalPhotos opens it for the second photo of the profile's grid; the add tile gets no page.
        Activity viewer = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                .putExtra("URL", urls).putExtra("ADAPTER_POSITION", 1));
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        LinearLayout dots = viewer.findViewById(R.id.dotCounts);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, dots.getChildCount());

        // The bullet of the page shown is white, first the one opened, then as the user pages.
        for (int page : new int[] {1, 2, 0}) {
            pager.setCurrentItem(page);
            assertEquals(page, pager.getCurrentItem());
            for (int i = 0; i < 3; i++) {
                assertEquals(i == page, ((TextView) dots.getChildAt(i)).getCurrentTextColor() == Color.WHITE);
            }
        }
        viewer.findViewById(R.id.btBack).performClick();
        assertEquals(true, viewer.isFinishing());
    }
}
