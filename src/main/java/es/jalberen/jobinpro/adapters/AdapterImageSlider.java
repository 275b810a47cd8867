package es.jalberen.jobinpro.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Pager over image URLs. Every page is a new zoomable PhotoView, with no view recycling.
 */
public class AdapterImageSlider extends PagerAdapter {

    private Context mContext;
    private ArrayList<String> listImages;

    /**
     * Constructor
     *
     * @param mContext   mContext
     * @param listImages listImages
     */
    public AdapterImageSlider(Context mContext, ArrayList<String> listImages) {
        this.mContext = mContext;
        this.listImages = listImages;
    }

    @Override
    public int getCount() {
        return listImages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Crate a new view to load the image and add it
        ImageView view = new PhotoView(mContext);

        // Load the image in the view
        Picasso.get().load(listImages.get(position)).into(view);

        // Add view and return
        container.addView(view, 0);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes the object is the view that instantiateItem returned.
        container.removeView((ImageView) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so identity comparison is enough.
        return (view == object);
    }
}
