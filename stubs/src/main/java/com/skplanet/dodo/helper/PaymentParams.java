/*
 * Stand-in for ONE store's payment request parameters (see com.skplanet.dodo.IapPlugin), not the
 * real plugin.
 */
package com.skplanet.dodo.helper;

public class PaymentParams {
    public final String appId;
    public final String productId;
    public final String tid;

    private PaymentParams(Builder builder) {
        appId = builder.appId;
        productId = builder.productId;
        tid = builder.tid;
    }

    public static class Builder {
        private final String appId;
        private final String productId;
        private String tid;

        public Builder(String appId, String productId) {
            this.appId = appId;
            this.productId = productId;
        }

        public Builder addTid(String tid) {
            this.tid = tid;
            return this;
        }

        public PaymentParams build() {
            return new PaymentParams(this);
        }
    }
}
