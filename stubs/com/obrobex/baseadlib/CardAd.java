// Stand-in for the ad SDK's native card ad (the maker's own SDK, not served). It connects to no ad
// network: a load never fills, and fails on the main looper, so the app's no-card paths run.
package com.obrobex.baseadlib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class CardAd {

    public interface Listener {
        void onLoaded(View view);

        void onImpression();

        void onLoadFailed(String reason);
    }

    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CardAd(Context context, String adType, String unitId, Bundle params, Listener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(() -> listener.onLoadFailed("no ad network"));
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
