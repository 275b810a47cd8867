/*
 * Binds views from a HomeActivity's layout into that activity's fields using Butter Knife, and
 * clears them again. The one-argument constructor searches under the window's decor view and
 * passes it to the two-argument constructor. That constructor resolves every id with
 * Utils.findRequiredViewAsType, so a missing or wrongly typed view throws while the binding is
 * being built. Grouped fields receive lists whose order is the argument order. unbind nulls every
 * field and the stored target, and it succeeds only once per binding.
 */
package es.jalberen.jobinpro.home;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.jalberen.jobinpro.R;

public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind knows which activity to clear; once it is null, the binding counts as already
   * cleared.
   */
  private HomeActivity target;

  public HomeActivity_ViewBinding(HomeActivity target) {
    // The decor view is the window's root, so any view in the activity can be found from it. The
    // content view must already be set, otherwise the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    // Each quoted string is the field description Butter Knife puts in its exception message when
    // the id is absent or the view is not the requested class.
    target.mDrawer = Utils.findRequiredViewAsType(source, R.id.mDrawer, "field 'mDrawer'", DrawerLayout.class);
    target.btMenu = Utils.findRequiredViewAsType(source, R.id.btMenu, "field 'btMenu'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.btCredits = Utils.findRequiredViewAsType(source, R.id.btCredits, "field 'btCredits'", LinearLayout.class);
    target.lvOpen = Utils.findRequiredViewAsType(source, R.id.lvOpen, "field 'lvOpen'", ListView.class);
    target.contEmpty = Utils.findRequiredViewAsType(source, R.id.contEmpty, "field 'contEmpty'", LinearLayout.class);
    target.btEmpty = Utils.findRequiredViewAsType(source, R.id.btEmpty, "field 'btEmpty'", Button.class);
    target.btUpdate = Utils.findRequiredViewAsType(source, R.id.btUpdate, "field 'btUpdate'", LinearLayout.class);
    target.tvUpdate = Utils.findRequiredViewAsType(source, R.id.tvUpdate, "field 'tvUpdate'", TextView.class);
    target.imUser = Utils.findRequiredViewAsType(source, R.id.imUser, "field 'imUser'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", RelativeLayout.class);
    // listFilteringNull keeps argument order and drops nulls. The required lookups never return
    // null, so this list always has two entries: index 0 is the menu badge and index 1 is the chat
    // badge.
    target.badgeList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.badgeMenu, "field 'badgeList'", RelativeLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.badgeChat, "field 'badgeList'", RelativeLayout.class));
    target.tvBadge = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvBadgeMenu, "field 'tvBadge'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvBadgeChat, "field 'tvBadge'", TextView.class));
    target.tvCredits = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvCredits1, "field 'tvCredits'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvCredits2, "field 'tvCredits'", TextView.class));
    target.tvEmpty = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvEmpty1, "field 'tvEmpty'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvEmpty2, "field 'tvEmpty'", TextView.class));
    // Nine entries, in order from btProfile at index 0 to btIssues at index 8. Code that indexes
    // this list relies on that order.
    target.btNavigation = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.btProfile, "field 'btNavigation'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.btJobsBought, "field 'btNavigation'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.btChat, "field 'btNavigation'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.btSaldo, "field 'btNavigation'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.btWallet, "field 'btNavigation'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.btAdvantages, "field 'btNavigation'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.btConfig, "field 'btNavigation'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.btHelp, "field 'btNavigation'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.btIssues, "field 'btNavigation'", LinearLayout.class));
    // Also nine entries, but the indices do not pair with btNavigation. tvName and tvStars take
    // indices 0 and 1, so tvJobsBought is at 2 while btJobsBought is at 1, and no text view
    // corresponds to btIssues.
    target.tvNavigation = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvNavigation'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvStars, "field 'tvNavigation'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvJobsBought, "field 'tvNavigation'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvChat, "field 'tvNavigation'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvSaldo, "field 'tvNavigation'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvWallet, "field 'tvNavigation'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvAdvantages, "field 'tvNavigation'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvConfig, "field 'tvNavigation'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvHelp, "field 'tvNavigation'", TextView.class));
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind call fails loudly instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later unbind hits the check above.
    this.target = null;

    // After this point the activity's fields read null, so code that runs after unbinding must not
    // touch them.
    target.mDrawer = null;
    target.btMenu = null;
    target.tvTitle = null;
    target.btCredits = null;
    target.lvOpen = null;
    target.contEmpty = null;
    target.btEmpty = null;
    target.btUpdate = null;
    target.tvUpdate = null;
    target.imUser = null;
    target.progressBar = null;
    target.badgeList = null;
    target.tvBadge = null;
    target.tvCredits = null;
    target.tvEmpty = null;
    target.btNavigation = null;
    target.tvNavigation = null;
  }
}
