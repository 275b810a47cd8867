/*
 * Runs the home screen of the app, which lists open jobs, holds a side drawer for navigation and
 * shows the user's credits and message badges. It implements HomeContract.View, so the
 * HomePresenter decides what to load and calls back into the set*, goTo*, prompt* and track*
 * methods here to update the screen. On creation it also chains two background Parse queries that
 * build taskList, marking each active vertical as on or off for the current user. The flags
 * startToOpen and startToBuy stop a double tap from opening or buying twice. The lifecycle methods
 * write HomeInstance and HomeOpen to the default SharedPreferences, so that state is stored
 * outside the activity.
 */
package es.jalberen.jobinpro.home;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.adapters.AdapterListJobOpen;
import es.jalberen.jobinpro.advantages.AdvantagesActivity;
import es.jalberen.jobinpro.bid.BidActivity;
import es.jalberen.jobinpro.chat.ChatMainActivity;
import es.jalberen.jobinpro.configuration.ConfigurationActivity;
import es.jalberen.jobinpro.configuration.HelpActivity;
import es.jalberen.jobinpro.configuration.wallet.WalletActivity;
import es.jalberen.jobinpro.data.SashidoData;
import es.jalberen.jobinpro.data.SashidoRepository;
import es.jalberen.jobinpro.job.details.JobDetailsActivity;
import es.jalberen.jobinpro.job.justBought.JobJustBoughtActivity;
import es.jalberen.jobinpro.jobsBought.JobsBoughtActivity;
import es.jalberen.jobinpro.mvp.model.JobOpenObject;
import es.jalberen.jobinpro.mvp.model.VerticalObject;
import es.jalberen.jobinpro.profile.ProfileActivity;
import es.jalberen.jobinpro.profile.modify.ModifyLocationActivity;
import es.jalberen.jobinpro.recharge.RechargeActivity;
import es.jalberen.jobinpro.resources.PopUp;
import es.jalberen.jobinpro.resources.Utils;
import es.jalberen.jobinpro.resources.tracking.Emma;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;
import es.jalberen.jobinpro.signIn.register.RegisterEmailActivity;
import es.jalberen.jobinpro.signIn.register.RegisterLocationActivity;
import es.jalberen.jobinpro.signIn.register.RegisterNameActivity;
import es.jalberen.jobinpro.signIn.register.RegisterVerticalsActivity;

import io.emma.android.EMMA;

import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Receives its own list taps through onItemClick. Every result from a started activity is passed
 * to the presenter, which reads the request codes 300, 400, 401, 600 and 700 used below.
 */
public class HomeActivity extends AppCompatActivity implements HomeContract.View, AdapterView.OnItemClickListener {

    /*------ Butterknife ------*/
    @BindView(R.id.mDrawer)
    DrawerLayout mDrawer;
    @BindView(R.id.btMenu)
    RelativeLayout btMenu;
    @BindView(R.id.btUpdate)
    LinearLayout btUpdate;
    @BindView(R.id.btCredits)
    LinearLayout btCredits;
    @BindView(R.id.progress)
    RelativeLayout progressBar;

    @BindView(R.id.lvOpen)
    ListView lvOpen;
    @BindView(R.id.contEmpty)
    LinearLayout contEmpty;
    @BindView(R.id.btEmpty)
    Button btEmpty;

