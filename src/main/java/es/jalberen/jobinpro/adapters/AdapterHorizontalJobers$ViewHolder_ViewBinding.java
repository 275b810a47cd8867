/*
 * Connects AdapterHorizontalJobers.ViewHolder's fields to views found by id in the item layout,
 * and clears them again on unbind. The constructor must run once per holder before those fields
 * are read.
 */
package es.jalberen.jobinpro.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.jalberen.jobinpro.R;

public class AdapterHorizontalJobers$ViewHolder_ViewBinding implements Unbinder {
  private AdapterHorizontalJobers.ViewHolder target;

  @UiThread
  public AdapterHorizontalJobers$ViewHolder_ViewBinding(AdapterHorizontalJobers.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field if the id is missing from
    // the layout or the view has a different type.
    target.contEmpty = Utils.findRequiredViewAsType(source, R.id.contEmpty, "field 'contEmpty'", RelativeLayout.class);
    target.contImage = Utils.findRequiredViewAsType(source, R.id.contImage, "field 'contImage'", RelativeLayout.class);
    target.contJober = Utils.findRequiredViewAsType(source, R.id.contJober, "field 'contJober'", RelativeLayout.class);
    target.imJober = Utils.findRequiredViewAsType(source, R.id.imJober, "field 'imJober'", ImageView.class);
    target.imMedal = Utils.findRequiredViewAsType(source, R.id.imMedal, "field 'imMedal'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdapterHorizontalJobers.ViewHolder target = this.target;
    // unbind works only once; a second call throws because the target has already been cleared to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contEmpty = null;
    target.contImage = null;
    target.contJober = null;
    target.imJober = null;
    target.imMedal = null;
  }
}
