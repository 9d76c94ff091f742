/*
 * Starts CardAd loads for the list's entries and turns their callbacks into at most one outcome
 * for the list's listener. All loads share the failed count, the ads list and the done flag. The
 * first load, the final failure or destroy sets done, and any later load or failure report is then
 * dropped. In sequential mode a failure starts the next entry only once every started ad has
 * failed, so entries are tried strictly in list order.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.obrobex.baseadlib.CardAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one ad card from the entries of an ad list: one after another in list order, or all at
 * once when parallel, the first loaded card winning. The list's listener hears the card, or one
 * failure when no entry filled.
 */
public class CardLoader {
    private final Context context;
    private final AdItemList items;
    private final List<CardAd> ads = new ArrayList<>();
    private int failed;
    private boolean done;

    public CardLoader(Activity activity, AdItemList items, boolean parallel) {
        this.context = activity.getApplicationContext();
        this.items = items;
        // An empty list reports its failure here, inside the constructor, before the caller has
        // the loader.
        if (items.isEmpty()) {
            finishFailed();
        } else if (parallel) {
            for (AdConfig config : items) {
                load(config);
            }
        } else {
            load(items.get(0));
        }
    }

    private void load(AdConfig config) {
        CardAd ad = new CardAd(context, config.getAdType(), config.getParams().getUnitId(),
                config.getParams().getBundle(), new CardAd.Listener() {
            @Override
            public void onLoaded(View view) {
                if (done) {
                    return;
                }
                done = true;
                if (items.getListener() != null) {
                    items.getListener().onAdLoaded(context, view);
                }
            }

            @Override
            public void onImpression() {
                if (items.getListener() != null) {
                    items.getListener().onAdImpression(context);
                }
            }

            @Override
            public void onLoadFailed(String reason) {
                Logger2.debug("CardLoader", config.getAdType() + " failed: " + reason);
                failed++;
                // Take three entries loaded in order. The first fails (failed 1, ads 1), so entry
                // 1 loads. Its failure gives 2 == ads.size(), so entry 2 loads. Its failure
                // reaches 3 == size and ends the load. In parallel mode ads.size() already equals
                // the entry count, so only the last failure acts.
                if (failed == items.size()) {
                    finishFailed();
                } else if (failed == ads.size() && !done) {
                    // Sequential: the next entry in order.
                    load(items.get(failed));
                }
            }
        });
        // Added before load(), so a failure reported from inside load() already sees this ad
        // counted.
        ads.add(ad);
        ad.load();
    }

    private void finishFailed() {
        if (!done) {
            done = true;
            if (items.getListener() != null) {
                items.getListener().onAdLoadFailed(context, new AdError(3, "no fill"));
            }
        }
    }

    public void destroy(Activity activity) {
        // Set first, so a late load or failure report can no longer reach the listener or start
        // another entry.
        done = true;
        for (CardAd ad : ads) {
            ad.destroy();
        }
        ads.clear();
    }
}
