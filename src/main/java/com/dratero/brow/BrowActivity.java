/*
 * Shows the page named by the launching intent's data URI in a full-screen WebView. The plain
 * WebViewClient keeps followed links inside this view rather than handing them to another app;
 * with no data the view stays blank.
 */
package com.dratero.brow;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The in-app browser: shows the page at the intent's data URL.
 */
public class BrowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        Uri url = getIntent().getData();
        if (url != null) {
            webView.loadUrl(url.toString());
        }
    }
}
