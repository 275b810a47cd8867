/*
 * Connects an AdapterListJobEnrolled.ViewHolder to the widgets of an inflated job row. The
 * constructor looks up each id in source and stores the result in the matching holder field, while
 * unbind clears every field and the stored holder. ButterKnife.bind in the holder's constructor
 * creates this object, so fields are usable as soon as the holder exists. A second call to unbind
 * throws, because target is already null.
 */
package es.jalberen.jobinpro.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.jalberen.jobinpro.R;

public class AdapterListJobEnrolled$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; set to null by unbind, which is how a repeated unbind is detected.
   */
  private AdapterListJobEnrolled.ViewHolder target;

  public AdapterListJobEnrolled$ViewHolder_ViewBinding(AdapterListJobEnrolled.ViewHolder target,
      View source) {
    this.target = target;

    // Each required lookup fails when the id is absent from the row or the view is not of the
    // given class; the quoted text names the field in that error.
    target.contTag = Utils.findRequiredViewAsType(source, R.id.contTag, "field 'contTag'", LinearLayout.class);
    target.tvTag = Utils.findRequiredViewAsType(source, R.id.tvTag, "field 'tvTag'", TextView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tvType, "field 'tvType'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.imVerified = Utils.findRequiredViewAsType(source, R.id.imVerified, "field 'imVerified'", ImageView.class);
    target.tvUser = Utils.findRequiredViewAsType(source, R.id.tvUser, "field 'tvUser'", TextView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tvLocation, "field 'tvLocation'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvNew = Utils.findRequiredViewAsType(source, R.id.tvNew, "field 'tvNew'", TextView.class);
    target.imDate = Utils.findRequiredViewAsType(source, R.id.imDate, "field 'imDate'", ImageView.class);
    target.contJobers = Utils.findRequiredViewAsType(source, R.id.contJobers, "field 'contJobers'", LinearLayout.class);
    target.contPrice = Utils.findRequiredViewAsType(source, R.id.contPrice, "field 'contPrice'", LinearLayout.class);
    target.contReference = Utils.findRequiredViewAsType(source, R.id.contReference, "field 'contReference'", LinearLayout.class);
    target.btAction = Utils.findRequiredViewAsType(source, R.id.btAction, "field 'btAction'", LinearLayout.class);
    target.tvAction = Utils.findRequiredViewAsType(source, R.id.tvAction, "field 'tvAction'", TextView.class);
    // The list keeps the order of the ids, so index 0 is containerJober1 and index 2 is
    // containerJober3; the adapter reads these positions with get(0) to get(2).
    target.contJober = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.containerJober1, "field 'contJober'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.containerJober2, "field 'contJober'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.containerJober3, "field 'contJober'", LinearLayout.class));
    // Same ordering as contJober, so imJober index i is the image inside contJober index i.
    target.imJober = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.imageJober1, "field 'imJober'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.imageJober2, "field 'imJober'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.imageJober3, "field 'imJober'", ImageView.class));
    // Index 0 is tvPrice1 and index 1 is tvPrice2; the adapter writes the price value into index 0
    // and a status string into index 1.
    target.tvPrice = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvPrice1, "field 'tvPrice'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvPrice2, "field 'tvPrice'", TextView.class));
    // Index 1, tvReference2, is where the adapter writes the job's reference text.
    target.tvReference = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvReference1, "field 'tvReference'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvReference2, "field 'tvReference'", TextView.class));
  }

  @Override
  public void unbind() {
    // Read into a local before clearing so the fields below can still be reached through it.
    AdapterListJobEnrolled.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references lets the row's views be collected even if the holder object
    // outlives them.
    target.contTag = null;
    target.tvTag = null;
    target.tvType = null;
    target.tvTitle = null;
    target.imVerified = null;
    target.tvUser = null;
    target.tvLocation = null;
    target.tvDate = null;
    target.tvNew = null;
    target.imDate = null;
    target.contJobers = null;
    target.contPrice = null;
    target.contReference = null;
    target.btAction = null;
    target.tvAction = null;
    target.contJober = null;
    target.imJober = null;
    target.tvPrice = null;
    target.tvReference = null;
  }
}
