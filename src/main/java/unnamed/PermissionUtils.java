/*
 * Keeps one FullScreenAd per ad type in a static SparseArray and reports through a single static
 * FullAdListener. loadFullAd creates and starts an ad only when the type has none. The ad's
 * load-failure and close callbacks remove it, so the next load makes a fresh one. Loaded reports
 * go through onLoaded, which holds them back between pause and resume.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;

import androidx.core.app.c;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.obrobex.baseadlib.FullScreenAd;

/**
 * The full-screen (interstitial) ads, one per ad type (1 result and selector, 3 unlock, 4
 * splash), loaded through the ad SDK in the order AdLoader gives. One listener at a time hears of
 * loads, failures and closes. Nothing loads or shows while c.a says ads are off.
 */
public class PermissionUtils {

    public interface FullAdListener {
        void onFullAdClosed(boolean requestAgain);

        void onFullAdLoadFailed(boolean requestAgain);

        void onFullAdLoaded(boolean requestAgain);
    }

    private static final SparseArray<FullScreenAd> ads = new SparseArray<>();
    /**
     * One listener at a time: setting a new one replaces the old, and null silences every report.
     */
    private static FullAdListener listener;
    private static boolean paused;
    /**
     * Any number of loads during a pause collapse into a single report on resume.
     */
    private static boolean loadedWhilePaused;

    public static void setFullAdListener(FullAdListener fullAdListener) {
        listener = fullAdListener;
    }

    /**
     * Starts loading an ad of this type unless one is loading or loaded. A loaded one is reported
     * again at once.
     */
    public static void loadFullAd(Context context, final int type) {
        // When c.a(context) returns false, nothing is created and the listener hears a load
        // failure with requestAgain true.
        if (!c.a(context)) {
            if (listener != null) {
                listener.onFullAdLoadFailed(true);
            }
            return;
        }
        FullScreenAd ad = ads.get(type);
        // An entry exists while its ad is loading or loaded. A loading ad is left alone; a loaded
        // one is reported again through onLoaded.
        if (ad != null) {
            if (ad.isLoaded()) {
                onLoaded();
            }
            return;
        }
        // AdLoader supplies the item list for this type.
        AdItemList items = AdLoader.loadAdsByType(context, new AdItemList(null), type);
        // The ad keeps the application context rather than the one passed in.
        ad = new FullScreenAd(context.getApplicationContext(), items, new FullScreenAd.Listener() {
            @Override
            public void onLoaded() {
                PermissionUtils.onLoaded();
            }

            @Override
            public void onLoadFailed() {
                // Removing the entry lets the next loadFullAd for this type start over; close does
                // the same, so a shown ad is never reused.
                ads.remove(type);
                if (listener != null) {
                    listener.onFullAdLoadFailed(true);
                }
            }

            @Override
            public void onClosed() {
                ads.remove(type);
                if (listener != null) {
                    listener.onFullAdClosed(true);
                }
            }

            @Override
            public void onRewarded(boolean completed) {
            }
        });
        // Stored before loading starts, so a second call during the load finds the entry and
        // returns.
        ads.put(type, ad);
        ad.load();
    }

    private static void onLoaded() {
        if (paused) {
            loadedWhilePaused = true;
        } else if (listener != null) {
            listener.onFullAdLoaded(true);
        }
    }

    /**
     * Shows the loaded ad of this type. False when ads are off or none is loaded.
     */
    public static boolean showFullAd(int type, Context context) {
        FullScreenAd ad = ads.get(type);
        // Short-circuits: show is attempted only for an existing, loaded ad while c.a(context) is
        // true, and the result is show's own return value.
        return c.a(context) && ad != null && ad.isLoaded() && ad.show();
    }

    public static boolean isLoaded() {
        // True when any type holds a loaded ad.
        for (int i = 0; i < ads.size(); i++) {
            if (ads.valueAt(i).isLoaded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the selector's ads ahead (types 4 and 1).
     */
    public static void refresh() {
        loadFullAd(CollageMakerApplication.getAppContext(), 4);
        loadFullAd(CollageMakerApplication.getAppContext(), 1);
    }

    /**
     * While paused, a finished load is held back and reported on resume.
     */
    public static void pause() {
        paused = true;
    }

    public static void resume() {
        paused = false;
        if (loadedWhilePaused) {
            loadedWhilePaused = false;
            // Reports once, with requestAgain true, however many loads finished during the pause.
            onLoaded();
        }
    }

    /**
     * Drops every ad, loaded or loading, as when the user turned ads off.
     */
    public static void reset() {
        for (int i = 0; i < ads.size(); i++) {
            // Destroys each ad, loaded or loading, then empties the map so the next loadFullAd
            // builds new ones.
            ads.valueAt(i).destroy();
        }
        ads.clear();
    }
}