    /**
     * Index 0 is the label, which shows either the recharge text or the saldo text, and index 1 is
     * the amount, which is hidden when credits run out.
     */
    @BindViews({R.id.tvCredits1, R.id.tvCredits2})
    List<TextView> tvCredits;
    /**
     * setTypefaces and setJober rely on this order: index 0 is the user's name, index 1 is the
     * star points, and the rest are drawer labels.
     */
    @BindViews({R.id.tvName, R.id.tvStars, R.id.tvJobsBought, R.id.tvChat, R.id.tvSaldo, R.id.tvWallet, R.id.tvAdvantages, R.id.tvConfig, R.id.tvHelp})
    List<TextView> tvNavigation;
    /**
     * The click handlers in setClickListeners go by index: 0 opens the profile, 3 is the recharge
     * entry that setCredits can hide, and 8 opens an external web page.
     */
    @BindViews({R.id.btProfile, R.id.btJobsBought, R.id.btChat, R.id.btSaldo, R.id.btWallet, R.id.btAdvantages, R.id.btConfig, R.id.btHelp, R.id.btIssues})
    List<LinearLayout> btNavigation;
    /**
     * Index 0 is the badge on the menu button and index 1 is the badge on the chat entry;
     * setNMessages always sets both to the same count.
     */
    @BindViews({R.id.tvBadgeMenu, R.id.tvBadgeChat})
    List<TextView> tvBadge;
    @BindViews({R.id.badgeMenu, R.id.badgeChat})
    List<RelativeLayout> badgeList;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvUpdate)
    TextView tvUpdate;

    @BindViews({R.id.tvEmpty1, R.id.tvEmpty2})
    List<TextView> tvEmpty;
    @BindView(R.id.imUser)
    ImageView imUser;

    /*------ Variables ------*/
    private HomePresenter mPresenter;
    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later, so only a second
     * press inside that window leaves the screen.
     */
    private boolean twiceToExit = false;
    /**
     * Stays true from the moment a job row is tapped until request 700 returns or the job turns
     * out to be closed, so a second tap cannot open a second details screen.
     */
    private boolean startToOpen = false;
    /**
     * Reset every time the buy prompt is built and set by the first tap on its buy button, so one
     * prompt sends at most one buyLeadJob call.
     */
    private boolean startToBuy = false;
    private AdapterListJobOpen mAdapter;
    /**
     * Holds the current user's Task rows with only their Type key. DownloadVerticals only ever
     * appends to it.
     */
    private ArrayList<ParseObject> taskDownloaded = new ArrayList<>();
    /**
     * Passed to the adapter's constructor in onCreate. The Parse callbacks fill it later, so it
     * can still be empty when the adapter is built.
     */
    private ArrayList<VerticalObject> taskList = new ArrayList<>();

    /*------ Firebase ------*/
    private FirebaseAnalytics mFirebaseAnalytics;

    /*------ Override ------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs one analytics event every time the activity is created, before the layout is set.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Open APP");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        setContentView(R.layout.activity_home);

        // Has to run before setTypefaces, setClickListeners and the list setup, because all of
        // them use the bound views.
        ButterKnife.bind(this);

        setTypefaces();
        setClickListeners();

        // When the adapter holds no rows, contEmpty with its location button is shown in place of
        // the list.
        lvOpen.setEmptyView(contEmpty);
        lvOpen.setOnItemClickListener(this);
        lvOpen.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                int top = btUpdate.getScrollY();
                // While the user drags the list, the update button slides down. translationYBy is
                // relative, so each drag start adds another 200 px to its current offset. Any
                // other scroll state animates it back to an absolute translation equal to its own
                // scrollY.
                if (i == SCROLL_STATE_TOUCH_SCROLL) {
                    btUpdate.animate().cancel();
                    btUpdate.animate().translationYBy(200);
                } else {
                    btUpdate.animate().cancel();
                    btUpdate.animate().translationY(top);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        // Starts the background queries before the presenter exists. Their callbacks only touch
        // taskList, taskDownloaded and toasts, so they do not depend on mPresenter.
        DownloadVerticals();

        mPresenter = new HomePresenter(SashidoRepository.getInstance(), this);
        // start is called again in onResume. checkHomeCases may call one of the goTo* methods,
        // which finish this activity to send the user back into registration.
        mPresenter.start(this);
        mPresenter.checkHomeCases();

        askNotificationPermission();

        // Built after the presenter because it receives mPresenter. It starts with an empty job
        // list that setJobList replaces later.
        mAdapter = new AdapterListJobOpen(this, new ArrayList<>(0), mPresenter, taskList);
        lvOpen.setAdapter(mAdapter);
    }

    /**
     * Runs only on API 33 and above, and only while notification permission is not granted. Both
     * branches send the same request, and the launcher at the bottom of the class ignores the
     * result.
     */
    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            } else {
                // Directly ask for the permission
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    private void setTypefaces() {
        Typeface font1 = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf");
        tvTitle.setTypeface(font1);
        tvCredits.get(1).setTypeface(font1);
        tvEmpty.get(0).setTypeface(font1);
        tvNavigation.get(0).setTypeface(font1);
        tvNavigation.get(1).setTypeface(font1);

        Typeface font2 = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvEmpty.get(1).setTypeface(font2);
        tvNavigation.get(2).setTypeface(font2);
        tvNavigation.get(3).setTypeface(font2);
        tvNavigation.get(4).setTypeface(font2);
        tvNavigation.get(5).setTypeface(font2);
        tvNavigation.get(6).setTypeface(font2);
        tvNavigation.get(7).setTypeface(font2);
        tvNavigation.get(8).setTypeface(font2);

        Typeface font3 = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvBadge.get(0).setTypeface(font3);
        tvBadge.get(1).setTypeface(font3);
        tvCredits.get(0).setTypeface(font3);
        btEmpty.setTypeface(font3);
        tvUpdate.setTypeface(font3);
    }

    /**
     * Fetches the Type of every Task owned by the current user. Only when that succeeds does it
     * fetch the active verticals that have neither Partner nor Father, in ascending Order. Each
     * vertical is appended to taskList as an "in" instance once for every Task with an equal Type,
     * or as a single "off" instance when none match. For example, with Tasks [A, A] and verticals
     * [A, B], the result is [A in, A in, B off]. If either query fails, a toast is shown and
     * taskList stays as it was.
     */
    private void DownloadVerticals() {

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Task");
        query.whereEqualTo("User", ParseUser.getCurrentUser());
        query.selectKeys(Collections.singletonList("Type"));
        query.findInBackground((objects, e) -> {
            if (e == null) {
                taskDownloaded.addAll(objects);
                ParseQuery<ParseObject> query2 = ParseQuery.getQuery("Verticales");
                query2.selectKeys(Arrays.asList("Type", "Icon"));
                query2.orderByAscending("Order");
                query2.whereEqualTo("Active", true);
                query2.whereDoesNotExist("Partner");
                query2.whereDoesNotExist("Father");
                query2.findInBackground((objects1, e1) -> {
                    if (e1 == null) {

                        for (ParseObject task : objects1) {
                            boolean on = false;
                            for (ParseObject t : objects) {
                                // Types are compared with exact string equality, so differences in
                                // case or spacing count as no match.
                                if (t.getString("Type").equals(task.getString("Type"))) {
                                    taskList.add(VerticalObject.getVerticalInInstance(task));
                                    on = true;
                                }
                            }
                            if (!on) {
                                taskList.add(VerticalObject.getVerticalOffInstance(task));
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.error1), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error1), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Each drawer entry closes the drawer first, if it is open, and then starts its screen.
     * Recharge and configuration use request code 300, the profile uses 400 and the empty-list
     * location button uses 401. The presenter handles these codes when the screens return.
     */
    private void setClickListeners() {
        btMenu.setOnClickListener(v -> {
            if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                mDrawer.closeDrawer(GravityCompat.START);
            } else {
                mDrawer.openDrawer(GravityCompat.START);
            }
        });

        btCredits.setOnClickListener(view -> {
            if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                mDrawer.closeDrawer(GravityCompat.START);
            }
            Intent intent = new Intent(HomeActivity.this, RechargeActivity.class);
            startActivityForResult(intent, 300);
        });

        btNavigation.get(0).setOnClickListener(view -> {
            if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                mDrawer.closeDrawer(GravityCompat.START);
            }
            Intent intent = new Intent(HomeActivity.this, ProfileActivity.class);
            startActivityForResult(intent, 400);
        });

        btNavigation.get(1).setOnClickListener(view -> {
            if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                mDrawer.closeDrawer(GravityCompat.START);
            }
            Intent intent = new Intent(HomeActivity.this, JobsBoughtActivity.class);
            startActivity(intent);
        });

        btNavigation.get(2).setOnClickListener(view -> {
            if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                mDrawer.closeDrawer(GravityCompat.START);
            }
            Intent intent = new Intent(HomeActivity.this, ChatMainActivity.class);
            startActivity(intent);
        });

        btNavigation.get(3).setOnClickListener(view -> {
            if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                mDrawer.closeDrawer(GravityCompat.START);
            }
            Intent intent = new Intent(HomeActivity.this, RechargeActivity.class);
            startActivityForResult(intent, 300);
        });

        btNavigation.get(4).setOnClickListener(view -> {
            if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                mDrawer.closeDrawer(GravityCompat.START);
            }
            Intent intent = new Intent(HomeActivity.this, WalletActivity.class);
            startActivity(intent);
        });

        btNavigation.get(5).setOnClickListener(view -> {
            if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                mDrawer.closeDrawer(GravityCompat.START);
            }
            Intent intent = new Intent(HomeActivity.this, AdvantagesActivity.class);
            startActivity(intent);
        });

        btNavigation.get(6).setOnClickListener(view -> {
            if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                mDrawer.closeDrawer(GravityCompat.START);
            }
            Intent intent = new Intent(HomeActivity.this, ConfigurationActivity.class);
            startActivityForResult(intent, 300);
        });

        btNavigation.get(7).setOnClickListener(view -> {
            if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                mDrawer.closeDrawer(GravityCompat.START);
            }
            Intent intent = new Intent(HomeActivity.this, HelpActivity.class);
            startActivity(intent);
        });

        btNavigation.get(8).setOnClickListener(view -> {
            if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                mDrawer.closeDrawer(GravityCompat.START);
            }
            // Opens a fixed web page in whatever app handles ACTION_VIEW, instead of starting a
            // screen inside this app.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://help.example/es-es/es-es/incidencias"));
            startActivity(intent);
        });

        // Asks the presenter to reload the open jobs. The presenter's answer comes back through
        // setJobList and setNJobs.
        btUpdate.setOnClickListener(v -> mPresenter.getJobs());

        btEmpty.setOnClickListener(view -> {
            Intent intent = new Intent(HomeActivity.this, ModifyLocationActivity.class);
            startActivityForResult(intent, 401);
        });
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
        Snackbar.make(findViewById(R.id.mDrawer), R.string.error2, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void setJobList(List<JobOpenObject> list) {
        // Wrapped in runOnUiThread because the presenter may deliver the list from a background
        // callback. If the caller is already on the UI thread, it runs at once.
        runOnUiThread(() -> mAdapter.replaceData(list));
    }

    @Override
    public void setJober(ParseObject jober) {

        // When Utils reports a thumbnail, the URL of the Thumbnail file is loaded. requireNonNull
        // throws if that file is missing. Otherwise the default drawable is shown.
        if (Utils.getUserThumbnail(jober) != null) {
            Picasso.get().load(Objects.requireNonNull(jober.getParseFile("Thumbnail")).getUrl()).into(imUser);
        } else {
            Picasso.get().load(R.drawable.ic_jober_default).into(imUser);
        }

        tvNavigation.get(0).setText(jober.getString("Name"));
        // Points are read as a double, so 4 shows as "4.0" and 4.5 shows as "4.5".
        tvNavigation.get(1).setText(String.valueOf(jober.getDouble("Points")));
    }

    /**
     * Store users never see either credits entry. Other users with 0 or fewer credits get the
     * yellow recharge style with the amount hidden. With a positive balance, such as 15, they get
     * the saldo label and the amount formatted through qtEuro with "15".
     */
    @Override
    public void setCredits(boolean isStore, int credits) {
        if (isStore) {
            btCredits.setVisibility(View.GONE);
            btNavigation.get(3).setVisibility(View.GONE);
        } else {
            btCredits.setVisibility(View.VISIBLE);
            btNavigation.get(3).setVisibility(View.VISIBLE);
            if (credits <= 0) {
                btCredits.setBackgroundResource(R.drawable.container_rounded_4_yellow_dark);
                tvCredits.get(0).setText(getString(R.string.recharge));
                tvCredits.get(0).setTextColor(ContextCompat.getColor(this, R.color.blackJobin));
                tvCredits.get(1).setVisibility(View.GONE);
            } else {
                btCredits.setBackgroundResource(R.drawable.container_rounded_4_black_jobin);
                tvCredits.get(0).setText(getString(R.string.saldo));
                tvCredits.get(0).setTextColor(ContextCompat.getColor(this, android.R.color.white));
                tvCredits.get(1).setText(getString(R.string.qtEuro, String.valueOf(credits)));
                tvCredits.get(1).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setNMessages(int nMessages) {
        // Any positive count shows the same number on both badges. Zero or a negative count hides
        // both.
        if (nMessages > 0) {
            badgeList.get(0).setVisibility(View.VISIBLE);
            badgeList.get(1).setVisibility(View.VISIBLE);
            String str = String.valueOf(nMessages);
            tvBadge.get(0).setText(str);
            tvBadge.get(1).setText(str);
        } else {
            badgeList.get(0).setVisibility(View.GONE);
            badgeList.get(1).setVisibility(View.GONE);
        }
    }

    @Override
    public void setNJobs(int nJobs) {
        // The update button is hidden for 0 or fewer jobs. The title uses the singular string only
        // for exactly 1 job. Counts from 2 to 99 are shown as is, and 100 or more shows "+100", so
        // 150 becomes "+100". A negative count falls into the plain-number branch.
        if (nJobs <= 0) {
            btUpdate.setVisibility(View.GONE);
        } else {
            btUpdate.setVisibility(View.VISIBLE);
        }

        if (nJobs == 0) {
            tvTitle.setText(getResources().getString(R.string.xJobs, "0"));
        } else if (nJobs == 1) {
            tvTitle.setText(getResources().getString(R.string.xJob, "1"));
        } else if(nJobs < 100) {
            tvTitle.setText(getResources().getString(R.string.xJobs, String.valueOf(nJobs)));
        } else {
            tvTitle.setText(getResources().getString(R.string.xJobs, "+100"));
        }
    }

    @Override
    public void goToUserName() {
        // Each goTo* method finishes the home screen before starting the registration step, so
        // going back from that step does not return here. The name and email steps are also told
        // through FROM_HOME that they came from home.
        finish();

        Intent intent = new Intent(this, RegisterNameActivity.class);
        intent.putExtra("FROM_HOME", true);
        startActivity(intent);
    }

    @Override
    public void goToVerticals() {
        finish();

        Intent intent = new Intent(this, RegisterVerticalsActivity.class);
        startActivity(intent);
    }

    @Override
    public void goToLocation() {
        finish();

        Intent intent = new Intent(this, RegisterLocationActivity.class);
        startActivity(intent);
    }

    @Override
    public void goToEmail() {
        finish();

        Intent intent = new Intent(this, RegisterEmailActivity.class);
        intent.putExtra("FROM_HOME", true);
        startActivity(intent);
    }

    /**
     * Starts the bid screen with request code 600. The adapter position travels with it, so the
     * presenter can match the result to a row.
     */
    @Override
    public void goToBid(String jobId, int nLeads, int position) {
        Intent mIntent = new Intent(HomeActivity.this, BidActivity.class);
        mIntent.putExtra("JOB_ID", jobId);
        mIntent.putExtra("JOB_LEADS", nLeads);
        mIntent.putExtra("ADAPTER_POSITION", position);
        startActivityForResult(mIntent, 600);
    }

    @Override
    public void goToJobBought(String jobId, String vertical, String userId, String name, String phone) {
        Intent intent = new Intent(this, JobJustBoughtActivity.class);
        intent.putExtra("JOB_ID", jobId);
        intent.putExtra("USER_ID", userId);
        intent.putExtra("USER_NAME", name);
        intent.putExtra("USER_PHONE", phone);
        intent.putExtra("DATA_JOB_VERTICAL", vertical);
        startActivity(intent);
    }

    @Override
    public void trackJobBought(boolean isBid, int price1) {
        // Bids and direct purchases record different Mixpanel and EMMA events, and only purchases
        // pass the price. Both log the same Facebook event name.
        if (isBid) {
            Mixpanel.trackMixpanel(HomeActivity.this, "Puja enviada");
            Emma.trackEmma("puja_enviada");
            AppEventsLogger.newLogger(this).logEvent("Trabajo aceptado");

        } else {
            Mixpanel.trackBuyJobMixpanel(HomeActivity.this, price1, isBid);
            Emma.trackEmma("job_aceptar");
            AppEventsLogger.newLogger(this).logEvent("Trabajo aceptado");

        }
    }

    @Override
    public void promptExpiredSubscription(String name) {
        // The prompt methods wrapped in runOnUiThread can be called from any thread. The ones that
        // call PopUp directly must be called on the UI thread.
        runOnUiThread(() -> PopUp.showPromptExpiredSubscription(name, this));
    }

    @Override
    public void promptCertificationDone(int type) {
        PopUp.showPromptCertificationDone(this, type);
    }

    @Override
    public void promptBidWinner(String name) {
        PopUp.showPromptBidWinner(this, name);
        Mixpanel.trackMixpanel(HomeActivity.this, "Puja ganada");
        Emma.trackEmma("puja_ganada");
    }

    @Override
    public void promptSetStoreReview() {
        PopUp.showPromptSetStoreReview(this);
    }

    @Override
    public void promptSaldo(ParseObject transaction) {
        Mixpanel.trackMixpanel(HomeActivity.this, "Nuevo pago recibido");
        Emma.trackEmma("jobinpay_recibed");
        PopUp.showPromptSaldo(this, transaction);
    }

    @Override
    public void promptCompleteProfile(int valor) {
        // valor is passed to the popup unchanged.
        runOnUiThread(() -> PopUp.showPromptCompleteProfile(HomeActivity.this, valor));
    }

    @Override
    public void promptCertification(int type, int level) {
        runOnUiThread(() -> PopUp.showPromptCertification(this, type, level));
    }

    @Override
    public void promptPayJob(JobOpenObject job, int position, int nLeads, boolean isBid) {
        // Delegates to showPromptPayJob on the UI thread, which builds the purchase dialog.
        runOnUiThread(() -> showPromptPayJob(job, position, nLeads, isBid));
    }

    @Override
    public void promptNoSaldo(String jobId, int nLeads) {
        runOnUiThread(() -> PopUp.showPromptNoSaldo(this, jobId, nLeads));
    }

    @Override
    public void promptBidDone() {
        runOnUiThread(() -> PopUp.showPromptBidDone(this));
    }

    @Override
    public void promptLimitSubscriptions(Date date) {
        runOnUiThread(() -> PopUp.showPromptLimitSubscriptions(this, date));
    }

    @Override
    public void promptLimitDaySubscriptions() {
        PopUp.showPromptLimitDaySubscriptions(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // HomeInstance marks that the activity exists and HomeOpen marks that it is visible.
        // onStop clears only HomeOpen, and onDestroy clears both.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
        SharedPreferences.Editor editClear = prefs.edit();
        editClear.putBoolean("HomeInstance", true);
        editClear.putBoolean("HomeOpen", true);
        editClear.apply();
    }

    public void onResume() {
        super.onResume();
        // Calling start on every resume hands the presenter this view again after other screens
        // were on top.
        mPresenter.start(this);

        ///Checking Messages in CHAT
        runOnUiThread(() -> mPresenter.checkMessages());

        /// Check saldo needed to buy job
        runOnUiThread(() -> mPresenter.checkNeedToPay());
    }

    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
        SharedPreferences.Editor editClear = prefs.edit();
        editClear.putBoolean("HomeOpen", false);
        editClear.apply();
    }

    public void onDestroy() {
        super.onDestroy();
        // The presenter drops its view reference before the activity goes away. Mixpanel is then
        // flushed so queued events are sent.
        mPresenter.dropView();

        Mixpanel.flushMixpanel(HomeActivity.this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
        SharedPreferences.Editor editClear = prefs.edit();
        editClear.putBoolean("HomeOpen", false);
        editClear.putBoolean("HomeInstance", false);
        editClear.apply();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes a notification intent that reaches this already-running activity to EMMA. false
        // is the second argument of onNewNotification.
        EMMA.getInstance().onNewNotification(intent, false);
    }

    @Override
    public void onBackPressed() {
        // On a second press within 2000 ms of the first, the normal back behaviour runs and the
        // method returns. Otherwise the flag is set and the exit hint is shown.
        if (twiceToExit) {
            super.onBackPressed();
            return;
        }
        twiceToExit = true;
        Snackbar.make(findViewById(R.id.mDrawer), R.string.pushToExit, Snackbar.LENGTH_LONG).show();
        // new Handler() binds to the looper of the current thread, which is the UI thread here, so
        // the reset runs on that thread.
        new Handler().postDelayed(() -> twiceToExit = false, 2000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 700 comes back from the job details screen. Whatever its result code, it clears
        // startToOpen so the list accepts taps again.
        if (requestCode == 700) {
            startToOpen = false;
        }
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps arrive on the UI thread. Checking and setting startToOpen here is what blocks a
        // second open before the first details screen is shown.
        synchronized (this) {
            if (!startToOpen) {
                startToOpen = true;
                JobOpenObject job = (JobOpenObject) parent.getItemAtPosition(position);
                // A job that is no longer open shows a popup and clears the flag at once, because
                // no activity result will come back to clear it.
                if (job.isOpen()) {
                    Intent mIntent = new Intent(HomeActivity.this, JobDetailsActivity.class);
                    mIntent.putExtra("JOB_ID", job.getJobId());
                    mIntent.putExtra("ADAPTER_POSITION", position);
                    startActivityForResult(mIntent, 700);
                } else {
                    PopUp.showPromptJobClosed(this);
                    startToOpen = false;
                }
            }
        }
    }

    /**
     * Builds and shows the purchase dialog for one job. The buy button text depends on the case:
     * interest (isInterested) shows the plain contact text, 0 leads shows the free-contact text,
     * and any other count, such as 3, is formatted into contactTo. Buying cancels the dialog and
     * calls buyLeadJob with the same job id, lead count and position.
     */
    private void showPromptPayJob(JobOpenObject job, int position, int nLeads, boolean isInterested) {
        startToBuy = false;
        View viewInflated = LayoutInflater.from(HomeActivity.this).inflate(R.layout.prompt_job_buy, null);
        TextView tv1 = viewInflated.findViewById(R.id.tvBuy1);
        TextView tv2 = viewInflated.findViewById(R.id.tvBuy2);
        TextView tv3 = viewInflated.findViewById(R.id.tvBuy3);
        ImageView image = viewInflated.findViewById(R.id.imageAds);
        ImageView pixelAd = viewInflated.findViewById(R.id.pixelAds);
        Button btBuy = viewInflated.findViewById(R.id.btAction);
        Button btCancel = viewInflated.findViewById(R.id.btCancel);

        Typeface font1 = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Bold.otf");
        tv1.setTypeface(font1);
        tv2.setTypeface(font1);

        Typeface font2 = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Regular.otf");
        tv3.setTypeface(font2);

        Typeface font3 = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Regular.otf");
        btBuy.setTypeface(font3);
        btCancel.setTypeface(font3);

        tv1.setText(job.getJobVertical());
        tv2.setText(job.getJobTitle());

        // Decides here whether the ad image and the pixel view in the dialog are visible.
        wollyAdsModalBuy(job, image,pixelAd);

        if (isInterested) {
            btBuy.setText(R.string.contact);
        } else if (nLeads == 0) {
            btBuy.setText(R.string.contactFree);
        } else {
            btBuy.setText(getResources().getString(R.string.contactTo, nLeads));
        }

        AlertDialog dialog1 = PopUp.generatePopUp(HomeActivity.this, viewInflated, getResources().getColor(R.color.extraBlack), false);

        btBuy.setOnClickListener(view -> {
            // startToBuy was reset when this dialog was built, so only the first tap on this
            // dialog's button reaches buyLeadJob.
            synchronized (this) {
                if (!startToBuy) {
                    startToBuy = true;
                    dialog1.cancel();
                    mPresenter.buyLeadJob(job.getJobId(), nLeads, position);
                }
            }
        });

        btCancel.setOnClickListener(view -> dialog1.cancel());

        // After a 100 ms delay, the campaign click is sent for the current user. The link opens in
        // both the success and the error callback, so a failed report never blocks it.
        // ParseUser.getCurrentUser() must not be null here.
        image.setOnClickListener(view -> {
            synchronized (this) {
                SashidoRepository sashidoRepository = SashidoRepository.getInstance();
                Handler handler = new Handler();
                handler.postDelayed(() -> sashidoRepository.sendCampaignClick(ParseUser.getCurrentUser().getObjectId(), "1iqHVfHtgb",
                        new SashidoData.RegularCallback() {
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


    /**
     * Opens a fixed tracking link in an external handler through ACTION_VIEW.
     */
    private void openLinkAdsBrowser() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://ad.doubleclick.net/ddm/trackclk/N816503.5090514WOLLY/B30766898.379277094;dc_trk_aid=569994775;dc_trk_cid=202643615;dc_lat=;dc_rdid=;tag_for_child_directed_treatment=;tfua=;ltd=;dc_tdv=1"));
        startActivity(intent);
    }

    /**
     * Shows the ad views only when all of these hold: the API level is above 28, the current time
     * is strictly between two fixed dates, and the job's vertical exactly matches one of the three
     * listed names. All other cases hide both views. The date strings are fixed and match the
     * pattern, so the RuntimeException branch only covers a parse failure.
     */
    private static void wollyAdsModalBuy(JobOpenObject job, ImageView image, ImageView pixelAd) {

        String[] verticalWolly = {"Electrodomésticos", "Climatización", "Fontanero"};
        // SimpleDateFormat uses the device's default time zone, so both bounds are midnight local
        // time.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date dateStart = formatter.parse("20/10/2023");
            Date dateEnd = formatter.parse("13/11/2023");
            Date d = new Date();

            if (Build.VERSION.SDK_INT > 28
                    && d.after(dateStart) && d.before(dateEnd)
                    && Arrays.asList(verticalWolly).contains(job.getJobVertical())) {
                image.setVisibility(View.VISIBLE);
                pixelAd.setVisibility(View.VISIBLE);

                // The current time in milliseconds is inserted into the URL below, so each build
                // of the prompt gives a distinct address.
                long millis = d.getTime();

                new Thread(() -> {
                    try {
                        URL url = new URL("https://ad.doubleclick.net/ddm/trackimp/N816503.5090514WOLLY/B30766898.379277094;dc_trk_aid=569994775;dc_trk_cid=202643615;ord=" + millis + ";dc_lat=;dc_rdid=;tag_for_child_directed_treatment=;tfua=;gdpr=${GDPR};gdpr_consent=${GDPR_CONSENT_755};ltd=;dc_tdv=1?");
                        // Any exception from building the URL or opening the connection is caught here
                        // and does not reach the dialog.
                        URLConnection urlConnection = url.openConnection();
                        urlConnection.setRequestProperty("User-Agent", "Android");
                        urlConnection.getInputStream().close();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }).start();
            } else {
                image.setVisibility(View.GONE);
                pixelAd.setVisibility(View.GONE);
            }
        } catch (java.text.ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Registered as a field initializer, so registration happens while the activity is being
     * constructed. registerForActivityResult has to be called before the activity is started. The
     * callback does nothing with the grant result.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            });

}
