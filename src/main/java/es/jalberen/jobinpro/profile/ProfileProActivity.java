/*
 * Shows a professional's public profile for the user whose objectId arrives in the JOBER_ID extra.
 * The work runs as a chain of Parse background callbacks: downloadData fetches selected user
 * fields, getJoberTable fetches the matching Jober row (generateJoberTable creates it first on one
 * error code and then queries again), and setData fills the screen through the Set* helpers. The
 * fetched user and Jober row live in two fields that every helper reads, so no helper may run
 * before both callbacks have stored them. One modal progress dialog is handed along the chain and
 * closed either once personal data is shown or on the failure paths. Taps on the photo, the review
 * button and the review link open other activities.
 */
package es.jalberen.jobinpro.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.adapters.AdapterHorizontalPhotos;
import es.jalberen.jobinpro.image.ImageActivity;
import es.jalberen.jobinpro.profile.review.ReviewsActivity;
import es.jalberen.jobinpro.resources.DateUtils;
import es.jalberen.jobinpro.resources.MapsAPI;
import es.jalberen.jobinpro.resources.Number;
import es.jalberen.jobinpro.resources.Utils;
import es.jalberen.jobinpro.resources.dividers.HorizontalDivider;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads the JOBER_ID extra to pick the profile and forwards the same value to ReviewsActivity;
 * closing through the toolbar cross reports RESULT_CANCELED to the caller.
 */
public class ProfileProActivity extends AppCompatActivity {

