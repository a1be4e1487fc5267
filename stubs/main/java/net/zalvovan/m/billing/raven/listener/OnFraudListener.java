// Stand-in for the publisher's billing library (net.zalvovan.m.billing.raven, not served): the
// callback of IAP's antiFraud.
package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnFraudListener {
    void onFraud(IAPResult result);
}
