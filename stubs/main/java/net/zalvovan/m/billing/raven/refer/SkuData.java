// Stand-in for the publisher's billing library (net.zalvovan.m.billing.raven, not served):
// a request for a store's SKU catalogue.
package net.zalvovan.m.billing.raven.refer;

public class SkuData {
    final String storeType;

    public SkuData(String storeType) {
        this.storeType = storeType;
    }
}
