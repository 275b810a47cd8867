/*
 * Assigns RegisterFinishActivity's annotated fields from views found by id, and clears them again
 * on unbind. The one-argument constructor searches the window's decor view, and unbind may run
 * only once.
 */
package es.jalberen.jobinpro.signIn.register;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.jalberen.jobinpro.R;

public class RegisterFinishActivity_ViewBinding implements Unbinder {
  private RegisterFinishActivity target;

  public RegisterFinishActivity_ViewBinding(RegisterFinishActivity target) {
    // Searches the whole window, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public RegisterFinishActivity_ViewBinding(RegisterFinishActivity target, View source) {
    this.target = target;

    target.btFinish = Utils.findRequiredViewAsType(source, R.id.btFinish, "field 'btFinish'", Button.class);
    // Builds the list in id order, dropping any null entries.
    target.tvFinish = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvFinish1, "field 'tvFinish'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvFinish2, "field 'tvFinish'", TextView.class));
  }

  @Override
  public void unbind() {
    RegisterFinishActivity target = this.target;
    // A second unbind throws because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btFinish = null;
    target.tvFinish = null;
  }
}
