package es.jalberen.jobinpro.mvp.model;

import android.content.Context;

import com.parse.Parse;
import com.parse.ParseObject;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.resources.DateUtils;
import es.jalberen.jobinpro.resources.MapsAPI;
import es.jalberen.jobinpro.resources.Number;

import java.util.Calendar;
import java.util.Date;

/**
 * View model of a job the user bought, built from its "aceptoT" Notifications row (Jobs, ToUser
 * and Bid included) plus the FixedInfo or Transportation row of fixed and transport jobs. It is
 * filled like JobOpenObject, but the Jobs row here only carries the keys the enrolled queries
 * select (no CreatedBy, TotalSlots or verticals), so JobOpenObject.getJob cannot be used on it:
 * reading a key that was not selected throws.
 */
public class JobEnrolledObject {

    /**
     * Job info
     */
    private boolean isUrgent;
    private boolean isVerified;
    private boolean isBidWinner;
    private boolean isDeleted;
    private int nJobers;
    private int jobLevel;
    private String jobId;
    private String jobType;
    private String jobAddress;
    private String jobTitle;
    private String jobVertical;
    private String jobTime;
    private String priceMax;
    private String reference;
    private Date createdAt;

    /**
     * User info (the client, "ToUser")
     */
    private String userName;
    private String userId;
    private String userPhone;

    /**
     * fixedInfo is only given for fixed jobs and transportation for transport jobs; both may be
     * null otherwise.
     */
    public static JobEnrolledObject getJob(ParseObject notification, ParseObject fixedInfo, ParseObject transportation) {
        JobEnrolledObject job = new JobEnrolledObject();
        ParseObject jobObject = notification.getParseObject("Jobs");
        ParseObject userObject = notification.getParseObject("ToUser");
        ParseObject bidObject = notification.getParseObject("Bid");
        Context context = Parse.getApplicationContext();

        job.jobId = jobObject.getObjectId();
        job.jobType = jobObject.has("JobType") ? jobObject.getString("JobType") : "lead";
        job.jobVertical = jobObject.getString("Type");
        job.jobTitle = jobObject.getString("Title");
        job.nJobers = jobObject.getInt("nJober");
        job.jobLevel = jobObject.getInt("Level");
        job.isUrgent = jobObject.has("Priority") && jobObject.getString("Priority").equals("urgent");
        job.isVerified = jobObject.getBoolean("Verified");
        job.isBidWinner = jobObject.has("State") && jobObject.getString("State").equals("bidWinner");

        // Without a stored "Address" the text is looked up from the "Location" geo point, which the
        // presenter has already checked.
        if (!jobObject.has("Address")) {
            job.jobAddress = MapsAPI.getCompleteAddressString(jobObject.getParseGeoPoint("Location").getLatitude(), jobObject.getParseGeoPoint("Location").getLongitude(), "JobEnrolledObject");
        } else {
            job.jobAddress = jobObject.getString("Address");
        }

        job.userId = userObject.getObjectId();
        job.userName = userObject.getString("Name");
        job.userPhone = userObject.has("Phone") ? userObject.getString("Phone") : "noPhone";

        // Deleted rows are the ones the user hid; the list is sorted by purchase date.
        job.isDeleted = notification.getBoolean("Hidden");
        job.createdAt = notification.getCreatedAt();

        // Bid rows show the user's own bid, fixed rows the closed price for the jober.
        job.priceMax = "no_price";
        if (job.jobType.equals("bid") && bidObject != null && bidObject.has("Price"))
            job.priceMax = context.getString(R.string.qtEuro, String.valueOf(bidObject.getInt("Price")));
        else if (fixedInfo != null && fixedInfo.has("JoberPrice"))
            job.priceMax = context.getString(R.string.qtEuro, String.valueOf(Number.round2Dec(fixedInfo.getDouble("JoberPrice"))));

        // The reference shown is the fixed or transport ID; other jobs use their own id.
        if (fixedInfo != null && fixedInfo.has("ID"))
            job.reference = fixedInfo.getString("ID");
        else if (transportation != null && transportation.has("ID"))
            job.reference = transportation.getString("ID");
        else
            job.reference = job.jobId;

        if (fixedInfo != null) {
            job.jobTime = fixedInfo.has("Appointment")
                    ? context.getString(R.string.toDoAppointment, DateUtils.getDayFormat(fixedInfo.getDate("Appointment")))
                    : context.getString(R.string.noSpecify);
        } else if (transportation != null) {
            job.jobTime = transportation.has("DeliveryDate")
                    ? context.getString(R.string.toDoAppointment, DateUtils.getDayFormat(transportation.getDate("DeliveryDate")))
                    : context.getString(R.string.noSpecify);
        } else if (job.jobType.equals("bid")) {
            // Closing time is creation time plus the BidTime minutes of the subvertical, else of
            // the vertical; with neither loaded it is the creation time.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(jobObject.getCreatedAt());
            if (jobObject.has("Subvertical"))
                calendar.add(Calendar.MINUTE, jobObject.getParseObject("Subvertical").getInt("BidTime"));
            else if (jobObject.has("Vertical"))
                calendar.add(Calendar.MINUTE, jobObject.getParseObject("Vertical").getInt("BidTime"));

            job.jobTime = context.getString(R.string.bidClosing, calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    (calendar.get(Calendar.MONTH) + 1));
        } else {
            job.jobTime = DateUtils.getFromDays(jobObject.getCreatedAt());
        }

        return job;
    }

    public String getJobId() {
        return jobId;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getJobType() {
        return jobType;
    }

    public String getJobVertical() {
        return jobVertical;
    }

    public String getJobAddress() {
        return jobAddress;
    }

    public int getJobLevel() {
        return jobLevel;
    }

    public int getnJobers() {
        return nJobers;
    }

    public boolean isUrgent() {
        return isUrgent;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public String getJobTime() {
        return jobTime;
    }

    public String getPriceMax() {
        return priceMax;
    }

    public String getReference() {
        return reference;
    }

    public boolean isBidWinner() {
        return isBidWinner;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhone() {
        return userPhone;
    }
}
