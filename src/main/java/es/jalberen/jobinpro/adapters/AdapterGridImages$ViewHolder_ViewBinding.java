/*
 * Connects AdapterGridImages.ViewHolder.image to the view with id image in the given row view, and
 * unbind clears that reference again.
 */
package es.jalberen.jobinpro.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.jalberen.jobinpro.R;

public class AdapterGridImages$ViewHolder_ViewBinding implements Unbinder {
  private AdapterGridImages.ViewHolder target;

  public AdapterGridImages$ViewHolder_ViewBinding(AdapterGridImages.ViewHolder target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
  }

  @Override
  public void unbind() {
    AdapterGridImages.ViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing, because target is nulled on the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
  }
}
