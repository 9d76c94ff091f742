/*
 * Each callback gets the context, along with the loaded view, the AdError on failure, or an
 * impression notice.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/**
 * Result of loading an ad card.
 */
public interface AdLoadListener {
    void onAdLoaded(Context context, View view);

    void onAdLoadFailed(Context context, AdError error);

    void onAdImpression(Context context);
}
