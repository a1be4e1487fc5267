// Stand-in for the publisher's billing library (net.zalvovan.m.billing.raven, not served): the
// transactions to consume, read from a JSON array of the entries the game was given (their
// transactionId) or of plain transaction ids.
package net.zalvovan.m.billing.raven.refer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeData {
    private final List<String> transactionIds = new ArrayList<>();

    /** fromPurchase: the receipts come from a purchase (true) or from the remaining transactions. */
    public ConsumeData(boolean fromPurchase, String json) throws JSONException {
        JSONArray items = new JSONArray(json);
        for (int i = 0; i < items.length(); i++) {
            Object item = items.get(i);
            transactionIds.add(item instanceof JSONObject ? ((JSONObject) item).getString("transactionId") : item.toString());
        }
    }

    public List<String> getConsumeData() {
        return transactionIds;
    }
}
