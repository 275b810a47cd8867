/*
 * Emma tracking calls for events, logins, registrations, payments and users; every method body is
 * empty, so calls do nothing.
 */
package es.jalberen.jobinpro.resources.tracking;

import com.parse.ParseObject;

public class Emma {

    public static void trackEmma(String event_description) { }

    public static void loginUserEmma(ParseObject user) { }

    public static void registerUserEmma(ParseObject user) { }

    public static void paymentDoneEmma() { }

    /**
     * Takes user, amount, currency and transaction id, but ignores them all.
     */
    public static void startPaymentEmma(String user_id, double amount, String currency, String transaction_id) { }

    public static void trackUserEmma(ParseObject user) { }
}
