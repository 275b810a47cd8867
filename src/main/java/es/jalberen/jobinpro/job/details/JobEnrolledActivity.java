/*
 * Shows the full detail screen of a job the professional has enrolled in, and acts as the passive
 * view for a JobPresenter. onCreate binds the views, sets the fonts and hands the JOB_ID launch
 * extra to the presenter. The presenter holds this activity as its view and fills each section
 * through the set* callbacks. Tag strings such as "bid", "fixed" and "transport" choose the
 * styling in several of those callbacks. Navigation uses request codes 701 (options) and 2000
 * (finish a fixed job), which onActivityResult turns into RESULT_OK for the caller together with
 * the caller's ADAPTER_POSITION.
 */
package es.jalberen.jobinpro.job.details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.adapters.AdapterGridPhotos;
import es.jalberen.jobinpro.adapters.AdapterHorizontalJobers;
import es.jalberen.jobinpro.adapters.AdapterIncludes;
import es.jalberen.jobinpro.adapters.AdapterRequirements;
import es.jalberen.jobinpro.adapters.AdapterSubCategorys;
import es.jalberen.jobinpro.bid.BidInfoActivity;
import es.jalberen.jobinpro.data.SashidoData;
import es.jalberen.jobinpro.data.SashidoRepository;
import es.jalberen.jobinpro.job.options.JobOptionsActivity;
import es.jalberen.jobinpro.jobFixed.FixedImagesActivity;
import es.jalberen.jobinpro.mvp.model.JoberInObject;
import es.jalberen.jobinpro.mvp.model.VerticalIncludeObject;
import es.jalberen.jobinpro.profile.ProfileProActivity;
import es.jalberen.jobinpro.resources.Categorys;
import es.jalberen.jobinpro.resources.Phone;
import es.jalberen.jobinpro.resources.Utils;
import es.jalberen.jobinpro.resources.dividers.GridDivider;
import es.jalberen.jobinpro.resources.dividers.HorizontalDivider;
import es.jalberen.jobinpro.resources.tracking.Emma;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Most set* callbacks only switch a section to VISIBLE when their data is non-null, so a section
 * with null data stays as the layout defines it. Nothing here hides it again.
 */
public class JobEnrolledActivity extends AppCompatActivity implements JobContract.EnrolledView {

    // VISTAS DE CARGA //
    @BindView(R.id.progress) RelativeLayout progressBar;






    // HEADER //////

    // Contenedor de Tag <fijo, bid>
    @BindView(R.id.contTag) LinearLayout contTag;

    // Titulos de header
    @BindViews({R.id.tvLemaBid1, R.id.tvLemaBid2}) List<TextView> tvLemaBid;

    // Contenedor verificado
    @BindViews({R.id.tvLemaVerified, R.id.tvVerified}) List<TextView> tvVerified;

    // Lema Job
    @BindView(R.id.tvLemaJob) TextView tvLemaJob;

    // Draweles
    @BindView(R.id.imAction) ImageView imAction;
    /**
     * imBusiness gets the business logo in setBusiness, imDate gets an icon that setJobTime swaps
     * and tints, imIcon gets the verified tick in setUser, and imUser gets the avatar.
     */
    @BindView(R.id.imBusiness) ImageView imBusiness;
    @BindView(R.id.imDate) ImageView imDate;
    @BindView(R.id.imIcon) ImageView imIcon;
    @BindView(R.id.imUser) ImageView imUser;

    /**
     * Its visibility is decided by wollyAdsModalBuy, and its click handler is attached in setTag,
     * which is where that method is called from.
     */
    @BindView(R.id.imageAdsBought) ImageView imageAdsBought;

    // Type text
    @BindView(R.id.tvType) TextView tvType;

    // Tag text
    @BindView(R.id.tvTag) TextView tvTag;

    // Título trabajo
    @BindView(R.id.tvTitle) TextView tvTitle;

    // Etiqueta de trabajo nuevo
    @BindView(R.id.tvNew) TextView tvNew;

    // Nombre
    @BindView(R.id.tvName) TextView tvName;

    // Dirección trabajo
    @BindView(R.id.tvLocation) TextView tvLocation;

    // Fecha trabajo
    @BindView(R.id.tvDate) TextView tvDate;

    // Precios
    @BindView(R.id.contPriceMax) LinearLayout contPriceMax;
    /**
     * contPriceMax is hidden for closed bids and fixed jobs, while contPriceDone always stays in
     * the price section.
     */
    @BindView(R.id.contPriceDone) LinearLayout contPriceDone;
    @BindViews({R.id.tvPriceMax1, R.id.tvPriceMax2}) List<TextView> tvPriceMax;
    /**
     * In both lists, index 0 holds the euro amount and index 1 holds the caption under it.
     * setPriceContainer recolours and retexts them as a pair.
     */
    @BindViews({R.id.tvPriceDone1, R.id.tvPriceDone2}) List<TextView> tvPriceDone;

