/*
 * Binds the child views of one job row to the fields of an AdapterListJobOpen.ViewHolder, and
 * clears them again on unbind. The constructor looks up each view by resource id inside the row
 * view it is given and stores it in the matching holder field; unbind nulls those same fields. The
 * holder object is kept in a field between the two calls. unbind may run only once per binding.
 */
package es.jalberen.jobinpro.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.jalberen.jobinpro.R;

public class AdapterListJobOpen$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; it stays non-null until the first unbind, which clears it.
   */
  private AdapterListJobOpen.ViewHolder target;

  /**
   * Every lookup here is a required one: if the id is missing from source or the view has another
   * type, Utils.findRequiredViewAsType throws, and its message names the field given in the quoted
   * text.
   */
  public AdapterListJobOpen$ViewHolder_ViewBinding(AdapterListJobOpen.ViewHolder target,
      View source) {
    this.target = target;

    target.contTag = Utils.findRequiredViewAsType(source, R.id.contTag, "field 'contTag'", LinearLayout.class);
    target.layoutAds = Utils.findRequiredViewAsType(source, R.id.layoutAds, "field 'layoutAds'", LinearLayout.class);
    target.tvTag = Utils.findRequiredViewAsType(source, R.id.tvTag, "field 'tvTag'", TextView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tvType, "field 'tvType'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.imVerified = Utils.findRequiredViewAsType(source, R.id.imVerified, "field 'imVerified'", ImageView.class);
    target.icon_vertical = Utils.findRequiredViewAsType(source, R.id.icon_vertical, "field 'icon_vertical'", ImageView.class);
    target.tvUser = Utils.findRequiredViewAsType(source, R.id.tvUser, "field 'tvUser'", TextView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tvLocation, "field 'tvLocation'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvNew = Utils.findRequiredViewAsType(source, R.id.tvNew, "field 'tvNew'", TextView.class);
    target.imDate = Utils.findRequiredViewAsType(source, R.id.imDate, "field 'imDate'", ImageView.class);
    // The resource id and the field name differ here, so a layout change must keep the id_mapeo id
    // for this field to be filled.
    target.id_map = Utils.findRequiredViewAsType(source, R.id.id_mapeo, "field 'id_map'", TextView.class);
    target.contJobers = Utils.findRequiredViewAsType(source, R.id.contJobers, "field 'contJobers'", LinearLayout.class);
    target.totalslots = Utils.findRequiredViewAsType(source, R.id.id_totalslots, "field 'totalslots'", LinearLayout.class);
    target.contPrice = Utils.findRequiredViewAsType(source, R.id.contPrice, "field 'contPrice'", LinearLayout.class);
    target.id_pendiente = Utils.findRequiredViewAsType(source, R.id.id_pendiente, "field 'id_pendiente'", LinearLayout.class);
    target.btAction = Utils.findRequiredViewAsType(source, R.id.btAction, "field 'btAction'", LinearLayout.class);
    target.imAction = Utils.findRequiredViewAsType(source, R.id.imAction, "field 'imAction'", ImageView.class);
    target.tvAction = Utils.findRequiredViewAsType(source, R.id.tvAction, "field 'tvAction'", TextView.class);
    target.contClosed = Utils.findRequiredViewAsType(source, R.id.contClosed, "field 'contClosed'", RelativeLayout.class);
    target.tvClosed = Utils.findRequiredViewAsType(source, R.id.tvClosed, "field 'tvClosed'", TextView.class);
    // The order of the three ids sets the list index, so containerJober1 becomes index 0 and
    // containerJober3 becomes index 2; getView relies on indexes 0 to 2. The lookups are required,
    // so none returns null and the filtered list always holds all three views.
    target.contJober = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.containerJober1, "field 'contJober'", LinearLayout.class), Utils.findRequiredViewAsType(source, R.id.containerJober2, "field 'contJober'", LinearLayout.class), Utils.findRequiredViewAsType(source, R.id.containerJober3, "field 'contJober'", LinearLayout.class));
    target.imJober = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.imageJober1, "field 'imJober'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.imageJober2, "field 'imJober'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.imageJober3, "field 'imJober'", ImageView.class));
    // Only two ids are given, so this list has indexes 0 and 1, which getView uses as the amount
    // line and the text line of the price.
    target.tvPrice = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.tvPrice1, "field 'tvPrice'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tvPrice2, "field 'tvPrice'", TextView.class));
  }

  @Override
  public void unbind() {
    AdapterListJobOpen.ViewHolder target = this.target;
    // Reading the field first and failing when it is null makes a second unbind throw instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The holder reference is cleared before its fields, so a later unbind sees null and throws.
    this.target = null;

    target.contTag = null;
    target.layoutAds = null;
    target.tvTag = null;
    target.tvType = null;
    target.tvTitle = null;
    target.imVerified = null;
    target.icon_vertical = null;
    target.tvUser = null;
    target.tvLocation = null;
    target.tvDate = null;
    target.tvNew = null;
    target.imDate = null;
    target.id_map = null;
    target.contJobers = null;
    target.totalslots = null;
    target.contPrice = null;
    target.id_pendiente = null;
    target.btAction = null;
    target.imAction = null;
    target.tvAction = null;
    target.contClosed = null;
    target.tvClosed = null;
    target.contJober = null;
    target.imJober = null;
    target.tvPrice = null;
  }
}
