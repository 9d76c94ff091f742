/*
 * Ties a SubscribeView to the Pro flag. onCreate and onDestroy pass the presenter to two helper
 * calls around its lifetime. onSharedPreferenceChanged informs the view when the SubscribePro key
 * changes and the flag check passes. purchase forwards straight to CloudStoreManager.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Presenter of the screens that offer the Pro subscription. The purchase goes through the store's
 * billing; the screen is told when the Pro flag, which only a reported purchase sets, turns on.
 */
public class SubscribePresenter extends BasePresenter<SubscribeView>
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public String getTag() {
        return "SubscribePresenter";
    }

    @Override
    public boolean onCreate(Intent intent, Bundle bundle, Bundle savedInstanceState) {
        super.onCreate(intent, bundle, savedInstanceState);
        androidx.core.app.c.a(this);
        return true;
    }

    @Override
    public boolean onDestroy() {
        androidx.core.app.c.b(this);
        return super.onDestroy();
    }

    public void purchase(Activity activity, String sku) {
        CloudStoreManager.getInstance().purchase(activity, sku);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reacts only to the SubscribePro key and only while a view is attached. The result of
        // purchase reaches the view through this listener, not through purchase itself.
        if (view != null && TextUtils.equals(key, "SubscribePro") && androidx.core.app.c.h(context)) {
            // Membership is refreshed before success is reported.
            view.onMembershipRefreshed();
            view.onPurchaseSuccess(true);
        }
    }
}
