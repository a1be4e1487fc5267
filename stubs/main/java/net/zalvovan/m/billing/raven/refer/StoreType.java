// Stand-in for the publisher's billing library (net.zalvovan.m.billing.raven, not served): the
// stores it sells through, each named by its type string.
package net.zalvovan.m.billing.raven.refer;

public enum StoreType {
    GooglePlay,
    KakaoMarket,
    OneStore;

    public String getType() {
        return name();
    }
}
