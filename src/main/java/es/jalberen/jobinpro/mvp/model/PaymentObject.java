/*
 * Turns a Parse payment row into display strings for a payment history list: day of month and
 * short month name from the creation time, the type, two formatted amounts, a receipt URL and a
 * job title. Two factories cover pack purchases and subscriptions. They share the date, type,
 * price and receipt logic and differ in how the credits column and the title are produced.
 */
package es.jalberen.jobinpro.mvp.model;

import com.parse.Parse;
import com.parse.ParseObject;

import es.jalberen.jobinpro.R;

import java.util.Calendar;

public class PaymentObject {
    /**
     * Every field is preformatted text, so these amounts cannot be summed or sorted numerically.
     */
    private String day;
    private String month;
    private String type;
    private String credits;
    private String price;
    private String url;
    private String titleJob;

    private PaymentObject(String day, String month, String type, String credits, String price, String url, String titleJob) {
        this.day = day;
        this.month = month;
        this.type = type;
        this.credits = credits;
        this.price = price;
        this.url = url;
        this.titleJob = titleJob;
    }

    /**
     * Pack payment: the credits column shows the integer "nLeads" through the qtEuro resource, and
     * the price column shows "Price" through qtEuroIVA. The title is read only when a Job pointer
     * exists and has Title, otherwise it is "noTitle". Because && short-circuits, getParseObject
     * is not reached when Job is absent.
     */
    public static PaymentObject getPaymentPackInstance(ParseObject paymentObject) {
        Calendar date = Calendar.getInstance();
        date.setTime(paymentObject.getCreatedAt());

        // A missing Receipt gives "noURL", which is spelled differently from the "NO_URL" marker
        // in JoberInObject, so any check against it must use this exact spelling.
        return new PaymentObject(
                String.valueOf(date.get(Calendar.DAY_OF_MONTH)),

                es.jalberen.jobinpro.resources.DateUtils.getNameMonthShort(date),

                paymentObject.getString("Type"),

                Parse.getApplicationContext().getString(R.string.qtEuro, String.valueOf(paymentObject.getInt("nLeads"))),

                Parse.getApplicationContext().getString(R.string.qtEuroIVA, String.valueOf(paymentObject.getDouble("Price"))),

                paymentObject.has("Receipt") ? paymentObject.getParseFile("Receipt").getUrl() : "noURL",


                paymentObject.has("Job") && paymentObject.getParseObject("Job").has("Title") ? paymentObject.getParseObject("Job").getString("Title") : "noTitle"
        );

    }

    /**
     * Subscription payment: credits column holds the amount with tax computed from "Price", and
     * the price column holds "Price" itself.
     */
    public static PaymentObject getPaymentSubscriptionInstance(ParseObject paymentObject) {
        // Subscriptions carry no job, so the title is always "noTitle"; the day and month are
        // derived the same way as in the pack factory.
        Calendar date = Calendar.getInstance();
        date.setTime(paymentObject.getCreatedAt());

        return new PaymentObject(
                String.valueOf(date.get(Calendar.DAY_OF_MONTH)),

                es.jalberen.jobinpro.resources.DateUtils.getNameMonthShort(date),

                paymentObject.getString("Type"),

                Parse.getApplicationContext().getString(R.string.qtEuro, es.jalberen.jobinpro.resources.Number.calculateIVAString(paymentObject.getDouble("Price"))),

                Parse.getApplicationContext().getString(R.string.qtEuroIVA, String.valueOf(paymentObject.getDouble("Price"))),

                paymentObject.has("Receipt") ? paymentObject.getParseFile("Receipt").getUrl() : "noURL",


                "noTitle"
        );

    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitleJob() {
        return titleJob;
    }

    public void setTitleJob(String titleJob) {
        this.titleJob = titleJob;
    }
}
