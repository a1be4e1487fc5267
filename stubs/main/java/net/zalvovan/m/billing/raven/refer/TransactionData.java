// Stand-in for the publisher's billing library (net.zalvovan.m.billing.raven, not served):
// a fraud check of the transactions in a store.
package net.zalvovan.m.billing.raven.refer;

public class TransactionData {
    final String storeType;

    public TransactionData(String storeType) {
        this.storeType = storeType;
    }
}
