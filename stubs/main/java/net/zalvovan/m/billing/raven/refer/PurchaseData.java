// Stand-in for the publisher's billing library (net.zalvovan.m.billing.raven, not served): a
// purchase request, the game's transaction JSON (transactionId, productId) and the player's token.
package net.zalvovan.m.billing.raven.refer;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    private JSONObject transaction;
    private String accessToken;

    public PurchaseData(String json) {
        try {
            transaction = new JSONObject(json);
        } catch (JSONException e) {
            transaction = new JSONObject();
        }
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    String getTransactionId() {
        return transaction.optString("transactionId");
    }

    String getProductId() {
        return transaction.optString("productId");
    }
}
