// Stand-in for the publisher's billing library (net.zalvovan.m.billing.raven, not served): the
// callback of IAP's skuList.
package net.zalvovan.m.billing.raven.listener;

import java.util.List;

import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;

public interface OnSkuListener {
    void onSkuList(IAPResult result, List<IAPSku> skuList);
}
