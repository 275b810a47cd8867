/*
 * Drives the home screen: on refresh it loads the current user and either sends the view to the
 * first missing profile step or loads jobs, notifications, balance and credits. Loaded jobs live
 * in jobFinal, open ones first, and the view's list positions index into that list, so the buy
 * path (checkOptionsJob, checkJoberTable, getNLeadsJob, getSubscriptionLifes, then buyLeadJob or
 * buyBidJob and onJobBought) depends on it matching what is shown. Most repository calls are
 * posted on a Handler after a short delay. Callbacks check mView for null because dropView can
 * clear it while a request is pending.
 */
package es.jalberen.jobinpro.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.parse.ParseObject;

import es.jalberen.jobinpro.data.SashidoData;
import es.jalberen.jobinpro.data.SashidoRepository;
import es.jalberen.jobinpro.mvp.model.JobOpenObject;
import es.jalberen.jobinpro.resources.parse.ParseSession;
import es.jalberen.jobinpro.resources.tracking.Hubspot;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HomePresenter implements HomeContract.Presenter {

    private static final String TAG = "HomePresenter";
    /**
     * Set by start and cleared by dropView; getJobs, checkOptionsJob, buyLeadJob and buyBidJob
     * call it before any null check, so start must come first.
     */
    private HomeContract.View mView;
    /**
     * True while an options check is in flight, so repeated taps on a job start only one request;
     * both callbacks of that request reset it.
     */
    private boolean startToBuy = false;
    /**
     * Jobs in display order, open jobs before the rest; rebuilt by each getJobs result and read by
     * position in the option and buy methods.
     */
    private ArrayList<JobOpenObject> jobFinal = new ArrayList<>();

    private final SashidoRepository mRepository;
    /**
     * Used to build the update dialog and to close the session when the user record has no phone.
     */
    private Context mContext;

    HomePresenter(
            SashidoRepository repository, Context context) {
        mRepository = repository;
        mContext = context;
    }

    @Override
    public void start(Object view) {
        mView = (HomeContract.View) view;
    }

    @Override
    public void dropView() {
        mView = null;
    }

    /*REFRESH*/
    @Override
    public void checkHomeCases() {
        // The checks run in a fixed order and the first failing one decides the screen: phone,
        // username, location, tasks, email.
        mRepository.getCurrentUser(new SashidoData.SearchFirstCallback() {
            @Override
            public void success(ParseObject object) {
                if (mView != null) {
                    if (object != null && object.has("Phone")) {
                        // A username equal to the object id counts as not chosen yet, the same as
                        // a missing username.
                        if (!object.has("username") || Objects.requireNonNull(object.getString("username")).equals(object.getObjectId())) {
                            mView.goToUserName();
                        } else {
                            if (!object.has("Location")) {
                                mView.goToLocation();
                            } else {
                                // Tasks of 0 or below sends the user to pick verticals; for
                                // example Tasks = 0 goes to goToVerticals even when email is set.
                                if (object.getInt("Tasks") <= 0) {
                                    mView.goToVerticals();
                                } else {
                                    if (!object.has("email")) {
                                        mView.goToEmail();
                                    } else {
                                        // With a complete profile these start in parallel; the
                                        // delayed ones fire in the order credits and jobs (200
                                        // ms), notifications (800 ms), balance (1200 ms).
                                        getJobs();
                                        checkNotifications(object);
                                        checkSaldo();
                                        Hubspot.updateUserInHubspot(false, false);
                                        mView.setJober(object);
                                        checkNeedToPay();
                                        onCreateDialog(mContext);
                                    }
                                }
                            }
                        }
                    } else {
                        // A null user or one without Phone ends the session instead of routing
                        // anywhere.
                        ParseSession.closeSession(mContext);
                    }
                }
            }

            @Override
            public void error() {
                if (mView != null) {
                    mView.showError();
                }
            }

        });
    }

    public void onCreateDialog(final Context context) {
        // Built with only a positive button; pressing it opens the store details URI through an
        // ACTION_VIEW intent started from the given context.
        new AlertDialog.Builder(context)
                .setMessage("Para continuar usando la app, tienes que descargar la nueva versión")
                .setPositiveButton("Aceptar", (dialog, id) -> {
                    Intent intent= new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.example.newversion"));
                    ContextCompat.startActivity(context,intent,null);
                })
                .show();
    }

    @Override
    public void getJobs() {
        // Progress is shown at once, while the query itself waits 200 ms on the Handler.
        mView.showProgress();
        new Handler().postDelayed(() -> mRepository.getOpenJobs(new SashidoData.SearchCallback() {
            @Override
            public void success(List<ParseObject> jobs) {
                if (mView != null) {
                    // Cleared before rebuilding, so positions from an older list no longer refer
                    // to the same jobs after this point.
                    jobFinal.clear();

                    if (jobs != null) {
                        ArrayList<JobOpenObject> jobInProgress = new ArrayList<>();
                        for (ParseObject job : jobs) {
                            // Jobs with no CreatedBy, or whose creator has no Phone, are logged
                            // and left out of both lists and the count.
                            if(!job.has("CreatedBy")){
                                Log.e(TAG,"Open: CreatedBy NULL:" +"Job ID: "+ job.getObjectId());
                            }else if(!Objects.requireNonNull(job.getParseObject("CreatedBy")).has("Phone")){
                                Log.e(TAG,"Open: CreatedBy: PHONE: NULL: Job ID: "+ job.getObjectId());
                            }else{
                                JobOpenObject jobFinished = JobOpenObject.getJob(job);

                                if (jobFinished.isOpen()) {
                                    jobFinal.add(jobFinished);
                                } else{
                                    jobInProgress.add(jobFinished);
                                }
                            }
                        }

                        // Appending the non-open jobs after the open ones gives the display order;
                        // for example A open, B not open, C open becomes [A, C, B] and
                        // setNJobs(3).
                        jobFinal.addAll(jobInProgress);
                        mView.setJobList(jobFinal);
                        mView.setNJobs(jobFinal.size());
                        mView.hideProgress();
                    } else {
                        // A null result shows zero jobs but leaves the previous list in the view;
                        // jobFinal is already empty here.
                        mView.setNJobs(0);
                        mView.hideProgress();
                    }
                }
            }

            @Override
            public void error() {
                if (mView != null) {
                    mView.hideProgress();
                    mView.showError();
                }
            }
        }), 200);
    }

    @Override
    public void checkMessages() {
        // Fetches the unread message count after 400 ms; failures are ignored and the count stays
        // as it was.
        new Handler().postDelayed(() -> mRepository.getNMessagesHome(new SashidoData.CountCallback() {
            @Override
            public void success(int messages) {
                if (mView != null) {
                    mView.setNMessages(messages);
                }
            }

            @Override
            public void error() {
            }
        }), 400);
    }

    @Override
    public void checkNotifications(ParseObject user) {
        new Handler().postDelayed(() -> mRepository.getNotificationsHome(new SashidoData.SearchCallback() {
            @Override
            public void success(List<ParseObject> results) {
                // An empty result list does nothing, so no prompt is shown and nothing is marked
                // read.
                if (results.size() > 0) {
                    handleNotifications(results, user);
                }
            }

            @Override
            public void error() {
            }
        }), 800);
    }

    private void handleNotifications(List<ParseObject> results, ParseObject user) {
        // Slot 0 holds subscriptionEnd, slot 1 certification and slot 2 bidWinner; each stores the
        // last index of its type, -1 if absent.
        int[] prioritys = new int[]{-1, -1, -1};
        boolean[] hasPriorities = new boolean[]{false, false, false};

        for (int i = 0; i < results.size(); i++) {
            if (results.get(i).has("Type")) {
                switch (Objects.requireNonNull(results.get(i).getString("Type"))) {
                    case "subscriptionEnd":
                        prioritys[0] = i;
                        hasPriorities[0] = true;
                        break;
                    case "bidWinner":
                        prioritys[2] = i;
                        hasPriorities[2] = true;
                        break;
                    case "certification":
                        prioritys[1] = i;
                        hasPriorities[1] = true;
                        break;
                }
            }
        }

        // -10 marks that no notification was picked; with a non-empty list one is always picked,
        // so it stays -10 only for an empty list.
        int position = -10;
        // Priority is subscription end, then certification, then bid winner, then the last
        // notification of any type. For example types [bidWinner, certification, other] give slots
        // [-1, 1, 0], so index 1 is picked.
        if (prioritys[0] >= 0) {
            position = prioritys[0];
        } else if (prioritys[1] >= 0){
            position = prioritys[1];
        } else if (prioritys[2] >= 0) {
            position = prioritys[2];
        } else if (results.size() > 0){
            position = results.size() - 1;
        }

        if (position != -10) {
            ParseObject notification = results.get(position);
            // The picked notification is marked read before any prompt, even when its data turns
            // out to be incomplete and no prompt appears.
            mRepository.setNotificationRead(notification);

            // hasPriorities mirrors the slot chosen above, so each branch reads the kind of
            // notification that was picked.
            if (hasPriorities[0]) {
                // The plan id is only passed on when both the subscription and its Plan were
                // fetched with the notification.
                if (notification.isDataAvailable("UserSubscription") && notification.has("UserSubscription")) {
                    if (notification.getParseObject("UserSubscription").isDataAvailable("Plan")) {
                        if (mView != null) {
                            mView.promptExpiredSubscription(notification.getParseObject("UserSubscription").getParseObject("Plan").getObjectId());
                        }
                    }
                }
            } else if (hasPriorities[1]) {
                if (notification.has("Action") && mView != null) {
                    // Action "silver" maps to level 2 and "gold" to level 3; other values show
                    // nothing.
                    switch (Objects.requireNonNull(notification.getString("Action"))) {
                        case "silver":
                            mView.promptCertificationDone(2);
                            break;
                        case "gold":
                            mView.promptCertificationDone(3);
                            break;
                    }
                }
            } else if (hasPriorities[2]) {
                if (notification.isDataAvailable("Jobs")) {
                    if (mView != null) {
                        mView.promptBidWinner(Objects.requireNonNull(notification.getParseObject("Jobs")).getObjectId());
                    }
                }
            } else {
                // The fallback asks for a store review only if the user has none recorded and the
                // picked notification carries a Review of 4 stars or more.
                if (results.size() > 0 && !user.has("storeReview") && mView != null) {
                    if(!notification.has("Review")){
                        Log.e(TAG,"Review NULL:" +"Notification ID: "+ notification.getObjectId());
                    }else if (Objects.requireNonNull(notification.getParseObject("Review")).getInt("Stars") >= 4) {
                        mView.promptSetStoreReview();
                    }
                }
            }
        }
    }

    @Override
    public void checkSaldo() {
        // Runs 1200 ms after a refresh; the returned record is marked read and handed to the view
        // as the balance prompt.
        new Handler().postDelayed(() -> mRepository.getSaldoHome(new SashidoData.SearchFirstCallback() {
            @Override
            public void success(ParseObject result) {
                mRepository.setNotificationRead(result);
                if (mView != null) {
                    mView.promptSaldo(result);
                }
            }

            @Override
            public void error() {
            }
        }), 1200);
    }

    @Override
    public void checkNeedToPay() {
        // Reads the user again to refresh credits: whether a subscription exists and the nJobs
        // count.
        new Handler().postDelayed(() -> mRepository.getCurrentUser(new SashidoData.SearchFirstCallback() {
            @Override
            public void success(ParseObject user) {
                if (user != null) {
                    if (mView != null) {
                        mView.setCredits(user.has("UserSubscription"), user.getInt("nJobs"));
                    }
                }
            }

            @Override
            public void error() {
            }
        }), 200);
    }

    /*OPTIONS*/
    @Override
    public void checkOptionsJob(int position) {
        // Holding the lock makes the check and set of startToBuy a single step for callers on
        // different threads.
        synchronized(this) {
            if (!startToBuy) {
                mView.showProgress();
                startToBuy = true;
                new Handler().postDelayed(() -> mRepository.getCurrentUser(new SashidoData.SearchFirstCallback() {
                    @Override
                    public void success(ParseObject result) {
                        if (result != null) {
                            // The flag is reset right after this call starts the next request, so
                            // the later steps of that flow can overlap a new tap.
                            checkJoberTable(result, position);
                        } else if (mView != null) {
                            mView.hideProgress();
                            mView.showError();
                        }

                        startToBuy = false;
                    }

                    @Override
                    public void error() {
                        if (mView != null) {
                            mView.hideProgress();
                            mView.showError();
                        }

                        startToBuy = false;
                    }
                }), 200);
            }
        }
    }

    private void checkJoberTable(ParseObject user, int position) {
        mRepository.getJoberTable(new SashidoData.SearchFirstCallback() {
            @Override
            public void success(ParseObject jober) {
                // The profile counts as complete only with a user Thumbnail and all four jober
                // fields; any missing one prompts completion for this job position.
                if (!user.has("Thumbnail") || !jober.has("Description") || !jober.has("ExperienceYears") || !jober.has("EmployeesNumber") || !jober.has("DisplacementPrice")) {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.promptCompleteProfile(position);
                    }
                } else {
                    // Users without a Level are treated as level 1.
                    int user_level = 1;
                    if (user.has("Level")) {
                        user_level = user.getInt("Level");
                    }

                    int min = jobFinal.get(position).getJobLevel();
                    // Example: level 1 against a job level 2 prompts certification with (1, 2);
                    // level 2 or higher goes on to count leads.
                    if (user_level >= min) {
                        getNLeadsJob(user, position);
                    } else {
                        if (mView != null) {
                            mView.hideProgress();
                            mView.promptCertification(user_level, min);
                        }
                    }
                }
            }

            @Override
            public void error() {
                //Generate table
                mRepository.generateJoberTable();

                if (mView != null) {
                    mView.hideProgress();
                    mView.showError();
                }
            }
        });
    }

    private void getNLeadsJob(ParseObject user, int position) {
        mRepository.getNLeadsJob(jobFinal.get(position).getJobId(), new SashidoData.CountCallback() {
            @Override
            public void success(int nLeads) {
                // Subscribers skip the credit check and go to the subscription limits; others need
                // nJobs of at least nLeads, so nJobs 3 with nLeads 2 continues and nJobs 1 shows
                // promptNoSaldo.
                if (user.has("UserSubscription")) {
                    getSubscriptionLifes(position, nLeads);
                } else if (user.getInt("nJobs") >= nLeads) {
                    if (mView != null) {
                        mView.hideProgress();

                        // Bid jobs open the bid screen; other jobs ask the user to confirm
                        // payment, with false marking it as paid by credits.
                        if (checkBid(position)) {
                            mView.goToBid(jobFinal.get(position).getJobId(), nLeads, position);
                        } else {
                            mView.promptPayJob(jobFinal.get(position), position, nLeads, false);
                        }
                    }
                } else {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.promptNoSaldo(jobFinal.get(position).getJobId(), nLeads);
                    }
                }
            }

            @Override
            public void error() {
                if (mView != null) {
                    mView.hideProgress();
                    mView.showError();
                }
            }
        });
    }

    private void getSubscriptionLifes(int position, int nLeads) {
        mRepository.getSubscriptionLifes(new SashidoData.SearchCallback() {
            @Override
            public void success(List<ParseObject> lifes) {
                // A subscriber may go on only with fewer than 4 subscription lives and fewer than
                // 10 uses today; for example 3 lives and 9 today passes, 4 lives stops here.
                if (lifes.size() < 4) {
                    mRepository.getSubscriptionLifesInCurrentDay(new SashidoData.SearchCallback() {
                        @Override
                        public void success(List<ParseObject> daySubscriptions) {
                            if (daySubscriptions.size() < 10) {
                                if (mView != null) {
                                    mView.hideProgress();

                                    if (checkBid(position)) {
                                        mView.goToBid(jobFinal.get(position).getJobId(), nLeads, position);
                                    } else {
                                        // true tells the payment prompt that the subscription
                                        // covers this job.
                                        mView.promptPayJob(jobFinal.get(position), position, nLeads, true);
                                    }
                                }
                            } else {
                                if (mView != null) {
                                    mView.hideProgress();
                                    mView.promptLimitDaySubscriptions();
                                }
                            }
                        }

                        @Override
                        public void error() {
                            if (mView != null) {
                                mView.hideProgress();
                                mView.showError();
                            }
                        }
                    });
                } else {
                    if (mView != null) {
                        mView.hideProgress();
                        // The limit prompt gets the creation date of the last life in the returned
                        // list.
                        mView.promptLimitSubscriptions(lifes.get(lifes.size() - 1).getCreatedAt());
                    }
                }
            }

            @Override
            public void error() {
                if (mView != null) {
                    mView.hideProgress();
                    mView.showError();
                }
            }
        });
    }

    /*BUY*/
    @Override
    public void buyLeadJob(String jobId, int nLeads, int position) {
        mView.showProgress();
        new Handler().postDelayed(() -> mRepository.buyLeadJob(jobId, new SashidoData.AsyncCallback() {
            @Override
            public void success(Object missingPhoto) {
                // The job is read from jobFinal now, before onJobBought calls getJobs, whose
                // delayed result clears and rebuilds the list.
                onJobBought(jobFinal.get(position), nLeads);
            }

            @Override
            public void error(String serverError) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.showError();
                }
            }
        }), 200);
    }

    @Override
    public void buyBidJob(String jobId, int nLeads, int position, int bidPrice, int bidAvailability) {
        mView.showProgress();
        // Same flow as buyLeadJob, with the bid price and availability sent along with the job id.
        new Handler().postDelayed(() -> mRepository.buyBidJob(jobId, bidPrice, bidAvailability, new SashidoData.AsyncCallback() {
            @Override
            public void success(Object missingPhoto) {
                onJobBought(jobFinal.get(position), nLeads);
            }

            @Override
            public void error(String serverError) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.showError();
                }
            }
        }), 200);
    }

    @Override
    public void onJobBought(JobOpenObject jobOpenObject, int nLeads) {
        mRepository.getCurrentUser(new SashidoData.SearchFirstCallback() {
            @Override
            public void success(ParseObject jober) {
                // The tracking update, the job reload and the credit refresh run even when the
                // view is gone; only the view calls below are guarded.
                Hubspot.updateUserInHubspot(false, false);
                getJobs();
                checkNeedToPay();

                if (mView != null) {
                    // Bid purchases show a confirmation, others open the bought job with its
                    // vertical and the client's id, name and phone.
                    boolean isBid = jobOpenObject.getJobType().equals("bid");

                    mView.trackJobBought(isBid, nLeads);

                    if (isBid) {
                        mView.promptBidDone();
                    } else {
                        mView.goToJobBought(jobOpenObject.getJobId(), jobOpenObject.getJobVertical(), jobOpenObject.getUserId(), jobOpenObject.getUserName(), jobOpenObject.getUserPhone());
                    }

                    mView.hideProgress();
                }
            }

            @Override
            public void error() {
                if (mView != null) {
                    mView.hideProgress();
                    mView.showError();
                }
            }
        });
    }

    private boolean checkBid(int position) {
        // Throws if position is outside jobFinal, for example after a reload returned fewer jobs.
        return jobFinal.get(position).getJobType().equals("bid");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, and every branch reads extras from data without a null check.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 400) {
                // LOCATION_CHANGED reloads jobs and credits; otherwise NAME_PHOTO_CHANGED only
                // refreshes the user shown in the view.
                if (data.getBooleanExtra("LOCATION_CHANGED", false)) {
                    getJobs();
                    checkNeedToPay();
                } else if (data.getBooleanExtra("NAME_PHOTO_CHANGED", false)) {
                    mRepository.getCurrentUser(new SashidoData.SearchFirstCallback() {
                        @Override
                        public void success(ParseObject object) {
                            if (mView != null) {
                                mView.setJober(object);
                            }
                        }

                        @Override
                        public void error() {
                        }
                    });
                }
            } else if (requestCode == 300) {
                checkNeedToPay();
            } else if (requestCode == 401) {
                getJobs();
                checkNeedToPay();
            } else if (requestCode == 600) {
                // Missing extras fall back to 0 leads, position 99999, price 0 and availability 2.
                buyBidJob(
                        data.getStringExtra("JOB_ID"),
                        data.getIntExtra("JOB_LEADS", 0),
                        data.getIntExtra("ADAPTER_POSITION", 99999),
                        data.getIntExtra("BID_PRICE", 0),
                        data.getIntExtra("BID_AVAILABILITY", 2)
                );
            } else if (requestCode == 700) {
                // Reruns the options check for the returned position, so the user continues the
                // buy flow on the same job.
                checkOptionsJob(data.getIntExtra("ADAPTER_POSITION", 99999));
            } else if (requestCode == 500) {
                // Besides rerunning the options check, this code also refreshes the user shown in
                // the view, whose data may have changed on the returned screen.
                checkOptionsJob(data.getIntExtra("ADAPTER_POSITION", 99999));

                mRepository.getCurrentUser(new SashidoData.SearchFirstCallback() {
                    @Override
                    public void success(ParseObject jober) {
                        if (mView != null) {
                            mView.setJober(jober);
                        }
                    }

                    @Override
                    public void error() {
                    }
                });
            }
        }
    }
}
