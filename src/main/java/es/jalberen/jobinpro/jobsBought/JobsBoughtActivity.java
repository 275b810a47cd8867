/*
 * Hosts the bought-jobs screen: inflates the layout, binds its views, then builds a two-page
 * ViewPager (enrolled jobs, then deleted jobs) whose pages are mirrored by a TabLayout. The back
 * button only finishes the activity.
 */
package es.jalberen.jobinpro.jobsBought;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.adapters.ViewPagerAdapter;
import es.jalberen.jobinpro.jobsBought.fragment.DeletedJobFragment;
import es.jalberen.jobinpro.jobsBought.fragment.EnrolledJobFragment;

public class JobsBoughtActivity extends FragmentActivity {

    @BindView(R.id.btBack)
    RelativeLayout btBack;

    @BindView(R.id.tvTitle)
    TextView tvTitle;


    @BindView(R.id.vpBought)
    ViewPager vpBought;

    @BindView(R.id.tlBought)
    TabLayout tlBought;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobs_bought);
        // Binding must follow setContentView, because the views it looks up exist only after the
        // layout is inflated.
        ButterKnife.bind(this);

        // Typeface
        Typeface mType = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Bold.otf");
        tvTitle.setTypeface(mType);

        // Pages are added in the order they should appear, each with its localized title string.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), this);
        adapter.addFragment(new EnrolledJobFragment(), getString(R.string.enrolled));
        adapter.addFragment(new DeletedJobFragment(), getString(R.string.deleted));
        vpBought.setAdapter(adapter);

        // Called after the adapter is set, so the tabs are built from the pager's pages.
        tlBought.setupWithViewPager(vpBought);

        // On Click BackButton
        btBack.setOnClickListener(view -> finish());

    }


}
