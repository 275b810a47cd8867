/*
 * Fills MaintenanceActivity.tvList with the two maintenance text views found under a root view,
 * and clears it again on unbind.
 */
package es.jalberen.jobinpro.modals;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.jalberen.jobinpro.R;

public class MaintenanceActivity_ViewBinding implements Unbinder {
  private MaintenanceActivity target;

  public MaintenanceActivity_ViewBinding(MaintenanceActivity target) {
    // Without an explicit root, views are looked up from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public MaintenanceActivity_ViewBinding(MaintenanceActivity target, View source) {
    this.target = target;

    // A missing or wrongly typed view throws here; the list keeps the tvMaintenance1,
    // tvMaintenance2 order.
    target.tvList = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.tvMaintenance1, "field 'tvList'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tvMaintenance2, "field 'tvList'", TextView.class));
  }

  @Override
  public void unbind() {
    MaintenanceActivity target = this.target;
    // target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvList = null;
  }
}
