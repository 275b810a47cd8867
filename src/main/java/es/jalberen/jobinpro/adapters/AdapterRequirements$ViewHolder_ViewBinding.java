/*
 * Links AdapterRequirements.ViewHolder to its row view. The constructor fills tvRequirement from
 * the source view, and unbind clears both that field and the stored target so the holder no longer
 * refers to the view.
 */
package es.jalberen.jobinpro.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.jalberen.jobinpro.R;

public class AdapterRequirements$ViewHolder_ViewBinding implements Unbinder {
  private AdapterRequirements.ViewHolder target;

  public AdapterRequirements$ViewHolder_ViewBinding(AdapterRequirements.ViewHolder target, View source) {
    this.target = target;

    // The quoted field name is the description the lookup uses when it reports a problem with this
    // id.
    target.tvRequirement = Utils.findRequiredViewAsType(source, R.id.tvRequirement, "field 'tvRequirement'", TextView.class);
  }

  @Override
  public void unbind() {
    AdapterRequirements.ViewHolder target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvRequirement = null;
  }
}
