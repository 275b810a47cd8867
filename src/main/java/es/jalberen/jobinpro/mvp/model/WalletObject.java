/*
 * Splits a Saldo's creation date into a day number and a short month name. It also takes the Job's
 * title and formats the price as a euro string through the application context. The private
 * constructor makes getWalletInstance the only way to create one, and the fields never change
 * afterwards.
 */
package es.jalberen.jobinpro.mvp.model;

import com.parse.Parse;
import com.parse.ParseObject;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.resources.DateUtils;
import es.jalberen.jobinpro.resources.Number;

import java.util.Calendar;

/**
 * Wallet row built from a Saldo object (with its Job included); every text is already formatted.
 */
public class WalletObject {

    private String day;
    private String month;
    private String jobTitle;
    private String amount;
    private boolean isAvailable;
    private boolean isTransfered;

    private WalletObject(String day, String month, String jobTitle, String amount, boolean isAvailable, boolean isTransfered) {
        this.day = day;
        this.month = month;
        this.jobTitle = jobTitle;
        this.amount = amount;
        this.isAvailable = isAvailable;
        this.isTransfered = isTransfered;
    }

    /**
     * The date is the Saldo's creation; the amount is "Price" in euros rounded to two decimals.
     */
    public static WalletObject getWalletInstance(ParseObject saldo) {
        // Calendar.getInstance uses the device's default time zone, so the day and month shown
        // follow that zone.
        Calendar date = Calendar.getInstance();
        // The Saldo must be saved: without a creation time, setTime receives null and throws.
        date.setTime(saldo.getCreatedAt());

        ParseObject job = saldo.getParseObject("Job");

        // The day is not zero-padded: the 5th gives "5", not "05".
        return new WalletObject(
                String.valueOf(date.get(Calendar.DAY_OF_MONTH)),
                DateUtils.getNameMonthShort(date),
                job != null ? job.getString("Title") : null,
                Parse.getApplicationContext().getString(R.string.qtEuro, String.valueOf(Number.round2Dec(saldo.getDouble("Price")))),
                saldo.getBoolean("Available"),
                saldo.getBoolean("Transfered")
        );
    }

    public String getDay() {
        return day;
    }

    public String getMonth() {
        return month;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getAmount() {
        return amount;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public boolean isTransfered() {
        return isTransfered;
    }
}
