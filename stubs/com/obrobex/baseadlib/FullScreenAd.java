// Stand-in for the ad SDK's full-screen (interstitial and rewarded) ad (the maker's own SDK, not
// served). It connects to no ad network: a load always fails, on the main looper, so the app's
// no-ad, timeout and fallback paths run.
package com.obrobex.baseadlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FullScreenAd {

    public interface Listener {
        void onLoaded();

        void onLoadFailed();

        void onClosed();

        void onRewarded(boolean completed);
    }

    private final Listener listener;

    public FullScreenAd(Context context, Object ads, Listener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(listener::onLoadFailed);
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