    // Nombre del negocio que lo publica
    @BindView(R.id.tvBusiness) TextView tvBusiness;

    // Referencia trabajo
    @BindView(R.id.tvReference) TextView tvReference;

    // Descripción
    @BindViews({R.id.tvDescription1, R.id.tvDescription2}) List<TextView> tvDescription;

    // Ver mas
    @BindView(R.id.contDescriptionSee) LinearLayout contDescriptionSee;

    // Botón acción
    @BindView(R.id.btAction) LinearLayout btAction;

    // Acción
    @BindView(R.id.tvAction) TextView tvAction;



    // TITULOS DE SECCIONES //////
    @BindViews({
            // The order of this list fixes the indices used elsewhere: index 3 is the jobers title
            // that setJobers rewrites with a count, and index 4 is the price title that
            // setPriceContainer switches between the bid and earn texts.
            R.id.tvTitleReference,
            R.id.tvTitleCategorys,
            R.id.tvTitlePhotos,
            R.id.tvTitleJobers,
            R.id.tvTitlePrice,
            R.id.tvTitleRequirements,
            R.id.tvTitleDescription,
            R.id.tvTitleIncludes
    }) List<TextView> tvTitles;



    // CONTENEDORES SECCIONES //////

    // Sección Lema Bid
    @BindView(R.id.contSectionLemaBid) LinearLayout contSectionLemaBid;

    // Sección Lema Verified
    @BindView(R.id.contSectionLemaVerified) LinearLayout contSectionLemaVerified;

    // Sección Negocio
    @BindView(R.id.contSectionBusiness) LinearLayout contSectionBusiness;

    // Fotos trabajo
    @BindView(R.id.contSectionPhotos) LinearLayout contSectionPhotos;
    /**
     * Filled as a two-column grid by setJobImages.
     */
    @BindView(R.id.rvPhotos) RecyclerView rvPhotos;

    // Categorias trabajo
    @BindView(R.id.contSectionCategorys) LinearLayout contSectionCategorys;
    @BindView(R.id.rvCategorys) RecyclerView rvCategorys;

    // Profesionales
    @BindView(R.id.contSectionJobers) LinearLayout contSectionJobers;
    /**
     * Laid out horizontally by setJobers, with a HorizontalDivider between items.
     */
    @BindView(R.id.rvJobers) RecyclerView rvJobers;

    // Precio que puede ganar el pro
    @BindView(R.id.contSectionPrice) LinearLayout contSectionPrice;

    // Requerimientos
    @BindView(R.id.contRequirements) LinearLayout contRequirements;
    @BindView(R.id.rvRequirements) RecyclerView rvRequirements;

    // Descripción
    @BindView(R.id.contSectionDescription) LinearLayout contSectionDescription;

    // Contenido
    @BindView(R.id.contSectionIncludes) LinearLayout contSectionIncludes;
    @BindView(R.id.rvIncludes) RecyclerView rvIncludes;


    // TOOLBAR ////////////////////////////
    @BindView(R.id.collapserDetails) CollapsingToolbarLayout collapserDetails;
    /**
     * Becomes the support action bar only in setTitles. Its cross navigation icon then arrives in
     * onOptionsItemSelected as android.R.id.home.
     */
    @BindView(R.id.toolbarDetails) Toolbar toolbarDetails;


    // OBJETOS ////////////////////////////////////////////
    private JobPresenter mPresenter;
    private CountDownTimer mCountDownTimer;

    ///////////////////////////////////////////////////////////////////////////////////////
    /// BIND  ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_details);

        // Binding must follow setContentView and come before any @BindView field is touched.
        // Otherwise every field below is still null.
        ButterKnife.bind(this);

        // Tipografias /////////////////////////////////////
        Typeface face = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Bold.otf");

        // Cabecera
        tvTag.setTypeface(face);
        tvType.setTypeface(face);
        tvTitle.setTypeface(face);
        tvLemaBid.get(0).setTypeface(face);

        // Titulos
        tvTitles.get(0).setTypeface(face); // Referencia
        // These indices follow the declaration order of tvTitles, so reordering the ids in
        // @BindViews changes which title gets which font.
        tvTitles.get(1).setTypeface(face); // Categorias
        tvTitles.get(2).setTypeface(face); // Fotos
        tvTitles.get(3).setTypeface(face); // Profesionales
        tvTitles.get(4).setTypeface(face); // Precio
        tvTitles.get(5).setTypeface(face); // Requerimientos
        tvTitles.get(6).setTypeface(face); // Descripción
        tvTitles.get(7).setTypeface(face); // Contenido


