// Stand-in for Play Billing's SkuDetailsParams (library 1.x API, not served here).
package com.android.billingclient.api;

import java.util.List;

/** The stand-in lists no details for any query, so the SKUs and type asked for are not kept. */
public class SkuDetailsParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
