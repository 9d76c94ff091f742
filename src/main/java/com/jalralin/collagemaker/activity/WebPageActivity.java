/*
 * Hosts a WebView that shows a URL passed in the launch intent. onCreate inflates the layout,
 * parseIntent copies the intent extras into the protected fields, initWebView configures the view
 * from those fields, and loadInitialUrl loads the URL, so the fields must be set before the
 * WebView is configured. Links with a scheme other than http or https, and downloads, are handed
 * to other apps through ACTION_VIEW intents. The back key steps back through WebView history
 * before it closes the activity. The static start method builds the launching intent.
 */
package com.jalralin.collagemaker.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppUtils;
import unnamed.Logger2;
import unnamed.ViewHelper;
import unnamed.StringUtils;
import unnamed.XmlErrorHelper;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class WebPageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Filled by parseIntent and null until then; loadInitialUrl skips loading when url is null or
     * empty.
     */
    protected String url = null;
    protected String title = null;
    /**
     * When set, each finished page, including pages reached by following links, runs the page's
     * goTo JavaScript function with this value.
     */
    protected String gotoTag = null;
    /**
     * When true, titles reported by the page overwrite titleView's text.
     */
    protected boolean extraTitleFromWeb = false;
    protected boolean processSslError = false;
    /**
     * Switches the WebView to LOAD_NO_CACHE and makes loadUrl send no-cache request headers.
     */
    protected boolean noCache = false;
    protected boolean finishOnBack = false;
    private AppCompatImageView closeButton;
    private TextView titleView;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Lets onResume skip the WebView resume call on the first resume after creation, because the
     * view has not been paused yet at that point.
     */
    private boolean firstResume = true;

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    protected String getScreenName() {
        return "WebPageActivity";
    }

    protected WebView getWebView() {
        return webView;
    }

    /**
     * Goes back in WebView history when it can and finishes otherwise. Once onDetachedFromWindow
     * has cleared the WebView, it just finishes.
     */
    protected void handleBack() {
        if (finishOnBack) {
            finish();
        }
        WebView webView = getWebView();
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Any exception thrown here is caught by onCreate, which shows the XML error helper and stops
     * before the WebView is configured.
     */
    protected void initView() {
        setContentView(R.layout.ae);
        if (Build.VERSION.SDK_INT > 21) {
            getWindow().setNavigationBarColor(0xff000000);
        }

        closeButton = findViewById(R.id.ez);
        titleView = findViewById(R.id.a0_);
        // The close button may be missing from the layout, so its listener is set only when the
        // view is found.
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }
        // The views are stored through setters, so a subclass that overrides them can supply other
        // views.
        setProgressBar((ProgressBar) findViewById(R.id.a09));
        setWebView((WebView) findViewById(R.id.a0a));
    }

    protected void loadInitialUrl() {
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    /**
     * Must run after initView and parseIntent. It uses the WebView without a null check, and it
     * reads noCache, gotoTag and extraTitleFromWeb.
     */
    protected void initWebView() {
        WebView webView = getWebView();
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is needed for the goTo call made in onPageFinished.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (noCache) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links keep the default handling inside the WebView. Any other
                // scheme, such as mailto: or tel:, goes to an app through ACTION_VIEW, and the
                // method returns true so the WebView does not try to load it.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    WebPageActivity.this.startActivity(intent);    //系统处理
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Logger2.info("WebPageActivity", "尝试打开系统浏览器，但未安装任何浏览器客户端，无法打开链接");
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Example: a gotoTag of faq produces javascript:goTo("faq").
                if (!TextUtils.isEmpty(gotoTag)) {
                    view.loadUrl(StringUtils.newBuilder("javascript:goTo(\"").append(gotoTag).append("\")").toString(), null);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger2.info("WebPageActivity", "onReceivedError errorCode=" + errorCode + "; description=" + description + "; failingUrl=" + failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Any progress below 100 shows the bar with that value, and 100 hides it, so the
                // bar reappears for each new load.
                ProgressBar pb = getProgressBar();
                if (pb != null) {
                    pb.setVisibility(View.VISIBLE);
                    pb.setProgress(progress);
                    if (progress == 100) {
                        pb.setVisibility(View.GONE);

                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // If extraTitleFromWeb is false, titleView keeps whatever text it already shows.
                if (extraTitleFromWeb) {
                    getTitleView().setText(title);
                }
            }
        });
        // Downloads are not saved here. The URL is opened with ACTION_VIEW so another app handles
        // it, and any failure to start that app is only printed.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype,
                                     contentLength) -> {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    protected void setWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    public Resources getResources() {
        return getBaseContext().getResources();
    }

    protected void loadUrl(String url) {
        WebView wv = getWebView();
        if (wv != null) {
            if (noCache) {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Pragma", "no-cache");
                extraHeaders.put("Cache-Control", "no-cache");
                wv.loadUrl(url, extraHeaders);
            } else {
                wv.loadUrl(url);
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ez) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logException(e);
            Logger2.info("WebPageActivity", "mIsLoadXmlError=true");
            ViewHelper.logSelectContent(this, "Error_Xml", e.getMessage());
            ViewHelper.logSelectContent(this, "Error_Xml", "WebPageActivity/" + Build.MODEL);
            new XmlErrorHelper(this).show();
            return;
        }
        parseIntent(getIntent());
        initWebView();
        loadInitialUrl();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        WebView webView = getWebView();
        if (webView != null) {
            webView.destroy();
            setWebView(null);
        }
    }

    @Override
    protected void onPause() {
        Logger2.debug("WebPageActivity", "onPause");
        super.onPause();
        try {
            // Calls WebView.onPause through reflection. Any failure, including a null WebView
            // after destruction, is caught and printed.
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(getWebView(), (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        Logger2.debug("WebPageActivity", "onResume");
        super.onResume();
        // Only later resumes call WebView.onResume, matching the pauses made in onPause.
        if (!firstResume) {
            WebView webView = getWebView();
            if (webView != null) {
                try {
                    Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(webView, (Object[]) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        firstResume = false;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * Missing extras leave url, title and gotoTag null and the flags false. A null intent leaves
     * every field as it was initialised.
     */
    protected void parseIntent(Intent intent) {
        if (intent != null) {

            url = intent.getStringExtra("url");
            title = intent.getStringExtra("title");
            if (TextUtils.isEmpty(title)) {

            }
            gotoTag = intent.getStringExtra("goto_tag");
            extraTitleFromWeb = intent.getBooleanExtra("extra_title_from_web", false);
            processSslError = intent.getBooleanExtra("process_ssl_error", false);
            noCache = intent.getBooleanExtra("no_cache", false);
            finishOnBack = intent.getBooleanExtra("directly_finish_when_back_pressed", false);
        }
    }

    /**
     * Builds the launch intent. The goto, SSL and no-cache extras are not set, so parseIntent
     * leaves them null or false. Passing true for extraTitleFromWeb lets page titles replace
     * titleView's text.
     */
    public static void start(Activity activity, String url, String title, boolean extraTitleFromWeb) {
        Intent intent = new Intent(activity, WebPageActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("extra_title_from_web", extraTitleFromWeb);
        intent.putExtra("directly_finish_when_back_pressed", false);
        activity.startActivity(intent);
    }

}
