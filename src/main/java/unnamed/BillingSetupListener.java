/*
 * Receives the result of each billing connection attempt started by BillingManager. Success drains
 * the manager's queued tasks. Failure logs a user event and shows the purchase dialog for the
 * activity and SKU given at creation. The response code is stored on the manager in either case.
 */
package unnamed;

import android.app.Activity;

import com.android.billingclient.api.BillingClientStateListener;

class BillingSetupListener implements BillingClientStateListener {
    final BillingManager billingManager;
    final Activity activity;
    final String sku;

    BillingSetupListener(BillingManager billingManager, Activity activity, String sku) {
        this.billingManager = billingManager;
        this.activity = activity;
        this.sku = sku;
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
    Logger2.debug("BillingManager", "Setup finished. Response code: " + responseCode);
    // After destroy the client is null, so a late callback does nothing and does not even store
    // the code.
    if (this.billingManager.billingClient == null)
            return;
        if (responseCode == 0) {
            this.billingManager.executePendingRunnables();
        } else {
            ViewHelper.logUserEvent(activity, "购买时调用GP失败：" + responseCode);
            // showPurchaseDialog shows nothing when activity or sku is null, as for listeners
            // created by plain connection attempts.
            this.billingManager.showPurchaseDialog(this.activity, this.sku);
        }

        this.billingManager.responseCode = responseCode;
    }

    @Override
    public void onBillingServiceDisconnected() {
    }
}
