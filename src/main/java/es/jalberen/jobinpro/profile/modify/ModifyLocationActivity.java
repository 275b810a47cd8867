package es.jalberen.jobinpro.profile.modify;

import es.jalberen.jobinpro.signIn.register.RegisterLocationActivity;

/**
 * Changes the work zone (the user's "Location") from Home's empty list or ModifyBusinessActivity,
 * both waiting on request 401. It is the registration location screen, except that a saved
 * point returns RESULT_OK to the caller instead of going on to the verticals step.
 */
public class ModifyLocationActivity extends RegisterLocationActivity {

    @Override
    protected void onLocationSaved() {
        setResult(RESULT_OK);
        finish();
    }
}
