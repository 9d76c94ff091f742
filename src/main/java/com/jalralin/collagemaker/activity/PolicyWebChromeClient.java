/*
 * Drives PolicyActivity's progress bar from WebView load progress. Below 100 the bar is shown with
 * the current value. At 100 it is hidden and onPageLoaded runs; PolicyWebViewClient.onPageFinished
 * can also call onPageLoaded.
 */
package com.jalralin.collagemaker.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class PolicyWebChromeClient extends WebChromeClient {
    final PolicyActivity activity;

    PolicyWebChromeClient(PolicyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView webView, int i) {
        if (i == 100) {
            activity.progressBar.setVisibility(View.GONE);
            activity.onPageLoaded();
            return;
        }
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.progressBar.setProgress(i);
    }
}
