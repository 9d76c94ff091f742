// Stand-in for Play Billing's BillingClient (library 1.x API, not served here). There is no store
// behind it, so it answers unpaid: setup succeeds, purchase queries list no purchases, SKU
// queries list no details (the app keeps showing its own prices), and a purchase flow ends with
// USER_CANCELED and no purchase. Only a test may add a purchase, through testPurchase; later
// queries and purchase flows for that SKU report it. Callbacks arrive on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_NOT_OWNED = 8;
    private static final int SERVICE_DISCONNECTED = -1;

    /** Purchases set by tests, each with its SKU type. */
    private static final Map<Purchase, String> testPurchases = new LinkedHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Test-only: records a purchase of sku ("inapp" or "subs" skuType) that later purchase queries
     * and purchase flows report. Nothing in the app calls it.
     */
    public static synchronized void testPurchase(String skuType, String sku) {
        testPurchases.put(new Purchase(sku, "test-token-" + testPurchases.size() + "-" + sku), skuType);
    }

    private static synchronized List<Purchase> purchasesOf(String skuType, String sku) {
        List<Purchase> found = new ArrayList<>();
        for (Map.Entry<Purchase, String> entry : testPurchases.entrySet()) {
            if (entry.getValue().equals(skuType) && (sku == null || sku.equals(entry.getKey().getSku()))) {
                found.add(entry.getKey());
            }
        }
        return found;
    }

    /**
     * The context is neither kept nor used here, while the library binds its billing service
     * through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        mainHandler.post(() -> stateListener.onBillingSetupFinished(OK));
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Every feature counts as supported once the client is ready; the library answers for each
     * feature and device.
     */
    public int isFeatureSupported(String feature) {
        return ready ? OK : SERVICE_DISCONNECTED;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(SERVICE_DISCONNECTED, null);
        }
        return new Purchase.PurchasesResult(OK, purchasesOf(skuType, null));
    }

    /**
     * The activity is ignored and no purchase screen opens here, while the library shows its
     * purchase screen over that activity.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return SERVICE_DISCONNECTED;
        }
        List<Purchase> bought = purchasesOf(params.getSkuType(), params.getSku());
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onPurchasesUpdated(bought.isEmpty() ? USER_CANCELED : OK, bought.isEmpty() ? null : bought);
            }
        });
        return OK;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        mainHandler.post(() -> detailsListener.onSkuDetailsResponse(ready ? OK : SERVICE_DISCONNECTED,
                Collections.<SkuDetails>emptyList()));
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        boolean consumed;
        synchronized (BillingClient.class) {
            consumed = testPurchases.keySet().removeIf(p -> p.getPurchaseToken().equals(purchaseToken));
        }
        mainHandler.post(() -> consumeListener.onConsumeResponse(consumed ? OK : ITEM_NOT_OWNED, purchaseToken));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            // A null listener is accepted here, but the library's build throws if no purchases
            // listener was set.
            return new BillingClient(listener);
        }
    }
}
