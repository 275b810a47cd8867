/*
 * Connects ImageActivity's annotated fields to views in its layout and routes back-button clicks
 * to goBack through a debouncing listener.
 */
package es.jalberen.jobinpro.image;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import es.jalberen.jobinpro.R;

public class ImageActivity_ViewBinding implements Unbinder {
  private ImageActivity target;

  private View btBack;

  public ImageActivity_ViewBinding(ImageActivity target) {
    // With no explicit root, lookups run against the window's decor view, so the activity's layout
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ImageActivity_ViewBinding(final ImageActivity target, View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.dotCounts = Utils.findRequiredViewAsType(source, R.id.dotCounts, "field 'dotCounts'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btBack, "method 'goBack'");
    // The button is kept so that unbind can detach its listener.
    btBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
  }

  @Override
  public void unbind() {
    ImageActivity target = this.target;
    // A second unbind fails here, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.dotCounts = null;

    btBack.setOnClickListener(null);
    btBack = null;
  }
}
