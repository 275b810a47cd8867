package es.jalberen.jobinpro.viewer;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import es.jalberen.jobinpro.R;

/**
 * Shows the page from the "URL" extra (terms, policy, advantages, Stripe) inside the app, with a
 * progress bar while it loads and the page title in the toolbar. Back finishes the activity.
 */
public class WebViewActivity extends AppCompatActivity {

    @BindView(R.id.btBack)
    RelativeLayout btBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.progress)
    ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(this);

        tvTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Bold.otf"));
        btBack.setOnClickListener(v -> finish());

        webView.getSettings().setJavaScriptEnabled(true);
        // Links open here instead of in an external browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
                if (view.getTitle() != null) tvTitle.setText(view.getTitle());
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });

        progress.setVisibility(View.VISIBLE);
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
