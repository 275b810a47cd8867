/*
 * Activity that shows a campaign URL in an EMMAWebView with an optional close button. makeIntent
 * packs the campaign and the close flag into extras, and onCreate reads them back. For start-view
 * campaigns, onCreate also records an impression, calls the shown listeners and attaches a click
 * handler that reports communication id 2. Closing with the button or the back key calls the close
 * listeners first and then finishes, and when closing is disabled the back key is ignored. Opening
 * a deep link from the page also closes the activity and forwards the event to a client passed in
 * the intent, if any.
 */
package io.emma.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.view.ViewCompat;

import io.emma.android.R;
import io.emma.android.messaging.EMMAWebView;
import io.emma.android.model.EMMACampaign;
import io.emma.android.model.EMMAStartViewCampaign;
import io.emma.android.net.EMMAWebViewClient;
import io.emma.android.utils.EMMALog;
import io.emma.android.utils.EMMAUtils;

public class EMMAWebViewActivity extends CommunicationActivity {

    /**
     * Read from the "webViewClient" serializable extra in onCreate. makeIntent never sets that
     * extra, so this stays null unless a caller adds it.
     */
    private EMMAWebViewClient client;

    public static Intent makeIntent(Context context, EMMACampaign campaign, boolean closeButtonVisible) {
        Intent intent = new Intent(context, EMMAWebViewActivity.class);
        intent.putExtra("campaign", campaign);
        intent.putExtra("can_close", closeButtonVisible);
        return intent;
    }

    private EMMACampaign campaign;
    private boolean canClose;
    /**
     * Communication type passed to onClick and onImpression for start-view campaigns.
     */
    private static final int communicationId = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emma_activity_webview);
        EMMAWebView webView = findViewById(R.id.emma_main_webview);

        String campaignUrl;

        campaign = (EMMACampaign) getIntent().getExtras().get("campaign");
        // Defaults to true when the extra is absent, so the button shows and back works unless a
        // caller passes false.
        canClose = getIntent().getBooleanExtra("can_close", true);
        client = (EMMAWebViewClient) getIntent().getSerializableExtra("webViewClient");

        if (campaign instanceof EMMAStartViewCampaign) {
            treatStartView(webView, campaign);
            campaignUrl = campaign.getCampaignUrl();
            EMMALog.d("Showing startView with url:" + campaign.getCampaignUrl() + " and id " + campaign.getCampaignID());
        } else {
            campaignUrl = campaign.getCampaignUrl();
            EMMALog.d("Showing webView with url:" + campaignUrl);
        }

        webView.setEMMAWebViewClient(new WebViewClient(this));

        final ImageButton closeButton = findViewById(R.id.close_button);
        // 3 dp is converted to pixels for the screen density before being used as elevation.
        ViewCompat.setElevation(closeButton, EMMAUtils.convertDpToPx(this, 3));

        // INVISIBLE rather than GONE keeps the button's space in the layout.
        closeButton.setVisibility(canClose ? View.VISIBLE : View.INVISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invokeCloseListener(campaign);
                closeWebView(closeButton);
            }
        });
        webView.update(campaignUrl, true);
    }

    @Override
    public void onBackPressed() {
        if (!canClose) {
            return;
        }
        invokeCloseListener(campaign);
        super.onBackPressed();
    }

    private void treatStartView(EMMAWebView webView, EMMACampaign campaign) {
        webView.setInteractionClick(new EMMAWebView.Interaction() {
            @Override
            public void onClick() {
                EMMAWebViewActivity.this.onClick(communicationId, String.valueOf(campaign.getCampaignID()));
            }
        });
        this.onImpression(communicationId, String.valueOf(campaign.getCampaignID()));
        invokeShownListeners(campaign);
    }


    public void closeWebView(View view) {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    private class WebViewClient extends EMMAWebViewClient {


        WebViewClient(Context context) {
            super(context);
        }

        @Override
        public void onDeepLinkOpened() {
            closeWebView(null);
            if (client != null) {
                client.onDeepLinkOpened();
            }
        }
    }

}
