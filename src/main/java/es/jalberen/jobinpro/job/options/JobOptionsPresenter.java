/*
 * Runs the three job actions of the options screen against SashidoRepository and reports back to
 * the view. Each action shows progress and posts the repository call 100 ms later on a Handler for
 * the current thread. Its callback then hides progress and shows either an error, or a toast
 * followed by finishActivity with 10 for report, 11 for review or 12 for delete. dropView sets
 * mView to null, so every callback checks it before touching the UI.
 */
package es.jalberen.jobinpro.job.options;

import android.content.Context;
import android.os.Handler;

import com.parse.ParseObject;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.data.SashidoData;
import es.jalberen.jobinpro.data.SashidoRepository;
import es.jalberen.jobinpro.resources.tracking.Emma;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;

public class JobOptionsPresenter implements JobOptionsContract.Presenter {

    private final SashidoRepository mRepository;
    private JobOptionsContract.View mView;
    private Context mContext;

    JobOptionsPresenter(SashidoRepository repository,
                        JobOptionsContract.View jobOptionsView,
                        Context context) {
        mRepository = repository;
        mView = jobOptionsView;
        mContext = context;
    }

    @Override
    public void start(Object view) {
        // Casts without a check, so a view of another type throws ClassCastException.
        mView = (JobOptionsContract.View) view;
    }

    @Override
    public void dropView() {
        mView = null;
    }

    @Override
    public void demandReview(final String jobId, final String userId) {
        // Unlike the callbacks, this line has no null check, so the view must still be attached
        // when an action is called.
        mView.showProgress();

        new Handler().postDelayed(() -> mRepository.getNotificationCaducado(jobId, userId, new SashidoData.SearchFirstCallback() {
            @Override
            public void success(ParseObject notCaducado) {
                // A non-null result means a getNotificationCaducado record already exists for this
                // job and user, so the request is refused with an error and the screen stays open.
                if (notCaducado != null) {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.showError(mContext.getString(R.string.demandReview1));
                    }
                } else {
                    Mixpanel.trackMixpanel(mContext, "Pedir valoracion");
                    Emma.trackEmma("pedir_valoracion");

                    // The record is created and the push is sent without callbacks, so the success
                    // toast and finish don't wait for either; tracking and these calls run even if
                    // the view is already gone.
                    mRepository.generateNotificationCaducado(jobId, userId);

                    String message = "te ha pedido que lo valores.";
                    mRepository.sendPush(userId, message);

                    if (mView != null) {
                        mView.hideProgress();
                        mView.showToast(mContext.getString(R.string.demandReview2));
                        mView.finishActivity(11);
                    }
                }
            }

            @Override
            public void error() {
                if (mView != null) {
                    mView.hideProgress();
                    mView.showRegularError();
                }
            }
        }), 100);
    }

    @Override
    public void deleteJob(final String jobId, final String callCase) {
        mView.showProgress();

        new Handler().postDelayed(() -> mRepository.deleteJob(jobId, new SashidoData.AsyncCallback() {
            @Override
            public void success(Object object) {
                if (mView != null) {
                    // Tracking sits inside the view check, so the event, tagged with callCase as
                    // From, is skipped when the screen has been destroyed.
                    Mixpanel.trackMixpanel(mContext, "Trabajo eliminado", "From", callCase);

                    mView.hideProgress();
                    mView.showToast(mContext.getString(R.string.unsuscribeJob));
                    mView.finishActivity(12);
                }
            }

            @Override
            public void error(String error) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.showError(error);
                }
            }
        }), 100);
    }

    @Override
    public void reportJob(final String jobId) {
        mView.showProgress();

        new Handler().postDelayed(() -> mRepository.reportJob(jobId, new SashidoData.AsyncCallback() {
            @Override
            public void success(Object object) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.showToast(mContext.getString(R.string.jobReported));
                    mView.finishActivity(10);
                }
            }

            @Override
            public void error(String error) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.showError(error);
                }
            }
        }), 100);
    }
}
