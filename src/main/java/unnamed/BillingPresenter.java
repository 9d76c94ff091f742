/*
 * Opens a BillingManager when the screen is created and destroys it with the screen, forwarding
 * its reports to the view. A purchase result counts as success when its code is 0, and a
 * connection change carries any purchase list along. Both callbacks check the view for null first.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

/**
 * Presenter of a screen listing the purchases billing reports, with its own billing connection.
 */
public class BillingPresenter extends BasePresenter<BillingListener> {
    private BillingManager billingManager;

    @Override
    public String getTag() {
        return "BillingPresenter";
    }

    @Override
    public boolean onCreate(Intent intent, Bundle bundle, Bundle savedInstanceState) {
        super.onCreate(intent, bundle, savedInstanceState);
        billingManager = new BillingManager(context, (code, purchases) -> {
            if (view != null) {
                view.onResult(code == 0, "code " + code);
            }
        }, false);
        billingManager.setListener((skuType, code, purchases) -> {
            if (view != null) {
                view.onConnectionChanged(code == 0);
                if (purchases != null) {
                    view.onSkuDetails(purchases);
                }
            }
        });
        // Runs only after both callbacks are in place, so whatever it reports has somewhere to go.
        billingManager.queryPurchases();
        return true;
    }

    @Override
    public boolean onDestroy() {
        if (billingManager != null) {
            billingManager.destroy();
        }
        return super.onDestroy();
    }
}
