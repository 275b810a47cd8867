/*
 * Binds MinSDKActivity's button and its two text views from a root view, and clears them on
 * unbind.
 */
package es.jalberen.jobinpro.modals;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.jalberen.jobinpro.R;

public class MinSDKActivity_ViewBinding implements Unbinder {
  private MinSDKActivity target;

  public MinSDKActivity_ViewBinding(MinSDKActivity target) {
    // The one-argument form looks the views up from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public MinSDKActivity_ViewBinding(MinSDKActivity target, View source) {
    this.target = target;

    // A missing view, or one that is not a Button, throws here instead of leaving the field null.
    target.btMin = Utils.findRequiredViewAsType(source, R.id.btMin, "field 'btMin'", Button.class);
    // The list order matches @BindViews, tvMin1 before tvMin2, which onCreate relies on for its
    // fonts.
    target.tvList = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.tvMin1, "field 'tvList'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tvMin2, "field 'tvList'", TextView.class));
  }

  @Override
  public void unbind() {
    MinSDKActivity target = this.target;
    // After the first unbind target is null, so a second call throws rather than clearing anything
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btMin = null;
    target.tvList = null;
  }
}
