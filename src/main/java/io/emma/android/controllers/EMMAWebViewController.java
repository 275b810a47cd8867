/*
 * Shows campaign content in one of two ways. One way launches EMMAWebViewActivity, for rich push,
 * start views and standard web views. The other inserts a WebView into the current activity's
 * content view, inside a container with an optional close button. That in-place path shares state
 * in isWebViewShown, currentWebView and webViewContainer: showWebView sets them, closeWebView
 * clears them, and a second showWebView is refused until then. treatWebViewResponse gates each
 * campaign by URL whitelist and a stored per-campaign display count before calling showCampaign.
 */
package io.emma.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import io.emma.android.activities.EMMAWebViewActivity;
import io.emma.android.messaging.EMMAWebView;
import io.emma.android.model.EMMACampaign;
import io.emma.android.model.EMMAStartViewCampaign;
import io.emma.android.utils.EMMALog;

public class EMMAWebViewController extends EMMABaseController {

    EMMAWebViewController(EMMAController emmaController) {
        super(emmaController);
    }

    /**
     * Set true at the end of showWebView and reset by closeWebView; while true, further in-place
     * web views are refused.
     */
    private Boolean isWebViewShown = false;
    private WebView currentWebView;
    /**
     * Non-null only between showWebView and the matching closeWebView that tears it down.
     */
    private RelativeLayout webViewContainer;

    /**
     * Tears down only when both the container and the given view are non-null: it hides and
     * empties the container, clears the static EMMAWebView.campaignId and destroys the view. The
     * shown flag and current view are reset even when nothing was torn down.
     */
    public void closeWebView(WebView webView) {
        if (webViewContainer != null && webView != null) {
            webViewContainer.setVisibility(View.GONE);
            webViewContainer.removeAllViews();
            EMMAWebView.campaignId = null;
            webView.destroy();
            webViewContainer = null;
        }

        isWebViewShown = false;
        currentWebView = null;
    }

    /**
     * Does nothing when no in-place web view is recorded.
     */
    public void closeWebView() {
        if (currentWebView != null) {
            closeWebView(currentWebView);
        }
    }

    public void showRichPushWebView(final EMMACampaign campaign) {

        final Activity currentActivity = getEMMAController().getCurrentActivity();

        // The intent is built on the calling thread, and only startActivity is posted to the UI
        // thread.
        final Intent webViewIntent = EMMAWebViewActivity.makeIntent(currentActivity, campaign, campaign.getCanClose());

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentActivity.startActivity(webViewIntent);
            }
        });

    }

    private void showWebView(WebView webView, Button viewOfCloseButton) {
        this.showWebView(webView, true, viewOfCloseButton);
    }

    private void showWebView(final WebView webView, final boolean showCloseButton) {
        this.showWebView(webView, showCloseButton, null);
    }

    /**
     * The other two overloads route here. The Button overload always shows a close control; the
     * boolean overload passes null, so a default "X" button is created when one is wanted. The
     * container is inserted at index 0 of the content view and brought to front unless that view
     * is a LinearLayout. It is padded by the status bar height when the app has a status bar.
     */
    private void showWebView(final WebView webView, final boolean showCloseButton, Button closeButton) {

        if (isWebViewShown) {
            EMMALog.e("WebView already on screen. Please wait to show another promo");
            return;
        }

        final Activity currentActivity = getEMMAController().getCurrentActivity();

        ViewGroup mainView = (ViewGroup) currentActivity.findViewById(android.R.id.content);

        webViewContainer = new RelativeLayout(currentActivity);

        TableRow.LayoutParams lp = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webViewContainer.setLayoutParams(lp);

        webViewContainer.addView(webView, 0);
        webViewContainer.setVisibility(View.INVISIBLE);
        if (getEMMAController().getAppController().appHaveStatusBar()) {
            webViewContainer.setPadding(0, getEMMAController().getAppController().getStatusBarHeight(), 0, 0);
        }

        if (showCloseButton) {

            if(closeButton == null) {

                closeButton = new Button(currentActivity);
                closeButton.setText("X");
            }

            Button finalCloseButton = closeButton;
            finalCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeWebView(webView);
                }
            });

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // -1 is the value of RelativeLayout.TRUE, which turns the right-alignment rule on.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            // Margins are in pixels: 5 from the top and 5 from the right.
            params.setMargins(0, 5, 5, 0);
            finalCloseButton.setLayoutParams(params);

            webViewContainer.addView(finalCloseButton);
        }

        mainView.addView(webViewContainer, 0);

        if (!(mainView instanceof LinearLayout)) {
            webViewContainer.bringToFront();
        }

        isWebViewShown = true;
        currentWebView = webView;
    }

    public void showStartView(EMMAStartViewCampaign startViewCampaign) {
        getEMMAController().getCurrentActivity().startActivity(EMMAWebViewActivity.makeIntent(getEMMAController().getCurrentActivity(), startViewCampaign, startViewCampaign.getCanClose()));
    }

    public void showStandardWebView(EMMACampaign campaign) {
        showStandardWebView(campaign, campaign.getCanClose());
    }

    public void showStandardWebView(EMMACampaign campaign, boolean canClose) {
        getEMMAController().getCurrentActivity().startActivity(EMMAWebViewActivity.makeIntent(getEMMAController().getCurrentActivity(), campaign, canClose));
    }

    public void showUrlOnChrome(Context context, String url) {
        Uri location = Uri.parse("googlechrome://navigate?url=" + url);
        Intent i = new Intent(Intent.ACTION_VIEW, location);
        if (i.resolveActivity(context.getPackageManager()) == null) {
            i.setData(Uri.parse(url));
        }
        context.startActivity(i);
    }

    /**
     * Nothing is shown when the campaign ID is null or its URL is not whitelisted. With times 0,
     * the campaign is shown every time and no counter is kept. Otherwise a counter under
     * "eMMa_promoview_" plus the ID, defaulting to -1 for never shown, limits displays. Example
     * with times 2: the first call stores 1 and shows, the second stores 2 and shows, and the
     * third sees 2 < 2 fail and shows nothing.
     */
    public void treatWebViewResponse(final EMMACampaign campaign) {

        if (campaign.getCampaignID() == null) {
            return;
        }

        if (!EMMASecurityController.getInstance().urlInWhitelist(
                campaign.getCampaignUrl())) {

            EMMALog.d("URL of webview is not whitelisted: " + campaign.getCampaignUrl());
            return;
        }

        if(campaign.getTimes() == 0) {
            getEMMAController().showCampaign(campaign);
        } else {
            String webViewKey = "eMMa_promoview_" + campaign.getCampaignID();

            int iterations = getEMMAController().getDataController().getIntValueFromKey(webViewKey, -1);

            boolean canShow = true;

            if (iterations == -1) {
                iterations = 1;
            } else {
                if (iterations < campaign.getTimes()) {
                    iterations += 1;
                } else {
                    canShow = false;
                }
            }

            if(canShow) {
                getEMMAController().getDataController().applyIntValueToKey(webViewKey, iterations);
                getEMMAController().showCampaign(campaign);
            }
        }


    }

}
