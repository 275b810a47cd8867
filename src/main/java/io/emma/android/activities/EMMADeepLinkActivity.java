package io.emma.android.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import io.emma.android.controllers.EMMADeepLinkController;
import io.emma.android.controllers.EMMAShortUrlController;

/**
 * Entry point for powlink VIEW intents: short links are resolved through the server, any other
 * link goes to the deep link controller. It always finishes at once.
 */
public class EMMADeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent() != null ? getIntent().getData() : null;
        if (uri != null) {
            EMMAShortUrlController shortUrlController = new EMMAShortUrlController(this);
            if (shortUrlController.isShortPowlinkDomain(uri.toString())) {
                shortUrlController.resolveShortUrl(uri);
            } else {
                new EMMADeepLinkController(this).processDeeplink(uri);
            }
        }
        finish();
    }
}