    private static final String TAG = "ProfileProActivity";
    /**
     * Assigned at construction to the activity itself and used as the context for the dialog,
     * drawables, colours and intents.
     */
    private Context mContext = this;
    /**
     * Set only in the downloadData callback; Parse fetches only the keys named in selectKeys
     * there, so any new key read from this user must be added to that list first.
     */
    private ParseUser jober_user;
    /**
     * Set only in the getJoberTable success callback; setData and the helpers check it for null
     * before using the sections that depend on it.
     */
    private ParseObject jober_table;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Hides these sections before the fetch starts so the half-filled layout is not shown
        // while the dialog is up.
        hideContent();
        downloadData();
    }

    //OCULTAR SECCIONES Y ELEMENTOS (Se mostrarán cuando esten cargados)
    private void hideContent() {
        // MAIN
        findViewById(R.id.btPersonal).setVisibility(View.GONE);
        findViewById(R.id.contSectionLevel).setVisibility(View.GONE);
        findViewById(R.id.btBusiness).setVisibility(View.GONE);
        findViewById(R.id.contSectionVerticals).setVisibility(View.GONE);
        findViewById(R.id.contSectionLema).setVisibility(View.GONE);
        findViewById(R.id.contPhone).setVisibility(View.GONE);
        findViewById(R.id.contEmail).setVisibility(View.GONE);
    }

    /**
     * Starts the loading chain by showing the dialog and querying for the first user whose
     * objectId equals the JOBER_ID extra.
     */
    private void downloadData() {
        //CARGANDO DIALOG
        final ProgressDialog loading_dialog = new ProgressDialog(mContext);
        loading_dialog.setIndeterminate(true);
        loading_dialog.setMessage(getString(R.string.messageLoading));
        // Not cancellable, so it stays up until one of the callbacks dismisses it.
        loading_dialog.setCancelable(false);
        loading_dialog.show();

        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo("objectId", getIntent().getStringExtra("JOBER_ID"));
        // Limits the download to the fields the screen reads: Name for the title, Level for the
        // medal, Reviews and Points for the ratings, Location for the work zone, and Thumbnail and
        // UserPic for the photos.
        query.selectKeys(
                Arrays.asList("username", "Name", "Phone", "Points", "Location", "Thumbnail",
                        "UserPic", "Reviews", "Level"));

        query.getFirstInBackground(new GetCallback<ParseUser>() {
            @Override
            public void done(ParseUser user, ParseException ex) {
                // The user is stored before getJoberTable runs because that query filters on
                // jober_user and every Set* helper reads it.
                if (user != null) {
                    jober_user = user;
                    getJoberTable(loading_dialog);
                } else {
                    Log.e(TAG, "downloadData: " + ex.getMessage());
                    if (loading_dialog.isShowing()) {
                        if (loading_dialog != null) {
                            if (loading_dialog.isShowing()) {
                                loading_dialog.dismiss();
                            }
                        }
                    }
                }
            }
        });
    }

    //PESTAÑA JOBER -> ver si existe, si no la crea
    private void getJoberTable(final ProgressDialog loading_dialog){
        // Looks for the Jober row whose Jober pointer is this user; ascending createdAt makes
        // getFirst return the oldest row when more than one exists.
        ParseQuery query = ParseQuery.getQuery("Jober");
        query.whereEqualTo("Jober",jober_user);
        query.orderByAscending("createdAt");
        //Descargar tabla
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject jober, ParseException ex) {
                // On success the row is stored and setData fills the screen, which also closes the
                // dialog.
                if (ex == null) {
                    jober_table=jober;
                    setData(loading_dialog);
                } else {
                    // Only error code 101 leads to creating a new row, and the dialog stays open
                    // because generateJoberTable calls back into this method; any other code ends
                    // the chain and closes the dialog, leaving the screen unfilled.
                    if (ex.getCode()==101){
                        generateJoberTable(loading_dialog);
                    }else{
                        if (loading_dialog!=null){
                            if (loading_dialog.isShowing()){
                                loading_dialog.dismiss();
                            }
                        }
                    }

                    // Logged in both branches, including the one that goes on to create the row.
                    Log.e(TAG,"DownloadJoberTable: " + ex.getMessage());
                }
            }
        });
    }

    /**
     * Creates the Jober row for this user with all five per-star counters at 0 so SetStarsAverage
     * can read them. After a successful save it queries again through getJoberTable rather than
     * using the new object directly, so the screen is always filled from a fetched row.
     */
    private void generateJoberTable(final ProgressDialog loading_dialog){
        ParseObject jober = new ParseObject("Jober");
        jober.put("Jober",jober_user);
        jober.put("Reviews1Stars",0);
        jober.put("Reviews2Stars",0);
        jober.put("Reviews3Stars",0);
        jober.put("Reviews4Stars",0);
        jober.put("Reviews5Stars",0);
        jober.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException ex) {
                if (ex==null){
                    getJoberTable(loading_dialog);
                }else{
                    Log.e(TAG,"generateJoberTable: " +ex.toString());
                    // On a failed save the user gets an error toast, and the dialog is closed with
                    // the screen left unfilled.
                    Toast.makeText(getApplicationContext(),getString(R.string.error1),Toast.LENGTH_LONG).show();

                    if (loading_dialog!=null){
                        if (loading_dialog.isShowing()){
                            loading_dialog.dismiss();
                        }
                    }
                }
            }
        });
    }

    /**
     * User-only sections are filled first; description, business info and job photos need the
     * Jober row. SetPersonalData closes the dialog partway through, and SetReviewInfo may start
     * another query whose result arrives after this method returns.
     */
    private void setData(ProgressDialog loading_dialog) {
        //TITULO
        SetTitle();
        //INFORMACIÓN PERSONAL
        SetPersonalData(loading_dialog);
        //RAMAS (TAGS)
        SetTags();
        SetReviewInfo();
        if (jober_table!=null){
            SetDescription();
            SetJoberInfo();
            SetNotedJobs();
        }
    }

    //TITULO
    private void SetTitle() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarProfileJober);
        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapserProfile);

        // The font is loaded from the app's assets and applied to both the collapsed and expanded
        // title.
        Typeface type = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "Hurme/Hurme-Bold.otf");
        collapsingToolbar.setCollapsedTitleTypeface(type);
        collapsingToolbar.setExpandedTitleTypeface(type);

        collapsingToolbar.setTitle(jober_user.getString("Name"));
        toolbar.setNavigationIcon(R.mipmap.ic_cross);
        // The cross icon becomes the toolbar's navigation button, whose tap reaches
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);
    }

    //INFORMACIÓN PERSONAL
    private void SetPersonalData(final ProgressDialog loading_dialog) {
        RelativeLayout cont_im = (RelativeLayout) findViewById(R.id.contImage);
        ImageView im = (ImageView) findViewById(R.id.imJober);
        ImageView medal = (ImageView) findViewById(R.id.imMedal);

        TextView name = (TextView) findViewById(R.id.tvName);
        TextView tag = (TextView) findViewById(R.id.tvTag);

        Typeface typeHurmeBold = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "Hurme/Hurme-Bold.otf");
        name.setTypeface(typeHurmeBold);
        tag.setTypeface(typeHurmeBold);

        name.setText(jober_user.getString("Name"));

        // The thumbnail is loaded and the image container made clickable only when
        // Utils.getUserThumbnail returns non-null; the click handler then opens UserPic, not
        // Thumbnail, at full size.
        if (Utils.getUserThumbnail(jober_user)!=null){
            Picasso.get().load(jober_user.getParseFile("Thumbnail").getUrl()).into(im);
            cont_im.setOnClickListener(new managementButtons());
        }else{
            Picasso.get().load(R.drawable.ic_jober_default).into(im);
        }

        // Level 1 keeps the default border; 2 and 3 swap in the silver or gold circular background
        // and show the matching medal. Any other value, including the 0 that getInt returns for a
        // missing key, falls through and changes nothing.
        switch(jober_user.getInt("Level")){
            case 1:
                //MEDALLA BRONCE: no se muestra (tiene el border por defecto)
                break;
            case 2:
                cont_im.setBackground(Utils.getDrawableSrc(mContext,R.drawable.container_circular_silver));
                // The medal drawable is loaded through Picasso with both network and memory
                // caching turned off, and the medal view is made visible after the load is
                // requested.
                Picasso.get().load(R.drawable.ic_medal_silver).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).into(medal);
                medal.setVisibility(View.VISIBLE);
                break;
            case 3:
                cont_im.setBackground(Utils.getDrawableSrc(mContext,R.drawable.container_circular_gold));
                Picasso.get().load(R.drawable.ic_medal_gold).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).into(medal);
                medal.setVisibility(View.VISIBLE);
                break;
        }

        // Closing the dialog here ends the loading chain on success; the sections filled after
        // this point appear after the dialog is gone.
        if (loading_dialog!=null){
            if (loading_dialog.isShowing()){
                loading_dialog.dismiss();
            }
        }
    }

    /**
     * The tag container is shown only when the Reviews field exists and equals 0; a missing field
     * leaves it hidden, even though getInt alone would also give 0.
     */
    private void SetTags(){
        if (jober_user.has("Reviews") && jober_user.getInt("Reviews")==0){
            findViewById(R.id.contTag).setVisibility(View.VISIBLE);
        }
    }

    //DESCRIPCIÓN
    private void SetDescription(){
        // The title font is set first, whether or not a description exists.
        final TextView tv = (TextView) findViewById(R.id.tvDescription);
        final TextView tv1 = (TextView) findViewById(R.id.tvDescription1);
        final TextView tv2 = (TextView) findViewById(R.id.tvDescription2);
        Button bt = (Button) findViewById(R.id.btDescription);

        final LinearLayout cont_descripcion = (LinearLayout) findViewById(R.id.contDescription);
        final LinearLayout cont_descripcion_add = (LinearLayout) findViewById(R.id.contDescriptionAdd);
        final LinearLayout cont_descripcion_see = (LinearLayout) findViewById(R.id.contDescriptionSee);

        Typeface typeHurmeBold = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "Hurme/Hurme-Bold.otf");
        tv.setTypeface(typeHurmeBold);

        // Without a Description field on the Jober row the whole description section is hidden.
        if (jober_table!=null && jober_table.has("Description") ){
            Typeface typeHurmeRegular = Typeface.createFromAsset(getApplicationContext().getAssets(),
                    "Hurme/Hurme-Regular.otf");
            tv1.setTypeface(typeHurmeRegular);
            tv2.setTypeface(typeHurmeRegular);

            tv1.setText(jober_table.getString("Description"));

            // getLineCount only has a value once tv1 is laid out, so the check is posted to run
            // after layout. For example, a description that wraps to 5 lines shows the see-more
            // row, while one of 3 lines or fewer leaves it hidden.
            tv1.post(new Runnable() {
                @Override
                public void run() {
                    int lineas = tv1.getLineCount();
                    if (lineas>3){
                        cont_descripcion_see.setVisibility(View.VISIBLE);
                        cont_descripcion_see.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Lifts the line cap so the full description shows and hides tv2.
                                tv1.setMaxLines(999999999);
                                tv2.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });

            // With a description present, the add button and add container are hidden and the text
            // container is shown.
            bt.setVisibility(View.GONE);
            cont_descripcion.setVisibility(View.VISIBLE);
            cont_descripcion_add.setVisibility(View.GONE);
        }else{
            findViewById(R.id.contSectionDescription).setVisibility(View.GONE);
        }
    }

    //INFORMACIÓN
    private void SetJoberInfo(){
        TextView tv_business = (TextView) findViewById(R.id.tvBusiness);
        TextView tv_workzone1 = (TextView) findViewById(R.id.tvWorkZone1);
        TextView tv_workzone2 = (TextView) findViewById(R.id.tvWorkZone2);
        TextView tv_displacement1 = (TextView) findViewById(R.id.tvDisplacementPrice1);
        TextView tv_displacement2 = (TextView) findViewById(R.id.tvDisplacementPrice2);
        TextView tv_experience1 = (TextView) findViewById(R.id.tvYearsExperience1);
        TextView tv_experience2 = (TextView) findViewById(R.id.tvYearsExperience2);
        TextView tv_employees1 = (TextView) findViewById(R.id.tvNEmployees1);
        TextView tv_employees2 = (TextView) findViewById(R.id.tvNEmployees2);

        Typeface typeHurmeBold = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "Hurme/Hurme-Bold.otf");
        Typeface typeHurmeRegular = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "Hurme/Hurme-Regular.otf");
        tv_workzone1.setTypeface(typeHurmeRegular);tv_workzone2.setTypeface(typeHurmeRegular);tv_displacement1.setTypeface(typeHurmeRegular);
        tv_displacement2.setTypeface(typeHurmeRegular);tv_experience1.setTypeface(typeHurmeRegular);tv_experience2.setTypeface(typeHurmeRegular);
        tv_employees1.setTypeface(typeHurmeRegular);tv_employees2.setTypeface(typeHurmeRegular);
        tv_business.setTypeface(typeHurmeBold);

        // Starts true and is cleared by each of the four rows that has data; only if all four are
        // absent is the whole business section hidden. For example, a user with only Location set
        // keeps the section, with only the work zone row visible.
        boolean noninfo = true;

        //zona de trabajo
        if (jober_user.has("Location")){
            // The stored GeoPoint's latitude and longitude are turned into an address string by
            // MapsAPI.
            tv_workzone2.setText(MapsAPI.getCompleteAddressString(jober_user.getParseGeoPoint("Location").getLatitude(),jober_user.getParseGeoPoint("Location").getLongitude(),"ProfileProActivity"));
            // Colour and font are set again here to replace the placeholder styling once a real
            // value is shown.
            tv_workzone2.setTextColor(ContextCompat.getColor(mContext,R.color.blackJobin));
            tv_workzone2.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),
                    "Hurme/Hurme-Regular.otf"));
            noninfo = false;
        }else{
            findViewById(R.id.contWorkzone).setVisibility(View.GONE);
        }

        //precio de desplazamiento
        if (jober_table!=null && jober_table.has("DisplacementPrice")){
            // A price of 0 shows the free string; any other value gets a euro sign, so 15 becomes
            // "15€".
            if (jober_table.getInt("DisplacementPrice")==0){
                tv_displacement2.setText(R.string.free);
            }else{
                tv_displacement2.setText(String.format("%s€",String.valueOf(jober_table.getInt("DisplacementPrice"))));
            }
            tv_displacement2.setTextColor(ContextCompat.getColor(mContext,R.color.blackJobin));
            tv_displacement2.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),
                    "Hurme/Hurme-Regular.otf"));
            noninfo = false;
        }else{
            findViewById(R.id.contDisplacement).setVisibility(View.GONE);
        }

        //años de experiencia
        if (jober_table!=null && jober_table.has("ExperienceYears")){
            // The year count is formatted with the Spanish word for years, so 7 becomes "7 años".
            tv_experience2.setText(String.format("%s años",String.valueOf(jober_table.getInt("ExperienceYears"))));
            tv_experience2.setTextColor(ContextCompat.getColor(mContext,R.color.blackJobin));
            tv_experience2.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),
                    "Hurme/Hurme-Regular.otf"));
            noninfo = false;
        }else{
            findViewById(R.id.contExperience).setVisibility(View.GONE);
        }

        //NUMERO DE EMPLEADOS
        if (jober_table!=null && jober_table.has("EmployeesNumber")){
            // Zero employees shows the business6 string; any other count shows as approximate, so
            // 12 becomes "12 aproximadamente".
            if (jober_table.getInt("EmployeesNumber")==0){
                tv_employees2.setText(R.string.business6);
            }else{
                tv_employees2.setText(String.format("%s aproximadamente", String.valueOf(jober_table.getInt("EmployeesNumber"))));
            }
            tv_employees2.setTextColor(ContextCompat.getColor(mContext,R.color.blackJobin));
            tv_employees2.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),
                    "Hurme/Hurme-Regular.otf"));
            noninfo = false;
        }else{
            findViewById(R.id.contEmployees).setVisibility(View.GONE);
        }

        if (noninfo){
            findViewById(R.id.contSectionBusiness).setVisibility(View.GONE);
        }
    }

    //INFORMACIÓN DE VALORACIÓN
    private void SetReviewInfo() {
        TextView tv = (TextView) findViewById(R.id.tvReviews);
        Button bt = (Button) findViewById(R.id.btReviews);

        Typeface typeHurmeBold = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "Hurme/Hurme-Bold.otf");
        tv.setTypeface(typeHurmeBold);

        // getInt returns 0 when Reviews is missing, so such users take the no-reviews branch.
        int reviews = jober_user.getInt("Reviews");
        // With no reviews the button is hidden and only the labels are filled; otherwise the
        // button is wired, the newest review is fetched and the stars are shown.
        if (reviews==0){
            bt.setVisibility(View.GONE);
            SetStars(reviews,false);
        }else{
            bt.setVisibility(View.VISIBLE);
            bt.setOnClickListener(new managementButtons());
            DownloadReview();
            SetStars(reviews,true);
        }

        // The per-star breakdown needs the counters on the Jober row, so it runs only when that
        // row exists.
        if (jober_table!=null){
            SetStarsAverage(reviews);
        }
    }

    /**
     * Fetches only the newest review of this user, using descending createdAt and the first
     * result. User and Job are included so their Name and Title can be read without further
     * queries.
     */
    private void DownloadReview () {
        ParseQuery query = ParseQuery.getQuery("Review");
        query.whereEqualTo("Jober", jober_user);
        // The dotted keys select fields on the included User and Job pointers, together with the
        // review's own fields.
        query.selectKeys(Arrays.asList("User.username", "User.Name",
                "Job.Title", "createdAt", "Text","Stars","Response"));
        query.include("User");
        query.include("Job");
        query.orderByDescending("createdAt");

        query.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject rev, ParseException ex) {
                if (ex == null) {
                    // A review whose Job or User pointer is missing is only logged, and the
                    // preview block stays hidden because SetReview reads both.
                    if (rev.getParseObject("Job") == null) {

                        Log.e(TAG, "Job NULL:review ID: " + rev.getObjectId());

                    } else {
                        if (rev.getParseUser("User") == null) {

                            Log.e(TAG, "User NULL:review ID: " + rev.getObjectId());

                        } else {
                            // The preview container is made visible just before SetReview fills
                            // it.
                            LinearLayout rev_cont = (LinearLayout) findViewById(R.id.contItemReview);
                            rev_cont.setVisibility(View.VISIBLE);
                            SetReview(rev);
                        }

                    }
                } else {
                    Log.e(TAG, "DownloadReview: " + ex.getMessage());
                }
            }
        });
    }

    private void SetReview(ParseObject review){
        TextView tvNamejob = (TextView) findViewById(R.id.tvNameJob);
        TextView tvNamejober = (TextView) findViewById(R.id.tvNameJober);
        TextView tvDayreview = (TextView) findViewById(R.id.tvDayReview);
        RatingBar ratingJob = (RatingBar) findViewById(R.id.ratingBarJob);
        TextView tvTextreview = (TextView) findViewById(R.id.tvTextReview);
        LinearLayout cont_answer = (LinearLayout) findViewById(R.id.contAnswer);
        TextView tvAnswer1 = (TextView) findViewById(R.id.tvAnswer1);
        TextView tvAnswer2 = (TextView) findViewById(R.id.tvAnswer2);

        Typeface typeBoldHurme = Typeface.createFromAsset(mContext.getAssets(),
                "Hurme/Hurme-Bold.otf");
        tvNamejob.setTypeface(typeBoldHurme);
        tvAnswer1.setTypeface(typeBoldHurme);
        Typeface typeRegularHurme = Typeface.createFromAsset(mContext.getAssets(),
                "Hurme/Hurme-Regular.otf");
        tvNamejober.setTypeface(typeRegularHurme);
        tvDayreview.setTypeface(typeRegularHurme);
        tvTextreview.setTypeface(typeRegularHurme);
        tvAnswer2.setTypeface(typeRegularHurme);

        tvNamejober.setText(review.getParseUser("User").getString("Name"));
        tvNamejob.setText(review.getParseObject("Job").getString("Title"));
        tvTextreview.setText(review.getString("Text"));
        // The creation time is formatted by DateUtils and prefixed with a middle dot.
        tvDayreview.setText(String.format("· %s", DateUtils.getTimeKindForm(review.getCreatedAt())));
        ratingJob.setRating(review.getInt("Stars"));

        // The answer block is shown only when Response exists and is not an empty string;
        // otherwise it stays hidden.
        if (review.has("Response")){
            if (!review.getString("Response").equals("")) {
                cont_answer.setVisibility(View.VISIBLE);
                tvAnswer2.setText(review.getString("Response"));
            }
        }

        // Hides the line view inside the review preview block.
        View line = findViewById(R.id.line);
        line.setVisibility(View.GONE);
    }

    /**
     * Fills the two review-count labels and the read-reviews link, using the singular form only
     * for exactly 1: for example 1 gives "1 Valoración" and 0 gives "0 Valoraciones". The points
     * labels always get text, but the stars row and first points label are made visible only when
     * contain is true.
     */
    private void SetStars(int reviews,boolean contain){
        LinearLayout cont_stars = (LinearLayout) findViewById(R.id.containerStars);
        TextView tv_rev = (TextView) findViewById(R.id.tvItemReview);
        TextView tvPoints = (TextView) findViewById(R.id.tvPoints1);
        TextView tvReviews = (TextView) findViewById(R.id.tvNReviews1);
        TextView tvPoints2 = (TextView) findViewById(R.id.tvPoints2);
        TextView tvReviews2 = (TextView) findViewById(R.id.tvNReviews2);
        RatingBar rb = (RatingBar) findViewById(R.id.starsJober);

        Typeface typeHurmeBold = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "Hurme/Hurme-Bold.otf");
        tvPoints.setTypeface(typeHurmeBold); tvPoints2.setTypeface(typeHurmeBold);
        Typeface typeHurmeRegular = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "Hurme/Hurme-Regular.otf");
        tvReviews.setTypeface(typeHurmeRegular); tvReviews2.setTypeface(typeHurmeRegular);
        tv_rev.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),
                "Hurme/Hurme-Regular.otf"));

        if (reviews==1){
            tvReviews.setText(String.format("%s Valoración", String.valueOf(reviews)));
            tvReviews2.setText(String.format("%s Valoración", String.valueOf(reviews)));
            tv_rev.setText(String.format("Leer %s valoración", String.valueOf(reviews)));
        }else{
            tvReviews.setText(String.format("%s Valoraciones", String.valueOf(reviews)));
            tvReviews2.setText(String.format("%s Valoraciones", String.valueOf(reviews)));
            tv_rev.setText(String.format("Leer %s valoraciones", String.valueOf(reviews)));
        }

        // Points are shown as the raw double, so 4.5 is displayed as "4.5".
        tvPoints.setText(String.valueOf(jober_user.getDouble("Points")));
        tvPoints2.setText(String.valueOf(jober_user.getDouble("Points")));

        if (contain){
            tvPoints.setVisibility(View.VISIBLE);
            cont_stars.setVisibility(View.VISIBLE);
            // The rating bar gets the rounded score, so 4.5 shows 5 stars and 4.4 shows 4.
            rb.setRating(Math.round(jober_user.getDouble("Points")));
        }

        // The link gets its click listener even when the count is zero.
        tv_rev.setOnClickListener(new managementButtons());
    }

    /**
     * Each star level, from 5 down to 1, has two views whose layout weights are set to a share and
     * its complement, with the share coming from Number.calculateAverageReview for that level's
     * counter and the total review count. If the share is 0.25, the first view gets weight 0.25
     * and the second 0.75, splitting their space 1:3.
     */
    private void SetStarsAverage(int reviews){
        TextView tvstar5 = (TextView) findViewById(R.id.tvStar5);
        View view51 = findViewById(R.id.progress51);
        View view52 = findViewById(R.id.progress52);
        TextView tvstar4 = (TextView) findViewById(R.id.tvStar4);
        View view41 = findViewById(R.id.progress41);
        View view42 = findViewById(R.id.progress42);
        TextView tvstar3 = (TextView) findViewById(R.id.tvStar3);
        View view31 = findViewById(R.id.progress31);
        View view32 = findViewById(R.id.progress32);
        TextView tvstar2 = (TextView) findViewById(R.id.tvStar2);
        View view21 = findViewById(R.id.progress21);
        View view22 = findViewById(R.id.progress22);
        TextView tvstar1 = (TextView) findViewById(R.id.tvStar1);
        View view11 = findViewById(R.id.progress11);
        View view12 = findViewById(R.id.progress12);

        Typeface typeHurmeRegular = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "Hurme/Hurme-Regular.otf");
        tvstar5.setTypeface(typeHurmeRegular);tvstar4.setTypeface(typeHurmeRegular);
        tvstar3.setTypeface(typeHurmeRegular);tvstar2.setTypeface(typeHurmeRegular);
        tvstar1.setTypeface(typeHurmeRegular);

        ((LinearLayout.LayoutParams)view51.getLayoutParams()).weight = Number.calculateAverageReview(jober_table.getInt("Reviews5Stars"),reviews);
        ((LinearLayout.LayoutParams)view52.getLayoutParams()).weight = 1-Number.calculateAverageReview(jober_table.getInt("Reviews5Stars"),reviews);
        ((LinearLayout.LayoutParams)view41.getLayoutParams()).weight = Number.calculateAverageReview(jober_table.getInt("Reviews4Stars"),reviews);
        ((LinearLayout.LayoutParams)view42.getLayoutParams()).weight = 1-Number.calculateAverageReview(jober_table.getInt("Reviews4Stars"),reviews);
        ((LinearLayout.LayoutParams)view31.getLayoutParams()).weight = Number.calculateAverageReview(jober_table.getInt("Reviews3Stars"),reviews);
        ((LinearLayout.LayoutParams)view32.getLayoutParams()).weight = 1-Number.calculateAverageReview(jober_table.getInt("Reviews3Stars"),reviews);
        ((LinearLayout.LayoutParams)view21.getLayoutParams()).weight = Number.calculateAverageReview(jober_table.getInt("Reviews2Stars"),reviews);
        ((LinearLayout.LayoutParams)view22.getLayoutParams()).weight = 1-Number.calculateAverageReview(jober_table.getInt("Reviews2Stars"),reviews);
        ((LinearLayout.LayoutParams)view11.getLayoutParams()).weight = Number.calculateAverageReview(jober_table.getInt("Reviews1Stars"),reviews);
        ((LinearLayout.LayoutParams)view12.getLayoutParams()).weight = 1-Number.calculateAverageReview(jober_table.getInt("Reviews1Stars"),reviews);
    }

    private void SetNotedJobs(){
        // A missing or empty JobsImages list hides the jobs section; otherwise each element is
        // cast to ParseFile and its URL is collected in list order.
        if (jober_table.has("JobsImages")){
            if (jober_table.getList("JobsImages").size()>0){
                ArrayList<String> urls = new ArrayList<>();

                for (int i = 0;i<jober_table.getList("JobsImages").size();i++){
                    ParseFile jobpic_file= (ParseFile) jober_table.getList("JobsImages").get(i);
                    urls.add(jobpic_file.getUrl());
                }

                setPhotos(urls);
            }else{
                findViewById(R.id.contSectionJobs).setVisibility(View.GONE);
            }
        }else{
            findViewById(R.id.contSectionJobs).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the job photo URLs in a horizontal RecyclerView with a spacing decoration taken from
     * grid_offset_job.
     */
    private void setPhotos(ArrayList<String> urls){
        TextView tvJobs = (TextView) findViewById(R.id.tvJobs);
        RecyclerView photos_hor = (RecyclerView) findViewById(R.id.recyclerJobs);

        Typeface typeHurmeBold = Typeface.createFromAsset(mContext.getAssets(),
                "Hurme/Hurme-Bold.otf");
        tvJobs.setTypeface(typeHurmeBold);

        RecyclerView.LayoutManager mLayoutManager1 = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        photos_hor.setLayoutManager(mLayoutManager1);
        photos_hor.addItemDecoration(new HorizontalDivider(mContext, R.dimen.grid_offset_job));
        photos_hor.setAdapter(new AdapterHorizontalPhotos(mContext, urls));
    }

    //MENÚ
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Al pulsar la 'X' (volver a la activity anterior)(home)
        if (id == android.R.id.home) {
            // Closing through the cross sends RESULT_CANCELED with an empty intent back to the
            // caller.
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * One listener shared by the review button, the review link and the profile image container,
     * which dispatches on the clicked view's id.
     */
    private class managementButtons implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // VALORACIONES Y RESEÑAS DEL TRABAJO -> AL PULSAR SOBRE EL NUMERO DE VALORACIONES
                case R.id.tvItemReview: case R.id.btReviews:
                    Intent intent1 = new Intent(mContext, ReviewsActivity.class);
                    // Passes the same JOBER_ID on so the reviews screen loads the reviews of this
                    // profile's user.
                    intent1.putExtra("JOBER_ID",getIntent().getStringExtra("JOBER_ID"));
                    startActivity(intent1);
                    break;

                    // IMAGEN -> MOSTRAR IMAGEN A TAMAÑO COMPLETO
                case R.id.contImage:
                    // Opens only when UserPic exists, with its URL wrapped in a one-element
                    // ArrayList under the URL extra.
                    if (jober_user.has("UserPic") && jober_user.getParseFile("UserPic")!=null){
                        ArrayList<String> pics = new ArrayList<>();
                        pics.add(jober_user.getParseFile("UserPic").getUrl());
                        Intent imageIntent = new Intent(mContext,ImageActivity.class);
                        imageIntent.putExtra("URL",pics);
                        startActivity(imageIntent);
                    }
                    break;
            }
        }
    }
}
