// Stand-in for Play Billing's ConsumeResponseListener (library 1.x API, not served here).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
