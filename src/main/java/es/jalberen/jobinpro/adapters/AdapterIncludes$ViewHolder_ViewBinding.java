/*
 * Connects AdapterIncludes.ViewHolder's icon and text fields to views found by id in the item
 * layout, and clears them again on unbind.
 */
package es.jalberen.jobinpro.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.jalberen.jobinpro.R;

public class AdapterIncludes$ViewHolder_ViewBinding implements Unbinder {
  private AdapterIncludes.ViewHolder target;

  @UiThread
  public AdapterIncludes$ViewHolder_ViewBinding(AdapterIncludes.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws with the field name in its message when the id is absent or
    // the view is not of the expected type.
    target.imRequirement = Utils.findRequiredViewAsType(source, R.id.imRequirement, "field 'imRequirement'", ImageView.class);
    target.tvRequirement = Utils.findRequiredViewAsType(source, R.id.tvRequirement, "field 'tvRequirement'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdapterIncludes.ViewHolder target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imRequirement = null;
    target.tvRequirement = null;
  }
}
