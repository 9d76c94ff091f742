/*
 * Created once per process before any activity; it stores itself and a main-looper Handler in
 * static fields, which the getters hand out. A lifecycle callback writes each resumed activity
 * into AppState.resumedActivity and clears the field when that same activity is destroyed, so it
 * holds the last resumed activity, or null.
 */
package com.jalralin.collagemaker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.jalralin.collagemaker.appdata.AppState;

/**
 * The application: holds the process-wide context and main-thread handler, and keeps
 * AppState.resumedActivity on the activity last resumed (the ad cards and the lifecycle tracker
 * read it).
 */
public class CollageMakerApplication extends Application {

    private static CollageMakerApplication instance;
    private static Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getAppContext already works for code that runs during the rest of
        // onCreate; every static getter returns null before this line runs.
        instance = this;
        // Bound to the main looper, so work posted from any thread runs on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                AppState.resumedActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is still the recorded one, so
                // destroying an older activity leaves the current entry in place.
                if (AppState.resumedActivity == activity) {
                    AppState.resumedActivity = null;
                }
            }
        });
    }

    public static CollageMakerApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * All four getters return the same application instance.
     */
    public static Context getAppContext() {
        return instance;
    }

    public static Context a() {
        return instance;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }
}
