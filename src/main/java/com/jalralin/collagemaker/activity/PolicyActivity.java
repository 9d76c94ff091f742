/*
 * Loads one fixed page into a WebView and swaps the caption for the page's title once there is
 * one. The back button closes the screen. The two web clients are given this activity;
 * onPageLoaded and progressBar have package access, so those clients can reach them.
 */
package com.jalralin.collagemaker.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalralin.collagemaker.appdata.AppConfig;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * The privacy policy (AppConfig.policyUrl) in a WebView, with a progress bar while it loads.
 */
public class PolicyActivity extends BaseActivity implements View.OnClickListener {

    ProgressBar progressBar;
    private TextView titleView;
    private WebView webView;

    @Override
    protected String getScreenName() {
        return "PolicyActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ae);
        findViewById(R.id.ez).setOnClickListener(this);
        titleView = findViewById(R.id.a0_);
        // The string caption stays until onPageLoaded finds a usable page title.
        titleView.setText(R.string.home_policy);
        progressBar = findViewById(R.id.a09);
        webView = findViewById(R.id.a0a);
        webView.setWebViewClient(new PolicyWebViewClient(this));
        webView.setWebChromeClient(new PolicyWebChromeClient(this));
        webView.loadUrl(AppConfig.policyUrl);
    }

    /**
     * The page's own title replaces the caption once it is there.
     */
    void onPageLoaded() {
        String title = webView.getTitle();
        // An empty title keeps the caption, and so does one beginning with "http", such as a bare
        // address.
        if (!TextUtils.isEmpty(title) && !title.startsWith("http")) {
            titleView.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Destroyed before the activity's own teardown runs; nothing here touches webView
        // afterwards.
        webView.destroy();
        super.onDestroy();
    }
}
