/*
 * Wraps a Parse review row for a jober's review list, copying the reviewer name, job title, text,
 * star count and the owner's response into plain fields. The single factory resolves the User and
 * Job pointers directly, so both must be fetched along with the review. isCurrentUser is supplied
 * by the caller, not read from the row.
 */
package es.jalberen.jobinpro.mvp.model;

import com.parse.ParseObject;

import es.jalberen.jobinpro.resources.DateUtils;

public class ReviewJoberObject {

    private String idReview;
    private String nameUser;
    private String dayReview;
    private String nameJob;
    private String textReview;
    /**
     * Copied from the Stars column with getInt; no range is enforced here.
     */
    private int rateReview;
    private boolean isCurrentUser;
    private String textReviewAnswer;

    private ReviewJoberObject(String idReview, String nameUser, String dayReview, String nameJob, String textReview, int rateReview, boolean isCurrentUser, String textReviewAnswer) {
        this.idReview = idReview;
        this.nameUser = nameUser;
        this.dayReview = dayReview;
        this.nameJob = nameJob;
        this.textReview = textReview;
        this.rateReview = rateReview;
        this.isCurrentUser = isCurrentUser;
        this.textReviewAnswer = textReviewAnswer;
    }

    /**
     * dayReview is the relative time from DateUtils with a middle dot and a space in front, ready
     * to follow the name on one line. Response is read with no has() check and no fallback marker,
     * unlike the optional columns in the other models, so a review without a response gets
     * whatever getString returns for a missing key.
     */
    public static ReviewJoberObject getReviewInstance(ParseObject reviewObject, boolean isCurrentUser){
        return new ReviewJoberObject(reviewObject.getObjectId(),
                reviewObject.getParseUser("User").getString("Name"),
                String.format("\u00b7 %s",DateUtils.getTimeKindForm(reviewObject.getCreatedAt())),
                reviewObject.getParseObject("Job").getString("Title"),
                reviewObject.getString("Text"),
                reviewObject.getInt("Stars"),
                isCurrentUser,
                reviewObject.getString("Response"));
    }

    public String getIdReview() {
        return idReview;
    }

    public void setIdReview(String idReview) {
        this.idReview = idReview;
    }

    public String getNameUser() {
        return nameUser;
    }

    public void setNameUser(String nameUser) {
        this.nameUser = nameUser;
    }

    public String getDayReview() {
        return dayReview;
    }

    public void setDayReview(String dayReview) {
        this.dayReview = dayReview;
    }

    public String getNameJob() {
        return nameJob;
    }

    public void setNameJob(String nameJob) {
        this.nameJob = nameJob;
    }

    public String gettextReview() {
        return textReview;
    }

    public void settextReview(String textReview) {
        this.textReview = textReview;
    }

    public int getrateReview() {
        return rateReview;
    }

    public void setrateReview(int rateReview) {
        this.rateReview = rateReview;
    }

    public boolean getIsCurrentUser(){
        return this.isCurrentUser;
    }

    public void setIsCurrentUser(boolean isCurrentUser){
        this.isCurrentUser = isCurrentUser;
    }

    public String getTextReviewAnswer() {
        return textReviewAnswer;
    }

    public void setTextReviewAnswer(String textReviewAnswer) {
        this.textReviewAnswer = textReviewAnswer;
    }
}
