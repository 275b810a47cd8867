/*
 * Loads a user's job records in two lists, enrolled and deleted, from the repository, turns each
 * record into a JobEnrolledObject and hands the finished list to the view. start picks which list
 * to load from the kind of view it gets. Records of type "fixed" or "transport" need a second
 * asynchronous lookup before they can be built, so results arrive out of order. Each list
 * therefore has a counter of records still expected, and addJob is the single point that adds or
 * counts off a record and publishes once both numbers match. Callbacks may arrive after dropView,
 * so every publish checks mView for null.
 */
package es.jalberen.jobinpro.jobsBought.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.parse.ParseObject;

import es.jalberen.jobinpro.data.SashidoData;
import es.jalberen.jobinpro.data.SashidoRepository;
import es.jalberen.jobinpro.mvp.model.JobEnrolledObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class JobsBoughtFragmentPresenter implements JobsBoughtFragmentContract.Presenter {

    private static final String TAG = "JobsBoughtPresenter";
    /**
     * sizeEnrolled holds how many records jobEnrolledList must still reach before it is complete;
     * each dropped record lowers it by one. Example: 5 records with one missing Location gives 5
     * then 4, and the list is published on its 4th add.
     */
    private ArrayList<JobEnrolledObject> jobEnrolledList = new ArrayList<>();
    private int sizeEnrolled=0;

    /**
     * Same pairing as the enrolled list, kept apart so both loads can run without touching each
     * other's counts.
     */
    private ArrayList<JobEnrolledObject> jobDeletedList = new ArrayList<>();
    private int sizeDeleted=0;

    private final SashidoRepository mRepository;
    /**
     * Not final because start replaces it and dropView clears it, while pending callbacks still
     * read it.
     */
    private JobsBoughtFragmentContract.View mView;

    JobsBoughtFragmentPresenter(SashidoRepository repository, JobsBoughtFragmentContract.View view) {
        this.mRepository = repository;
        this.mView = view;
    }

    @Override
    public void start(Object object) {
        // The object must implement View or this cast throws; an object that is neither
        // EnrolledView nor DeletedView is stored but starts no load.
        mView = (JobsBoughtFragmentContract.View) object;
        if (object instanceof JobsBoughtFragmentContract.EnrolledView) {
            getEnrolledJobs();
        } else if (object instanceof JobsBoughtFragmentContract.DeletedView) {
            getDeletedJobs();
        }

    }

    @Override
    public void dropView() {
        mView = null;
    }

    @Override
    public void getEnrolledJobs() {
        ((JobsBoughtFragmentContract.EnrolledView) mView).showProgress();

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; the spinner shows at once and the query starts 100 ms later.
        new Handler().postDelayed(() -> mRepository.getEnrolledJobs(new SashidoData.SearchCallback() {
            @Override
            public void success(List<ParseObject> list) {
                // On an empty result the list is cleared and republished, and the progress
                // indicator is hidden.
                if (list.size() > 0) {
                    // The list is cleared and the expected count set before clasifyJobs runs,
                    // because addJob compares the two on every call.
                    jobEnrolledList.clear();
                    sizeEnrolled=list.size();
                    clasifyJobs(list,true);
                } else {
                    jobEnrolledList.clear();
                    if (mView != null) {
                        ((JobsBoughtFragmentContract.EnrolledView) mView).populateEnrolledJobs(jobEnrolledList);
                        ((JobsBoughtFragmentContract.EnrolledView) mView).hideProgress();
                    }
                }
            }

            @Override
            public void error() {
                // On failure the list keeps its old contents; only the spinner is hidden and a
                // generic error shown.
                if (mView != null) {
                    ((JobsBoughtFragmentContract.EnrolledView) mView).hideProgress();
                    mView.showRegularError();
                }
            }
        }), 100);
    }

    @Override
    public void getDeletedJobs() {
        // Unlike the enrolled path, an empty result still goes through clasifyJobs. Nothing is
        // added there, so the empty list is published here.
        new Handler().postDelayed(() -> mRepository.getDeletedJobs(new SashidoData.SearchCallback() {
            @Override
            public void success(List<ParseObject> list) {
                jobDeletedList.clear();
                sizeDeleted=list.size();
                clasifyJobs(list,false);
                if (list.isEmpty() && mView != null) {
                    ((JobsBoughtFragmentContract.DeletedView) mView).populateDeletedJobs(jobDeletedList);
                }
            }

            @Override
            public void error() {
                if (mView != null) mView.showRegularError();
            }
        }), 500);
    }

    /**
     * Every record must end in exactly one addJob call, with either a built object or null, so the
     * counter reaches the list size. A record is counted off when it lacks a Jobs pointer, the job
     * lacks Location or JobType, or it lacks ToUser.
     */
    private void clasifyJobs(List<ParseObject> list, boolean isEnrolledList){
        for (ParseObject jobSubs : list) {
            if (!jobSubs.has("Jobs")) {
                Log.e(TAG, "Jobs NULL:Not ID: " + jobSubs.getObjectId());
                addJob(null,isEnrolledList);
            } else if (!Objects.requireNonNull(jobSubs.getParseObject("Jobs")).has("Location")) {
                Log.e(TAG, "Jobs: Location: NULL: Not ID: " + jobSubs.getObjectId());
                addJob(null,isEnrolledList);
            } else if (Objects.requireNonNull(jobSubs.getParseObject("Jobs")).getString("JobType") == null) {
                Log.e(TAG, "Jobs: JobType: NULL: Not ID: " + jobSubs.getObjectId());
                addJob(null,isEnrolledList);
            } else if (!jobSubs.has("ToUser")) {
                Log.e(TAG, "ToUser NULL:Not ID: " + jobSubs.getObjectId());
                addJob(null,isEnrolledList);
            } else {
                ParseObject jobPO = jobSubs.getParseObject("Jobs");
                if (jobPO != null) {
                    // A missing JobType was already dropped above, so it is present here.
                    switch (Objects.requireNonNull(jobPO.getString("JobType"))) {
                        // Any JobType other than "fixed" or "transport" is built at once with no
                        // extra object; its place before the cases does not change how the switch
                        // matches.
                        default:
                            addJob(JobEnrolledObject.getJob(jobSubs, null, null),isEnrolledList);
                            break;
                        case "fixed":
                            // A fixed job is looked up by its object id 200 ms later, and the
                            // result fills the second argument of getJob. A failed lookup counts
                            // the record off so the list can still complete.
                            new Handler().postDelayed(() -> mRepository.getFixedInfo(jobPO.getObjectId(), new SashidoData.SearchFirstCallback() {
                                @Override
                                public void success(ParseObject parseObject) {
                                    addJob(JobEnrolledObject.getJob(jobSubs, parseObject, null),isEnrolledList);
                                }

                                @Override
                                public void error() {
                                    addJob(null,isEnrolledList);
                                }
                            }), 200);
                            break;
                        case "transport":
                            // Transport data goes into the third argument of getJob, the fixed
                            // slot staying null.
                            new Handler().postDelayed(() -> mRepository.getTransportation(jobPO.getObjectId(), new SashidoData.SearchFirstCallback() {
                                @Override
                                public void success(ParseObject parseObject) {
                                    addJob(JobEnrolledObject.getJob(jobSubs, null, parseObject),isEnrolledList);
                                }

                                @Override
                                public void error() {
                                    addJob(null,isEnrolledList);
                                }
                            }), 200);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Example with 3 records, one dropped, one default and one fixed: the drop makes the count 2,
     * the default add makes the size 1, and the later fixed callback makes it 2, which sorts and
     * publishes.
     */
    private void addJob(JobEnrolledObject jobEnrolledObject, boolean isEnrolledList){
        if (isEnrolledList){
            if (jobEnrolledObject!=null) jobEnrolledList.add(jobEnrolledObject);
            else sizeEnrolled--;
            if (sizeEnrolled==jobEnrolledList.size()){
                // Comparing object2 against object1 orders by creation time newest first; this
                // sort is needed because lookup callbacks add entries in any order.
                Collections.sort(jobEnrolledList, (object1, object2) -> object2.getCreatedAt().compareTo(object1.getCreatedAt()));

                // Only the enrolled path has a spinner to hide; the deleted branch just publishes.
                if (mView!=null) {
                    ((JobsBoughtFragmentContract.EnrolledView) mView).populateEnrolledJobs(jobEnrolledList);
                    ((JobsBoughtFragmentContract.EnrolledView) mView).hideProgress();
                }
            }
        }
        else {
            if (jobEnrolledObject!=null) jobDeletedList.add(jobEnrolledObject);
            else sizeDeleted--;
            if (sizeDeleted==jobDeletedList.size()){
                Collections.sort(jobDeletedList, (object1, object2) -> object2.getCreatedAt().compareTo(object1.getCreatedAt()));

                if (mView!=null)  ((JobsBoughtFragmentContract.DeletedView) mView).populateDeletedJobs(jobDeletedList);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Removes an entry only when the result is OK, the request is 700 or is 701 with RESULT
        // equal to 12, and an adapter position is present (-1 means the extra is missing). Only
        // the enrolled list is changed.
        if (resultCode == Activity.RESULT_OK &&
                ((requestCode == 701 && data.getIntExtra("RESULT", -1) == 12) ||
                        requestCode == 700) &&
                data.getIntExtra("ADAPTER_POSITION", -1) != -1) {
            // getIntExtra returns a primitive int, so this calls remove(int index) and drops the
            // entry at that position, not a matching object.
            jobEnrolledList.remove(data.getIntExtra("ADAPTER_POSITION", -1));
            ((JobsBoughtFragmentContract.EnrolledView) mView).populateEnrolledJobs(jobEnrolledList);
        }
    }

    @Override
    public void getContact(String email, String firstName, String lastName, boolean hire) {
        // Skipped when the view has already been dropped.
        if (mView != null) mView.goToContact(email, firstName, lastName, hire);
    }
}
