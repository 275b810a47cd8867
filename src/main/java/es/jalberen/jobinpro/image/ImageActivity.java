/*
 * Shows a swipeable gallery of image URLs passed in the launching Intent and, when more than one
 * real image exists, a row of bullet indicators that follows the selected page. onCreate inflates
 * the layout, binds views through ButterKnife, then fills the pager and builds the indicators.
 * Both steps read the same "URL" string list extra; the adapter receives its real images only,
 * without the grid's EMPTY_PHOTO / ADD_PHOTO placeholders, so each page has its bullet.
 * The back button, wired through the binding class, finishes the activity.
 */
package es.jalberen.jobinpro.image;

import android.os.Bundle;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.adapters.AdapterImageSlider;

import java.util.ArrayList;
import java.util.Arrays;

public class ImageActivity extends AppCompatActivity implements ImageContract.View {

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @BindView(R.id.dotCounts)
    LinearLayout dotCounts;

    // Dots
    private int nDots = 0;
    /**
     * One bullet TextView per counted image; it stays null when nDots is 1 or less, and in that
     * case no page listener is registered either.
     */
    private TextView[] dots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        // Binding must follow setContentView, because it looks the views up in the inflated
        // layout, and must precede setImages, which uses viewPager.
        ButterKnife.bind(this);

        setImages();
        setViewPagerController();
    }

    @Override
    public void setImages() {

        ArrayList<String> images = new ArrayList<>(getIntent().getStringArrayListExtra("URL"));
        images.removeAll(Arrays.asList("EMPTY_PHOTO", "ADD_PHOTO"));
        AdapterImageSlider adapterImageSlider = new AdapterImageSlider(this, images);
        viewPager.setAdapter(adapterImageSlider);
        // The start page comes from ADAPTER_POSITION; when that extra is absent, -1 is passed to
        // the pager.
        viewPager.setCurrentItem(getIntent().getIntExtra("ADAPTER_POSITION",-1));

    }

    @Override
    public void setViewPagerController() {

        ArrayList<String> imageList = getIntent().getStringArrayListExtra("URL");

        // Count real images, skipping placeholders
        for (int i=0; i<imageList.size(); i++)
            if (imageList.get(i).equals("EMPTY_PHOTO") || imageList.get(i).equals("ADD_PHOTO"))
                continue;
            else
                nDots++;

        // Example: two URLs plus ADD_PHOTO give nDots 2, so two silver bullets appear and the one
        // of the page opened turns white; a single real image leaves the row unshown and attaches
        // no listener.
        if (nDots > 1) {
            dotCounts.setVisibility(android.view.View.VISIBLE);
            dots = new TextView[nDots];
            for (int i = 0; i < nDots; i++) {

                dots[i] = new TextView(this);
                dots[i].setText(Html.fromHtml("&#8226;"));
                dots[i].setTextSize(30);
                dots[i].setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.silver));

                dotCounts.addView(dots[i]);

            }

            dots[viewPager.getCurrentItem()].setTextColor(ContextCompat.getColor(this.getApplicationContext(),android.R.color.white));

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Every bullet is reset to silver before the selected one is whitened, so only
                    // one stays highlighted after each page change.
                    for (int i=0; i<nDots; i++)
                        dots[i].setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.silver));
                    dots[position].setTextColor(ContextCompat.getColor(getApplicationContext(),android.R.color.white));
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        }
    }

    @Override
    @OnClick(R.id.btBack)
    public void goBack() {
        finish();
    }
}
