package es.jalberen.jobinpro.resources;

import com.parse.ParseUser;

/**
 * Subscription rules read from the cached current user.
 */
public class Subscriptions {

    /**
     * Only a user without a "UserSubscription" can take out a new one; subscribers change or
     * cancel theirs from their own screens.
     */
    public static boolean canUserSubscribe() {
        ParseUser user = ParseUser.getCurrentUser();
        return user != null && !user.has("UserSubscription");
    }
}
