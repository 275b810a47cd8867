/*
 * Defines the home screen's model-view-presenter contract. The Presenter loads jobs, checks
 * balance, notifications, messages and account state, and carries out job purchases. The View is
 * what the presenter drives to show the job list, progress, counts, navigation and prompts.
 * BaseView is parameterised with this Presenter, which ties each view to this presenter type.
 */
package es.jalberen.jobinpro.home;

import android.content.Intent;

import com.parse.ParseObject;

import es.jalberen.jobinpro.mvp.activity.BasePresenter;
import es.jalberen.jobinpro.mvp.activity.BaseView;
import es.jalberen.jobinpro.mvp.model.JobOpenObject;

import java.util.Date;
import java.util.List;

public interface HomeContract {

    interface Presenter extends BasePresenter {
        void getJobs();
        void checkNeedToPay();
        void checkSaldo();
        void checkOptionsJob(int type);
        /**
         * The only check here that receives its user object as a parameter. The other checks take
         * no arguments.
         */
        void checkNotifications(ParseObject jober);
        void checkMessages();
        void checkHomeCases();
        void buyBidJob(String type, int credits, int bid, int openTop, int resources);
        void buyLeadJob(String objectId, int aux, int resources);
        void onJobBought(JobOpenObject job, int credits);
        /**
         * Has the same parameters as Android's Activity.onActivityResult, so the view can hand its
         * results to the presenter unchanged.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface View extends BaseView<Presenter> {
        void setJobList(List<JobOpenObject> jobList);
        void showProgress();
        void hideProgress();
        void showError();
        void promptCompleteProfile(int progress);
        void promptSaldo(ParseObject dataSaldo);
        void promptNoSaldo(String title, int price);
        void promptPayJob(JobOpenObject jobOpen, int type, int credits, boolean isLimit);
        /**
         * A single setter covers both credit kinds, and the boolean selects which one is updated.
         */
        void setCredits(boolean isBid, int credits);
        void setJober(ParseObject jober);
        void setNJobs(int jobs);
        void setNMessages(int messages);
        void promptLimitSubscriptions(Date dateLimit);
        void promptLimitDaySubscriptions();
        void promptExpiredSubscription(String name);
        void promptBidWinner(String objectId);
        void promptBidDone();
        void promptCertification(int idCert, int level);
        void promptCertificationDone(int value);
        void goToJobBought(String description, String email, String jobId, String telephone, String type);
        void promptSetStoreReview();
        void trackJobBought(boolean isBid, int price);
        void goToBid(String alert, int type, int bid);
        void goToUserName();
        void goToLocation();
        void goToEmail();
        void goToVerticals();
    }

}
