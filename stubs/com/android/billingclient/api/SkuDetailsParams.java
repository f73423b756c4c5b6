// Stand-in for the Play billing library (not served here).
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        /**
         * The SKU list is dropped here, whereas the library sends it to the store query.
         */
        public Builder setSkusList(List<String> skus) {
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
