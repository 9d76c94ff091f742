/*
 * Shows an animated splash image. It then decides whether to request a full-screen ad, and races
 * that request against a delayed handler message. Whichever path ends first calls
 * openMainActivity, which starts MainActivity with SHOW_GUIDE set and finishes this screen. The ad
 * listener and the handler share loadFullAd and the static AppState.isSplashAdTimeout flag.
 * onDestroy unregisters the listener and drops any pending message.
 */
package com.jalralin.collagemaker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.c;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.jalralin.collagemaker.appdata.AppState;
import com.jalralin.collagemaker.appdata.Preferences;

import java.lang.ref.WeakReference;

import com.bumptech.glide.GifTypeRequest;
import com.bumptech.glide.Glide;
import unnamed.Logger2;
import unnamed.PermissionUtils;
import unnamed.ViewHelper;
import unnamed.PrefsHelper;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class SplashActivity extends Activity {

    /**
     * Defaults to true, but onCreate always recomputes it before anything reads it.
     */
    private boolean loadFullAd = true;
    private SplashHandler delayHandler;
    private PermissionUtils.FullAdListener adListener = new PermissionUtils.FullAdListener() {
        @Override
        public void onFullAdClosed(boolean requestAgain) {
            Logger2.d("SplashActivity", "onFullAdClosed");
            openMainActivity();
        }

        @Override
        public void onFullAdLoadFailed(boolean requestAgain) {
            Logger2.d("SplashActivity", "onFullAdLoadFailed");
            openMainActivity();
        }

        @Override
        public void onFullAdLoaded(boolean requestAgain) {
            Logger2.d("SplashActivity", "onFullAdLoaded");
            // Cancels the pending timeout so it cannot open MainActivity while the ad is shown. If
            // showFullAd returns false, MainActivity is opened directly instead.
            delayHandler.removeCallbacksAndMessages(null);
            if (PermissionUtils.showFullAd(4,
                    CollageMakerApplication.a()))
                ViewHelper.logSelectContent(CollageMakerApplication.a(), "Splash_AD", "Show");
            else
                openMainActivity();
        }
    };

    /**
     * Static and holding only a weak reference, so a delayed message does not keep a finished
     * activity reachable.
     */
    private static class SplashHandler extends Handler {
        // 弱引用，不影响垃圾回收
        private final WeakReference<SplashActivity> activityRef;

        SplashHandler(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity splashActivity = activityRef.get();
            Logger2.d("SplashActivity", "HandleMessage Activity=" + splashActivity);
            if (splashActivity == null) {
                // 被回收了
                return;
            }

            // 走到这一步，说明activity还没被销毁。
            if (splashActivity.loadFullAd) {
                // The timeout is marked only when an ad was requested, so that openMainActivity
                // detaches the ad listener after the handler has already moved on.
                AppState.isSplashAdTimeout = true;
            }
            splashActivity.openMainActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab);
        AppCompatImageView imageView = findViewById(R.id.u9);
        GifTypeRequest<Integer> builder = Glide.with(this)
                .load(R.drawable.splash).asGif();
        builder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        builder.into(imageView);
        long lastShow = Preferences.getPreferences(this)
                .getLong("SplashADLastShowTime", 0);
        // An ad is requested only when all of these hold: "disable_splashAD" is false, c.a on this
        // context returns true, this is not the first entry, and either no show time was stored
        // (0) or enough time has passed. For the default interval of 10 minutes, that is 10 * 60 *
        // 1000 = 600000 ms since "SplashADLastShowTime".
        loadFullAd = !PrefsHelper.getBoolean(this, "disable_splashAD", false)
                && c.a((Context) this)
                && !Preferences.getPreferences(this)
                .getBoolean("isFirstEnter", true)
                && (lastShow == 0 || System.currentTimeMillis()
                - lastShow >=
                PrefsHelper.getInt(this, "splash_ad_min_interval", 10)
                        * 60 * 1000);
        Logger2.d("SplashActivity", String.valueOf("onCreate, loadFullAD = " + loadFullAd));

        delayHandler = new SplashHandler(this);
        // The timeout is splash_max_lasts ms (default 4000) while waiting for an ad, otherwise a
        // fixed 500 ms. handleMessage ignores the message code 9.
        delayHandler.sendEmptyMessageDelayed(9,
                loadFullAd ? PrefsHelper.getInt(this, "splash_max_lasts",
                        4000) : 500);
        if (loadFullAd) {
            PermissionUtils.setFullAdListener(adListener);
            PermissionUtils.loadFullAd(
                    this, 4);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger2.d("SplashActivity", "onDestroy");
        // Unregisters only the listener that onCreate registered when an ad was requested.
        if (loadFullAd) {
            PermissionUtils.setFullAdListener(null);
        }
        // Without this, the delayed message could still call openMainActivity on a destroyed
        // activity that has not yet been collected.
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ViewHelper.logSelectContent(this, "Screen", "SplashActivity");
    }

    /**
     * Reached from the handler timeout and from each of the three ad listener callbacks.
     */
    public void openMainActivity() {
        if (AppState.isSplashAdTimeout) {
            PermissionUtils.setFullAdListener(null);
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("SHOW_GUIDE", true);
        startActivity(intent);
        finish();
    }
}
