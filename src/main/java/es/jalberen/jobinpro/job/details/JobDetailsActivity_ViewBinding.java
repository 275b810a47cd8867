/*
 * Binds the views of a JobDetailsActivity layout to that activity's fields, and later clears them,
 * using ButterKnife's Unbinder contract. The constructor looks up each required view by its
 * resource ID in a source view tree, casts it to the field's type and assigns it straight onto the
 * activity. Some fields receive a list that groups several views. unbind() nulls every one of
 * those fields and forgets the activity, so it must run after construction and only once.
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

public class JobDetailsActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled in; it is non-null from construction until the first
   * unbind(), and null afterwards marks the bindings as cleared.
   */
  private JobDetailsActivity target;

  /**
   * Searches the activity's whole window, starting from its decor view, so the content view must
   * already be set; otherwise the first lookup fails and construction throws.
   */
  public JobDetailsActivity_ViewBinding(JobDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required: findRequiredViewAsType throws if the ID is absent from source or the
   * view is not of the given class. The quoted field text only feeds that error message. A failure
   * part-way leaves earlier fields already assigned on the activity.
   */
  public JobDetailsActivity_ViewBinding(JobDetailsActivity target, View source) {
    this.target = target;

    // Fields are assigned in layout order, but nothing depends on that order because each lookup
    // is independent.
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
    // btAction is bound as a LinearLayout, not a Button, so any code that reads it must treat it
    // as a container.
    target.btAction = Utils.findRequiredViewAsType(source, R.id.btAction, "field 'btAction'", LinearLayout.class);
    target.tvAction = Utils.findRequiredViewAsType(source, R.id.tvAction, "field 'tvAction'", TextView.class);
    target.imAction = Utils.findRequiredViewAsType(source, R.id.imAction, "field 'imAction'", ImageView.class);
    target.contSectionDescription = Utils.findRequiredViewAsType(source, R.id.contSectionDescription, "field 'contSectionDescription'", LinearLayout.class);
    target.contDescriptionSee = Utils.findRequiredViewAsType(source, R.id.contDescriptionSee, "field 'contDescriptionSee'", LinearLayout.class);
    // The field name and the layout ID differ here: progressBar is read from R.id.progress and is
    // a RelativeLayout, so renaming either side must keep this pairing.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", RelativeLayout.class);
    // totalslots comes from R.id.id_totalslots; the JobEnrolledActivity binding has no such
    // lookup.
    target.totalslots = Utils.findRequiredViewAsType(source, R.id.id_totalslots, "field 'totalslots'", LinearLayout.class);
    // Builds one list from eight title views in a fixed order, so index 0 is tvTitleReference, 3
    // is tvTitleJobers and 7 is tvTitleIncludes. Because each lookup either returns a view or
    // throws, the null filter never drops anything and the list always has eight entries, which
    // code indexing into it may rely on.
    target.tvTitles = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvTitleReference, "field 'tvTitles'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvTitleCategorys, "field 'tvTitles'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvTitlePhotos, "field 'tvTitles'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvTitleJobers, "field 'tvTitles'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvTitlePrice, "field 'tvTitles'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvTitleRequirements, "field 'tvTitles'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvTitleDescription, "field 'tvTitles'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvTitleIncludes, "field 'tvTitles'", TextView.class));
    // Two-element list: index 0 is tvLemaVerified and index 1 is tvVerified, the latter also
    // sharing its name with the field.
    target.tvVerified = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvLemaVerified, "field 'tvVerified'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvVerified, "field 'tvVerified'", TextView.class));
    // tvLemaBid1 then tvLemaBid2, always two entries; the same numbered-pair pattern follows for
    // the price and description lists.
    target.tvLemaBid = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvLemaBid1, "field 'tvLemaBid'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvLemaBid2, "field 'tvLemaBid'", TextView.class));
    target.tvPriceMax = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvPriceMax1, "field 'tvPriceMax'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvPriceMax2, "field 'tvPriceMax'", TextView.class));
    target.tvPriceDone = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvPriceDone1, "field 'tvPriceDone'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvPriceDone2, "field 'tvPriceDone'", TextView.class));
    // Last assignment, so once the constructor returns, every field named above is non-null.
    target.tvDescription = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvDescription1, "field 'tvDescription'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvDescription2, "field 'tvDescription'", TextView.class));
  }

  /**
   * Drops the activity's references to its views so they are not held after the bindings are
   * cleared.
   */
  @Override
  public void unbind() {
    JobDetailsActivity target = this.target;
    // A second call finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so even if a later step failed the binding would
    // count as released.
    this.target = null;

    // Every field set in the constructor, lists included, is nulled here; a field added to the
    // constructor must also be cleared in this list.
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
    target.totalslots = null;
    target.tvTitles = null;
    target.tvVerified = null;
    target.tvLemaBid = null;
    target.tvPriceMax = null;
    target.tvPriceDone = null;
    target.tvDescription = null;
  }
}
