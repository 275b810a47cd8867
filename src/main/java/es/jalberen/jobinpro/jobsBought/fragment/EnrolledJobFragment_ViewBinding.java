/*
 * ButterKnife binding class that fills EnrolledJobFragment's list, empty-state container, progress
 * overlay and two empty-state texts from a root view, and sets them all back to null in unbind.
 */
package es.jalberen.jobinpro.jobsBought.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.jalberen.jobinpro.R;

public class EnrolledJobFragment_ViewBinding implements Unbinder {
  private EnrolledJobFragment target;

  public EnrolledJobFragment_ViewBinding(EnrolledJobFragment target, View source) {
    this.target = target;

    target.lvEnrolled = Utils.findRequiredViewAsType(source, R.id.lvEnrolled, "field 'lvEnrolled'", ListView.class);
    target.contEmpty = Utils.findRequiredViewAsType(source, R.id.contEmpty, "field 'contEmpty'", LinearLayout.class);
    // The field progressBar is bound to the view with id progress and must be a RelativeLayout,
    // otherwise binding throws.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", RelativeLayout.class);
    // The texts are stored in id order, tvEmpty1 then tvEmpty2, matching indices 0 and 1 used by
    // the fragment.
    target.tvEmpty = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvEmpty1, "field 'tvEmpty'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvEmpty2, "field 'tvEmpty'", TextView.class));
  }

  @Override
  public void unbind() {
    EnrolledJobFragment target = this.target;
    // A repeated unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvEnrolled = null;
    target.contEmpty = null;
    target.progressBar = null;
    target.tvEmpty = null;
  }
}
