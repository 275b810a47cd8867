/*
 * Shows the detail screen for one job, whose id arrives in the launching intent's "JOB_ID" extra.
 * onCreate binds the views, applies typefaces, builds a JobPresenter over the repository singleton
 * and asks it for that job. The presenter then calls back into the JobContract.OpenView methods
 * below, each of which fills one section of the layout and usually reveals it. A section whose
 * callback gets null data keeps the visibility it has in the layout. The screen closes through the
 * home cross with RESULT_CANCELED, or through the action button with RESULT_OK and the job id and
 * list position, so the caller can act on the chosen job.
 */
package es.jalberen.jobinpro.job.details;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.adapters.AdapterGridPhotos;
import es.jalberen.jobinpro.adapters.AdapterHorizontalJobers;
import es.jalberen.jobinpro.adapters.AdapterIncludes;
import es.jalberen.jobinpro.adapters.AdapterRequirements;
import es.jalberen.jobinpro.adapters.AdapterSubCategorys;
import es.jalberen.jobinpro.bid.BidInfoActivity;
import es.jalberen.jobinpro.data.SashidoRepository;
import es.jalberen.jobinpro.mvp.model.JoberInObject;
import es.jalberen.jobinpro.mvp.model.VerticalIncludeObject;
import es.jalberen.jobinpro.resources.Categorys;
import es.jalberen.jobinpro.resources.Utils;
import es.jalberen.jobinpro.resources.dividers.GridDivider;
import es.jalberen.jobinpro.resources.dividers.HorizontalDivider;
import es.jalberen.jobinpro.resources.tracking.Emma;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class JobDetailsActivity extends AppCompatActivity implements JobContract.OpenView {

    /**
     * Full-screen progress overlay, toggled by showProgress and hideProgress while the presenter
     * loads.
     */
    @BindView(R.id.progress)
    RelativeLayout progressBar;

    @BindView(R.id.toolbarDetails)
    Toolbar toolbarDetails;

    @BindView(R.id.collapserDetails)
    CollapsingToolbarLayout collapserDetails;

    @BindView(R.id.tvTag)
    TextView tvTag;
    @BindView(R.id.tvType)
    TextView tvType;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.contTag)
    LinearLayout contTag;

    /**
     * BindViews fills the list in annotation order, so index 0 is the bold lema line and index 1
     * the regular one styled in onCreate.
     */
    @BindViews({R.id.tvLemaBid1, R.id.tvLemaBid2})
    List<TextView> tvLemaBid;
    @BindView(R.id.contSectionLemaBid)
    LinearLayout contSectionLemaBid;

    @BindView(R.id.tvLemaJob)
    TextView tvLemaJob;
    @BindViews({R.id.tvLemaVerified, R.id.tvVerified})
    List<TextView> tvVerified;
    @BindView(R.id.contSectionLemaVerified)
    LinearLayout contSectionLemaVerified;

    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvLocation)
    TextView tvLocation;
    @BindView(R.id.imUser)
    ImageView imUser;
    @BindView(R.id.imIcon)
    ImageView imIcon;

    @BindView(R.id.tvNew)
    TextView tvNew;
    @BindView(R.id.imDate)
    ImageView imDate;
    @BindView(R.id.tvDate)
    TextView tvDate;

    @BindViews({R.id.tvPriceMax1, R.id.tvPriceMax2}) //Tarifa Máxima
    List<TextView> tvPriceMax;

    @BindViews({R.id.tvPriceDone1, R.id.tvPriceDone2}) //Tarifa Ejecución
    List<TextView> tvPriceDone;

    @BindView(R.id.contPriceMax)
    LinearLayout contPriceMax;

    @BindView(R.id.contPriceDone)
    LinearLayout contPriceDone;

    @BindView(R.id.contSectionPrice)
    LinearLayout contSectionPrice;

    @BindView(R.id.tvReference)
    TextView tvReference;

    @BindViews({R.id.tvDescription1, R.id.tvDescription2})
    List<TextView> tvDescription;

    @BindView(R.id.contSectionDescription)
    LinearLayout contSectionDescription;
    @BindView(R.id.contDescriptionSee)
    LinearLayout contDescriptionSee;

    @BindView(R.id.tvBusiness)
    TextView tvBusiness;
    @BindView(R.id.imBusiness)
    ImageView imBusiness;

    @BindView(R.id.contSectionBusiness)
    LinearLayout contSectionBusiness;

    @BindView(R.id.rvPhotos)
    RecyclerView rvPhotos;

    @BindView(R.id.contSectionPhotos)
    LinearLayout contSectionPhotos;

    @BindView(R.id.rvCategorys)
    RecyclerView rvCategorys;

    @BindView(R.id.contSectionCategorys)
    LinearLayout contSectionCategorys;

    @BindView(R.id.rvRequirements)
    RecyclerView rvRequirements;

    @BindView(R.id.contRequirements)
    LinearLayout contRequirements;

    @BindView(R.id.rvIncludes)
    RecyclerView rvIncludes;

    @BindView(R.id.contSectionIncludes)
    LinearLayout contSectionIncludes;

    @BindView(R.id.rvJobers)
    RecyclerView rvJobers;

    /**
     * Panel shown instead of rvJobers when setJobers receives a jober count of exactly 2.
     */
    @BindView(R.id.id_totalslots)
    LinearLayout totalslots;

    @BindView(R.id.contSectionJobers)
    LinearLayout contSectionJobers;

    @BindView(R.id.imAction)
    ImageView imAction;
    @BindView(R.id.btAction)
    LinearLayout btAction;
    @BindView(R.id.tvAction)
    TextView tvAction;

    /**
     * List order is fixed by the id order here: index 3 is the jobers title rewritten by
     * setJobers, and index 4 is the price title rewritten by setPriceContainer.
     */
    @BindViews({R.id.tvTitleReference, R.id.tvTitleCategorys, R.id.tvTitlePhotos, R.id.tvTitleJobers, R.id.tvTitlePrice,
            R.id.tvTitleRequirements, R.id.tvTitleDescription, R.id.tvTitleIncludes })
    List<TextView> tvTitles;

    /**
     * Created in onCreate and released in onDestroy; every OpenView callback comes from it.
     */
    private JobPresenter mPresenter;

    private CountDownTimer bidTimer;

    @Override protected void onCreate(@Nullable Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.activity_job_details);
        // Must run after setContentView and before any bound field is read, or the fields below
        // are still null.
        ButterKnife.bind(this);

        // Each createFromAsset call loads the font file from the app assets again.
        Typeface hurme_bold = Typeface.createFromAsset(getAssets(),"Hurme/Hurme-Bold.otf");
        tvTag.setTypeface(hurme_bold);
        tvType.setTypeface(hurme_bold);
        tvTitle.setTypeface(hurme_bold);
        tvLemaBid.get(0).setTypeface(hurme_bold);
        tvTitles.get(0).setTypeface(hurme_bold);
        tvTitles.get(1).setTypeface(hurme_bold);
        tvTitles.get(2).setTypeface(hurme_bold);
        tvTitles.get(3).setTypeface(hurme_bold);
        tvTitles.get(4).setTypeface(hurme_bold);
        tvTitles.get(5).setTypeface(hurme_bold);
        tvTitles.get(6).setTypeface(hurme_bold);
        tvTitles.get(7).setTypeface(hurme_bold);

        Typeface hurme_r = Typeface.createFromAsset(getAssets(),"Hurme/Hurme-Regular.otf");
        collapserDetails.setCollapsedTitleTypeface(hurme_r);
        tvNew.setTypeface(hurme_r);
        tvLemaBid.get(1).setTypeface(hurme_r);
        tvPriceMax.get(0).setTypeface(hurme_r);
        tvPriceDone.get(0).setTypeface(hurme_r);
        tvDescription.get(1).setTypeface(hurme_r);
        tvAction.setTypeface(hurme_r);

        Typeface hurme_re = Typeface.createFromAsset(getAssets(),"Hurme/Hurme-Regular.otf");
        tvName.setTypeface(hurme_re);
        tvLocation.setTypeface(hurme_re);
        tvDate.setTypeface(hurme_re);
        tvVerified.get(0).setTypeface(hurme_re);
        tvVerified.get(1).setTypeface(hurme_re);
        tvLemaJob.setTypeface(hurme_re);
        tvReference.setTypeface(hurme_re);
        tvPriceMax.get(1).setTypeface(hurme_re);
        tvPriceDone.get(1).setTypeface(hurme_re);
        tvBusiness.setTypeface(hurme_re);
        tvDescription.get(0).setTypeface(hurme_re);

        // start(this) is called before getJobOpen so the presenter is set up before the job
        // request that triggers the view callbacks.
        mPresenter = new JobPresenter(SashidoRepository.getInstance(), this);
        mPresenter.start(this);
        Intent i = getIntent();
        // If the extra is missing, getStringExtra returns null and that null is passed straight to
        // the presenter.
        String jobId = i.getStringExtra("JOB_ID");
        mPresenter.getJobOpen(jobId);

        // Both tracking events fire each time onCreate runs.
        Mixpanel.trackMixpanel(this, "Ver detalle trabajo");
        Emma.trackEmma("ver_detalle_trabajo");

        // A tap on the bid lema explains bids, as on the enrolled job's screen.
        tvLemaBid.get(1).setOnClickListener(v -> goToBidInfo());
    }

    @Override
    public void onDestroy() {
        // Undoes the start(this) from onCreate, before the activity's own teardown.
        mPresenter.dropView();
        if (bidTimer != null) {
            bidTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item is the cross icon installed in setTitles; it returns RESULT_CANCELED
            // with an empty intent, so the caller gets no job id.
            case android.R.id.home: {
                Intent i = new Intent();
                setResult(Activity.RESULT_CANCELED, i);
                finish();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        // The snackbar is anchored to the root view with id main.
        Snackbar.make(findViewById(R.id.main), getString(R.string.error2), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void setMap(LatLng coord) {
        // If the layout has no map fragment, nothing is drawn and no error is shown.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapDetails);
        if (mapFragment != null) {
            // The callback runs once the map is ready. It marks the area with a 500 meter circle,
            // whose radius the Maps API takes in meters, rather than a pin at the exact point.
            mapFragment.getMapAsync(googleMap -> {
                googleMap.addCircle(new CircleOptions()
                        .center(coord)
                        .radius(500)
                        .strokeColor(ContextCompat.getColor(JobDetailsActivity.this, R.color.colorJobin))
                        .strokeWidth(3)
                        .fillColor(ContextCompat.getColor(JobDetailsActivity.this, R.color.colorJobinAlpha)));

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(coord)
                        .zoom(14)
                        .build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                // Every control and gesture is turned off so the map works as a fixed preview that
                // the user cannot pan or zoom.
                UiSettings uiSettings = googleMap.getUiSettings();
                uiSettings.setZoomControlsEnabled(false);
                uiSettings.setMapToolbarEnabled(false);
                uiSettings.setZoomGesturesEnabled(false);
                uiSettings.setAllGesturesEnabled(false);
                uiSettings.setMyLocationButtonEnabled(false);
                uiSettings.setScrollGesturesEnabled(false);
                uiSettings.setRotateGesturesEnabled(false);
            });
        }
    }

    @Override
    public void setTitles(String etiqueta, String subject) {
        // The navigation icon is set before setSupportActionBar, so the cross becomes the home
        // button handled in onOptionsItemSelected.
        collapserDetails.setTitle(subject);
        toolbarDetails.setNavigationIcon(R.mipmap.ic_cross);
        setSupportActionBar(toolbarDetails);
        tvTitle.setText(subject);
    }

    @Override
    public void setTag(String etiqueta, String jobType, int paidTo) {
        tvType.setText(etiqueta);
        if (jobType.equals("bid")) {
            contTag.setVisibility(View.VISIBLE);
            contTag.setBackground(Utils.getDrawableSrc(this, R.drawable.container_rounded_4_transparent_stroke_jobin));
            tvTag.setTextColor(ContextCompat.getColor(this, R.color.colorJobin));
            tvTag.setText(R.string.bid);
            tvType.setTextColor(ContextCompat.getColor(this, R.color.colorJobin));
        } else if (jobType.equals("transport") || jobType.equals("fixed")) {
            contTag.setVisibility(View.VISIBLE);
            contTag.setBackground(Utils.getDrawableSrc(this, R.drawable.container_rounded_4_transparent_stroke_blue_dark));
            tvTag.setTextColor(ContextCompat.getColor(this, R.color.blueDark));
            if (jobType.equals("transport")) {
                tvTag.setText(R.string.transport);
            } else {
                tvTag.setText(R.string.fixedPrice);
            }
            tvType.setTextColor(ContextCompat.getColor(this, R.color.blueDark));
        } else {
            // For example, paidTo 3 shows the gold tag and 2 the silver tag. Any other value hides
            // the tag and leaves only the type text, in dark blue.
            if (paidTo == 3) {
                contTag.setVisibility(View.VISIBLE);
                contTag.setBackground(Utils.getDrawableSrc(this, R.drawable.container_rounded_4_transparent_stroke_gold_midium));
                tvTag.setTextColor(ContextCompat.getColor(this, R.color.goldMidium));
                tvTag.setText(R.string.gold);
                tvType.setTextColor(ContextCompat.getColor(this, R.color.goldMidium));
            } else if (paidTo == 2) {
                contTag.setVisibility(View.VISIBLE);
                contTag.setBackground(Utils.getDrawableSrc(this, R.drawable.container_rounded_4_transparent_stroke_silver));
                tvTag.setTextColor(ContextCompat.getColor(this, R.color.silver));
                tvTag.setText(R.string.silver);
                tvType.setTextColor(ContextCompat.getColor(this, R.color.silver));
            } else {
                contTag.setVisibility(View.GONE);
                tvType.setTextColor(ContextCompat.getColor(this, R.color.blueDark));
            }
        }
    }

    @Override
    public void setLemas(String jobType, boolean publicado_xtr) {

        // A bid job always shows the bid lema and hides the verified lema. Other jobs show the
        // verified lema only when publicado_xtr is true. If neither holds, both sections keep
        // their layout visibility.
        if (jobType.equals("bid")) {
            contSectionLemaBid.setVisibility(View.VISIBLE);
            contSectionLemaVerified.setVisibility(View.GONE);
        } else if (publicado_xtr) {
            contSectionLemaBid.setVisibility(View.GONE);
            contSectionLemaVerified.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUser(String userName, String urlPhotoProfile, boolean verificado) {
        // The verified icon and label are only turned on here and never hidden, so an unverified
        // user sees the layout default.
        if (verificado) {
            Picasso.get().load(R.drawable.ic_tick_verified).into(imIcon);
            tvVerified.get(1).setVisibility(View.VISIBLE);
        }
        tvName.setText(userName);
        // A null URL falls back to the bundled default avatar.
        if (urlPhotoProfile != null) {
            Picasso.get().load(urlPhotoProfile).into(imUser);
        } else {
            Picasso.get().load(R.drawable.ic_user_default).into(imUser);
        }
    }

    @Override
    public void setJobAddres(String jobTown, String jobCitySub) {
        // Joins the two parts with a middle dot, so town "A" and sub-area "B" display as "A · B".
        tvLocation.setText(String.format("%s \u00b7 %s", jobTown, jobCitySub));
    }

    @Override
    public void setJobTime(String jobDate, String jobType, boolean jobSTATUS, Date cxCompraBid, Calendar fechaFin, boolean jobFum) {
        // A switch on a null String throws NullPointerException, so jobType must be set. Fixed and
        // transport jobs show a calendar icon with the date text.
        switch (jobType) {
            case "fixed":
            case "transport": {
                tvNew.setVisibility(View.GONE);
                Picasso.get().load(R.drawable.ic_calendar).into(imDate);
                imDate.setColorFilter(ContextCompat.getColor(this,R.color.blackJobin));
                Typeface hurme_r = Typeface.createFromAsset(getAssets(),"Hurme/Hurme-Regular.otf");
                tvDate.setTypeface(hurme_r);
                tvDate.setText(jobDate);
            } break;

            // For a bid job, a true jobSTATUS shows a tick with a fixed label; otherwise a live
            // countdown to fechaFin replaces the date.
            case "bid": {
                tvNew.setVisibility(View.GONE);
                if (jobSTATUS) {
                    Picasso.get().load(R.drawable.ic_tick_circular).into(imDate);
                    imDate.setColorFilter(ContextCompat.getColor(this,R.color.blackJobin));
                    Typeface hurme_r = Typeface.createFromAsset(getAssets(),"Hurme/Hurme-Regular.otf");
                    tvDate.setTypeface(hurme_r);
                    tvDate.setText(R.string.bid5);
                } else {
                    Typeface hurme_r = Typeface.createFromAsset(getAssets(),"Hurme/Hurme-Regular.otf");
                    // Countdown until the bid closes, refreshed every second
                    bidTimer = new CountDownTimer(fechaFin.getTimeInMillis() - Calendar.getInstance().getTimeInMillis(),1000) {

                        @Override
                        public void onTick(long l) {

                            // Splits the remaining milliseconds into hours, minutes and seconds.
                            // For example, 3,723,000 ms gives 1 hour, 62 − 60 = 2 minutes and 3723
                            // − 3720 = 3 seconds. Hours are not wrapped at 24, so two days show as
                            // 48 hours.
                            String caducidad = getString(R.string.closingBid,
                                    TimeUnit.MILLISECONDS.toHours(l),
                                    TimeUnit.MILLISECONDS.toMinutes(l) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(l)),
                                    TimeUnit.MILLISECONDS.toSeconds(l) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l)));

                            tvDate.setText(Utils.setColor(caducidad, 14, hurme_r, getApplicationContext()));
                        }

                        @Override
                        public void onFinish() {

                            // On finish, all three fields are shown as zero.
                            String caducidad = getString(R.string.closingBid,0,0,0);

                            tvDate.setText(Utils.setColor(caducidad, 14, hurme_r, getApplicationContext()));
                        }
                    }.start();

                }
            } break;

            // All other job types show either the urgent marker or the date. An urgent job
            // (jobFum) gets a yellow flash icon and the urgent label in place of the date.
            default: {
                Typeface hurme_r = Typeface.createFromAsset(getAssets(),"Hurme/Hurme-Regular.otf");
                tvDate.setTypeface(hurme_r);
                if (jobFum) {
                    Picasso.get().load(R.drawable.ic_flash).into(imDate);
                    this.imDate.setColorFilter(ContextCompat.getColor(this,R.color.yellowDark));
                    tvDate.setText(R.string.jobUrgent);
                    tvNew.setVisibility(View.GONE);
                } else {
                    Picasso.get().load(R.drawable.ic_calendar).into(imDate);
                    imDate.setColorFilter(ContextCompat.getColor(this,R.color.blackJobin));
                    // Only this exact literal label gets a trailing " ·" and the tvNew badge, so
                    // "Subido hoy" displays as "Subido hoy ·" followed by the badge. Any other
                    // date text hides the badge.
                    if (jobDate.equals("Subido hoy")) {

                        String text = String.format("%s \u00b7", jobDate);

                        tvDate.setText(text);
                        tvNew.setVisibility(View.VISIBLE);
                    } else {
                        tvDate.setText(jobDate);
                        tvNew.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void setJobDetails(String description, String referencia) {
        // A null description leaves the section in its layout state. The reference below is still
        // bound either way.
        if (description != null) {
            contSectionDescription.setVisibility(View.VISIBLE);
            tvDescription.get(0).setText(description);
            // post defers the check until after layout, because getLineCount reports 0 before the
            // text has been measured and wrapped.
            tvDescription.get(0).post(() -> {
                // With more than 3 lines the "see more" control appears. Tapping it lifts the line
                // limit and hides the second description view.
                if (tvDescription.get(0).getLineCount()>3) {
                    contDescriptionSee.setVisibility(View.VISIBLE);
                    contDescriptionSee.setOnClickListener(v -> {
                        tvDescription.get(0).setMaxLines(999999999);
                        tvDescription.get(1).setVisibility(View.GONE);
                    });
                }
            });
        }

        // A long press copies the reference to the clipboard and shows a toast. Returning false
        // leaves the long click unconsumed, so other long-click handling can still run.
        tvReference.setOnLongClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", referencia);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, R.string.referenceCopied, Toast.LENGTH_LONG).show();
            return false;
        });

        tvReference.setText(referencia);
    }

    @Override
    public void setPriceContainer(String jobType, boolean jobACC, String minPrice, String maxPrice) {
        // Only bid jobs reveal the price section, and they retitle it with the bid label.
        if (jobType.equals("bid")) {
            tvTitles.get(4).setText(R.string.bid);
            contSectionPrice.setVisibility(View.VISIBLE);
            // Null and the "no_price" marker both leave the maximum price text as it is in the
            // layout. Any other value is shown through the qtEuro format string.
            if (maxPrice != null && !maxPrice.equals("no_price")) {
                tvPriceMax.get(0).setText(getString(R.string.qtEuro, maxPrice));
            }
        }
    }

    @Override
    public void setBusiness(@Nullable String usState, String imUs) {
        // The business section appears only when both the state text and the image URL are
        // present.
        if (usState != null && imUs != null) {
            contSectionBusiness.setVisibility(View.VISIBLE);
            tvBusiness.setText(getString(R.string.jobBusiness, usState));
            Picasso.get().load(imUs).into(imBusiness);
        }
    }

    @Override
    public void setJobImages(ArrayList<String> imageUrlList) {
        if (imageUrlList != null) {
            // Shows the photos in a two-column grid, spaced by GridDivider.
            rvPhotos.setLayoutManager(new GridLayoutManager(this, 2));
            rvPhotos.addItemDecoration(new GridDivider(this, R.dimen.grid_offset_job));
            rvPhotos.setAdapter(new AdapterGridPhotos(this, imageUrlList));
            contSectionPhotos.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setJobCategorys(ParseObject categorysObjects) {
        if (categorysObjects != null) {
            // Categorys.searchSubCategorysFromJob turns the job's category object into the list of
            // subcategory objects that the adapter shows.
            ArrayList<ParseObject> objectArrayList = Categorys.searchSubCategorysFromJob(categorysObjects);
            rvCategorys.setLayoutManager(new LinearLayoutManager(this));
            rvCategorys.setAdapter(new AdapterSubCategorys(this, objectArrayList));
            contSectionCategorys.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setRequirements(ArrayList<String> joboRequirements) {
        if (joboRequirements != null) {
            rvRequirements.setLayoutManager(new LinearLayoutManager(this));
            rvRequirements.setAdapter(new AdapterRequirements(this, joboRequirements));
            contRequirements.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setIncludes(List<VerticalIncludeObject> includeObjects) {
        // A null list and an empty list both leave the includes section hidden in its layout
        // state.
        if (includeObjects != null) {
            if(includeObjects.size() > 0) {
                rvIncludes.setLayoutManager(new LinearLayoutManager(this));
                rvIncludes.setAdapter(new AdapterIncludes(this, includeObjects));
                contSectionIncludes.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void setJobers(List<JoberInObject> joberObjects, int joberSize) {
        // joberSize is used as given and is not checked against joberObjects.size().
        if (joberObjects != null) {
            contSectionJobers.setVisibility(View.VISIBLE);
            // A count of exactly 2 hides the list and shows the totalslots panel under a fixed
            // title. Any other count, such as 3, goes into the joberInterested string and fills a
            // horizontal list.
            if (joberSize == 2) {
                rvJobers.setVisibility(View.GONE);
                totalslots.setVisibility(View.VISIBLE);
                tvTitles.get(3).setText("Profesionales Interesados");
            } else {
                totalslots.setVisibility(View.GONE);
                tvTitles.get(3).setText(getString(R.string.joberInterested, joberSize));
                rvJobers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                rvJobers.addItemDecoration(new HorizontalDivider(this, R.dimen.grid_offset_jobers));
                rvJobers.setAdapter(new AdapterHorizontalJobers(this, joberObjects, null));
            }
        }
    }

    @Override
    public void setButton(boolean isBidJob, boolean isTransportJob, boolean isFixedPaidTo, boolean isClosedJob, String intent, String JOB_ID, String placeholder) {
        // Every call shows the action icon and then picks the icon and label from isBidJob. Bid
        // jobs get a hammer with the bid label; all others get a lock with the contact label.
        imAction.setVisibility(View.VISIBLE);
        tvAction.setText(R.string.contact);

        if (isBidJob) {
            Picasso.get().load(R.drawable.ic_hammer).into(imAction);
            btAction.setBackground(getResources().getDrawable(R.drawable.container_rounded_4_extra_black));
            tvAction.setText(R.string.toBid);
        } else {
            Picasso.get().load(R.drawable.ic_lock_full).into(imAction);
            btAction.setBackground(getResources().getDrawable(R.drawable.container_rounded_4_extra_black));
            tvAction.setText(R.string.contact);
        }

        // In both branches the click ends in goToBuy, which returns the job to the caller.
        btAction.setOnClickListener(v -> goToBuy());
    }

    @Override
    public void goToBidInfo() {
        // Opens the bid explanation screen with no extras; this activity stays open underneath.
        Intent i = new Intent(JobDetailsActivity.this, BidInfoActivity.class);
        startActivity(i);
    }

    @Override
    public void goToBuy() {
        // Reuses the launching intent as the result, so every extra it came with goes back to the
        // caller. JOB_ID and ADAPTER_POSITION are written explicitly, and the position defaults to
        // -1 when it was never supplied.
        Intent intent = getIntent();
        intent.putExtra("JOB_ID", getIntent().getStringExtra("JOB_ID"));
        intent.putExtra("ADAPTER_POSITION", getIntent().getIntExtra("ADAPTER_POSITION", -1));
        // RESULT_OK plus finish hands control back to the caller, which can tell this result apart
        // from the RESULT_CANCELED sent by the home cross.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
