/*
 * Hosts a single WebView under a toolbar with an up arrow. onCreate picks the address in order:
 * the "URL" extra, then the "url" extra, then a help page built from load_fragment, and loads it
 * with JavaScript enabled. The WebViewClient checks each navigation so that the consent flow can
 * end the activity, and back presses walk the web history before leaving.
 */
package com.evberen.yuppflix.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.evberen.base.common.AppUtils;
import com.evberen.base.data.model.Type;
import com.evberen.yuppflix.R;

/**
 * Shows a web page: the "URL" or "url" extra, or else the help page that load_fragment names.
 * For nav_consent_page the operator's consent flow runs here; when it returns to the app's own
 * web host the flow is complete and RESULT_OK goes back to the caller.
 */
public class WebViewActivity extends AppCompatActivity {

    private static final String WEB_HOST = "www.tvportal.example";

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Set in onCreate before loadUrl, so every navigation the client sees can compare it with
     * nav_consent_page.
     */
    private String loadFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.webViewToolBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (Type.nav_consent_page.toString().equals(loadFragment) && WEB_HOST.equalsIgnoreCase(Uri.parse(url).getHost())) {
                    setResult(RESULT_OK);
                    finish();
                    return true;
                }
                // Returning false lets the WebView load every other address itself, including
                // pages on the app's host when the consent flow is not running.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hidden when the first page finishes and never shown again, so later navigations
                // show no progress.
                progressBar.setVisibility(View.GONE);
            }
        });

        loadFragment = getIntent().getStringExtra("load_fragment");
        String url = getIntent().getStringExtra("URL");
        if (url == null) {
            url = getIntent().getStringExtra("url");
        }
        if (url == null) {
            url = pageUrl(loadFragment);
        }
        webView.loadUrl(url);
    }

    /**
     * The help page shown for a navigation item when no URL is given.
     */
    private String pageUrl(String type) {
        // Any type other than the two help pages, including an unknown one, falls to the privacy
        // and terms page.
        switch (AppUtils.parseType(type)) {
            case nav_faq:
                return "https://" + WEB_HOST + "/help/faq";
            case nav_ways_to_watch:
                return "https://" + WEB_HOST + "/help/ways-to-watch";
            default:
                return "https://" + WEB_HOST + "/help/privacy-terms";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The toolbar's up arrow calls this too, so both step back through visited pages before
        // the activity closes.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
