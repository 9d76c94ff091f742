/*
 * Process-wide singleton that holds at most one rewarded FullScreenAd at a time. loadVideoAd
 * builds the ad list through AdLoader and starts loading, and load and reward events go to the
 * single VideoAdListener. A failed load or a closed ad clears the field, so the next call starts
 * afresh. showVideoAd and onRewarded set playState, which the caller reads after returning and
 * clears with resetState.
 */
package unnamed;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.obrobex.baseadlib.FullScreenAd;

/**
 * The rewarded video ad, loaded through the ad SDK in the order AdLoader gives. Its play state
 * tells, once the user is back, whether the video was watched to the end (2).
 */
public class AdManager {

    public interface VideoAdListener {
        void onAdLoadFailed();

        void onAdLoaded();

        void onRewarded(boolean isCompletedView);
    }

    private static AdManager instance;

    /**
     * Null when nothing is loading or loaded; it is cleared on failure or close.
     */
    private FullScreenAd ad;
    /**
     * One listener at a time, possibly null; every callback checks for null.
     */
    private VideoAdListener listener;
    private int playState;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void setVideoAdListener(VideoAdListener videoAdListener) {
        listener = videoAdListener;
    }

    /**
     * Starts loading the video for this placement unless one is loading or loaded. A loaded one is
     * reported again at once.
     */
    public void loadVideoAd(int placement) {
        Logger2.d("AdManager", "loadVideoAd placement=" + placement);
        // An ad that is still loading is left alone and reports later, so no second load starts.
        if (ad != null) {
            if (ad.isLoaded() && listener != null) {
                listener.onAdLoaded();
            }
            return;
        }
        AdItemList items = AdLoader.loadRewardAds(CollageMakerApplication.getAppContext(), new AdItemList(null));
        ad = new FullScreenAd(CollageMakerApplication.getAppContext(), items, new FullScreenAd.Listener() {
            @Override
            public void onLoaded() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onLoadFailed() {
                ad = null;
                if (listener != null) {
                    listener.onAdLoadFailed();
                }
            }

            @Override
            public void onClosed() {
                ad = null;
            }

            @Override
            public void onRewarded(boolean completed) {
                // When the view was completed, this overrides the 1 set by showVideoAd.
                playState = completed ? 2 : 1;
                if (listener != null) {
                    listener.onRewarded(completed);
                }
            }
        });
        ad.load();
    }

    public boolean isVideoAdReady() {
        return ad != null && ad.isLoaded();
    }

    /**
     * Shows the loaded video. False when none is loaded.
     */
    public boolean showVideoAd() {
        // show() is only tried on a loaded ad; if it returns false, playState keeps its old value.
        if (!isVideoAdReady() || !ad.show()) {
            return false;
        }
        playState = 1;
        return true;
    }

    /**
     * 0 nothing shown, 1 shown but not watched to the end, 2 watched to the end.
     */
    public int getPlayState() {
        return playState;
    }

    public void resetState() {
        playState = 0;
    }
}