        // The regular face goes on the collapsed toolbar title and on the secondary header texts,
        // while the bold face above stays on titles and tags.
        face = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Regular.otf");

        // title collapsing
        collapserDetails.setCollapsedTitleTypeface(face);

        // Cabecera
        tvNew.setTypeface(face);
        tvLemaBid.get(1).setTypeface(face);
        tvPriceMax.get(0).setTypeface(face);
        tvPriceDone.get(0).setTypeface(face);
        tvDescription.get(1).setTypeface(face);
        tvAction.setTypeface(face);



        face = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Regular.otf");

        // Cabecera
        tvName.setTypeface(face);
        tvLocation.setTypeface(face);
        tvDate.setTypeface(face);
        tvVerified.get(0).setTypeface(face);
        tvVerified.get(1).setTypeface(face);
        tvLemaJob.setTypeface(face);
        tvReference.setTypeface(face);
        tvPriceMax.get(1).setTypeface(face);
        tvPriceDone.get(1).setTypeface(face);
        tvBusiness.setTypeface(face);
        tvDescription.get(0).setTypeface(face);


        // Poner el presenter
        mPresenter = new JobPresenter(SashidoRepository.getInstance(), this);
        // The presenter gets the repository singleton and this activity as its view. If JOB_ID is
        // missing, getStringExtra yields null and that null is what gets requested.
        mPresenter.start(this);

        // Pedir detalles de trabajo. Enrollados
        mPresenter.getJobEnrolled(getIntent().getStringExtra("JOB_ID"));


        // Tracking ///////////
        Mixpanel.trackMixpanel(this, "Ver detalle trabajo");
        // Both tracking helpers record the same screen view under their own event names.
        Emma.trackEmma("ver_detalle_trabajo");


