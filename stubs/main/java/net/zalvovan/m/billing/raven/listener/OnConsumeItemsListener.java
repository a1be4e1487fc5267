// Stand-in for the publisher's billing library (net.zalvovan.m.billing.raven, not served): the
// callback of IAP's consumeItems.
package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnConsumeItemsListener {
    void onConsumeItems(IAPResult result);
}
