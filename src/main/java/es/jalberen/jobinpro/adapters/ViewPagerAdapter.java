package es.jalberen.jobinpro.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import es.jalberen.jobinpro.resources.FragmentSlideAdapter;

/**
 * Pager adapter for tabs: each fragment is added with the title its TabLayout tab shows.
 */
public class ViewPagerAdapter extends FragmentSlideAdapter {

    private final List<String> titles = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title) {
        addFragment(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