        // Click en lema
        tvLemaBid.get(1).setOnClickListener(v -> goToBidInfo());

    }


    @Override
    public void onDestroy() {
        // dropView runs before super.onDestroy, so the presenter is detached while the activity is
        // still intact.
        if (mCountDownTimer != null) mCountDownTimer.cancel();
        mPresenter.dropView();
        super.onDestroy();
    }


    ///////////////////////////////////////////////////////////////////////////////////////
    /// MENU //////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////

    @Override public boolean onCreateOptionsMenu(Menu menu) {

        // solo si no viene de iniciar puja ganada
        if (!getIntent().getBooleanExtra("FROM_BID_WINNER", false)) {

            // Inflamos menu
            getMenuInflater().inflate(R.menu.menu_details, menu);

            // add button desplegable
            RelativeLayout rel = (RelativeLayout) menu.findItem(R.id.action_details).getActionView();
            // The item uses a custom action view, so its taps never reach onOptionsItemSelected
            // and need this listener. The job and user ids are read from the presenter at tap
            // time, not at inflate time.
            rel.setOnClickListener(v -> goToOptions(mPresenter.getJobId(), mPresenter.getUserId()));

        }

        // When FROM_BID_WINNER is true nothing is inflated, so the options entry point is absent
        // on that path.
        return super.onCreateOptionsMenu(menu);
    }


    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The navigation cross closes the screen with RESULT_CANCELED and an empty intent. The
        // caller therefore gets no ADAPTER_POSITION and removes nothing.
        if (id == android.R.id.home) {
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_CANCELED, returnIntent);
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }








    ///////////////////////////////////////////////////////////////////////////////////////
    /// IMPLEMENT VIEW //////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////

    @Override public void showProgress() {
        // progressBar is a full RelativeLayout overlay rather than a bare spinner. Showing it
        // covers the content until hideProgress sets it to GONE.
        progressBar.setVisibility(View.VISIBLE);
    }


    @Override public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }


    @Override public void showError() {
        // The Snackbar is anchored to the R.id.main view of the layout and shows the generic
        // error2 string.
        Snackbar.make(findViewById(R.id.main), getString(R.string.error2), Snackbar.LENGTH_SHORT).show();
    }


    @Override public void setMap(LatLng latLng) {
        // If the layout has no mapDetails fragment, the lookup returns null and the map is
        // silently left empty.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapDetails);
        if (mapFragment != null) {
            // The callback runs later, once the GoogleMap is ready, so latLng is captured by the
            // lambda.
            mapFragment.getMapAsync(mMap -> {

                // Add circle
                CircleOptions circleOptions = new CircleOptions()
                        .center(latLng)
                        .radius(500)
                        .strokeColor(ContextCompat.getColor(this, R.color.colorJobin))
                        .strokeWidth(3)
                        .fillColor(ContextCompat.getColor(this, R.color.colorJobinAlpha));
                // The circle has a fixed 500 metre radius around the point and no marker, so only
                // an approximate area is drawn.
                mMap.addCircle(circleOptions);

                // Add origin
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder()
                                .target(latLng)
                                .zoom(14)
                                .build()
                ));

                // map settings
                UiSettings mapSettings = mMap.getUiSettings();
                // With every gesture and control disabled, the map is a static preview that the
                // user cannot pan, zoom or rotate.
                mapSettings.setZoomControlsEnabled(false);
                mapSettings.setMapToolbarEnabled(false);
                mapSettings.setZoomGesturesEnabled(false);
                mapSettings.setAllGesturesEnabled(false);
                mapSettings.setMyLocationButtonEnabled(false);
                mapSettings.setScrollGesturesEnabled(false);
                mapSettings.setRotateGesturesEnabled(false);

            });
        }
    }


    @Override public void setTitles(String subcategorySlug, String subcategoryName) {
        collapserDetails.setTitle(subcategoryName);
        toolbarDetails.setNavigationIcon(R.mipmap.ic_cross);
        // setSupportActionBar is called here, after the navigation icon is set, so the toolbar
        // only becomes the action bar once the presenter delivers the titles.
        setSupportActionBar(toolbarDetails);
        tvTitle.setText(subcategoryName);
    }

    @SuppressLint("ResourceType")
    @Override public void setTag(String typeSlug, String tag, int gold) {

        // Type
        tvType.setText(typeSlug);

        // Tag
        if (tag.equals("bid")) {
            // The branches are checked in order: "bid", then "fixed" or "transport", and only for
            // any other tag the gold level. A null tag throws on equals before any branch runs.
            contTag.setVisibility(View.VISIBLE);
            contTag.setBackground(Utils.getDrawableSrc(this, R.drawable.container_rounded_4_transparent_stroke_jobin));
            tvTag.setTextColor(ContextCompat.getColor(this, R.color.colorJobin));
            tvTag.setText(R.string.bid);
            tvType.setTextColor(ContextCompat.getColor(this, R.color.colorJobin));

        } else if (tag.equals("fixed") || tag.equals("transport")) {
            contTag.setVisibility(View.VISIBLE);
            contTag.setBackground(Utils.getDrawableSrc(this, R.drawable.container_rounded_4_transparent_stroke_blue_dark));
            tvTag.setTextColor(ContextCompat.getColor(this, R.color.blueDark));

            // Nombre del tag según el tipo
            if (tag.equals("transport"))
                tvTag.setText(R.string.transport);
            else
                tvTag.setText(R.string.fixedPrice);

            tvType.setTextColor(ContextCompat.getColor(this, R.color.blueDark));


        } else {
            // The gold level only matters for untagged jobs. For example, gold 3 gives the gold
            // stroke and text, gold 2 gives silver, and any other value such as 1 or 0 hides
            // contTag and colours the type blueDark.
            if (gold == 3) {
                contTag.setVisibility(View.VISIBLE);
                contTag.setBackground(Utils.getDrawableSrc(this, R.drawable.container_rounded_4_transparent_stroke_gold_midium));
                tvTag.setTextColor(ContextCompat.getColor(this, R.color.goldMidium));
                tvTag.setText(R.string.gold);
                tvType.setTextColor(ContextCompat.getColor(this, R.color.goldMidium));
            } else if (gold == 2) {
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

        // modal woolly ads
        wollyAdsModalBuy(imageAdsBought, typeSlug);

        // click ad
        imageAdsBought.setOnClickListener(v -> {
            // The lock is on the activity, but the click report is only posted to a Handler and
            // runs 100 ms later. The browser opens in both the success and the error callbacks, so
            // a failed report still leads to the link.
            synchronized (this) {

                // data
                SashidoRepository sashidoData = SashidoRepository.getInstance();
                // The report carries the current Parse user's object id and a fixed campaign id
                // string.
                new Handler().postDelayed(() -> sashidoData.sendCampaignClick(ParseUser.getCurrentUser().getObjectId(), "1iqHVfHtgb", new SashidoData.RegularCallback() {
                            @Override
                            public void success() {
                                openLinkAdsBrowser();
                            }

                            @Override
                            public void error() {
                                openLinkAdsBrowser();
                            }
                        }), 100);

            }
        });




    }


    @Override public void setLemas(String tag, boolean isVerificated) {

        // A bid job always shows the bid lema, and a verified non-bid job shows the verified lema.
        // If neither applies, both containers keep whatever visibility they had.
        if (tag.equals("bid")) {
            contSectionLemaBid.setVisibility(View.VISIBLE);
            contSectionLemaVerified.setVisibility(View.GONE);
        } else if (isVerificated) {
            contSectionLemaBid.setVisibility(View.GONE);
            contSectionLemaVerified.setVisibility(View.VISIBLE);
        }
    }


    @Override public void setUser(String userName, String userAvatar, boolean isVerificated) {

        // The tick and verified label are only ever shown, never hidden, so an unverified user
        // leaves them as the layout sets them.
        if (isVerificated) {
            Picasso.get().load(R.drawable.ic_tick_verified).into(imIcon);
            tvVerified.get(1).setVisibility(View.VISIBLE);
        }

        tvName.setText(userName);

        // A null avatar URL falls back to the bundled default user drawable instead of passing
        // null to Picasso.
        if (userAvatar != null)
            Picasso.get().load(userAvatar).into(imUser);
        else
            Picasso.get().load(R.drawable.ic_user_default).into(imUser);
    }


    @Override public void setJobAddres(String jobLocality, String jobRoute) {
        // Locality and route are joined with a middle dot; for example "A" and "B" give "A · B". A
        // null part appears as the text "null".
        tvLocation.setText(String.format("%s · %s", jobLocality, jobRoute));
    }


    @SuppressLint("SetTextI18n")
    @Override public void setJobTime(String jobTime, String tag, boolean finished, Date dateClosing, Calendar calendar, boolean urgent) {

        // The default label sits before case "bid", but Java matches labels by value. The break at
        // the end of default is what stops its code from falling into the bid branch.
        switch (tag) {

            case "fixed":
            case "transport":
                tvNew.setVisibility(View.GONE);
                Picasso.get().load(R.drawable.ic_calendar).into(imDate);
                imDate.setColorFilter(ContextCompat.getColor(this, R.color.blackJobin));
                // face is declared here, but its scope is the whole switch block. The default and
                // bid branches reuse the name and must assign it themselves before use.
                Typeface face = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Regular.otf");
                tvDate.setTypeface(face);
                tvDate.setText(jobTime);
                break;

            default: // Set Time job ///////
                face = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Regular.otf");
                tvDate.setTypeface(face);

                if (urgent) {
                    Picasso.get().load(R.drawable.ic_flash).into(imDate);
                    imDate.setColorFilter(ContextCompat.getColor(this, R.color.yellowDark));
                    tvDate.setText(R.string.jobUrgent);
                    tvNew.setVisibility(View.GONE);
                } else {
                    Picasso.get().load(R.drawable.ic_calendar).into(imDate);
                    imDate.setColorFilter(ContextCompat.getColor(this, R.color.blackJobin));
                    // The "new" badge appears only when jobTime is exactly this literal, and then
                    // a trailing " ·" separates the date from the badge.
                    if (jobTime.equals("Subido hoy")) {
                        tvDate.setText(String.format("%s ·", jobTime));
                        tvNew.setVisibility(View.VISIBLE);
                    } else {
                        tvDate.setText(jobTime);
                        tvNew.setVisibility(View.GONE);
                    }
                }
                break;

            case "bid": // Set time finish

                tvNew.setVisibility(View.GONE);

                if (finished) {
                    Picasso.get().load(R.drawable.ic_tick_circular).into(imDate);
                    imDate.setColorFilter(ContextCompat.getColor(this, R.color.blackJobin));

                    face = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Regular.otf");
                    tvDate.setTypeface(face);
                    tvDate.setText(R.string.bid5);
                } else {
                    // countdown
                    Typeface font = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Regular.otf");
                    // The duration is the closing time minus now, ticking every second. If closing
                    // has already passed, the duration is zero or negative and CountDownTimer
                    // calls onFinish straight away, showing zeros.
                    mCountDownTimer = new CountDownTimer(calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis(), 1000) {
                        // For example, 3,725,000 ms left gives 1 hour, 62 − 60 = 2 minutes and
                        // 3725 − 3720 = 5 seconds, formatted through closingBid and styled by
                        // Utils.setColor at size 14.
                        public void onTick(long millisUntilFinished) {
                            // set label time
                            tvDate.setText(Utils.setColor(
                                    getString(R.string.closingBid,
                                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                        (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))),
                                        (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))),
                                    14, font, getApplicationContext()));
                        }

                        // On finish the label is pinned to 0, 0, 0 rather than switching to the
                        // finished text used when finished is true.
                        public void onFinish() {
                            tvDate.setText(Utils.setColor(getString(R.string.closingBid, 0, 0, 0), 14, font, getApplicationContext()));
                        }
                    }.start();
                }
        }
    }


    @Override public void setJobDetails(String jobDetails, String jobReference) {

        // Details
        if (jobDetails != null) {
            contSectionDescription.setVisibility(View.VISIBLE);
            tvDescription.get(0).setText(jobDetails);

            // Behavior text in 3 lines max
            tvDescription.get(0).post(() -> {
                // getLineCount is only meaningful after layout, which is why this check is posted
                // to the view instead of run right after setText.
                if (tvDescription.get(0).getLineCount() > 3) {
                    contDescriptionSee.setVisibility(View.VISIBLE);
                    contDescriptionSee.setOnClickListener(v -> {
                        // The huge maxLines value lifts the three-line limit, and hiding index 1
                        // removes the collapsed-state companion text.
                        tvDescription.get(0).setMaxLines(999999999);
                        tvDescription.get(1).setVisibility(View.GONE);
                    });
                }
            });
        }

        // Reference elements
        tvReference.setOnLongClickListener(v -> {

            // add to clipboard reference
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // The reference is copied as plain text under the label "text". A null jobReference
            // becomes empty clip content.
            ClipData clip = ClipData.newPlainText("text", jobReference); // variable here is the string to be copied to clipboard
            assert clipboard != null;
            clipboard.setPrimaryClip(clip);

            // show toast
            Toast.makeText(this, R.string.referenceCopied, Toast.LENGTH_LONG).show();
            // Returning false leaves the long click unconsumed, so the view's own long-press
            // handling can still run after the copy and toast.
            return false;
        });

        // Reference
        tvReference.setText(jobReference);
    }


    @Override public void setPriceContainer(String jobTag, boolean bidDone, String closedPrice, String offerPrice) {

        switch (jobTag) {

            // For bids, "no_price" is treated like null, so the amount keeps its layout text. When
            // the bid is neither done nor has an offerPrice, the colours and caption also keep
            // their layout values.
            case "bid":

                // Textos
                tvTitles.get(4).setText(R.string.bid);

                // contenedor visible
                contSectionPrice.setVisibility(View.VISIBLE);

                // Background
                contPriceDone.setBackground(Utils.getDrawableSrc(this, R.drawable.container_rounded_4_transparent_stroke_blue_dark));

                // Precio final
                if (closedPrice != null && !closedPrice.equals("no_price"))
                    tvPriceDone.get(0).setText(getString(R.string.qtEuro, closedPrice));

                // Si esta cerrado
                if (bidDone) {

                    // ocultar precio máximo
                    contPriceMax.setVisibility(View.GONE);

                    // precio final en azul
                    tvPriceDone.get(0).setTextColor(ContextCompat.getColor(this, R.color.blueDark));
                    tvPriceDone.get(1).setTextColor(ContextCompat.getColor(this, R.color.blueDark));
                    tvPriceDone.get(1).setText(R.string.bid4);

                } else if (offerPrice != null) { // está abierta

                    // An open bid uses black texts and the bid2 caption. The max price is filled
                    // only when offerPrice is not "no_price", so that value leaves the previous
                    // text in place.
                    tvPriceDone.get(0).setTextColor(ContextCompat.getColor(this, R.color.blackJobin));
                    tvPriceDone.get(1).setTextColor(ContextCompat.getColor(this, R.color.blackJobin));

                    tvPriceDone.get(1).setText(R.string.bid2);

                    // precio máximo
                    if (!offerPrice.equals("no_price"))
                        tvPriceMax.get(0).setText(getString(R.string.qtEuro, offerPrice));
                }

                break;

            // A fixed job shows only the closed price, under the earn title, with contPriceMax
            // removed.
            case "fixed":

                // Ttexto de ganancia
                tvTitles.get(4).setText(R.string.earn);

                // contenedor visible
                contSectionPrice.setVisibility(View.VISIBLE);

                // remove section bid max
                contPriceMax.setVisibility(View.GONE);

                // done price
                tvPriceDone.get(0).setTextColor(ContextCompat.getColor(this, R.color.blackJobin));
                tvPriceDone.get(1).setTextColor(ContextCompat.getColor(this, R.color.blackJobin));

                contPriceDone.setVisibility(View.VISIBLE);
                if (closedPrice != null && !closedPrice.equals("no_price"))
                    tvPriceDone.get(0).setText(getString(R.string.qtEuro, closedPrice));

                tvPriceDone.get(1).setText(R.string.closedPrice);

                break;

            default:
                // Any other tag, including "transport", has no price section.
                contSectionPrice.setVisibility(View.GONE);
                break;
        }
    }


    @Override public void setBusiness(String businessName, String businessImage) {

        // The business row needs both name and image. If either is null, the row keeps its layout
        // visibility.
        if (businessName != null && businessImage != null) {
            contSectionBusiness.setVisibility(View.VISIBLE);
            tvBusiness.setText(getString(R.string.jobBusiness, businessName));
            Picasso.get().load(businessImage).into(imBusiness);
        }
    }


    @Override public void setJobImages(ArrayList<String> images) {

        if (images != null) {
            // A GridLayoutManager with a span of 2 places the photos two per row, spaced by
            // grid_offset_job.
            rvPhotos.setLayoutManager(new GridLayoutManager(this, 2));
            rvPhotos.addItemDecoration(new GridDivider(this, R.dimen.grid_offset_job));
            rvPhotos.setAdapter(new AdapterGridPhotos(this, images));
            contSectionPhotos.setVisibility(View.VISIBLE);
        }
    }


    @Override public void setJobCategorys(ParseObject subCategory) {

        if (subCategory != null) {
            // Categorys.searchSubCategorysFromJob derives the list from the single subcategory
            // object, and each result is listed vertically.
            ArrayList<ParseObject> categorys = Categorys.searchSubCategorysFromJob(subCategory);

            rvCategorys.setLayoutManager(new LinearLayoutManager(this));
            rvCategorys.setAdapter(new AdapterSubCategorys(this, categorys));
            contSectionCategorys.setVisibility(View.VISIBLE);
        }

    }


    @Override public void setJobers(List<JoberInObject> jobers, int totalJobers) {

        if (jobers != null) {
            contSectionJobers.setVisibility(View.VISIBLE);

            // The title uses totalJobers, which can differ from jobers.size(), so the count shown
            // need not match the number of cards.
            tvTitles.get(3).setText(getString(R.string.joberInterested, totalJobers));

            rvJobers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            rvJobers.addItemDecoration(new HorizontalDivider(this, R.dimen.grid_offset_jobers));
            // The adapter receives the presenter, so taps on a card go through it rather than
            // straight to goToJober.
            rvJobers.setAdapter(new AdapterHorizontalJobers(this, jobers, mPresenter));
        }

    }


    @Override public void setRequirements(ArrayList<String> requierements) {

        if (requierements != null) {
            rvRequirements.setLayoutManager(new LinearLayoutManager(this));
            rvRequirements.setAdapter(new AdapterRequirements(this, requierements));
            contRequirements.setVisibility(View.VISIBLE);
        }

    }


    @Override public void setIncludes(List<VerticalIncludeObject> includes) {

        // Unlike the other list sections, includes must also be non-empty before the section is
        // shown.
        if (includes != null && includes.size() > 0) {
            rvIncludes.setLayoutManager(new LinearLayoutManager(this));
            rvIncludes.setAdapter(new AdapterIncludes(this, includes));
            contSectionIncludes.setVisibility(View.VISIBLE);
        }

    }


    @Override public void setButton(boolean allowContact, boolean isPro, boolean adFixed,
                                    boolean adTaken, String jobId, String userId, String authorPhone) {

        // A taken ad, or a launch with FROM_DELETED, hides the action button entirely, whatever
        // the other flags are.
        if (!adTaken && !getIntent().getBooleanExtra("FROM_DELETED", false)) {

            // pro and fixed job
            if (adFixed) {
                // For a fixed ad the button turns into "mark as finished" on a black background
                // and opens FixedImagesActivity through goToFinishFixedJob.
                imAction.setVisibility(View.GONE);
                tvAction.setText(R.string.markAsFinish);
                btAction.setBackground(Utils.getDrawableSrc(this, R.drawable.container_rounded_4_extra_black));
                btAction.setOnClickListener(v -> goToFinishFixedJob(jobId));

            } else {

                // The contact button gets a click listener when contact is not allowed or when the
                // user is pro. When contact is allowed but the user is not pro, it is only
                // restyled black and gets no listener in this call.
                imAction.setVisibility(View.GONE);
                tvAction.setText(R.string.contact);

                // show button
                if (allowContact) {

                    // is pro and have phone
                    if (isPro)
                        btAction.setOnClickListener(v -> goToChat(jobId, userId, authorPhone));
                    else {
                        btAction.setBackground(Utils.getDrawableSrc(this, R.drawable.container_rounded_4_extra_black));
                    }
                } else
                    btAction.setOnClickListener(v -> goToChat(jobId, userId, authorPhone));
            }
        } else {
            btAction.setVisibility(View.GONE);
        }
    }

    @Override
    public void goToOptions(String jobId, String userId) {
        // The extras tell JobOptionsActivity which job it is for, that it was opened from details,
        // the caller's list position, and whether to hide cases for deleted jobs.
        Intent intent = new Intent(this, JobOptionsActivity.class);
        intent.putExtra("JOB_ID", jobId);
        intent.putExtra("USER_ID", userId);
        intent.putExtra("CALL_CASE", "Detalles");
        intent.putExtra("ADAPTER_POSITION", getIntent().getIntExtra("ADAPTER_POSITION", -1));
        if (getIntent().getBooleanExtra("FROM_DELETED", false)) {
            intent.putExtra("HIDE_CASES", true);
        } else {
            intent.putExtra("HIDE_CASES", false);
        }

        // Request code 701 is matched in onActivityResult together with a RESULT extra of 12.
        startActivityForResult(intent, 701);
    }


    @Override public void goToChat(String jobId, String userId, String authorPhone) {
        // Only authorPhone is passed on; jobId and userId are not used here. Phone.isOkToCall
        // decides how the call is handled.
        Phone.isOkToCall(this, authorPhone, true);
    }


    @Override public void goToBidInfo() {
        // Opens BidInfoActivity without extras and without waiting for a result.
        startActivity(new Intent(this, BidInfoActivity.class));
    }


    @Override public void goToJober(String jobberId) {
        // Tracking
        Mixpanel.trackMixpanel(this, "Ver perfil otro profesional", "From", "Detalle");

        // The tapped professional's id travels as JOBER_ID to ProfileProActivity.
        Intent intent = new Intent(this, ProfileProActivity.class);
        intent.putExtra("JOBER_ID", jobberId);
        startActivity(intent);
    }


    @Override public void goToFinishFixedJob(String jobId) {
        Intent intent = new Intent(this, FixedImagesActivity.class);
        intent.putExtra("JOB_ID", jobId);
        intent.putExtra("ADAPTER_POSITION", getIntent().getIntExtra("ADAPTER_POSITION", -1));
        // Request code 2000 counts as success in onActivityResult on RESULT_OK alone, with no
        // RESULT check.
        startActivityForResult(intent, 2000);
    }


    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A result is acted on only with RESULT_OK, then either request 701 with RESULT 12 or
            // any request 2000. The child must also return an ADAPTER_POSITION other than -1;
            // otherwise this screen stays open.
            if ((requestCode == 701 && data.getIntExtra("RESULT", -1) == 12) || requestCode == 2000) {
                int mPosition = data.getIntExtra("ADAPTER_POSITION", -1);
                if (mPosition != -1) {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    // The caller receives this activity's own launch position, not the child's.
                    // For example, if this screen was opened with position 5 and the child returns
                    // 3, the result still carries 5.
                    returnIntent.putExtra("ADAPTER_POSITION", getIntent().getIntExtra("ADAPTER_POSITION", -1));
                    finish();
                }
            }
        }
    }

    /**
     * Shows the ad image only when the SDK is above P, the current time is strictly after one
     * fixed date and before another, and the category equals one of three exact strings. For
     * example, "Fontanero" on an API 28 device gives GONE.
     */
    private static void wollyAdsModalBuy(ImageView image, String category) {

        // categories allowed
        String[] categoriesAllowed = {"Electrodomésticos", "Climatización", "Fontanero"};

        // based between dates
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        // start date
        Date fechaInicio = null;
        try {
            // The dates are parsed at midnight in the device's default time zone. A parse failure
            // is rethrown unchecked and would break setTag.
            fechaInicio = formatter.parse("20/10/2023");
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }

        // finish date
        Date fechaFin = null;
        try {
            fechaFin = formatter.parse("13/11/2023");
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }

        // and today
        Date actualDate = new Date();

        // between dates if is valid category
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P &&
                actualDate.after(fechaInicio) &&
                actualDate.before(fechaFin) && Arrays.asList(categoriesAllowed).contains(category)) {

            // visible ads
            image.setVisibility(View.VISIBLE);

        } else
            image.setVisibility(View.GONE);

    }

    private void openLinkAdsBrowser() {

        // open link browser
        Intent lanzaNavegador = new Intent(Intent.ACTION_VIEW);
        lanzaNavegador.setData(Uri.parse("https://ad.doubleclick.net/ddm/trackclk/N816503.5090514WOLLY/B30766898.379277094;dc_trk_aid=569994775;dc_trk_cid=202643615;dc_lat=;dc_rdid=;tag_for_child_directed_treatment=;tfua=;ltd=;dc_tdv=1"));
        // The intent is ACTION_VIEW with a fixed URI, so the system hands it to whichever app
        // handles that link. Both callbacks of the click report in setTag end up here.
        startActivity(lanzaNavegador);
    }



}
