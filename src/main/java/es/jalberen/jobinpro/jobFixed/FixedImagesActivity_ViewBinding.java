/*
 * Binder that ButterKnife.bind(this) uses for FixedImagesActivity. The one-argument constructor
 * searches the whole window's decor view, so setContentView must already have run. Each lookup is
 * required and throws at once when the id is missing or the view has another type; unbind clears
 * every bound field.
 */
package es.jalberen.jobinpro.jobFixed;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.jalberen.jobinpro.R;

public class FixedImagesActivity_ViewBinding implements Unbinder {
  private FixedImagesActivity target;

  public FixedImagesActivity_ViewBinding(FixedImagesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FixedImagesActivity_ViewBinding(FixedImagesActivity target, View source) {
    this.target = target;

    target.btBack = Utils.findRequiredViewAsType(source, R.id.btBack, "field 'btBack'", RelativeLayout.class);
    target.rvPhotos = Utils.findRequiredViewAsType(source, R.id.rvPhotos, "field 'rvPhotos'", RecyclerView.class);
    target.btNext = Utils.findRequiredViewAsType(source, R.id.btNext, "field 'btNext'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", RelativeLayout.class);
    // This order gives the activity its indexes: 0 is tvTitle and 1 is tvSubTitle.
    target.titleList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'titleList'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvSubTitle, "field 'titleList'", TextView.class));
  }

  @Override
  public void unbind() {
    FixedImagesActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btBack = null;
    target.rvPhotos = null;
    target.btNext = null;
    target.progressBar = null;
    target.titleList = null;
  }
}
