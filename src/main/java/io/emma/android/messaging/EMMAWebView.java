/*
 * Wraps a WebView inflated from a layout, loads campaign URLs into it and reports taps on it.
 * update() hands any address that is not a web address to a deep link controller and tells the
 * client. Otherwise it configures the settings and loads the page using the client set beforehand
 * through setEMMAWebViewClient. onInterceptTouchEvent watches each gesture for a tap and calls the
 * Interaction listener, while returning false so the WebView still receives every event.
 */
package io.emma.android.messaging;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import io.emma.android.R;
import io.emma.android.controllers.EMMADeepLinkController;
import io.emma.android.net.EMMAWebViewClient;
import io.emma.android.utils.EMMAUrlUtils;

public class EMMAWebView extends RelativeLayout {

  /**
   * Static, so one value is shared by all instances.
   */
  public static String campaignId = null;

  private WebView webview;
  
  private EMMAWebViewClient webViewClient;
  private Interaction interactionClick;
  
  public EMMAWebView(Context context) {
    super(context);
    init();
  }

  public EMMAWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public EMMAWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }
  
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public EMMAWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  private void init() {
    inflate(getContext(), R.layout.emma_webview, this);
    
    webview = this.findViewById(R.id.emma_webview);
    
    webview.setWebChromeClient(new WebChromeClient());
  }
  
  public void setInteractionClick(Interaction interactionClick){
      this.interactionClick = interactionClick;
  }
  
  public void update(final String url, boolean showToolbar) {
    // Non-web addresses such as app deep links never reach the WebView; onDeepLinkOpened is called
    // only when a client is set.
    if (!EMMAUrlUtils.isWebAddress(url)) {
        final EMMADeepLinkController deepLinkController = new EMMADeepLinkController(getContext());
        deepLinkController.execute(url);

        if(webViewClient != null) {
            webViewClient.onDeepLinkOpened();
        }

        return;
    }

    // Zoom and overview settings are turned on only with the toolbar; the settings below apply
    // either way.
    if (showToolbar) {
      webview.getSettings().setBuiltInZoomControls(true);
      webview.getSettings().setSupportZoom(true);
      
      webview.getSettings().setLoadWithOverviewMode(true);
      webview.getSettings().setUseWideViewPort(true);
    }
    
    webview.getSettings().setJavaScriptEnabled(true);
    webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

    webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

    webview.setVerticalScrollBarEnabled(true);
    
    // Uses whatever client is set at this moment, so setEMMAWebViewClient must be called before
    // update to affect this load.
    webview.setWebViewClient(webViewClient);

    webview.loadUrl(url);
    webview.requestFocus(View.FOCUS_DOWN);
  }
  
  public void setEMMAWebViewClient(EMMAWebViewClient webViewClient) {
    this.webViewClient = webViewClient;
  }
  
  public interface Interaction {
      void onClick();
  }

  private boolean isOnClick;
  private float mDownX;
  private float mDownY;
  /**
   * Movement in pixels beyond which a gesture stops counting as a tap.
   */
  private final float SCROLL_THRESHOLD = 10;

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        mDownX = ev.getX();
        mDownY = ev.getY();
        // Each new gesture starts as a tap candidate.
        isOnClick = true;
        break;
      case MotionEvent.ACTION_CANCEL:
        // CANCEL ends the gesture without counting it as a click.
        isOnClick = false;
        break;
      case MotionEvent.ACTION_UP:
        if (isOnClick && this.interactionClick != null) {
          this.interactionClick.onClick();
        }
        break;
      // A down at (100, 100) followed by a move to (105, 108) stays a tap. A move to (112, 100)
      // exceeds 10 px on x and cancels it.
      case MotionEvent.ACTION_MOVE:
        if (isOnClick) {
          if (Math.abs(mDownX - ev.getX()) > SCROLL_THRESHOLD || Math.abs(mDownY - ev.getY()) > SCROLL_THRESHOLD) {
            isOnClick = false;
          }
        }
        break;
    }
    // Returning false never takes over the gesture, so the WebView still scrolls and handles
    // links.
    return false;
  }
}
