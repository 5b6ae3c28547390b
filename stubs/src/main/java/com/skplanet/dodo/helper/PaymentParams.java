/*
 * Stand-in for ONE store's payment request parameters (see com.skplanet.dodo.IapPlugin), not the
 * real plugin.
 */
package com.skplanet.dodo.helper;

public class PaymentParams {
    public final String productId;

    private PaymentParams(Builder builder) {
        productId = builder.productId;
    }

    public static class Builder {
        private final String productId;

        public Builder(String appId, String productId) {
            this.productId = productId;
        }

        public Builder addTid(String tid) {
            return this;
        }

        public PaymentParams build() {
            return new PaymentParams(this);
        }
    }
}
