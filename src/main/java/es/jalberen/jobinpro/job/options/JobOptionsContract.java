package es.jalberen.jobinpro.job.options;

import es.jalberen.jobinpro.mvp.activity.BasePresenter;
import es.jalberen.jobinpro.mvp.activity.BaseView;

/**
 * Pairs the options screen's view, which shows progress, messages and the delete prompt and closes
 * the screen with a result code, with the presenter that runs the review, delete and report
 * actions for a job.
 */
public interface JobOptionsContract {

    interface View extends BaseView<Presenter> {

        void showProgress();

        void hideProgress();

        void showRegularError();

        void showError(String error);

        void finishActivity(int result);

        void showToast(String message);

        void promptDeleteJob(String jobId, String callCase);
    }

    interface Presenter extends BasePresenter {

        void demandReview(String jobId, String clientId);

        void deleteJob(String jobId, String callCase);

        void reportJob(String jobId);
    }
}
