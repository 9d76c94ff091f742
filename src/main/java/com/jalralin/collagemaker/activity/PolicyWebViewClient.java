/*
 * Shows PolicyActivity's progress bar when a page starts. When the page finishes, it hides the bar
 * and calls the activity's onPageLoaded, so the activity hears about completion from here as well
 * as from PolicyWebChromeClient.
 */
package com.jalralin.collagemaker.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PolicyWebViewClient extends WebViewClient {
    final PolicyActivity activity;

    PolicyWebViewClient(PolicyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        activity.progressBar.setVisibility(View.GONE);
        PolicyWebViewClient.super.onPageFinished(webView, str);
        activity.onPageLoaded();
    }

    @Override
    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        activity.progressBar.setVisibility(View.VISIBLE);
        PolicyWebViewClient.super.onPageStarted(webView, str, bitmap);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        // Every link the page follows is loaded into this same WebView, not handed to another app;
        // the default result from super is then returned.
        webView.loadUrl(str);
        return PolicyWebViewClient.super.shouldOverrideUrlLoading(webView, str);
    }
}
