/*
 * Builds the signed-in user's profile screen from several sources: the Parse user record, a
 * per-user "Jober" row, the user's Task rows, and the latest Review and Certification. onCreate
 * fills the user-based sections at once and starts the background queries. The Jober row arrives
 * in getJoberTable's callback, or is created first when missing, and is kept in jober_table, which
 * the description, business info, star bars and job photos all read. Every edit button opens an
 * edit screen with a request code (402 to 406, or 1400), and onActivityResult maps that code back
 * to the section it redraws. Name/photo and location edits set two flags that goBack returns to
 * the caller.
 */
package es.jalberen.jobinpro.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.adapters.AdapterHorizontalPhotos;
import es.jalberen.jobinpro.adapters.AdapterHorizontalVerticals;
import es.jalberen.jobinpro.certification.CertificationMainActivity;
import es.jalberen.jobinpro.image.ImageActivity;
import es.jalberen.jobinpro.profile.level.LevelActivity;
import es.jalberen.jobinpro.profile.modify.ModifyBusinessActivity;
import es.jalberen.jobinpro.profile.modify.ModifyDescriptionActivity;
import es.jalberen.jobinpro.profile.modify.ModifyNotedJobsActivity;
import es.jalberen.jobinpro.profile.modify.ModifyPersonalActivity;
import es.jalberen.jobinpro.profile.modify.ModifyVerticalsActivity;
import es.jalberen.jobinpro.profile.review.ReviewsActivity;
import es.jalberen.jobinpro.resources.DateUtils;
import es.jalberen.jobinpro.resources.MapsAPI;
import es.jalberen.jobinpro.resources.Utils;
import es.jalberen.jobinpro.resources.dividers.HorizontalDivider;
import es.jalberen.jobinpro.resources.views.CustomTypefaceLema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ProfileActivity extends AppCompatActivity {
    private static final String TAG = "ProfileJober";

    //CONTEXT
    private Context mContext = this;

    /**
     * Kept as fields because the query callbacks in DownloadVerticals and setPhotos set their
     * adapters after the setup methods have returned. recyclerVerticals is assigned in
     * SetVerticals, and recyclerJobs in SetNotedJobs, which only runs once the Jober row has
     * loaded.
     */
    private RecyclerView recyclerVerticals;
    private RecyclerView recyclerJobs;

    //PARSE ELEMENTS
    private ParseUser current_user;
    /**
     * Null until getJoberTable's callback gets a row. Every reader except SetStarsAverage checks
     * it for null, and SetStarsAverage is only called from SetReviewInfo once the null check has
     * passed.
     */
    private ParseObject jober_table;

    //FLAGS RETURNED TO THE CALLER WHEN LEAVING (set in onActivityResult)
    private boolean namePhotoChanged = false;
    /**
     * Set directly after a verticals edit (404), and after a business edit (406) only when that
     * screen returns LOCATION_CHANGED as true.
     */
    private boolean locationChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The setup steps below run in a fixed order inside one try block. If any step throws,
        // every later step is skipped. For example, a failure in SetVerticals leaves the buttons
        // without listeners and the Jober row and level never requested; the exception is only
        // logged.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        try {

            //GET CURRENT USER
            current_user = ParseUser.getCurrentUser();

            //TITLES JOBER
            SetTitles();

            //JOBER DATA
            SetPersonalData();
            SetTags();
            SetVerticals();

            //LISTENERS
            SetListeners();

            //TABLE JOBER
            getJoberTable();

            //LEVEL
            getJoberLevel();

        } catch (Exception e) {

            Log.e(TAG, e.getMessage());

        }

    }

    /**
     * Styles the header, builds the two-span motto, sets the collapsing title and installs the
     * toolbar as the action bar. Its cross icon is then reported as android.R.id.home, which
     * onOptionsItemSelected turns into goBack.
     */
    private void SetTitles() {
        //find elements
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarProfileJober);
        CollapsingToolbarLayout collapser=(CollapsingToolbarLayout) findViewById(R.id.collapserProfile);
        TextView tvLema = (TextView) findViewById(R.id.tvLema);
        TextView tvLevel = (TextView) findViewById(R.id.tvLevel);
        TextView tvLevel1 = (TextView) findViewById(R.id.tvLevel1);
        TextView tvLevel2 = (TextView) findViewById(R.id.tvLevel2);
        TextView tvLevel3 = (TextView) findViewById(R.id.tvLevel3);

        //TYPEFACE
        Typeface hurmeBd = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf");

        //apply styles
        collapser.setCollapsedTitleTypeface(hurmeBd);
        collapser.setExpandedTitleTypeface(hurmeBd);
        tvLevel1.setTypeface(hurmeBd);
        tvLevel2.setTypeface(hurmeBd);
        tvLevel3.setTypeface(hurmeBd);
        tvLevel.setTypeface(hurmeBd);

        SpannableStringBuilder spanLema = new SpannableStringBuilder(getString(R.string.profile6));
        Typeface hurmeReg1 = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        // The profile6 text is split at character 17 into two spans, each with its own regular
        // typeface instance. The string must be at least 17 characters long, or setSpan throws an
        // IndexOutOfBoundsException that ends up in onCreate's catch.
        spanLema.setSpan (new CustomTypefaceLema("",hurmeReg1), 0 , 17, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        Typeface hurmeReg2 = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        spanLema.setSpan (new CustomTypefaceLema("",hurmeReg2), 17 , spanLema.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvLema.setText(spanLema);

        //titles rest
        collapser.setTitle(getString(R.string.profile));

        toolbar.setNavigationIcon(R.mipmap.ic_cross);
        setSupportActionBar(toolbar);
    }

    /**
     * Called from onCreate and again after the personal-data edit returns (402), so it redraws the
     * name, picture and level frame from the current user each time.
     */
    private void SetPersonalData(){
        //find elements
        RelativeLayout contImage =(RelativeLayout) findViewById(R.id.contImage);
        ImageView imJober =(ImageView) findViewById(R.id.imJober);
        ImageView imMedal =(ImageView) findViewById(R.id.imMedal);
        TextView tvName =(TextView) findViewById(R.id.tvName);
        TextView tvTag =(TextView) findViewById(R.id.tvTag);

        //apply style
        Typeface hurmeBd = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf");
        tvName.setTypeface(hurmeBd);
        tvTag.setTypeface(hurmeBd);

        //fill elements
        tvName.setText(current_user.getString("Name"));

        // The tap listener is only attached when a thumbnail exists, so without one, tapping the
        // picture does nothing. The handler then opens the full "UserPic" file, not the thumbnail
        // shown here.
        if (Utils.getUserThumbnail(current_user)!= null){

            Picasso.get().load(current_user.getParseFile("Thumbnail").getUrl()).into(imJober);

            contImage.setOnClickListener(new managementButtons());

        }else{
            Picasso.get().load(R.drawable.ic_jober_default).into(imJober);
        }

        // getInt returns 0 for a missing key, so a missing Level, as well as level 1, matches no
        // case and keeps the layout's default frame with no medal. Only 2 (silver) and 3 (gold)
        // change the frame and show a medal, which is loaded with both Picasso caches bypassed.
        switch (current_user.getInt("Level")){
            case 2:
                contImage.setBackground(Utils.getDrawableSrc(mContext,R.drawable.container_circular_silver));
                Picasso.get().load(R.drawable.ic_medal_silver).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).into(imMedal);
                imMedal.setVisibility(View.VISIBLE);
                break;
            case 3:
                contImage.setBackground(Utils.getDrawableSrc(mContext,R.drawable.container_circular_gold));
                Picasso.get().load(R.drawable.ic_medal_gold).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).into(imMedal);
                imMedal.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Shows the tag container only when the "Reviews" key exists and equals 0. A user with no
     * Reviews key keeps it hidden, whereas SetReviewInfo reads the same missing key as 0 through
     * getInt.
     */
    private void SetTags(){

        if (current_user.has("Reviews") && current_user.getInt("Reviews") == 0 ){

            findViewById(R.id.contTag).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Each call adds another divider decoration, so this runs once from onCreate. Later reloads,
     * such as after a 404 result, call DownloadVerticals directly so the spacing is not doubled.
     */
    private void SetVerticals() {
        //find elements
        TextView tvVerticals=(TextView) findViewById(R.id.tvVerticals);
        recyclerVerticals=(RecyclerView) findViewById(R.id.recyclerVerticals);

        tvVerticals.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Bold.otf"));
        recyclerVerticals.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        HorizontalDivider horizontalDivider=new HorizontalDivider(mContext, R.dimen.grid_offset_job);
        recyclerVerticals.addItemDecoration(horizontalDivider);

        DownloadVerticals();

    }

    /**
     * Two chained background queries. The first collects the Type of every Task owned by the
     * current user. The second fetches the Verticales icons for those types in ascending "Order",
     * and then replaces the list's adapter.
     */
    private void DownloadVerticals(){

        //1. GET TASK TYPES OF THE USER
        ParseQuery<ParseObject> qTasks = ParseQuery.getQuery("Task");
        qTasks.whereEqualTo("User", ParseUser.getCurrentUser());
        // Only the Type column is fetched, since that is all the second query needs.
        qTasks.selectKeys(Collections.singletonList("Type"));

        qTasks.findInBackground((jobs, eTasks) ->{

            if (eTasks == null) {

                // The list may repeat a type when the user has several tasks of it. The second
                // query matches Verticales rows whose Type is in the list, so repeats do not add
                // duplicate icons. With no tasks the list is empty, no row matches, and the
                // adapter gets only the trailing add marker.
                List<String> types= new ArrayList<>();
                for (int i = 0; i < jobs.size(); i++) {

                    ParseObject job=jobs.get(i);

                    types.add(job.getString("Type"));
                }

                //2. GET VERTICALS ICONS
                ParseQuery<ParseObject> qVerticals = ParseQuery.getQuery("Verticales");
                qVerticals.selectKeys(Collections.singletonList("Icon"));
                qVerticals.whereContainedIn( "Type", types);
                qVerticals.orderByAscending("Order");
                // Restricting to rows that have an Icon is what lets the loop below call getUrl on
                // getParseFile("Icon") without a null check.
                qVerticals.whereExists("Icon");

                qVerticals.findInBackground((icons, eIcons) ->{
                    if (eIcons == null) {

                        ArrayList<String> urlIcons=new ArrayList<>();

                        for (int i = 0; i < icons.size(); i++) {

                            ParseObject icon=icons.get(i);

                            urlIcons.add(icon.getParseFile("Icon").getUrl());

                        }

                        //add the last button
                        urlIcons.add("ADD_VERTICAL");

                        // A new adapter is built on each successful reload. When either query
                        // fails the error is only logged and the list keeps its previous adapter,
                        // or none at the first load.
                        AdapterHorizontalVerticals adapter=new AdapterHorizontalVerticals(mContext, urlIcons);
                        recyclerVerticals.setAdapter(adapter);

                    }else{

                        // The first query succeeded but the icon query failed, so the list is not
                        // refreshed.
                        Log.e(TAG, "SetVerticals:queryVerticals: " + eIcons.getMessage());
                    }

                });

            }else {

                Log.e(TAG, "SetVerticals:queryTasks: " + eTasks.getMessage());

            }

        });

    }

    /**
     * Applies the regular typeface to every action button and gives each its own managementButtons
     * instance. That class picks the action from the clicked view's id, so one dispatcher serves
     * all of them.
     */
    private void SetListeners(){

        //declare elements
        Button btPersonal=(Button) findViewById(R.id.btPersonal);
        Button btLevel=(Button) findViewById(R.id.btLevel);
        RelativeLayout contLevel =(RelativeLayout) findViewById(R.id.contLevel);
        Button btDescription=(Button) findViewById(R.id.btDescription);
        Button btBusiness=(Button) findViewById(R.id.btBusiness);
        Button btVerticals=(Button) findViewById(R.id.btVerticals);
        Button btReviews=(Button) findViewById(R.id.btReviews);
        Button btJobs=(Button) findViewById(R.id.btJobs);

        //Typeface elements
        Typeface hurmeRg = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        btLevel.setTypeface(hurmeRg);
        btPersonal.setTypeface(hurmeRg);
        btDescription.setTypeface(hurmeRg);
        btBusiness.setTypeface(hurmeRg);
        btVerticals.setTypeface(hurmeRg);
        btReviews.setTypeface(hurmeRg);
        btJobs.setTypeface(hurmeRg);

        //set listeners
        btPersonal.setOnClickListener(new managementButtons());
        btLevel.setOnClickListener(new managementButtons());
        contLevel.setOnClickListener(new managementButtons());
        btDescription.setOnClickListener(new managementButtons());
        btBusiness.setOnClickListener(new managementButtons());
        btVerticals.setOnClickListener(new managementButtons());
        btReviews.setOnClickListener(new managementButtons());
        btJobs.setOnClickListener(new managementButtons());

    }

    /**
     * Shows a non-cancelable spinner and looks up the Jober row that points at the current user.
     * The spinner is dismissed by SetJoberTable on success, by generateJoberTable after its save,
     * or here on any other error.
     */
    private void getJoberTable() {

        ProgressDialog progress= new ProgressDialog(this);
        progress.setIndeterminate(true);
        progress.setMessage(getString(R.string.messageLoading));
        progress.setCancelable(false);
        progress.show();

        //Download Jober table information
        ParseQuery<ParseObject> qJober = ParseQuery.getQuery("Jober");
        qJober.whereEqualTo("Jober", current_user);
        // This is where jober_table is first loaded (onActivityResult refetches it after an edit).
        // Everything built from it (description, business info, stars, photos) is filled in only
        // from this callback or after generateJoberTable has saved a new row and queried again.
        qJober.getFirstInBackground((jober, error) -> {

            if (error == null) {
                if (jober!=null) {
                    jober_table = jober;
                    SetJoberTable(progress);
                }
            }else {

                //If does not exist jober table
                if (error.getCode() == ParseException.OBJECT_NOT_FOUND) {
                    generateJoberTable(progress);
                } else if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                // Logged on every error path, including the not-found case that goes on to create
                // the row.
                Log.e(TAG, "DownloadJoberTable: " + error.getMessage());
            }

        });

    }

    //If does not exist create the table and put the elements
    private void generateJoberTable(ProgressDialog progress){

        //create Jober table
        ParseObject jober = new ParseObject("Jober");
        jober.put("Jober", ParseUser.getCurrentUser());
        jober.put("Reviews1Stars", 0);
        jober.put("Reviews2Stars", 0);
        jober.put("Reviews3Stars", 0);
        jober.put("Reviews4Stars", 0);
        jober.put("Reviews5Stars", 0);

        jober.saveInBackground(e -> {
            if (e == null) {
                // After a successful save the row is queried again instead of being used directly.
                // That call opens a second spinner, while the one passed in is dismissed a few
                // lines below.
                getJoberTable();

            } else {
                Log.e(TAG, "generateJoberTable: " + e.toString());
                // On failure the user sees a toast and nothing retries, so jober_table stays null
                // and the description, business, stars and photos sections are never filled.
                Toast.makeText(getApplicationContext(), getString(R.string.error1), Toast.LENGTH_LONG).show();
            }

            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        });

    }

    /**
     * Fills every section that depends on jober_table, in this order, and only then closes the
     * loading spinner. The user therefore cannot interact until all four sections are drawn.
     */
    private void SetJoberTable(ProgressDialog progress){
        //SET ALL INFORMATION OF JOBERS TABLE
        SetDescription();
        SetJoberInfo();
        SetReviewInfo();
        SetNotedJobs();

        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }

    }

    /**
     * Switches between the filled "About me" block and the prompt that asks the user to add a
     * description. It is called on the first load and after a description edit (403), so both
     * branches set all three visibilities explicitly.
     */
    private void SetDescription(){
        //find elements
        TextView tvDescription =(TextView)  findViewById(R.id.tvDescription);
        Button btDescription =(Button) findViewById(R.id.btDescription);
        LinearLayout contDescription =(LinearLayout) findViewById(R.id.contDescription);
        LinearLayout contDescriptionAdd =(LinearLayout) findViewById(R.id.contDescriptionAdd);

        //apply styles
        tvDescription.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf"));

        //fill elements
        if (jober_table != null && jober_table.has("Description")) {
            TextView tvDescription1 =(TextView) findViewById(R.id.tvDescription1);
            TextView tvDescription2 =(TextView) findViewById(R.id.tvDescription2);
            LinearLayout contDescriptionSee=(LinearLayout) findViewById(R.id.contDescriptionSee);
            tvDescription1.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf"));
            tvDescription2.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf"));

            tvDescription1.setText(jober_table.getString("Description"));

            //set "read more" label if three lines are finished
            tvDescription1.post(new Runnable() {
                @Override
                public void run() {
                    // Past the maximum number of lines we want to display.
                    if(tvDescription1.getLineCount() > 3 ){
                        contDescriptionSee.setVisibility(View.VISIBLE);
                        contDescriptionSee.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // A very large maxLines in effect removes the cap, so the full
                                // description is shown.
                                tvDescription1.setMaxLines(999999999);
                                tvDescription2.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });

            btDescription.setVisibility(View.VISIBLE);
            contDescription.setVisibility(View.VISIBLE);
            contDescriptionAdd.setVisibility(View.GONE);
        }else{

            //if jober does not have been set the description show other screen to ask him to put description
            TextView tvDescriptionAdd =(TextView) findViewById(R.id.tvDescriptionAdd);
            Button btDescriptionAdd =(Button) findViewById(R.id.btDescriptionAdd);

            tvDescriptionAdd.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf"));
            btDescriptionAdd.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf"));

            btDescription.setVisibility(View.GONE);
            contDescription.setVisibility(View.GONE);
            contDescriptionAdd.setVisibility(View.VISIBLE);
            // The add button shares the description edit screen and request code 403 with
            // btDescription.
            btDescriptionAdd.setOnClickListener(new managementButtons());

        }

    }

    private void SetJoberInfo(){
        // hide starts true and becomes false as soon as any field other than the phone is missing.
        // When that happens, the "add business info" prompt is shown; otherwise it is hidden, so
        // calling this again after an edit (request 406) updates it.
        boolean hide=true;

        //find elements
        TextView tvBusiness =(TextView) findViewById(R.id.tvBusiness);

        TextView tvPhone1 =(TextView) findViewById(R.id.tvPhone1);
        TextView tvPhone2 =(TextView) findViewById(R.id.tvPhone2);

        TextView tvEmail1 =(TextView) findViewById(R.id.tvEmail1);
        TextView tvEmail2 =(TextView) findViewById(R.id.tvEmail2);

        TextView tvWorkZone1 =(TextView) findViewById(R.id.tvWorkZone1);
        TextView tvWorkZone2 =(TextView) findViewById(R.id.tvWorkZone2);

        TextView tvDisplacementPrice1 =(TextView) findViewById(R.id.tvDisplacementPrice1);
        TextView tvDisplacementPrice2 =(TextView) findViewById(R.id.tvDisplacementPrice2);

        TextView tvYearsExperience1 =(TextView) findViewById(R.id.tvYearsExperience1);
        TextView tvYearsExperience2 =(TextView) findViewById(R.id.tvYearsExperience2);

        TextView tvNEmployees1 =(TextView) findViewById(R.id.tvNEmployees1);
        TextView tvNEmployees2 =(TextView) findViewById(R.id.tvNEmployees2);

        //styles
        Typeface hurmeRg = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvPhone1.setTypeface(hurmeRg);
        tvPhone2.setTypeface(hurmeRg);

        tvEmail1.setTypeface(hurmeRg);
        tvEmail2.setTypeface(hurmeRg);

        tvWorkZone1.setTypeface(hurmeRg);
        tvWorkZone2.setTypeface(hurmeRg);

        tvDisplacementPrice1.setTypeface(hurmeRg);
        tvDisplacementPrice2.setTypeface(hurmeRg);

        tvYearsExperience1.setTypeface(hurmeRg);
        tvYearsExperience2.setTypeface(hurmeRg);

        tvNEmployees1.setTypeface(hurmeRg);
        tvNEmployees2.setTypeface(hurmeRg);

        tvBusiness.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf"));

        //fill elements

        //a missing phone does not show the "add business info" container
        if (current_user.has("Phone")) {
            tvPhone2.setText(current_user.getString("Phone"));
            tvPhone2.setTextColor(ContextCompat.getColor(mContext, R.color.blackJobin));
            tvPhone2.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf"));
        }

        // Presence is checked on the "email" key, but the text comes from getEmail. A missing
        // email keeps the default text and marks the section as incomplete.
        if (current_user.has("email")) {

            tvEmail2.setText(current_user.getEmail());
            tvEmail2.setTextColor(ContextCompat.getColor(mContext, R.color.blackJobin));
            tvEmail2.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf"));
        }else {
            hide = false;
        }

        if (current_user.has("Location")) {

            // The stored geo point is turned into a readable address by MapsAPI, passing this
            // screen's log tag.
            tvWorkZone2.setText(MapsAPI.getCompleteAddressString(current_user.getParseGeoPoint("Location").getLatitude(), current_user.getParseGeoPoint("Location").getLongitude(),TAG));
            tvWorkZone2.setTextColor(ContextCompat.getColor(mContext, R.color.blackJobin));
            tvWorkZone2.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf"));

        }else {
            hide = false;
        }

        if (jober_table != null && jober_table.has("DisplacementPrice")) {

            // 0 shows the "free" string; any other value is shown in euros, so 15 becomes "15€".
            if(jober_table.getInt("DisplacementPrice")==0){

                tvDisplacementPrice2.setText(R.string.free);

            }else{

                tvDisplacementPrice2.setText(String.format("%s€",String.valueOf(jober_table.getInt("DisplacementPrice"))));

            }

            tvDisplacementPrice2.setTextColor(ContextCompat.getColor(mContext, R.color.blackJobin));
            tvDisplacementPrice2.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf"));

        }else {
            hide = false;
        }

        if (jober_table != null && jober_table.has("ExperienceYears")) {

            // The years are shown with a fixed Spanish suffix, so 3 becomes "3 años".
            tvYearsExperience2.setText(String.format("%s años", String.valueOf(jober_table.getInt("ExperienceYears"))));
            tvYearsExperience2.setTextColor(ContextCompat.getColor(mContext, R.color.blackJobin));
            tvYearsExperience2.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf"));

        }else {
            hide = false;
        }

        if (jober_table != null && jober_table.has("EmployeesNumber")) {

            // 0 shows the business6 string; any other value gets an "approximately" suffix, so 12
            // becomes "12 aproximadamente".
            if(jober_table.getInt("EmployeesNumber")==0){

                tvNEmployees2.setText(R.string.business6);

            }else{

                tvNEmployees2.setText(String.format("%s aproximadamente", String.valueOf(jober_table.getInt("EmployeesNumber"))));

            }

            tvNEmployees2.setTextColor(ContextCompat.getColor(mContext, R.color.blackJobin));
            tvNEmployees2.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf"));

        }else {
            hide = false;
        }

        LinearLayout contBusinessAdd=(LinearLayout)findViewById(R.id.contBusinessAdd);

        // Example: with email, location and all three Jober fields present, hide stays true and
        // the prompt is hidden. With ExperienceYears missing, the prompt is shown while the other
        // fields still display their values.
        if (!hide){

            TextView tvBusinessAdd1=(TextView)findViewById(R.id.tvBusinessAdd1);
            TextView tvBusinessAdd2=(TextView)findViewById(R.id.tvBusinessAdd2);
            Button btBusinessAdd=(Button) findViewById(R.id.btBusinessAdd);

            tvBusinessAdd1.setTypeface(hurmeRg);
            btBusinessAdd.setTypeface(hurmeRg);
            tvBusinessAdd2.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf"));

            contBusinessAdd.setVisibility(View.VISIBLE);
            // The add button shares the business edit screen and request code 406 with btBusiness.
            btBusinessAdd.setOnClickListener(new managementButtons());

        }else{
            contBusinessAdd.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the user's "Reviews" count, which getInt reads as 0 when the key is missing. At 0 it
     * shows the no-reviews prompt and leaves the stars hidden. Above 0 it reveals the reviews
     * button, loads the newest review and shows the stars. The star bars are drawn in both cases.
     */
    private void SetReviewInfo(){

        //find elements
        TextView tvReviews =(TextView) findViewById(R.id.tvReviews);
        Button btReviews =(Button) findViewById(R.id.btReviews);

        //styles
        tvReviews.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf"));

        int reviews = current_user.getInt("Reviews");

        //manage the no reviews container
        if (reviews == 0) {

            LinearLayout contReviewAdd=(LinearLayout)findViewById(R.id.contReviewAdd);

            //set the layout of the "i don't have reviews" container
            TextView tvReviewAdd1=(TextView)findViewById(R.id.tvReviewAdd1);
            TextView tvReviewAdd2=(TextView)findViewById(R.id.tvReviewAdd2);

            tvReviewAdd1.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf"));
            tvReviewAdd2.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf"));

            contReviewAdd.setVisibility(View.VISIBLE);

            // Still called with see=false so the count labels and points text are filled and the
            // read link gets its listener, even though the star row stays hidden.
            SetStars(reviews, false);

        }else{

            btReviews.setVisibility(View.VISIBLE);

            DownloadReview();

            SetStars(reviews, true);

        }

        //----STARS AVERAGE----
        if (jober_table != null) {
            SetStarsAverage(reviews);
        }
    }

    /**
     * Fetches the newest review of this user by createdAt. Only the listed fields are selected,
     * including the author's username and Name and the job's Title, which is why User and Job are
     * included as nested objects.
     */
    private void DownloadReview() {

        ParseQuery<ParseObject> qReview= ParseQuery.getQuery("Review");
        qReview.whereEqualTo("Jober", current_user);

        qReview.selectKeys(Arrays.asList("User.username", "User.Name", "Job.Title", "createdAt", "Text", "Stars", "Response"));
        qReview.include("User");
        qReview.include("Job");

        qReview.orderByDescending("createdAt");
        qReview.getFirstInBackground((review, eReview) -> {

            if (eReview == null) {

                // SetReview dereferences both the Job and User pointers. A review missing either
                // one is only logged, and the review card stays hidden.
                if(review.getParseObject("Job")==null){

                    Log.e(TAG,"Job NULL:review ID: "+ review.getObjectId());

                }else if(review.getParseUser("User")==null){

                    Log.e(TAG,"User NULL:review ID: "+ review.getObjectId());

                }else{

                    LinearLayout contItemReview=(LinearLayout) findViewById(R.id.contItemReview);
                    contItemReview.setVisibility(View.VISIBLE);
                    SetReview(review);

                }

            }else {

                // Also reached when the user has no Review rows at all; the card then stays
                // hidden.
                Log.e(TAG, "DownloadReview: " + eReview.getMessage());
            }

        });

    }

    /**
     * Fills the review card from a review whose User and Job have already been checked as non-null
     * by DownloadReview. It also shows the owner's reply when there is one, and hides the
     * separator view with id line.
     */
    private void SetReview(ParseObject review) {

        //find elements
        TextView tvNameJob=(TextView)findViewById(R.id.tvNameJob);
        TextView tvNameJober=(TextView)findViewById(R.id.tvNameJober);
        TextView tvDayReview=(TextView)findViewById(R.id.tvDayReview);
        RatingBar ratingBarJob=(RatingBar) findViewById(R.id.ratingBarJob);
        TextView tvTextReview=(TextView) findViewById(R.id.tvTextReview);
        LinearLayout contAnswer=(LinearLayout) findViewById(R.id.contAnswer);
        TextView tvAnswer1=(TextView) findViewById(R.id.tvAnswer1);
        TextView tvAnswer2=(TextView) findViewById(R.id.tvAnswer2);

        //styles
        Typeface hurmeRg1 = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvNameJob.setTypeface(hurmeRg1);
        tvAnswer1.setTypeface(hurmeRg1);

        Typeface hurmeRg2 = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvNameJober.setTypeface(hurmeRg2);
        tvDayReview.setTypeface(hurmeRg2);
        tvTextReview.setTypeface(hurmeRg2);
        tvAnswer2.setTypeface(hurmeRg2);

        //fill elements
        tvNameJober.setText(review.getParseUser("User").getString("Name"));
        tvNameJob.setText(review.getParseObject("Job").getString("Title"));
        tvTextReview.setText(review.getString("Text"));
        // The creation date is formatted by DateUtils.getTimeKindForm and prefixed with a middle
        // dot.
        tvDayReview.setText(String.format("· %s", DateUtils.getTimeKindForm(review.getCreatedAt())));
        ratingBarJob.setRating(review.getInt("Stars"));

        //show the answer
        if (review.has("Response") && !review.getString("Response").equals("")){

            contAnswer.setVisibility(View.VISIBLE);
            tvAnswer2.setText(review.getString("Response"));

        }

        //delete line
        findViewById(R.id.line).setVisibility(View.GONE);
    }

    /**
     * Fills the review count and average points labels. The see flag controls whether the rounded
     * star bar and the first points label are made visible; when it is false they keep their
     * layout visibility.
     */
    private void SetStars(int reviews, boolean see ) {

        //find elements
        LinearLayout containerStars=(LinearLayout)findViewById(R.id.containerStars);
        TextView tvItemReview=(TextView)findViewById(R.id.tvItemReview);
        TextView tvPoints1=(TextView)findViewById(R.id.tvPoints1);
        TextView tvNReviews1=(TextView)findViewById(R.id.tvNReviews1);
        TextView tvPoints2=(TextView)findViewById(R.id.tvPoints2);
        TextView tvNReviews2=(TextView)findViewById(R.id.tvNReviews2);
        RatingBar starsJober=(RatingBar)findViewById(R.id.starsJober);

        //styles
        Typeface hurmeBd = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf");
        tvPoints1.setTypeface(hurmeBd);
        tvPoints2.setTypeface(hurmeBd);

        Typeface hurmeRg = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvNReviews1.setTypeface(hurmeRg);
        tvNReviews2.setTypeface(hurmeRg);

        tvItemReview.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf"));

        //fill elements
        if (reviews == 1){
            tvNReviews1.setText(String.format("%s Valoración", String.valueOf(reviews)));
            tvNReviews2.setText(String.format("%s Valoración", String.valueOf(reviews)));
            tvItemReview.setText(String.format("Leer %s valoración", String.valueOf(reviews)));

        }else {

            tvNReviews1.setText(String.format("%s Valoraciones", String.valueOf(reviews)));
            tvNReviews2.setText(String.format("%s Valoraciones", String.valueOf(reviews)));
            tvItemReview.setText(String.format("Leer %s valoraciones", String.valueOf(reviews)));
        }

        // "Points" is shown as a double exactly as stored, so 4.5 becomes "4.5", and a missing key
        // shows "0.0".
        tvPoints1.setText(String.valueOf(current_user.getDouble("Points")));
        tvPoints2.setText(String.valueOf(current_user.getDouble("Points")));

        //manage if have reviews to see the others
        if (see) {
            tvPoints1.setVisibility(View.VISIBLE);
            containerStars.setVisibility(View.VISIBLE);
            // Math.round gives whole stars only: 4.5 rounds to 5 and 4.4 to 4.
            starsJober.setRating(Math.round(current_user.getDouble("Points")));
        }

        tvItemReview.setOnClickListener(new managementButtons());
    }

    /**
     * Sizes five pairs of bar views, one pair per star value. For each pair, the first view's
     * weight is the calculateAverageReview result for that star's counter and the second view gets
     * 1 minus that value. A result of 0.25, for example, gives weights 0.25 and 0.75, so the two
     * views split their shared weighted space one to three.
     */
    private void SetStarsAverage(int reviews){

        //find elements
        TextView tvStar51  =(TextView)findViewById(R.id.tvStar5);
        View progress51=(View) findViewById(R.id.progress51);
        View progress52=(View) findViewById(R.id.progress52);
        TextView tvStar41  =(TextView)findViewById(R.id.tvStar4);
        View progress41=(View) findViewById(R.id.progress41);
        View progress42=(View) findViewById(R.id.progress42);
        TextView tvStar31  =(TextView)findViewById(R.id.tvStar3);
        View progress31=(View) findViewById(R.id.progress31);
        View progress32=(View) findViewById(R.id.progress32);
        TextView tvStar21  =(TextView)findViewById(R.id.tvStar2);
        View progress21=(View) findViewById(R.id.progress21);
        View progress22=(View) findViewById(R.id.progress22);
        TextView tvStar11  =(TextView)findViewById(R.id.tvStar1);
        View progress11=(View) findViewById(R.id.progress11);
        View progress12=(View) findViewById(R.id.progress12);

        //styles
        Typeface hurmeRg1 = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvStar51.setTypeface(hurmeRg1);
        tvStar41.setTypeface(hurmeRg1);
        tvStar31.setTypeface(hurmeRg1);
        tvStar21.setTypeface(hurmeRg1);
        tvStar11.setTypeface(hurmeRg1);

        //set the width of the bars
        LinearLayout.LayoutParams param51=(LinearLayout.LayoutParams) progress51.getLayoutParams();
        // Reads the five counters that generateJoberTable creates at 0. getInt returns 0 for any
        // counter missing on an older row.
        param51.weight=es.jalberen.jobinpro.resources.Number.calculateAverageReview(jober_table.getInt("Reviews5Stars"), reviews);

        LinearLayout.LayoutParams param52=(LinearLayout.LayoutParams) progress52.getLayoutParams();
        param52.weight= 1 - es.jalberen.jobinpro.resources.Number.calculateAverageReview(jober_table.getInt("Reviews5Stars"), reviews);

        LinearLayout.LayoutParams param41=(LinearLayout.LayoutParams) progress41.getLayoutParams();
        param41.weight=es.jalberen.jobinpro.resources.Number.calculateAverageReview(jober_table.getInt("Reviews4Stars"), reviews);

        LinearLayout.LayoutParams param42=(LinearLayout.LayoutParams) progress42.getLayoutParams();
        param42.weight= 1 - es.jalberen.jobinpro.resources.Number.calculateAverageReview(jober_table.getInt("Reviews4Stars"), reviews);

        LinearLayout.LayoutParams param31=(LinearLayout.LayoutParams) progress31.getLayoutParams();
        param31.weight=es.jalberen.jobinpro.resources.Number.calculateAverageReview(jober_table.getInt("Reviews3Stars"), reviews);

        LinearLayout.LayoutParams param32=(LinearLayout.LayoutParams) progress32.getLayoutParams();
        param32.weight= 1 - es.jalberen.jobinpro.resources.Number.calculateAverageReview(jober_table.getInt("Reviews3Stars"), reviews);

        LinearLayout.LayoutParams param21=(LinearLayout.LayoutParams) progress21.getLayoutParams();
        param21.weight=es.jalberen.jobinpro.resources.Number.calculateAverageReview(jober_table.getInt("Reviews2Stars"), reviews);

        LinearLayout.LayoutParams param22=(LinearLayout.LayoutParams) progress22.getLayoutParams();
        param22.weight= 1 - es.jalberen.jobinpro.resources.Number.calculateAverageReview(jober_table.getInt("Reviews2Stars"), reviews);

        LinearLayout.LayoutParams param11=(LinearLayout.LayoutParams) progress11.getLayoutParams();
        param11.weight=es.jalberen.jobinpro.resources.Number.calculateAverageReview(jober_table.getInt("Reviews1Stars"), reviews);

        LinearLayout.LayoutParams param12=(LinearLayout.LayoutParams) progress12.getLayoutParams();
        param12.weight= 1 - es.jalberen.jobinpro.resources.Number.calculateAverageReview(jober_table.getInt("Reviews1Stars"), reviews);

    }

    /**
     * Prepares the horizontal job-photos list, then fills it. This runs once per Jober load, and
     * after a photos edit (405) only setPhotos is called again, so the divider decoration is not
     * added twice.
     */
    private void SetNotedJobs(){

        //find elements
        TextView tvJobs=(TextView) findViewById(R.id.tvJobs);
        recyclerJobs=(RecyclerView) findViewById(R.id.recyclerJobs);

        tvJobs.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Bold.otf"));
        recyclerJobs.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        HorizontalDivider horizontalDivider=new HorizontalDivider(mContext, R.dimen.grid_offset_job);
        recyclerJobs.addItemDecoration(horizontalDivider);

        setPhotos();

    }

    /**
     * Rebuilds the job-photos adapter from the Jober row's "JobsImages" list, adding marker
     * strings for the add and empty tiles. It also switches between the photo list with its edit
     * button and the "no noted jobs" prompt.
     */
    private void setPhotos(){

        ArrayList<String> photos=new ArrayList<>();

        LinearLayout contJobsAdd=(LinearLayout) findViewById(R.id.contJobsAdd);

        if (jober_table != null && jober_table.has("JobsImages") && jober_table.getList("JobsImages").size() > 0){

            Button btJobs=(Button) findViewById(R.id.btJobs);

            for (int i = 0; i<jober_table.getList("JobsImages").size();i++){

                // Each list element is expected to be a ParseFile and is cast as such; only its
                // URL goes to the adapter.
                photos.add(((ParseFile)jober_table.getList("JobsImages").get(i)).getUrl());

            }

            // The add tile is appended only while there are fewer than 9 photos. For example, 8
            // photos give 9 items ending in ADD_PHOTO, while 9 photos give exactly 9 items with no
            // add tile.
            if (photos.size() < 9) {

                photos.add("ADD_PHOTO");

            }

            //adapt layout to the content
            contJobsAdd.setVisibility(View.GONE);
            btJobs.setVisibility(View.VISIBLE);

        }else{

            // With no photos, or no Jober row, the list gets an empty-photo marker followed by the
            // add marker, so it always shows two tiles.
            photos.add("EMPTY_PHOTO");
            photos.add("ADD_PHOTO");

            //set the layout of the "i don't have jobs noted" container
            TextView tvJobsAdd1=(TextView)findViewById(R.id.tvJobsAdd1);
            TextView tvJobsAdd2=(TextView)findViewById(R.id.tvJobsAdd2);
            Button btJobsAdd=(Button)findViewById(R.id.btJobsAdd);

            tvJobsAdd2.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf"));

            tvJobsAdd1.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf"));
            btJobsAdd.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf"));

            contJobsAdd.setVisibility(View.VISIBLE);

            // The prompt button shares the photos edit screen and request code 405 with btJobs.
            btJobsAdd.setOnClickListener(new managementButtons());

        }

        AdapterHorizontalPhotos adapter=new AdapterHorizontalPhotos(mContext, photos);
        recyclerJobs.setAdapter(adapter);

    }

    private void getJoberLevel(){

        ParseQuery<ParseObject> qCertification = ParseQuery.getQuery("Certification");
        qCertification.whereEqualTo("User",current_user);
        // Only Level and State are fetched, which is all SetJoberLevel reads.
        qCertification.selectKeys(Arrays.asList("Level", "State"));

        // When no certification exists, getFirstInBackground hands back a null object, and
        // SetJoberLevel treats that as "no certification yet" and marks level 1. Other errors are
        // only logged.
        qCertification.getFirstInBackground((certification, e) -> {
            if (e == null || e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                SetJoberLevel(certification);
            } else {
                Log.e(TAG, "getJoberLevel: " + e.getMessage());
            }
        });

    }

    /**
     * Draws the three-step level track, with a "you" marker, the connecting lines, and a status
     * icon on the next step. The three markers are hidden first, so a reload after 1400 starts
     * from a clean track.
     */
    private void SetJoberLevel(ParseObject lastCertification){

        //find elements
        View line1 = findViewById(R.id.line1);
        View line2 = findViewById(R.id.line2);

        ImageView imTop1=(ImageView) findViewById(R.id.imTop1);
        ImageView imTop2=(ImageView) findViewById(R.id.imTop2);
        ImageView imTop3=(ImageView) findViewById(R.id.imTop3);
        ImageView[] imTops = {imTop1, imTop2, imTop3};

        for (ImageView imTop :imTops){

            imTop.setVisibility(View.INVISIBLE);

        }

        if (lastCertification!=null) {

            int level;

            if (lastCertification.has("Level")) {
                //if is the last level unlocked set until level unlock
                level = lastCertification.getInt("Level");
            }else {
                //If is the first It is assigned level 1 By default
                level = 1;
            }

            // The level must be 1 to 3, because it indexes the three markers directly. A
            // certification without a Level counts as 1.
            imTops[level - 1].setVisibility(View.VISIBLE);
            Picasso.get().load(R.drawable.ic_you).into(imTops[level - 1]);

            //fill lines
            switch (level) {
                case 1:
                    line1.setBackgroundResource(R.drawable.line_dash_background_fill);
                    line2.setBackgroundResource(R.drawable.line_dash_background_fill);
                    break;
                case 2:
                    line1.setBackgroundResource(R.drawable.line_silver);
                    line2.setBackgroundResource(R.drawable.line_dash_background_fill);
                    break;
                case 3:
                    line1.setBackgroundResource(R.drawable.line_silver);
                    line2.setBackgroundResource(R.drawable.line_silver);
                    break;
            }

            //detect if the certification has been approved or not
            if (level != 3) {

                imTops[level].setVisibility(View.VISIBLE);
                //get if the certification is pending to show the app a clock on the level in which you are realizing
                switch (lastCertification.getString("State")) {
                    case "pending":
                        Picasso.get().load(R.drawable.ic_clock_silver).into(imTops[level]);
                        break;
                    case "rejected":
                        Picasso.get().load(R.drawable.ic_alert).into(imTops[level]);
                        break;
                }

            }
        }else{

            // With no certification the user is placed on the first step, and the lines keep their
            // current backgrounds.
            imTop1.setVisibility(View.VISIBLE);
            Picasso.get().load(R.drawable.ic_you).into(imTop1);

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's cross icon reaches this handler as home, so it leaves through
                // goBack and returns the change flags like the back key does.
                goBack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // The edit screens save their own copy of the Jober row, so it is loaded again in the
            // background and the edited section is refreshed once it arrives.
            if (jober_table != null && (requestCode == 403 || requestCode == 405 || requestCode == 406)) {
                jober_table.fetchInBackground((fetched, e) -> {
                    if (e != null) {
                        Log.e(TAG, "onActivityResult:fetch: " + e.getMessage());
                        return;
                    }
                    // For 403, 405 and 406 the section is drawn twice: once right away by the
                    // branches below, using the row as currently held, and again here once the
                    // fetch completes.
                    if (requestCode == 403) {
                        SetDescription();
                    } else if (requestCode == 405) {
                        setPhotos();
                    } else {
                        SetJoberInfo();
                    }
                });
            }
            // 402 redraws the name, picture and level frame from the current user, and flags the
            // change for the caller.
            if (requestCode == 402){

                //change description of personal data
                SetPersonalData();

                namePhotoChanged = true;

            }else if (requestCode == 403) {

                //change the description of "About me" and show the good layout
                SetDescription();

            }else if(requestCode == 404){

                //reload the list of verticals
                DownloadVerticals();

                // A verticals edit always marks the location as changed, whatever was edited.
                locationChanged = true;

            }else if(requestCode == 405){

                //reload the list last photos of jobs saved
                setPhotos();

            }else if(requestCode == 406){

                //REST OF INFORMATION
                SetJoberInfo();

                // Only the business edit screen's LOCATION_CHANGED extra decides whether this flag
                // is set after a 406 result.
                if (data.getBooleanExtra("LOCATION_CHANGED", false)){
                    locationChanged = true;
                }

            }else if (requestCode == 1400) {
                //reload information of levels
                getJoberLevel();
            }
        }

    }

    @Override
    public void onBackPressed(){
        goBack();
    }

    /**
     * Reuses the launching intent as the result. A result is set only when a flag is true, and
     * then both extras are sent, for example NAME_PHOTO_CHANGED false with LOCATION_CHANGED true.
     * Otherwise the activity finishes with the default RESULT_CANCELED.
     */
    private void goBack(){

        Intent intent = getIntent();

        if (namePhotoChanged || locationChanged) {

            intent.putExtra("NAME_PHOTO_CHANGED", namePhotoChanged);
            intent.putExtra("LOCATION_CHANGED", locationChanged);
            setResult(RESULT_OK, intent);

        }

        finish();
    }

    /**
     * One click handler for the whole screen, chosen by view id. An edit button and its matching
     * "add" prompt button open the same screen with the same request code. The level and reviews
     * screens are opened without a request code, so returning from them refreshes nothing.
     */
    private class managementButtons implements View.OnClickListener {

        //DEFINE THE ACTION FOR EACH BUTTON THAT HAS
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.btPersonal: {

                    Intent ModifyPersonal = new Intent(mContext, ModifyPersonalActivity.class);
                    startActivityForResult(ModifyPersonal, 402);

                    break;
                }
                case R.id.btDescription:
                case R.id.btDescriptionAdd: {

                    Intent ModifyDescription = new Intent(mContext, ModifyDescriptionActivity.class);
                    startActivityForResult(ModifyDescription, 403);

                    break;
                }
                case R.id.btBusiness:
                case R.id.btBusinessAdd:{
                    Intent ModifyBusiness = new Intent(mContext, ModifyBusinessActivity.class);
                    startActivityForResult(ModifyBusiness, 406);

                    break;
                }

                case R.id.btJobs:
                case R.id.btJobsAdd:{

                    Intent modifyNotedJobs = new Intent(mContext, ModifyNotedJobsActivity.class);
                    startActivityForResult(modifyNotedJobs, 405);

                    break;
                }

                case R.id.btVerticals:{
                    Intent ModifyVerticals = new Intent(mContext, ModifyVerticalsActivity.class);

                    startActivityForResult(ModifyVerticals, 404);

                    break;
                }

                case R.id.btLevel:{

                    Intent certificationMainActivity = new Intent(mContext, LevelActivity.class);

                    startActivity(certificationMainActivity);
                    break;
                }

                case R.id.btReviews:
                case R.id.tvItemReview:{

                    Intent reviewsActivity = new Intent(mContext, ReviewsActivity.class);
                    startActivity(reviewsActivity);

                    break;
                }

                case R.id.contImage:{

                    // Opens the image viewer with a one-element URL list of the full "UserPic"
                    // under "URL". Without that file, the tap does nothing.
                    if(current_user.has("UserPic") && current_user.getParseFile("UserPic")!=null){

                        Intent intent= new Intent(mContext, ImageActivity.class);

                        ArrayList<String> urls=new ArrayList<>();
                        urls.add(current_user.getParseFile("UserPic").getUrl());
                        intent.putExtra("URL", urls);

                        startActivity(intent);

                    }

                    break;
                }
                case R.id.contLevel:{
                    // Certification opens only below level 2, including users with no Level key,
                    // who read as 0. At levels 2 and 3 the tap does nothing.
                    if(current_user.getInt("Level")<2){

                        Intent certificationMainActivity = new Intent(mContext, CertificationMainActivity.class);

                        startActivityForResult(certificationMainActivity, 1400);

                    }

                    break;
                }

            }

        }

    }

}
