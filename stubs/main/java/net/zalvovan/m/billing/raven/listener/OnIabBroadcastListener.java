// Stand-in for the publisher's billing library (net.zalvovan.m.billing.raven, not served): the
// callback of the store's promo broadcast.
package net.zalvovan.m.billing.raven.listener;

public interface OnIabBroadcastListener {
    void receivedBroadcast();
}
