/*
 * ButterKnife binding class that fills JobsBoughtActivity's four view fields from a root view and
 * clears them again in unbind.
 */
package es.jalberen.jobinpro.jobsBought;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import es.jalberen.jobinpro.R;

public class JobsBoughtActivity_ViewBinding implements Unbinder {
  private JobsBoughtActivity target;

  public JobsBoughtActivity_ViewBinding(JobsBoughtActivity target) {
    // With no explicit root, the search starts at the window's decor view, so the whole inflated
    // activity layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  public JobsBoughtActivity_ViewBinding(JobsBoughtActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class; the quoted
    // field name is used in that error.
    target.btBack = Utils.findRequiredViewAsType(source, R.id.btBack, "field 'btBack'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.vpBought = Utils.findRequiredViewAsType(source, R.id.vpBought, "field 'vpBought'", ViewPager.class);
    target.tlBought = Utils.findRequiredViewAsType(source, R.id.tlBought, "field 'tlBought'", TabLayout.class);
  }

  @Override
  public void unbind() {
    JobsBoughtActivity target = this.target;
    // A second unbind is rejected rather than ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btBack = null;
    target.tvTitle = null;
    target.vpBought = null;
    target.tlBought = null;
  }
}
