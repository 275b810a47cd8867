/*
 * Binder that ButterKnife.bind(this) uses for FixedSignatureActivity. It looks up seven views by
 * id in the given source, by default the window's decor view, and stores them in the activity's
 * package-private fields. The lookups are required, so a missing id or a view of another type
 * throws while binding rather than leaving a null field to fail later.
 */
package es.jalberen.jobinpro.jobFixed;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.gcacace.signaturepad.views.SignaturePad;

import es.jalberen.jobinpro.R;

public class FixedSignatureActivity_ViewBinding implements Unbinder {
  private FixedSignatureActivity target;

  public FixedSignatureActivity_ViewBinding(FixedSignatureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FixedSignatureActivity_ViewBinding(FixedSignatureActivity target, View source) {
    this.target = target;

    target.btBack = Utils.findRequiredViewAsType(source, R.id.btBack, "field 'btBack'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    // Must be a SignaturePad, because the activity calls isEmpty, clear and
    // getTransparentSignatureBitmap on it.
    target.mSignaturePad = Utils.findRequiredViewAsType(source, R.id.signature_pad, "field 'mSignaturePad'", SignaturePad.class);
    target.imSignature = Utils.findRequiredViewAsType(source, R.id.imSignature, "field 'imSignature'", ImageView.class);
    target.btClear = Utils.findRequiredViewAsType(source, R.id.btClear, "field 'btClear'", Button.class);
    target.btNext = Utils.findRequiredViewAsType(source, R.id.btNext, "field 'btNext'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    FixedSignatureActivity target = this.target;
    // unbind may run only once; the cleared target makes a second call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btBack = null;
    target.tvTitle = null;
    target.mSignaturePad = null;
    target.imSignature = null;
    target.btClear = null;
    target.btNext = null;
    target.progressBar = null;
  }
}
