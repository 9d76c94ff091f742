/*
 * Wraps the Play Billing client to connect, query owned purchases, fetch product details, start
 * purchases and consume tokens. Work that needs a connection goes through runWhenConnected or the
 * purchase path. These run at once when the client is ready; otherwise they are queued in
 * pendingRunnables and a connection is started. BillingSetupListener drains that queue only on a
 * successful setup and shows the purchase dialog on failure. After destroy ends a ready
 * connection, billingClient is null, and each later request checks for that and does nothing.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class BillingManager {
    private static final String TAG = "BillingManager";
    /**
     * Package-visible so BillingSetupListener can check it; set to null by destroy only when the
     * client was ready.
     */
    BillingClient billingClient;
    private boolean subscriptionsSupported = false;
    /**
     * Tasks waiting for a successful setup, run in insertion order; every access synchronizes on
     * the list itself.
     */
    private final LinkedList<Runnable> pendingRunnables = new LinkedList();
    private PurchaseListener listener;
    /**
     * Created on first consume; tokens are never removed, so a token is scheduled at most once for
     * the life of this manager.
     */
    private Set<String> consumedTokens;
    /**
     * Last setup response code, written by BillingSetupListener after each setup attempt.
     */
    int responseCode;

    public BillingManager(Context context, PurchasesUpdatedListener purchasesUpdatedListener, boolean bVerifyIncompleteOnStartup) {
        Logger2.debug(TAG, "Creating Billing client.");
        BillingClient.Builder billingBuilder = BillingClient.newBuilder(context);
        billingBuilder.setListener(purchasesUpdatedListener);
        this.billingClient = billingBuilder.build();
        Logger2.debug(TAG, "Starting setup.");
        // The connection starts in the constructor; this task is queued and runs only if setup
        // reports response 0.
        this.startConnection(() -> {
        Logger2.debug(TAG, "Setup successful. Querying inventory.");
        this.subscriptionsSupported = this.areSubscriptionsSupported2();
        if (bVerifyIncompleteOnStartup) {
            this.queryPurchases();
        }

                }
        );
    }

    /**
     * Response 0 is the billing success code; any other code is logged at level 5 and treated as
     * unsupported.
     */
    private boolean areSubscriptionsSupported2() {
        if (this.billingClient == null) {
            return false;
        } else {
            int responseCode = this.billingClient.isFeatureSupported("subscriptions");
            if (responseCode != 0) {
                Logger2.log(5, "BillingManager", "areSubscriptionsSupported() got an error response: " + responseCode);
            }

            return responseCode == 0;
        }
    }

    /**
     * Tasks run on the calling thread while the lock is held; Java monitors are reentrant, so a
     * task that queues another on this thread has it run in the same loop.
     */
    final void executePendingRunnables() {
        synchronized(this.pendingRunnables) {
            while(!this.pendingRunnables.isEmpty()) {
                this.pendingRunnables.removeFirst().run();
            }

        }
    }

    /**
     * Runs the task right away on the caller's thread when ready; otherwise it is queued behind a
     * new connection attempt; with no client it is dropped.
     */
    private void runWhenConnected(Runnable runnable) {
        if (this.billingClient == null) {
            return;
        }

        if (this.billingClient.isReady()) {
            runnable.run();
        } else {
            this.startConnection(runnable);
        }

    }

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    private void addPending(Runnable runnable) {
        if (runnable != null) {
            synchronized(this.pendingRunnables) {
                this.pendingRunnables.add(runnable);
            }
        }

    }

    public void queryPurchases() {
        // Subscription support is checked again if it was false earlier. Subscriptions are queried
        // only when supported, but in-app purchases are always queried, and each result reaches
        // the listener tagged with its type string.
        this.runWhenConnected(() -> {
        if (billingClient != null) {
            long startTime = System.currentTimeMillis();
            if (!subscriptionsSupported) {
                this.subscriptionsSupported = areSubscriptionsSupported2();
            }

            if (!this.subscriptionsSupported) {
                Logger2.warn(TAG, "The subscriptions unsupported");
            } else {
                Purchase.PurchasesResult result = this.billingClient.queryPurchases("subs");
                Logger2.info(TAG, StringUtils.builder("Querying subscriptions elapsed time: ").append(System.currentTimeMillis() - startTime).append("ms").toString());
                Logger2.info(TAG, "Querying subscriptions result code: " + result.getResponseCode());
                if (this.listener != null) {
                    this.listener.onQueryResult("subs", result.getResponseCode(), result.getPurchasesList());
                }
            }
        }

        if (this.billingClient != null) {
            long systemTime = System.currentTimeMillis();
            Purchase.PurchasesResult gginapp = this.billingClient.queryPurchases("inapp");
            Logger2.info(TAG, StringUtils.builder("getInAppPurchases success, response code:").append(gginapp.getResponseCode()).toString());
            Logger2.info(TAG, "Querying inapp purchases elapsed time: " + (System.currentTimeMillis() - systemTime) + "ms");
            if (this.listener != null) {
                this.listener.onQueryResult("inapp", gginapp.getResponseCode(), gginapp.getPurchasesList());
            }
        }

                }
        );
    }

    public void launchPurchaseFlow(final Activity activity, final String productId, final String skuType) {
        // Buys one SKU of the given type with no old SKUs to replace.
        Runnable purchaseRunnable = () -> {
        if (billingClient != null) {
            Logger2.debug(TAG, StringUtils.builder("Launching in-app purchase flow. Replace old SKU? ").append(false).toString());
            BillingFlowParams.Builder contesturl = BillingFlowParams.newBuilder();
            contesturl.setSku(productId);
            contesturl.setType(skuType);
            contesturl.setOldSkus((ArrayList) null);
            BillingFlowParams url = contesturl.build();
            this.billingClient.launchBillingFlow(activity, url);
        }

                }
        ;
        // Uses startConnectionForPurchase rather than runWhenConnected so that a failed setup can
        // offer the purchase dialog for this activity and SKU.
        if (this.billingClient != null) {
            if (this.billingClient.isReady()) {
                purchaseRunnable.run();
            } else {
                this.startConnectionForPurchase(purchaseRunnable, activity, productId);
            }
        }

    }

    /**
     * 查询商品详情
     *
     * @param skytype  商品类型
     * @param ids      内购商品id
     * @param listener 回调
     */
    public void querySkuDetails(final String skytype, final List<String> ids, final SkuDetailsResponseListener listener) {
        // The details come back asynchronously to the listener passed in, not to the manager's
        // PurchaseListener.
        runWhenConnected(() -> {
        if (billingClient != null) {
            SkuDetailsParams.Builder buil = SkuDetailsParams.newBuilder();
            buil.setSkusList(ids);
            buil.setType(skytype);
            SkuDetailsParams params = buil.build();
            billingClient.querySkuDetailsAsync(params, listener);
        }

                }
        );
    }

    private void startConnection(Runnable runnable) {
        this.addPending(runnable);
        // Each attempt registers a new setup listener with no activity or SKU, so a failed setup
        // here shows no dialog.
        this.billingClient.startConnection(new BillingSetupListener(this, null, null));
    }

    public void consumePurchase(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        // A token is recorded when it is scheduled, not when consumption finishes, so a repeat
        // call with the same token is skipped either way.
        if (this.consumedTokens == null) {
            this.consumedTokens = new HashSet();
        } else if (this.consumedTokens.contains(purchaseToken)) {
            Logger2.info(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }

        this.consumedTokens.add(purchaseToken);
        this.runWhenConnected(() -> {
        if (BillingManager.this.billingClient != null) {
            BillingManager.this.billingClient.consumeAsync(purchaseToken, consumeListener);
        }

                }
        );
    }

    private void startConnectionForPurchase(Runnable runnable, Activity activity, final String sku) {
        this.addPending(runnable);
        this.billingClient.startConnection(new BillingSetupListener(this, activity, sku));
    }

    public void showPurchaseDialog(final Activity activity, String sku) {
        try {
            // Both dialogs pass the same throttle key and 500 to ClickThrottle.isAllowed.
            if (activity != null && sku != null && ClickThrottle.isAllowed("sclick:show-dialog", 500)) {
                AlertDialog.Builder buil = new AlertDialog.Builder(activity);
                buil.setTitle(R.string.nz);
                buil.setMessage(R.string.ny);
                // Accepting dismisses the dialog and retries the purchase as an in-app product.
                buil.setPositiveButton(R.string.c9, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    launchPurchaseFlow(activity, sku, "inapp");
                }
                );
                buil.setNegativeButton(R.string.bv, (dialogInterface, i) -> dialogInterface.dismiss());
                buil.show();
            }
        } catch (Exception e) {
            // Any exception while building or showing the dialog is printed and ignored.
            e.printStackTrace();
        }

    }

    public void showInfoDialog(final Activity activity) {
        try {
            if (activity != null && ClickThrottle.isAllowed("sclick:show-dialog", 500)) {
                AlertDialog.Builder buil = new AlertDialog.Builder(activity);
                buil.setTitle(R.string.kj);
                buil.setMessage(R.string.iq);
                buil.setPositiveButton(R.string.m_, (dialogInterface, i) -> dialogInterface.dismiss());
                buil.setNegativeButton(R.string.bv, (dialogInterface, i) -> dialogInterface.dismiss());
                buil.create();
                buil.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public void destroy() {
        Logger2.debug(TAG, "Destroying the manager.");
        this.listener = null;
        // The client is ended and released only when it is ready; otherwise the reference is kept.
        if (this.billingClient != null && this.billingClient.isReady()) {
            this.billingClient.endConnection();
            this.billingClient = null;
        }

    }

    /**
     * Called once per queried type, "subs" or "inapp", with the response code and the purchases
     * returned.
     */
    public interface PurchaseListener {
        void onQueryResult(String skuType, int responseCode, List<Purchase> purchases);
    }


}
