/*
 * Presents the bronze, silver and gold level slides in a ViewPager, with a row of bullet dots
 * showing which page is current. onCreate adds three FragmentSlideLevel instances, indexes 0 to 2,
 * to the adapter and builds one dot per page. A page-change listener then recolours the dots on
 * each selection. setNextItem and setBackItem are public so the slides' arrow buttons can move the
 * pager.
 */
package es.jalberen.jobinpro.profile.level;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.resources.FragmentSlideAdapter;

public class LevelActivity extends AppCompatActivity {

    private ViewPager vpLevel;
    /**
     * One TextView per page, where array index equals page position. It is filled by
     * setUiPageViewController, which must run before any page-selected callback reads it.
     */
    private TextView[] dots;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);

        //Init toolbar
        RelativeLayout btBack = findViewById(R.id.btBack);

        // ---- Init ViewPager
        vpLevel = findViewById(R.id.vpLevel);

        FragmentSlideAdapter adapter = new FragmentSlideAdapter(getSupportFragmentManager());

        FragmentSlideLevel fragmentBronze = FragmentSlideLevel.newInstance(0);
        adapter.addFragment(fragmentBronze);

        FragmentSlideLevel fragmentSilver = FragmentSlideLevel.newInstance(1);
        adapter.addFragment(fragmentSilver);

        FragmentSlideLevel fragmentGold = FragmentSlideLevel.newInstance(2);
        adapter.addFragment(fragmentGold);

        vpLevel.setAdapter(adapter);

        // ---- Indicate number of fragments
        int dotsCount = adapter.getCount();
        setUiPageViewController(dotsCount);

        // ---- Setting change page
        vpLevel.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Every dot is reset to silver and then the selected one is made white. For example,
            // selecting position 1 leaves dots 0 and 2 silver and dot 1 white.
            public void onPageSelected(int position) {
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.silver));
                }

                dots[position].setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white));
            }

            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // ----- Managing buttons
        btBack.setOnClickListener(new managementButtons());
    }


    private void setUiPageViewController(int dotCount) {
        LinearLayout dotCounts = findViewById(R.id.dotCounts);
        // With a count of zero no dots are added and the array stays null.
        if (dotCount > 0) {
            dots = new TextView[dotCount];

            for (int i = 0; i < dotCount; i++) {
                dots[i] = new TextView(this);
                // Each indicator is a bullet character at text size 30, added to the dotCounts row
                // in page order.
                dots[i].setText(Html.fromHtml("&#8226;"));
                dots[i].setTextSize(30);
                dots[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.silver));
                dotCounts.addView(dots[i]);
            }

            // The pager opens on page 0 and the listener is attached only afterwards, so the first
            // dot is highlighted here rather than by onPageSelected.
            dots[0].setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white));
        }
    }


    // **********************************************************************************************
    // --- To access to paging control from fragments
    public void setNextItem() {
        // ViewPager clamps the target to the valid page range. Calling this on the last page keeps
        // the pager there, although the slide already hides its Next arrow at index 2.
        vpLevel.setCurrentItem(vpLevel.getCurrentItem() + 1);
    }


    public void setBackItem() {
        // Likewise clamped at page 0, where the bronze slide hides its Back arrow.
        vpLevel.setCurrentItem(vpLevel.getCurrentItem() - 1);
    }


    private class managementButtons implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btBack:
                    finish();
                    break;
            }
        }
    }
}
