/*
 * Decides when the photo selector may show a full-screen ad, from remote switches, the stored time
 * of the last one and a minimum gap, and reports whether an ad is ready.
 */
package com.jalralin.collagemaker.appdata;

import android.content.Context;

import androidx.core.app.c;

import unnamed.PermissionUtils;
import unnamed.PrefsHelper;

/**
 * When the full-screen ads may show, and which placement the unlock video is.
 */
public class AdConfig {

    /**
     * The placement of the video that unlocks an item or removes the watermark, the same number as
     * the unlock interstitial's type.
     */
    public static final int UNLOCK_VIDEO_AD = 3;

    /**
     * Created on the first getInstance call and shared after that. The context passed in is not
     * kept.
     */
    private static AdConfig instance;

    public static synchronized AdConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    /**
     * The photo selector may open with an interstitial: not switched off remotely, ads allowed,
     * and at least "selector_ad_min_interval" minutes (10 unless set) since the last one.
     */
    public static boolean isSelectorInterstitialEnabled(Context context) {
        long lastShow = Preferences.getPreferences(context).getLong("InterstitialSelectorLastShowTime", 0);
        return !PrefsHelper.getBoolean(context, "disable_selectorAD", false)
                && c.a(context)
                && (lastShow == 0 || System.currentTimeMillis() - lastShow
                >= PrefsHelper.getInt(context, "selector_ad_min_interval", 10) * 60 * 1000L);
    }

    /**
     * A full-screen ad is loaded and ready to show.
     */
    public boolean isLoaded() {
        return PermissionUtils.isLoaded();
    }
}
