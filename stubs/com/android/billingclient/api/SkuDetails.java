// Stand-in for Play Billing's SkuDetails (library 1.x API, not served here): a product id and its
// price text.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;

    /**
     * The library builds SkuDetails from JSON instead.
     */
    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
