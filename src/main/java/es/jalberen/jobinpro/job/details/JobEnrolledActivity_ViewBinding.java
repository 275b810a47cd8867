/*
 * Binds the views of a JobEnrolledActivity layout to that activity's fields and clears them again,
 * through ButterKnife's Unbinder contract. The constructor resolves each required ID inside a
 * source view tree, checks and casts the view's type, and writes it to the activity. Several
 * fields instead get ordered lists of views. unbind() releases every field and the activity
 * reference, and a second call throws. It binds the same views as JobDetailsActivity_ViewBinding,
 * plus imageAdsBought and minus totalslots.
 */
package es.jalberen.jobinpro.job.details;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import es.jalberen.jobinpro.R;

public class JobEnrolledActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind(); its null value is what unbind() checks to
   * reject repeat calls.
   */
  private JobEnrolledActivity target;

  /**
   * Looks up views under the window's decor view, which contains the content view, so the activity
   * must have set its layout before this runs.
   */
  public JobEnrolledActivity_ViewBinding(JobEnrolledActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Any missing ID or wrong view class makes findRequiredViewAsType throw, and the quoted field
   * text names the field in that error. A throw midway leaves the fields bound so far in place.
   */
  public JobEnrolledActivity_ViewBinding(JobEnrolledActivity target, View source) {
    this.target = target;

    // This ImageView is looked up first; the layout used with this activity must contain
    // R.id.imageAdsBought, or construction fails at once.
    target.imageAdsBought = Utils.findRequiredViewAsType(source, R.id.imageAdsBought, "field 'imageAdsBought'", ImageView.class);
    target.toolbarDetails = Utils.findRequiredViewAsType(source, R.id.toolbarDetails, "field 'toolbarDetails'", Toolbar.class);
    target.collapserDetails = Utils.findRequiredViewAsType(source, R.id.collapserDetails, "field 'collapserDetails'", CollapsingToolbarLayout.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tvType, "field 'tvType'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.contTag = Utils.findRequiredViewAsType(source, R.id.contTag, "field 'contTag'", LinearLayout.class);
    target.tvTag = Utils.findRequiredViewAsType(source, R.id.tvTag, "field 'tvTag'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tvLocation, "field 'tvLocation'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvNew = Utils.findRequiredViewAsType(source, R.id.tvNew, "field 'tvNew'", TextView.class);
    target.imUser = Utils.findRequiredViewAsType(source, R.id.imUser, "field 'imUser'", ImageView.class);
    target.imDate = Utils.findRequiredViewAsType(source, R.id.imDate, "field 'imDate'", ImageView.class);
    target.tvLemaJob = Utils.findRequiredViewAsType(source, R.id.tvLemaJob, "field 'tvLemaJob'", TextView.class);
    target.tvReference = Utils.findRequiredViewAsType(source, R.id.tvReference, "field 'tvReference'", TextView.class);
    target.contSectionLemaVerified = Utils.findRequiredViewAsType(source, R.id.contSectionLemaVerified, "field 'contSectionLemaVerified'", LinearLayout.class);
    target.imIcon = Utils.findRequiredViewAsType(source, R.id.imIcon, "field 'imIcon'", ImageView.class);
    target.contSectionLemaBid = Utils.findRequiredViewAsType(source, R.id.contSectionLemaBid, "field 'contSectionLemaBid'", LinearLayout.class);
    target.contSectionBusiness = Utils.findRequiredViewAsType(source, R.id.contSectionBusiness, "field 'contSectionBusiness'", LinearLayout.class);
    target.tvBusiness = Utils.findRequiredViewAsType(source, R.id.tvBusiness, "field 'tvBusiness'", TextView.class);
    target.imBusiness = Utils.findRequiredViewAsType(source, R.id.imBusiness, "field 'imBusiness'", ImageView.class);
    target.contSectionIncludes = Utils.findRequiredViewAsType(source, R.id.contSectionIncludes, "field 'contSectionIncludes'", LinearLayout.class);
    target.rvIncludes = Utils.findRequiredViewAsType(source, R.id.rvIncludes, "field 'rvIncludes'", RecyclerView.class);
    target.contSectionCategorys = Utils.findRequiredViewAsType(source, R.id.contSectionCategorys, "field 'contSectionCategorys'", LinearLayout.class);
    target.rvCategorys = Utils.findRequiredViewAsType(source, R.id.rvCategorys, "field 'rvCategorys'", RecyclerView.class);
    target.contSectionPhotos = Utils.findRequiredViewAsType(source, R.id.contSectionPhotos, "field 'contSectionPhotos'", LinearLayout.class);
    target.rvPhotos = Utils.findRequiredViewAsType(source, R.id.rvPhotos, "field 'rvPhotos'", RecyclerView.class);
    target.contSectionJobers = Utils.findRequiredViewAsType(source, R.id.contSectionJobers, "field 'contSectionJobers'", LinearLayout.class);
    target.rvJobers = Utils.findRequiredViewAsType(source, R.id.rvJobers, "field 'rvJobers'", RecyclerView.class);
    target.contRequirements = Utils.findRequiredViewAsType(source, R.id.contRequirements, "field 'contRequirements'", LinearLayout.class);
    target.rvRequirements = Utils.findRequiredViewAsType(source, R.id.rvRequirements, "field 'rvRequirements'", RecyclerView.class);
    target.contSectionPrice = Utils.findRequiredViewAsType(source, R.id.contSectionPrice, "field 'contSectionPrice'", LinearLayout.class);
    target.contPriceMax = Utils.findRequiredViewAsType(source, R.id.contPriceMax, "field 'contPriceMax'", LinearLayout.class);
    target.contPriceDone = Utils.findRequiredViewAsType(source, R.id.contPriceDone, "field 'contPriceDone'", LinearLayout.class);
    // btAction is typed as a LinearLayout, so click handling attaches to a layout container.
    target.btAction = Utils.findRequiredViewAsType(source, R.id.btAction, "field 'btAction'", LinearLayout.class);
    target.tvAction = Utils.findRequiredViewAsType(source, R.id.tvAction, "field 'tvAction'", TextView.class);
    target.imAction = Utils.findRequiredViewAsType(source, R.id.imAction, "field 'imAction'", ImageView.class);
    target.contSectionDescription = Utils.findRequiredViewAsType(source, R.id.contSectionDescription, "field 'contSectionDescription'", LinearLayout.class);
    target.contDescriptionSee = Utils.findRequiredViewAsType(source, R.id.contDescriptionSee, "field 'contDescriptionSee'", LinearLayout.class);
    // progressBar is paired with R.id.progress, not an ID of the same name, and is a
    // RelativeLayout rather than a progress widget.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", RelativeLayout.class);
    // The eight title views are collected in a fixed order, with tvTitleReference at index 0,
    // tvTitlePrice at 4 and tvTitleIncludes at 7. Since each required lookup returns a view or
    // throws, listFilteringNull removes nothing and the size is always eight.
    target.tvTitles = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvTitleReference, "field 'tvTitles'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvTitleCategorys, "field 'tvTitles'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvTitlePhotos, "field 'tvTitles'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvTitleJobers, "field 'tvTitles'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvTitlePrice, "field 'tvTitles'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvTitleRequirements, "field 'tvTitles'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvTitleDescription, "field 'tvTitles'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvTitleIncludes, "field 'tvTitles'", TextView.class));
    // Index 0 is tvLemaVerified and index 1 is tvVerified; both must exist in the layout.
    target.tvVerified = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvLemaVerified, "field 'tvVerified'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvVerified, "field 'tvVerified'", TextView.class));
    target.tvLemaBid = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvLemaBid1, "field 'tvLemaBid'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvLemaBid2, "field 'tvLemaBid'", TextView.class));
    // Each of these paired lists holds its "1" view at index 0 and its "2" view at index 1, always
    // two entries long.
    target.tvPriceMax = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvPriceMax1, "field 'tvPriceMax'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvPriceMax2, "field 'tvPriceMax'", TextView.class));
    target.tvPriceDone = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvPriceDone1, "field 'tvPriceDone'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvPriceDone2, "field 'tvPriceDone'", TextView.class));
    // Final binding; a returned constructor guarantees all listed fields are set.
    target.tvDescription = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvDescription1, "field 'tvDescription'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvDescription2, "field 'tvDescription'", TextView.class));
  }

  /**
   * Releases every view reference held on the activity.
   */
  @Override
  public void unbind() {
    JobEnrolledActivity target = this.target;
    // Guards against a second unbind(), which would otherwise null already-cleared fields and hide
    // a double call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the guard above fires on any later call.
    this.target = null;

    // Each field assigned in the constructor appears here, imageAdsBought included; keeping the
    // two lists matched stops views from staying reachable after unbinding.
    target.imageAdsBought = null;
    target.toolbarDetails = null;
    target.collapserDetails = null;
    target.tvType = null;
    target.tvTitle = null;
    target.contTag = null;
    target.tvTag = null;
    target.tvName = null;
    target.tvLocation = null;
    target.tvDate = null;
    target.tvNew = null;
    target.imUser = null;
    target.imDate = null;
    target.tvLemaJob = null;
    target.tvReference = null;
    target.contSectionLemaVerified = null;
    target.imIcon = null;
    target.contSectionLemaBid = null;
    target.contSectionBusiness = null;
    target.tvBusiness = null;
    target.imBusiness = null;
    target.contSectionIncludes = null;
    target.rvIncludes = null;
    target.contSectionCategorys = null;
    target.rvCategorys = null;
    target.contSectionPhotos = null;
    target.rvPhotos = null;
    target.contSectionJobers = null;
    target.rvJobers = null;
    target.contRequirements = null;
    target.rvRequirements = null;
    target.contSectionPrice = null;
    target.contPriceMax = null;
    target.contPriceDone = null;
    target.btAction = null;
    target.tvAction = null;
    target.imAction = null;
    target.contSectionDescription = null;
    target.contDescriptionSee = null;
    target.progressBar = null;
    target.tvTitles = null;
    target.tvVerified = null;
    target.tvLemaBid = null;
    target.tvPriceMax = null;
    target.tvPriceDone = null;
    target.tvDescription = null;
  }
}
