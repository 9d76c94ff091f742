package com.jalralin.collagemaker.appdata;

import android.app.Activity;

import com.jalralin.collagemaker.activity.ImageEditActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.FilterItem;
import unnamed.FilterParams;

/**
 * APP 状态
 */

public class AppState {

    public static List<FilterItem> listeners;
    public static boolean isSomethingA;
    public static boolean isSomethingB;
    public static boolean isSomethingC;
    public static boolean isReady;
    public static Map<String, Integer> counters = new HashMap<>();
    public static Class activityClass;
    public static Activity currentActivity = null;
    public static Activity resumedActivity = null;
    /**
     * Held weakly, so get() can return null once the activity has been collected.
     */
    public static WeakReference<ImageEditActivity> editActivityRef = null;
    public static boolean isLoaded = false;
    public static FilterParams pendingTask = null;
    /**
     * The splash gave up waiting for its ad.
     */
    public static boolean isSplashAdTimeout;
    /**
     * The filter or glitch chosen in the editor is a Pro one; saving then asks to unlock.
     */
    public static boolean hasProFilter;
    public static boolean hasProGlitch;
    /**
     * The pending filter uses a store item that is still locked.
     */
    public static boolean hasLockedItem;
    /**
     * The editor tool fragment shown last.
     */
    public static Class currentFragmentClass;
    /**
     * setMode does no range check; a value outside 0 to 2 makes all three isXxxMode checks false.
     */
    private static int mode = 0; // 0 - Home, 1 - Camera, 2 - Grid

    static {
        new ArrayList<>();
    }

    public static void setMode(int mode) {
        AppState.mode = mode;
    }

    public static boolean isGridMode() {
        return mode == 2;
    }

    public static boolean isCameraMode() {
        return mode == 1;
    }

    public static boolean isHomeMode() {
        return mode == 0;
    }

    public static int getMode() {
        return mode;
    }

}
