/*
 * Binds the four @BindView fields of ModifyDescriptionActivity by finding each id under a source
 * view and casting it to the field's type, and sets them back to null on unbind.
 */
package es.jalberen.jobinpro.profile.modify;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.jalberen.jobinpro.R;

public class ModifyDescriptionActivity_ViewBinding implements Unbinder {
  private ModifyDescriptionActivity target;

  public ModifyDescriptionActivity_ViewBinding(ModifyDescriptionActivity target) {
    // Uses the window's decor view as the root, so the layout must already be set; onCreate calls
    // setContentView before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  public ModifyDescriptionActivity_ViewBinding(ModifyDescriptionActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is missing or the view has
    // another type.
    target.btBack = Utils.findRequiredViewAsType(source, R.id.btBack, "field 'btBack'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.etDescription = Utils.findRequiredViewAsType(source, R.id.etDescription, "field 'etDescription'", EditText.class);
    target.btSave = Utils.findRequiredViewAsType(source, R.id.btSave, "field 'btSave'", Button.class);
  }

  @Override
  public void unbind() {
    ModifyDescriptionActivity target = this.target;
    // The target is cleared by the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btBack = null;
    target.tvTitle = null;
    target.etDescription = null;
    target.btSave = null;
  }
}
