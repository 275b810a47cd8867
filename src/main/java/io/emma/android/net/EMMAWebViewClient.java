/*
 * Abstract WebViewClient that logs load failures and cancels any load that reports an SSL error.
 * It handles every navigation itself: web addresses load in the same WebView, and any other URL
 * goes to EMMADeepLinkController. After a deep link runs, subclasses are notified through
 * onDeepLinkOpened.
 */
package io.emma.android.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.emma.android.controllers.EMMADeepLinkController;
import io.emma.android.utils.EMMALog;
import io.emma.android.utils.EMMAUrlUtils;

import java.io.Serializable;

/**
 * WebViewClient that handles the callbacks from the webView,
 * such as deeplinks and URL changes.
 *
 * @see EMMADeepLinkController
 */
public abstract class EMMAWebViewClient extends WebViewClient implements Serializable {

    /**
     * Used only to create a new EMMADeepLinkController for each URL that is not a web address.
     */
    private Context context;

    public EMMAWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        String error = "An HTTP error has occurred when trying to load the url: " + view.getUrl();
        // Only the server's reason phrase is logged.
        EMMALog.e(errorResponse.getReasonPhrase());
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        EMMALog.e(error.toString());
        // Cancelling stops the load, so pages with certificate errors are never shown.
        handler.cancel();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        String errorDescription = "An error has occurred when trying to load the url: " + view.getUrl();
        // WebResourceError.getDescription exists only from API 23, so older devices log the
        // generic message with the view's URL.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            errorDescription = error.getDescription().toString();
        }
        EMMALog.e(errorDescription);
    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    /**
     * Returning true in every case stops WebView from navigating on its own; web URLs are loaded
     * explicitly through loadUrl.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (EMMAUrlUtils.isWebAddress(url)) {
            view.loadUrl(url);
        } else {
            EMMADeepLinkController deeplinkController = new EMMADeepLinkController(context);
            deeplinkController.execute(url);
            // Called after execute returns, for non-web URLs only.
            onDeepLinkOpened();
        }

        return true;
    }

    public abstract void onDeepLinkOpened();

}
