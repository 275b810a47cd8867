/*
 * ButterKnife binding class that fills DeletedJobFragment's list, empty-state container and two
 * empty-state texts from the given root view, and clears them in unbind.
 */
package es.jalberen.jobinpro.jobsBought.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.jalberen.jobinpro.R;

public class DeletedJobFragment_ViewBinding implements Unbinder {
  private DeletedJobFragment target;

  public DeletedJobFragment_ViewBinding(DeletedJobFragment target, View source) {
    this.target = target;

    target.lvDeleted = Utils.findRequiredViewAsType(source, R.id.lvDeleted, "field 'lvDeleted'", ListView.class);
    target.contEmpty = Utils.findRequiredViewAsType(source, R.id.contEmpty, "field 'contEmpty'", LinearLayout.class);
    // The two texts are collected in id order, tvEmpty1 then tvEmpty2, which the fragment relies
    // on when reading items 0 and 1.
    target.tvEmpty = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvEmpty1, "field 'tvEmpty'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvEmpty2, "field 'tvEmpty'", TextView.class));
  }

  @Override
  public void unbind() {
    DeletedJobFragment target = this.target;
    // Unbinding twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvDeleted = null;
    target.contEmpty = null;
    target.tvEmpty = null;
  }
}
