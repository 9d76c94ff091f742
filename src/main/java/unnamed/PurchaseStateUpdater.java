/*
 * Runnable that records which known products appear in a purchase list as boolean flags in the
 * preferences returned by androidx.core.app.c.d. For product type "subs" it writes three
 * subscription flags plus SubscribePro, which is true when any of the three is present; for
 * "inapp" it writes the remove-ads flag; any other type writes nothing. It then logs the stored
 * subscription flags and the value of androidx.core.app.c.g.
 */
package unnamed;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class PurchaseStateUpdater implements Runnable {

    private Context context;

    private String productType;

    private List<com.android.billingclient.api.Purchase> purchases;

    public PurchaseStateUpdater(Context context, String productType, List<com.android.billingclient.api.Purchase> purchases) {
        this.context = context;
        this.productType = productType;
        this.purchases = purchases;
    }

    @Override
    public void run() {
        // A null list returns before writing or logging, leaving earlier flags untouched.
        if (purchases == null) return;
        // Keyed by the SKU of each purchase. A flag is true when its id is a key.
        Map purchaseMap = BillingUtil.toMap(purchases, com.android.billingclient.api.Purchase::getSku);
        // Each flag is rewritten, so a product absent from this list is stored as false.
        if (productType.equals("subs")) {
            boolean subsPermanent = purchaseMap.get("vhs.vaporwave.glitcheffects.glitchphotoeditor.vip.permanent") != null;
            boolean subsMonth = purchaseMap.get("vhs.vaporwave.glitcheffects.glitchphotoeditor.vip.monthly") != null;
            boolean subsYear = purchaseMap.get("vhs.vaporwave.glitcheffects.glitchphotoeditor.glitchcampro") != null;
            androidx.core.app.c.d(context).edit().putBoolean("vhs.vaporwave.glitcheffects.glitchphotoeditor.vip.permanent", subsPermanent)
                    .putBoolean("vhs.vaporwave.glitcheffects.glitchphotoeditor.vip.monthly", subsMonth)
                    .putBoolean("vhs.vaporwave.glitcheffects.glitchphotoeditor.glitchcampro", subsYear)
                    .putBoolean("SubscribePro", subsPermanent || subsMonth || subsYear).apply();
        } else if (productType.equals("inapp")) {
            boolean inApp = purchaseMap.get("vhs.vaporwave.glitcheffects.glitchphotoeditor.removeads") != null;
            androidx.core.app.c.d(context).edit().putBoolean("vhs.vaporwave.glitcheffects.glitchphotoeditor.removeads", inApp).apply();
        }
        // The log reads the flags back from preferences instead of using the local booleans, so
        // after an inapp update it still shows the stored subscription flags.
        Logger2.log(PurchaseStateUpdater.class.getSimpleName(), "isBuySubsPermanent=" + androidx.core.app.c.d(context).getBoolean("vhs.vaporwave.glitcheffects.glitchphotoeditor.vip.permanent", false) + "\n"
                + ", isBuySubscribeMonth=" + androidx.core.app.c.d(context).getBoolean("vhs.vaporwave.glitcheffects.glitchphotoeditor.vip.monthly", false) + "\n"
                + ", isBuySubscribeYear=" + androidx.core.app.c.d(context).getBoolean("vhs.vaporwave.glitcheffects.glitchphotoeditor.glitchcampro", false) + "\n"
                + ", BuyInAppRemoveAds=" + androidx.core.app.c.g(context));
    }

}
