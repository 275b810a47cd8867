/*
 * MVP contract shared by the two bought-jobs pages. A common View type carries the errors and
 * navigation both fragments use, and EnrolledView and DeletedView each add their own list-filling
 * call. One Presenter type serves both pages.
 */
package es.jalberen.jobinpro.jobsBought.fragment;

import android.content.Intent;

import es.jalberen.jobinpro.mvp.activity.BasePresenter;
import es.jalberen.jobinpro.mvp.activity.BaseView;
import es.jalberen.jobinpro.mvp.model.JobEnrolledObject;

import java.util.List;

public interface JobsBoughtFragmentContract {

    /**
     * EnrolledView adds progress control, which the deleted page lacks.
     */
    interface EnrolledView extends View{

        void showProgress();

        void hideProgress();

        void populateEnrolledJobs(List<JobEnrolledObject> jobList);
    }

    interface DeletedView extends View{

        void populateDeletedJobs(List<JobEnrolledObject> jobList);
    }


    /**
     * Inside this contract, View means this nested interface, not android.view.View.
     */
    interface View extends BaseView<Presenter>{

        void showRegularError();

        void goToJobDetails(String idJob, int position);

        void goToJobOptions(String idJob, String idUser, String where,int position);

        void goToContact(String idJob, String idUser, String where,boolean fromDeleted);
    }

    /**
     * The presenter also receives the fragments' activity results.
     */
    interface Presenter extends BasePresenter{

        void getEnrolledJobs();

        void getDeletedJobs();

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void getContact(String idJob, String idUser, String where,boolean fromDeleted);
    }
}
