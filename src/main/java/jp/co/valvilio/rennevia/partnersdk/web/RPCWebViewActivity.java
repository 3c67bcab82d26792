/*
 * Hosts a WebView page with a toolbar, a progress strip, and an error panel with a refresh button.
 * onCreate configures the view and then loads getStartUrl, which by default is the launching
 * intent's data URL and which subclasses may override. Every navigation inside the page passes
 * through shouldOverrideUrl. The default version finishes with RESULT_OK once a URL contains the
 * optional redirect extra; subclasses override it to take over navigation.
 */
package jp.co.valvilio.rennevia.partnersdk.web;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import jp.co.valvilio.rennevia.partnersdk.R;

/**
 * Activity used for displaying a web page.
 * Supports a custom Toolbar title through the "torvaza.intent.extra.TITLE" extra.
 * Finishes with RESULT_OK once a URL containing the "torvaza.intent.extra.REDIRECT_URL" extra is loaded.
 */

public class RPCWebViewActivity extends AppCompatActivity {

    /**
     * Protected so subclasses can reach the page; reloadPage also uses it.
     */
    protected WebView webView;
    /**
     * Null when the launching intent has no redirect extra, which turns the redirect check off.
     */
    private String redirectUrl;
    private View progressView;
    private View errorView;

    protected String getStartUrl() {
        return getIntent().getDataString();
    }

    @Override
    public void onBackPressed() {
        // Back steps through page history first; only at the first page does the activity close
        // with RESULT_CANCELED.
        if (webView.canGoBack())
            webView.goBack();
        else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.torvaza_webview);
        webView = findViewById(R.id.torvaza_webview);

        progressView = findViewById(R.id.torvaza_webview_progress);
        errorView = findViewById(R.id.torvaza_webview_error);
        // The refresh button hides the error panel and reloads the page.
        findViewById(R.id.torvaza_btn_webview_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadPage(RPCWebViewActivity.this);
            }
        });

        Toolbar toolbar = findViewById(R.id.torvaza_webview_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The extra title is applied only when present; otherwise the default toolbar title stays.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            if (getIntent().hasExtra("torvaza.intent.extra.TITLE")) {
                getSupportActionBar().setTitle(getIntent().getStringExtra("torvaza.intent.extra.TITLE"));
            }
        }

        redirectUrl = getIntent().getStringExtra("torvaza.intent.extra.REDIRECT_URL");

        WebSettings webSettings = webView.getSettings();
        // JavaScript is on, caching is off and cookies are accepted for every page shown here.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        CookieManager.getInstance().setAcceptCookie(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error swaps the page for the error panel until reloadPage restores it.
                errorView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Delegates to the default handling, which cancels the load on a certificate
                // error.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return RPCWebViewActivity.this.shouldOverrideUrl(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 percent the strip slides up by its own height after 200 ms and is then
                // hidden. Below 100 it is brought back only if hidden, sliding down after 500 ms.
                // For example, after a finished page, progress 30 reveals it, 60 leaves it alone
                // and 100 hides it again.
                if (newProgress == 100)
                    progressView.animate().translationY(-1 * progressView.getHeight()).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            progressView.setVisibility(View.GONE);
                        }
                    }).setStartDelay(200);
                else {
                    if (progressView.getVisibility() != View.GONE) return;
                    progressView.setVisibility(View.VISIBLE);
                    // Clears the hide listener left by the slide-up, which would otherwise hide
                    // the strip again when this animation ends.
                    progressView.animate().translationY(0).setStartDelay(500).setListener(null);
                }
            }
        });

        // Loaded last, after both clients are set, so the first load already goes through them.
        webView.loadUrl(getStartUrl());
    }

    protected boolean shouldOverrideUrl(WebView webView, String url) {
        // Matching is by substring, so the redirect value may appear anywhere in the URL. The
        // method still returns false, so the WebView keeps loading while the activity finishes.
        if (redirectUrl != null && url.contains(redirectUrl)) {
            setResult(RESULT_OK);
            finish();
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button closes without setting a result.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static helper used by the refresh button; clearView blanks the old content before the
     * reload.
     */
    static void reloadPage(RPCWebViewActivity activity) {
        activity.errorView.setVisibility(View.GONE);
        activity.webView.setVisibility(View.VISIBLE);
        activity.webView.clearView();
        activity.webView.reload();
    }
}
