/* Stand-in for Play billing's product query: the products asked for. */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    final List<String> skus;

    private SkuDetailsParams(List<String> skus) {
        this.skus = skus;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> skus;

        public Builder setSkusList(List<String> skus) {
            this.skus = skus;
            return this;
        }

        public Builder setType(String type) {
            return this; // the stand-in sells one kind only
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(skus);
        }
    }
}
