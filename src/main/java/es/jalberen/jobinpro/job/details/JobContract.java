/*
 * Defines the job-details contract: a presenter that loads a job's data piece by piece, and a view
 * that renders each piece, with two view subtypes for open and enrolled jobs. The presenter's
 * loaders are void, so their results reach the screen through the matching set calls on the view;
 * only getJobId and getUserId return values. OpenView adds a single purchase navigation.
 * EnrolledView adds navigation to a jober, to options for a job and enrollment, to a chat, and to
 * finishing a fixed job.
 */
package es.jalberen.jobinpro.job.details;

import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseObject;

import es.jalberen.jobinpro.mvp.activity.BasePresenter;
import es.jalberen.jobinpro.mvp.activity.BaseView;
import es.jalberen.jobinpro.mvp.model.JoberInObject;
import es.jalberen.jobinpro.mvp.model.VerticalIncludeObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public interface JobContract {

    // Presenter
    interface Presenter extends BasePresenter{

        String getJobId();

        String getUserId();

        void getJobTime();

        void getJobOpen(String userId);

        void getJobDetails();

        void getJobBusiness();

        void getJobImages();

        void getJobAddress();

        void getJobCategorys();

        void getRequirements();

        void getIncludes();

        void getPrices();

        void getJobersOpen();

        void getJobersEnrolled();

        void getJobEnrolled(String jobStatus);

        /**
         * Unlike the other loaders, this one receives the Parse job record directly as its
         * argument.
         */
        void clasifyJobEnrolled(ParseObject job);

        void fillJobCase();

        void onJoberSelected(String objectId);


    }

    // View
    interface View extends BaseView<Presenter>{

        void setTitles(String title, String address);

        void setTag(String status, String text, int color);

        void setUser(String name, String image, boolean highlighted);

        void setLemas(String fixed, boolean multipleJobers);

        void setJobImages(ArrayList<String> urls);

        void setJobDetails(String details, String ofertText);

        void setJobTime(String fromTime, String toTime, boolean allDay, Date fromDate, Calendar reserveTime, boolean reserveTermist);

        void setBusiness(String objectId, String logo);

        void setMap(LatLng latLng);

        void setJobAddres(String address, String smallAddress);

        void setJobCategorys(ParseObject category);

        void setRequirements(ArrayList<String> categoryList);

        void setIncludes(List<VerticalIncludeObject> itemList);

        void setJobers(List<JoberInObject> joberList, int budget);

        void goToBidInfo();

        void showError();

        void showProgress();

        void hideProgress();

        void setPriceContainer(String price, boolean open, String timeText, String priceType);

        /**
         * Seven arguments drive the action area: four flags choose whether the enroll button,
         * pending and cancel icons and price label appear, and three strings supply the button,
         * frozen and price texts.
         */
        void setButton(boolean showEnroll, boolean showPendingIcon, boolean showCancelIcon, boolean showPriceLabel, String textButton, String textFrozen, String priceText);
    }

    interface OpenView extends View{

        void goToBuy();
    }

    interface EnrolledView extends View{

        void goToJober(String joberId);

        void goToOptions(String jobId, String enrolledId);

        void goToChat(String chatId, String image, String name);

        void goToFinishFixedJob(String userId);

    }
}
