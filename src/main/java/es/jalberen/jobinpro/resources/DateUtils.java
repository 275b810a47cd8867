/*
 * Turns Calendar and Date values into Spanish display text and does small amounts of date
 * arithmetic. Month names and the "Subido ..." and chat-time strings come from the device's
 * default Calendar. Day counting first cuts both dates back to midnight through getDatePart and
 * then steps between them one day at a time. The fixed patterns use Locale.FRANCE, so their output
 * does not change with the device language.
 */
package es.jalberen.jobinpro.resources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Zero-padded pattern for three numbers; for example 5, 7 and 9 give "05:07:09".
     */
    final static String FORMAT_DATE = "%02d:%02d:%02d";

    public static String getNameMonth(Calendar date) {
        String month = "";
        // Calendar.MONTH counts from zero, January 0 to December 11; any other value leaves the
        // empty string.
        int count = date.get(Calendar.MONTH);

        if (0 == count) month = "Enero";
        else if (1 == count) month = "Febrero";
        else if (2 == count) month = "Marzo";
        else if (3 == count) month = "Abril";
        else if (4 == count) month = "Mayo";
        else if (5 == count) month = "Junio";
        else if (6 == count) month = "Julio";
        else if (7 == count) month = "Agosto";
        else if (8 == count) month = "Septiembre";
        else if (9 == count) month = "Octubre";
        else if (10 == count) month = "Noviembre";
        else if (11 == count) month = "Diciembre";

        return month;
    }

    public static String getNameMonthShort(Calendar date) {
        String month = "";
        int count = date.get(Calendar.MONTH);

        if (0 == count) month = "ENE";
        else if (1 == count) month = "FEB";
        else if (2 == count) month = "MAR";
        else if (3 == count) month = "ABR";
        else if (4 == count) month = "MAY";
        else if (5 == count) month = "JUN";
        else if (6 == count) month = "JUL";
        else if (7 == count) month = "AGO";
        else if (8 == count) month = "SEP";
        else if (9 == count) month = "OCT";
        else if (10 == count) month = "NOV";
        else if (11 == count) month = "DIC";

        return month;
    }

    public static String getNumberMonth(Calendar date) {
        int month = date.get(Calendar.MONTH);

        // Adds 1 to the zero-based month and pads single digits: March (2) gives "03", November
        // (10) gives "11".
        return (month + 1) < 10 ?
                String.format(Locale.FRANCE, "0%d", (month + 1))
                :
                String.valueOf((month + 1));
    }

    public static String getDayFormat(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(date);
    }

    public static String getFromDays(Date date) {
        Date nowDate = Calendar.getInstance().getTime();

        // daysFrom measures from the upload date up to now, and 0 means the same calendar day.
        // Dates in the future also give 0, so they show "Subido hoy".
        return daysFrom(nowDate, date) == 0 ?
                "Subido hoy"
                : "Subido hace " + daysFrom(nowDate, date) + " días";
    }

    /**
     * Advances date2's calendar one day at a time until it is no longer before date1's, so the
     * running time grows with the gap. If date2 falls on or after date1's day, the loop never runs
     * and the result is 0. Example: date2 at Monday 23:00 and date1 at Wednesday 01:00 give 2,
     * because both are cut to midnight first. Adding calendar days rather than 24-hour blocks
     * keeps the count correct across daylight-saving changes.
     */
    public static long daysFrom(Date date1, Date date2) {
        Calendar calendar1 = getDatePart(date1);
        Calendar calendar2 = getDatePart(date2);

        long diffDays = 0;

        while (calendar2.before(calendar1)) {
            calendar2.add(Calendar.DAY_OF_MONTH, 1);
            diffDays++;
        }

        return diffDays;
    }

    public static String parserChatTime(Date date) {

        // Today at midnight is the cut-off. Earlier messages get the day and month before the
        // time, while today's messages, and any later ones, show only hours and minutes.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Date todayWithZeroTime = today.getTime();

        // ayer y antes
        if (date.before(todayWithZeroTime)) {
            return new SimpleDateFormat("d/MM HH:mm", Locale.FRANCE).format(date);
        } else {
            return new SimpleDateFormat("HH:mm", Locale.FRANCE).format(date);
        }
    }

    /**
     * Returns a new Calendar on each call; daysFrom changes one of them, so they must not be
     * shared.
     */
    private static Calendar getDatePart(Date date) {
        Calendar cal = Calendar.getInstance();       // get calendar instance
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);            // set hour to midnight
        cal.set(Calendar.MINUTE, 0);                 // set minute in hour
        cal.set(Calendar.SECOND, 0);                 // set second in minute
        cal.set(Calendar.MILLISECOND, 0);            // set millisecond in second

        return cal;                                  // return the date part
    }

    /**
     * <p>
     * Convierte la fecha en una cadena entre ahora y lo que tarde
     * </p>
     *
     * @param time Date
     * @return String
     */
    public static String getTimeKindForm(Date time) {
        // The span is measured to the second against the current time. The date flags control the
        // text when the span is shown as a numeric date, with the year, rather than as elapsed
        // time.
        return String.valueOf(android.text.format.DateUtils.getRelativeTimeSpanString(time.getTime()
                , System.currentTimeMillis()
                , android.text.format.DateUtils.SECOND_IN_MILLIS
                , android.text.format.DateUtils.FORMAT_NUMERIC_DATE
                        | android.text.format.DateUtils.FORMAT_SHOW_DATE
                        | android.text.format.DateUtils.FORMAT_SHOW_YEAR));
    }

    public static Date getActualDateWithSubstract(int minutes) {
        Calendar calendar = Calendar.getInstance();
        // Minutes are subtracted, so a negative argument moves the result into the future.
        calendar.add(Calendar.MINUTE, -minutes);
        return calendar.getTime();
    }

    static long getActualDifferenceInMilliseconds(Date date) {
        // Positive when the date is in the past and negative when it is in the future.
        return (Calendar.getInstance().getTimeInMillis()) - date.getTime();
    }

    public static String getNMonths(int months) {
        // Values 1 to 3 each have their own label, and 4, 5 and 6 all give "Cuatro meses". Every
        // other value, including 0 and negatives, falls to "Cinco meses".
        switch (months) {
            case 1:
                return "Primer mes";
            case 2:
                return "Dos meses";
            case 3:
                return "Tres meses";
            case 4:
            case 5:
            case 6:
                return "Cuatro meses";
            default:
                return "Cinco meses";
        }
    }
}
