/*
 * Loads one job and shows its details on a view, either as an open job or as a job the current
 * user is enrolled in. getJobOpen reads the job directly, while getJobEnrolled goes through
 * clasifyJobEnrolled, which may fetch a fixed-price, transport or enrolled-jobers record first.
 * Both paths end in fillJobCase, which pushes every section to the view through the get* helpers.
 * Those helpers read the fields set earlier, so fillJobCase must run only after the load it
 * depends on has finished. Callbacks check mView because dropView can detach the view while a
 * request is still pending.
 */
package es.jalberen.jobinpro.job.details;

import android.os.Handler;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.parse.Parse;
import com.parse.ParseFile;
import com.parse.ParseObject;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.data.SashidoData;
import es.jalberen.jobinpro.data.SashidoRepository;
import es.jalberen.jobinpro.mvp.model.JoberInObject;
import es.jalberen.jobinpro.mvp.model.VerticalIncludeObject;
import es.jalberen.jobinpro.resources.DateUtils;
import es.jalberen.jobinpro.resources.MapsAPI;
import es.jalberen.jobinpro.resources.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class JobPresenter implements JobContract.Presenter {

    private final String TAG = "JobPresenter";

    private final SashidoRepository mRepository;

    /**
     * The view being driven. It is replaced by start() and set to null by dropView(), so the
     * asynchronous callbacks check it before use.
     */
    private JobContract.View mView;
    /**
     * Data shared by the helpers. job and createdBy are set by both load paths. fixedInfo,
     * transportation, bid and joberList are set only on the enrolled path and otherwise stay null.
     */
    private ParseObject job;
    private ParseObject createdBy;
    private ParseObject fixedInfo;
    private ParseObject transportation;
    private ParseObject bid;
    private List<ParseObject> joberList;

    /**
     * The view given here can later be swapped by start() or cleared by dropView().
     */
    JobPresenter(SashidoRepository Repository, JobContract.View view) {
        mRepository = Repository;
        mView = view;
    }

    @Override
    public void start(Object view) {
        // The view is cast to JobContract.View. Whether it also implements OpenView or
        // EnrolledView decides which jober list fillJobCase builds.
        mView =(JobContract.View) view;
    }

    @Override
    public void dropView() {
      mView=null;
    }

    @Override
    public void getJobEnrolled(String id){
        // mView is used here without a null check, so a view must be attached when this is called.
        mView.showProgress();
        // The no-argument Handler posts to the calling thread's Looper. The repository query
        // starts 100 ms later, and its result goes to clasifyJobEnrolled.
        new Handler().postDelayed(() -> mRepository.getJobEnrolled(id, new SashidoData.SearchFirstCallback() {
            @Override
            public void success(ParseObject pos) {

                clasifyJobEnrolled(pos);

            }

            @Override
            public void error() {
                if (mView != null){
                    mView.hideProgress();
                    mView.showError();
                }
            }
        }), 100);
    }

    @Override
    public void clasifyJobEnrolled(ParseObject pos) {
        // The whole step is skipped if the view was dropped before the query returned.
        if (mView != null){
            // The enrolment record must point to both the job ("Jobs") and its owner ("ToUser").
            // If either is missing, the error is shown and no further query is made.
            if (!pos.has("Jobs")){
                Log.e(TAG,"Jobs NULL:Not ID: "+pos.getObjectId());
                mView.hideProgress();
                mView.showError();

            } else if (!pos.has("ToUser")){
                Log.e(TAG,"ToUser NULL:Not ID: "+pos.getObjectId());
                mView.hideProgress();
                mView.showError();
            }else {
                job = pos.getParseObject("Jobs");
                createdBy = pos.getParseObject("ToUser");
                // bid is optional. It is read only by getPrices, which falls back to "no_price"
                // for the minimum when bid is null.
                if (pos.has("Bid")) {
                    bid=pos.getParseObject("Bid");
                }
                // A job without a JobType throws here. Each branch loads one extra record keyed by
                // the job's object id, stores it, and only then calls fillJobCase, so that
                // getJobTime, getJobDetails and getPrices can see it.
                switch (Objects.requireNonNull(job.getString("JobType"))) {
                    case "fixed":
                        new Handler().postDelayed(() -> mRepository.getFixedInfo(job.getObjectId(), new SashidoData.SearchFirstCallback() {
                            @Override
                            public void success(ParseObject pos) {
                              fixedInfo=pos;
                                fillJobCase();
                            }

                            @Override
                            public void error() {
                                if (mView != null){
                                    mView.hideProgress();
                                    mView.showError();
                                }
                            }
                        }), 200);
                        break;

                    case "transport":
                        new Handler().postDelayed(() -> mRepository.getTransportation(job.getObjectId(), new SashidoData.SearchFirstCallback() {
                            @Override
                            public void success(ParseObject pos) {
                                transportation=pos;
                                fillJobCase();
                            }

                            @Override
                            public void error() {
                                if (mView != null){
                                    mView.hideProgress();
                                    mView.showError();
                                }
                            }
                        }), 200);
                        break;

                    // Every type other than fixed and transport loads the users enrolled in the
                    // job. getJobersEnrolled reads this list for lead jobs.
                    default:
                        new Handler().postDelayed(() -> mRepository.getJobersEnrolledInJob(job.getObjectId(), new SashidoData.SearchCallback() {
                            @Override
                            public void success(List<ParseObject> listParse) {
                                joberList=listParse;
                                fillJobCase();
                            }

                            @Override
                            public void error() {
                                if (mView != null){
                                    mView.hideProgress();
                                    mView.showError();
                                }
                            }
                        }), 200);
                        break;


                }
            }
        }
    }

    @Override
    public void getJobOpen(String id) {
        mView.showProgress();
        new Handler().postDelayed(() -> mRepository.getJobOpen(id, new SashidoData.SearchFirstCallback() {
            @Override
            public void success(ParseObject pos) {

                // An open job needs its CreatedBy pointer, because fillJobCase reads the creator's
                // name, phone and id without checks.
                if (!pos.has("CreatedBy")){
                    Log.e(TAG,"CreatedBy NULL:Job ID: "+pos.getObjectId());
                    if (mView != null){
                        mView.hideProgress();
                        mView.showError();
                    }
                }else {
                    // No type-specific record is fetched on this path, so fixedInfo,
                    // transportation and bid keep their current values.
                    job = pos;
                    createdBy=pos.getParseObject("CreatedBy");
                    fillJobCase();
                }

            }

            @Override
            public void error() {
                if (mView != null){
                    mView.hideProgress();
                    mView.showError();
                }
            }
        }), 100);
    }

    @Override
    public void fillJobCase() {
        if (mView != null){
            String jobType = job.getString("JobType");


            // A job without a Location throws here through requireNonNull. That means
            // getJobAddress's own Location check only matters for the user's side.
            mView.setMap(new LatLng(Objects.requireNonNull(job.getParseGeoPoint("Location")).getLatitude(), Objects.requireNonNull(job.getParseGeoPoint("Location")).getLongitude()));
         mView.setTitles(jobType, job.getString("Title"));
            mView.setTag(job.getString("Type"), jobType, job.getInt("Level"));
            mView.setLemas(jobType, job.getBoolean("Verified"));
            mView.setUser( createdBy.getString("Name"), Utils.getUserThumbnail(createdBy), createdBy.getBoolean("Verified"));

            // These helpers each read job plus the optional records and send one section to the
            // view. A helper whose source field is absent sends nothing.
            getJobAddress();
            getJobTime();
            getJobDetails();
            getJobBusiness();
            getJobImages();
            getJobCategorys();

            getIncludes();
            getPrices();
            getRequirements();


            // The button flags are bid, featured (State equals "bidWinner"), fixed and transport.
            // The owner's id and Phone go with them for contact actions.
            mView.setButton( jobType.equals("bid"), job.has("State") && job.getString("State").equals("bidWinner"),jobType.equals("fixed"), jobType.equals("transport"), job.getObjectId(),createdBy.getObjectId(), createdBy.getString("Phone"));

            // The view's interface picks the jober list. An OpenView gets placeholder slots from
            // the job's nJober count, and an EnrolledView gets the real enrolled users. Progress
            // is hidden only after both.
            if (mView instanceof JobContract.OpenView){
                getJobersOpen();

            }else if (mView instanceof JobContract.EnrolledView){
                getJobersEnrolled();
            }
            mView.hideProgress();
        }
    }

    @Override
    public void getJobAddress() {
        // The cached current user is read without a network fetch. If it is null or has no
        // Location, the address section is skipped entirely.
        ParseObject currentParserUser = mRepository.getCurrentUserWithoutFetch();
        if (job.has("Location") && currentParserUser != null && currentParserUser.has("Location")) {
            double jobLat, jobLong, userLat, userLng;

            jobLat = job.getParseGeoPoint("Location").getLatitude();
            jobLong = job.getParseGeoPoint("Location").getLongitude();
            // Both the job and the current user have a Location here.
            userLat = currentParserUser.getParseGeoPoint("Location").getLatitude();
            userLng = currentParserUser.getParseGeoPoint("Location").getLongitude();

            // A stored Address text takes priority. Otherwise the address is built from the
            // coordinates through MapsAPI.
            String address = job.getString("Address") != null ? job.getString("Address") : MapsAPI.getCompleteAddressString(jobLat, jobLong, "JobEnrolled");
            String distance = MapsAPI.getDistanceBetween(userLat, userLng, jobLat, jobLong);

            if (mView != null)
                mView.setJobAddres(address, distance);
        }

    }

    @Override
    public void getJobTime() {
        // By default the text is relative to the creation date. The branches below replace it with
        // an appointment date, a delivery date or a bid closing time.
        String result = DateUtils.getFromDays(job.getCreatedAt());
        boolean isUrgent = false;
        Calendar calendar = Calendar.getInstance();
        if (fixedInfo != null) {
            // A fixed job with no Appointment and a transport job with no DeliveryDate both show
            // the "not specified" text.
            if(fixedInfo.has("Appointment"))
                result = Parse.getApplicationContext().getString(R.string.toDoAppointment, DateUtils.getDayFormat(fixedInfo.getDate("Appointment")));
            else
                result = Parse.getApplicationContext().getString(R.string.noSpecify);
        } else if (transportation != null) {
            if (transportation.has("DeliveryDate"))
                result = Parse.getApplicationContext().getString(R.string.toDoAppointment, DateUtils.getDayFormat(transportation.getDate("DeliveryDate")));
            else
                result = Parse.getApplicationContext().getString(R.string.noSpecify);
        } else if (job.has("JobType") && job.getString("JobType").equals("bid")) {
            // calendar is what setJobTime counts down to.
            Calendar calendar1 = calendar;
            // calendar1 is the same object as calendar, so moving it here also moves the calendar
            // passed to setJobTime.
            calendar1.setTime(job.getCreatedAt());
            int time = 0;
            // The Subvertical's BidTime, in minutes, takes priority over the Vertical's, and the
            // default is 0. For example, a job created at 10:50 with BidTime 30 closes at 11:20.
            // Calendar.MONTH is zero-based, hence the +1 for display.
            if (job.has("Subvertical")) {
                ParseObject sub = job.getParseObject("Subvertical");
                time = sub.getInt("BidTime");
            } else if (job.has("Vertical")) {
                ParseObject vertical = job.getParseObject("Vertical");
                time = vertical.getInt("BidTime");
            }
            calendar1.add(Calendar.MINUTE, time);

             result = Parse.getApplicationContext().getString(R.string.bidClosing, calendar1.get(Calendar.HOUR_OF_DAY), calendar1.get(Calendar.MINUTE), calendar1.get(Calendar.DATE), (calendar1.get(Calendar.MONTH) + 1));


        } else if (job.has("JobType") && job.getString("JobType").equals("bid")) {
            calendar.setTime(job.getCreatedAt());
            int time = 0;
            if (job.has("Subvertical")) {
                ParseObject sub = job.getParseObject("Subvertical");
                time = Objects.requireNonNull(sub).getInt("BidTime");
            } else if (job.has("Vertical")) {
                ParseObject vertical = job.getParseObject("Vertical");
                time = Objects.requireNonNull(vertical).getInt("BidTime");
            }
            calendar.add(Calendar.MINUTE, time);

            result = Parse.getApplicationContext().getString(R.string.bidClosing, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.DATE), (calendar.get(Calendar.MONTH) + 1));
        }

        // Only a Priority of exactly "urgent" sets the flag.
        if (job.has("Priority") && job.getString("Priority").equals("urgent"))
            isUrgent = true;
        // For non-bid jobs the calendar passed here still holds the current time from
        // Calendar.getInstance().
        if (mView != null)
            mView.setJobTime(result, job.getString("JobType"),job.has("State") && job.getString("State").equals("bidWinner"), job.getCreatedAt(), calendar, isUrgent);
    }

    @Override
    public void getJobDetails() {
        String jobID = job.getObjectId();
        // The transportation or fixedInfo record is loaded only on the enrolled path, where
        // fillJobCase() waits for that fetch. Otherwise the job's own object id is shown.
        if (job.has("JobType") && job.getString("JobType").equals("transport") && transportation != null)
            jobID = transportation.getString("ID");
        else if (job.getString("JobType").equals("fixed") && fixedInfo != null)
            jobID = fixedInfo.getString("ID");

        if (mView != null)
            mView.setJobDetails( job.getString("Description"), jobID);
    }

    @Override
    public void getJobBusiness() {
        // The Business object is expected to carry a Logo file, because its URL is read without a
        // check.
        if (mView != null && job.has("Business"))
            mView.setBusiness( job.getParseObject("Business").getString("Name"), job.getParseObject("Business").getParseFile("Logo").getUrl());
    }

    @Override
    public void getJobImages() {
        if (job.has("Images")) {

            ArrayList<String> urls = new ArrayList<>();
            // Each Images element is cast to ParseFile, and the URLs keep their stored order.
            for (int i = 0; i < job.getList("Images").size(); i++) {
                urls.add( ((ParseFile) job.getList("Images").get(i)).getUrl());
            }
            if (mView != null)
                mView.setJobImages(urls);
        }
    }

    @Override
    public void getJobCategorys() {
        if (mView != null && job.has("Subvertical"))
            mView.setJobCategorys(job.getParseObject("Subvertical"));
    }

    @Override
    public void getJobersEnrolled() {
        // Only lead jobs show a jober list. Other types leave that section untouched.
        if (job.getString("JobType").equals("lead")) {
            ArrayList<JoberInObject> jobers = new ArrayList<>();

            // The current user always takes the first slot. onJoberSelected ignores taps on it.
            jobers.add(JoberInObject.getJoberInMe(mRepository.getCurrentUserWithoutFetch().getObjectId()));

            if (joberList.size() > 0) {
               for (int i =0;i<joberList.size();i++){
                   // Enrolment records without FromUser are logged and left out, so they do not
                   // count toward realNJober.
                   if (!joberList.get(i).has("FromUser")){
                       Log.e(TAG,"getJobersEnrolled NULL:User ID: "+joberList.get(i).getObjectId());
                   }else {
                       jobers.add(JoberInObject.getJoberIn(joberList.get(i).getParseObject("FromUser")));
                   }
               }
            }

            // The real count is captured before padding. For example, the user plus one enrolled
            // jober gives realNJober 2 and one empty slot, while five entries get no padding.
            int realNJober = jobers.size();

            // Pad the list with empty slots up to three
            if (realNJober <= 3) {
                for (int i =0;i<(3 - realNJober);i++){
                    jobers.add( JoberInObject.getJoberInEmpty());
                }
            }

            if (mView != null)
                mView.setJobers( jobers, realNJober);
        }
    }

    @Override
    public void getPrices() {
        String type = job.getString("JobType");
        // Price is shown only for bid, fixed and transport jobs. Transport never sets either
        // value, so both stay "no_price".
        if (type.equals("bid") || type.equals("fixed") || type.equals("transport")) {
            boolean isFeatured = job.has("State") && job.getString("State").equals("bidWinner");

            String priceMin = "no_price", priceMax = "no_price";
            switch (type) {
                case "bid":
                    // A bid's minimum is the user's own bid as an integer. The maximum is the
                    // job's PriceMax rounded to two decimals.
                    if (bid != null && bid.has("Price")) {
                         priceMin = String.valueOf(bid.getInt("Price"));
                    }
                    if (job.has("PriceMax"))
                        priceMax = String.valueOf(es.jalberen.jobinpro.resources.Number.round2Dec( job.getDouble("PriceMax")));
                    break;
                case "fixed":
                    if (fixedInfo != null && fixedInfo.has("JoberPrice"))
                        priceMin = String.valueOf(es.jalberen.jobinpro.resources.Number.round2Dec( fixedInfo.getDouble("JoberPrice")));
                    break;
            }
            if (mView != null)
                mView.setPriceContainer(type, isFeatured, priceMin, priceMax);
        }
    }

    @Override
    public String getJobId(){
        return job.getObjectId();
    }

    @Override
    public String getUserId(){
        return createdBy.getObjectId();
    }

    @Override
    public void onJoberSelected(String id){
        // The view must be an EnrolledView here, since it is cast without a check.
        if (!id.equals(mRepository.getCurrentUserWithoutFetch().getObjectId())){
            if (mView != null)
                ((JobContract.EnrolledView)mView).goToJober(id);
        }
    }


    @Override
    public void getRequirements() {
        if (job.has("Requirements")) {

            ArrayList<String> result = new ArrayList<String>();
            // Each Requirements entry is cast to String. The list is sent only when the job also
            // has a Subvertical.
            for (int i = 0; i < job.getList("Requirements").size(); i++) {
                result.add( ((String) job.getList("Requirements").get(i)));
            }
            if (mView != null && job.has("Subvertical"))
                mView.setRequirements( result);
        }

    }

    @Override
    public void getIncludes() {
        if (job.has("Subvertical")) {
            // The included items are derived from the job's Subvertical object.
            List<VerticalIncludeObject> result = VerticalIncludeObject.getVerticalInclude( Objects.requireNonNull(job.getParseObject("Subvertical")));
            if (mView != null)
                mView.setIncludes( result);
        }

    }


    @Override
    public void getJobersOpen(){
        if (job.getString("JobType").equals("lead")) {
            ArrayList<JoberInObject> jobers = new ArrayList<>();

            // nJober is read as the number of taken places out of three. For example, nJober 1
            // gives two open slots, and the padding below adds one empty slot. At 3 or more, no
            // open slots are added and all three slots are empty.
            int realNJober = 3 - job.getInt("nJober");

            if (realNJober > 0) {
                for (int i =0;i<realNJober;i++){
                   jobers.add( JoberInObject.getJoberInOpen());
                }
            }

            int actualJober = jobers.size();

            // Pad the list with empty slots up to three
            if (actualJober <= 3) {
                for (int i =0;i<(3 - actualJober);i++){
                    jobers.add( JoberInObject.getJoberInEmpty());
                }
            }
            // Unlike getJobersEnrolled, the count passed here is the number of open slots, not the
            // number of users.
            if (mView != null)
                mView.setJobers( jobers, realNJober);
        }
    }


}
