/*
 * Connects an ISubscribeProView to three sources: preference changes to the SubscribePro key,
 * CloudStoreManager state changes and billing query results. onCreate registers with all of them
 * before calling restorePurchases, so a quick answer finds every listener already in place.
 * onDestroy undoes each registration. Every callback checks view first, since results may arrive
 * after the view is gone.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Presenter of the Pro subscription screen. Opening it asks the store for the purchases already
 * made (restore); the screen hears the result, a known price, and the Pro flag turning on, which
 * only a purchase reported by billing sets.
 */
public class SubscribeProPresenter extends BasePresenter<ISubscribeProView>
        implements SharedPreferences.OnSharedPreferenceChangeListener, CloudStoreManager.StateListener,
        BillingManager.PurchaseListener {
    /**
     * The product id whose price is passed to the view after a successful query.
     */
    private static final String PRO_SKU = "vhs.vaporwave.glitcheffects.glitchphotoeditor.glitchcampro";

    @Override
    public String getTag() {
        return "SubscribeProPresenter";
    }

    @Override
    public boolean onCreate(Intent intent, Bundle bundle, Bundle savedInstanceState) {
        super.onCreate(intent, bundle, savedInstanceState);
        androidx.core.app.c.a(this);
        CloudStoreManager.getInstance().addStateListener(this);
        CloudStoreManager.getInstance().setPurchaseListener(this);
        CloudStoreManager.getInstance().restorePurchases();
        return true;
    }

    @Override
    public boolean onDestroy() {
        androidx.core.app.c.b(this);
        CloudStoreManager.getInstance().removeStateListener(this);
        // Passing null clears this presenter as the purchase listener.
        CloudStoreManager.getInstance().setPurchaseListener(null);
        return super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (view != null && TextUtils.equals(key, "SubscribePro") && androidx.core.app.c.h(context)) {
            // Only success is reported here; unlike SubscribePresenter, there is no membership
            // refresh.
            view.onPurchaseSuccess(true);
        }
    }

    @Override
    public void onQueryResult(String skuType, int responseCode, List<Purchase> purchases) {
        // Only the subscription query concerns this screen.
        if (view == null || !"subs".equals(skuType)) {
            return;
        }
        // 0 is billing's OK code. Any other code reaches onPurchaseFailed as text, such as "code
        // 3".
        if (responseCode == 0) {
            view.onPurchaseRefreshed();
            String price = CloudStoreManager.getInstance().getPrice(PRO_SKU);
            // The price may not be known yet; in that case the view is not sent one.
            if (price != null) {
                view.onPriceLoaded(price);
            }
        } else {
            view.onPurchaseFailed("code " + responseCode);
        }
    }

    @Override
    public void onStateChanged(int type, boolean isInternetReady) {
        if (view == null) {
            return;
        }
        // -1: the store could not be reached; 1: the filter catalogue loaded or failed.
        if (type == -1) {
            view.onConfigUpdated(false);
        } else if (type == 1) {
            view.onFilterUpdated(isInternetReady);
        }
    }
}
