/*
 * Binder that ButterKnife.bind(this) uses for FixedFinishActivity: it finds each view by id,
 * writes it into the activity's fields, and unbind clears those fields again. The lookups are
 * required, so a missing or mistyped view throws at bind time.
 */
package es.jalberen.jobinpro.jobFixed;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.jalberen.jobinpro.R;

public class FixedFinishActivity_ViewBinding implements Unbinder {
  private FixedFinishActivity target;

  public FixedFinishActivity_ViewBinding(FixedFinishActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FixedFinishActivity_ViewBinding(FixedFinishActivity target, View source) {
    this.target = target;

    target.btFinish = Utils.findRequiredViewAsType(source, R.id.btFinish, "field 'btFinish'", Button.class);
    // Both lookups are required and never null, so the list always holds tvFinish1 then tvFinish2.
    target.tvFinish = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvFinish1, "field 'tvFinish'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvFinish2, "field 'tvFinish'", TextView.class));
  }

  @Override
  public void unbind() {
    FixedFinishActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btFinish = null;
    target.tvFinish = null;
  }
}
