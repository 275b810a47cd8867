/*
 * Converts a Parse job row, with its CreatedBy user pointer, into a flat display model whose
 * strings are already formatted for the UI. The static getJob factory reads each column,
 * substitutes fallbacks for absent ones, and is the only caller of the private setters, so outside
 * code can change just the few fields with public setters. Creator details, price and the time
 * label are filled only when the CreatedBy pointer is present; without it those fields stay null.
 * Formatting depends on the Android context exposed by Parse and on the DateUtils, MapsAPI and
 * Number helpers.
 */
package es.jalberen.jobinpro.mvp.model;

import com.parse.Parse;
import com.parse.ParseObject;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.resources.DateUtils;
import es.jalberen.jobinpro.resources.MapsAPI;

import java.util.Calendar;

public class JobOpenObject {

    /**
     * Job info
     */
    private int totalSlots;
    private boolean isUrgent;
    private boolean isVerified;
    private boolean isOpen;
    private int nJobers;
    private int jobLevel;
    private String jobId;
    private String jobType;
    private String jobAddress;
    private String jobTitle;
    private String jobVertical;
    private String jobTime;


    /**
     * Holds formatted text (a euro amount, or the literal "no_price" when the column is missing),
     * so it cannot be compared numerically.
     */
    private String priceMax;

    /**
     * User info
     */
    private String userName;
    private String userId;
    private String userPhone;

    /**
     * Builds the model in one pass; the row needs either an Address string or a Location geopoint,
     * because the fallback branch reads the geopoint's coordinates without checking it for null.
     */
    public static JobOpenObject getJob(ParseObject jobObject) {
        JobOpenObject job = new JobOpenObject();

        ParseObject userObject = jobObject.getParseObject("CreatedBy");

        job.setJobId(jobObject.getObjectId());
        // Rows without a JobType column count as "lead" jobs; only the value "bid" changes how
        // jobTime is computed further down.
        job.setJobType(jobObject.has("JobType") ? jobObject.getString("JobType") : "lead");
        job.setJobVertical(jobObject.getString("Type"));
        job.setJobTitle(jobObject.getString("Title"));
        job.setnJobers(jobObject.getInt("nJober"));

        if (!jobObject.has("Address")) {

            // With no stored address, the text comes from a MapsAPI lookup of the Location
            // latitude and longitude.
            String staticAddress = MapsAPI.getCompleteAddressString(jobObject.getParseGeoPoint("Location").getLatitude(), jobObject.getParseGeoPoint("Location").getLongitude(), "JobEnrolledObject");
            job.setJobAddress(staticAddress);
        } else {

            job.setJobAddress(jobObject.getString("Address"));
        }

        // has() is checked first so a missing Priority gives false instead of calling equals on
        // null; any value other than "urgent" also gives false. State below follows the same rule,
        // matched exactly and case-sensitively.
        job.setUrgent(jobObject.has("Priority") && jobObject.getString("Priority").equals("urgent"));
        job.setVerified(jobObject.getBoolean("Verified"));
        job.setJobLevel(jobObject.getInt("Level"));
        job.setOpen(jobObject.has("State") && jobObject.getString("State").equals("abierto"));
        job.setTotalSlots(jobObject.getInt("TotalSlots"));


        // Everything in this block needs the creator attached; a row fetched without CreatedBy
        // leaves userId, name, phone, price and jobTime null.
        if (userObject != null) {
            job.setUserId(userObject.getObjectId());
            job.setUserName(userObject.getString("Name"));

            job.setUserPhone(userObject.has("Phone") ? userObject.getString("Phone") : "noPhone");

            // "PriceMax" is read as a double and rounded to two decimals;
            // "no_price" marks its absence.
            if (jobObject.has("PriceMax"))
                job.setPriceMax(Parse.getApplicationContext().getString(R.string.qtEuro, String.valueOf(es.jalberen.jobinpro.resources.Number.round2Dec(jobObject.getDouble("PriceMax")))));
            else
                job.setPriceMax("no_price");


            // Bid jobs show a closing moment, which is creation time plus the bid window in
            // minutes; every other job shows a relative age from DateUtils.
            if (jobObject.has("JobType") && jobObject.getString("JobType").equals("bid")) {
                int bidTime = 0;
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(jobObject.getCreatedAt());

                // Bid time comes from the subvertical if present, otherwise from the vertical
                if (!jobObject.has("Subvertical")) {
                    // With neither pointer present bidTime stays 0, so the closing moment shown
                    // equals the creation time.
                    if (!jobObject.has("Vertical")) {

                    } else {
                        bidTime = jobObject.getParseObject("Vertical").getInt("BidTime");
                    }
                } else {
                    bidTime = jobObject.getParseObject("Subvertical").getInt("BidTime");

                }

                // Calendar.add carries across hour and day boundaries: created at 23:50 with
                // BidTime 30 gives 00:20 on the next day.
                calendar.add(Calendar.MINUTE, bidTime);

                // The format gets hour, minute, day and month in that order; Calendar.MONTH is
                // zero-based, hence the +1 so January prints as 1.
                job.setJobTime(Parse.getApplicationContext().getString(R.string.bidClosing, calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        calendar.get(Calendar.DAY_OF_MONTH),
                        (calendar.get(Calendar.MONTH) + 1)));

            } else {
                job.setJobTime(DateUtils.getFromDays(jobObject.getCreatedAt()));

            }


        }

        return job;
    }

    public int getTotalSlots() {
        return totalSlots;
    }

    public void setTotalSlots(int totalSlots) {
        this.totalSlots = totalSlots;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getJobType() {
        return jobType;
    }

    private void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    private void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getJobVertical() {
        return jobVertical;
    }

    private void setJobVertical(String jobVertical) {
        this.jobVertical = jobVertical;
    }

    public String getJobAddress() {
        return jobAddress;
    }

    private void setJobAddress(String jobAddress) {
        this.jobAddress = jobAddress;
    }

    public String getJobTime() {
        return jobTime;
    }

    private void setJobTime(String jobTime) {
        this.jobTime = jobTime;
    }

    public int getnJobers() {
        return nJobers;
    }

    private void setnJobers(int nJobers) {
        this.nJobers = nJobers;
    }

    public int getJobLevel() {
        return jobLevel;
    }

    private void setJobLevel(int jobLevel) {
        this.jobLevel = jobLevel;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    private void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    private void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public boolean isUrgent() {
        return isUrgent;
    }

    private void setUrgent(boolean urgent) {
        isUrgent = urgent;
    }

    public boolean isVerified() {
        return isVerified;
    }

    private void setVerified(boolean verified) {
        isVerified = verified;
    }

    public boolean isOpen() {
        return isOpen;
    }

    private void setOpen(boolean open) {
        isOpen = open;
    }

    public String getPriceMax() {
        return priceMax;
    }

    private void setPriceMax(String priceMax) {
        this.priceMax = priceMax;
    }
}
