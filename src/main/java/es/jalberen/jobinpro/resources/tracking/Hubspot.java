/*
 * Sends two user flags to Hubspot; the body is empty, so it does nothing.
 */
package es.jalberen.jobinpro.resources.tracking;

public class Hubspot {

    public static void updateUserInHubspot(boolean used_app, boolean supported_payment_methods) { }
}
