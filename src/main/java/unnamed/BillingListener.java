/*
 * Callback contract through which billing code reports purchase lists, an operation's success flag
 * with a message, and connection changes.
 */
package unnamed;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface BillingListener extends ClassRegistrar<BillingPresenter>
{
    void onSkuDetails(final List<Purchase> p0);
    
    void onResult(final boolean p0, final String p1);
    
    void onConnectionChanged(final boolean p0);
}
