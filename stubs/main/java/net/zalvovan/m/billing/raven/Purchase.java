// Stand-in for the publisher's billing library (net.zalvovan.m.billing.raven, not served): a
// purchase the store holds, as the JSON the store keeps it in (toJSONString).
package net.zalvovan.m.billing.raven;

import org.json.JSONObject;

public class Purchase {
    private final JSONObject json;

    public Purchase(JSONObject json) {
        this.json = json;
    }

    public String getTransactionId() {
        return json.optString("transactionId");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    /** The store's own order id. */
    public String getTransactionIdOnMarket() {
        return json.optString("transactionIdOnMarket");
    }

    /** The store's receipt: Base64 of its JSON for Google Play, the plain JSON for the others. */
    public String getPurchaseData() {
        return json.optString("purchaseData");
    }

    public String getReceipt() {
        return json.optString("receipt");
    }

    public String getSignature() {
        return json.optString("signature");
    }

    /** Null when the store was not told which application bought it. */
    public String getApplicationId() {
        return json.optString("applicationId", null);
    }

    /** Whether a promo code paid for it. */
    public boolean getPromoFlag() {
        return json.optBoolean("promoFlag");
    }

    public String toJSONString() {
        return json.toString();
    }
}
