/*
 * At process start, onCreate reads the server environment, Parse credentials and analytics keys
 * from string resources. It sets the static SERVER before any screen can read it, then initialises
 * Parse, then the analytics session, and last the push system.
 */
package es.jalberen.jobinpro.mvp;

import android.app.Application;

import com.parse.Parse;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.data.SashidoRepository;
import es.jalberen.jobinpro.home.HomeActivity;
import io.emma.android.EMMA;
import io.emma.android.model.EMMAPushOptions;

/**
 * The application: points Parse at the server named in res/values/settings.xml and starts the
 * analytics SDK and its push system, before the first activity is created.
 */
public class App extends Application {

    /**
     * This default only holds until onCreate replaces it with the value from resources.
     */
    public static SashidoRepository.Server SERVER = SashidoRepository.Server.PRODUCTION;

    @Override
    public void onCreate() {
        super.onCreate();

        // valueOf needs the resource text to match an enum constant exactly, including case. Any
        // other text throws IllegalArgumentException, and the app fails at startup.
        SERVER = SashidoRepository.Server.valueOf(getString(R.string.server_environment));

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());

        EMMA.getInstance().startSession(new EMMA.Configuration.Builder(this)
                .setBaseUrl(getString(R.string.emma_base_url))
                .setSessionKey(getString(R.string.emma_session_key))
                .setApiUser(getString(R.string.emma_api_user))
                .setApiKey(getString(R.string.emma_api_key))
                .build());
        // The push system starts after the session, with HomeActivity and the launcher icon passed
        // as its push options.
        EMMA.getInstance().startPushSystem(new EMMAPushOptions.Builder(HomeActivity.class, R.mipmap.ic_launcher).build());
    }
}
