// Stand-in for the publisher's billing library (net.zalvovan.m.billing.raven, not served): one
// item of a store's SKU catalogue, read from its JSON.
package net.zalvovan.m.billing.raven.refer;

import org.json.JSONObject;

public class IAPSku {
    private final JSONObject json;

    public IAPSku(JSONObject json) {
        this.json = json;
    }

    public String getItemId() {
        return json.optString("itemId");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public double getAmount() {
        return json.optDouble("amount", 0);
    }

    public String getCurrencyCd() {
        return json.optString("currencyCd");
    }

    public String getCurrencySymbol() {
        return json.optString("currencySymbol");
    }

    public String getDispName() {
        return json.optString("dispName");
    }

    public String getDispNote() {
        return json.optString("dispNote");
    }

    public double getDsntRate() {
        return json.optDouble("dsntRate", 0);
    }

    public String getImgUrl() {
        return json.optString("imgUrl");
    }

    public String getSource() {
        return json.optString("source");
    }

    public String getDispAmount() {
        return json.optString("dispAmount");
    }

    public String getItemType() {
        return json.optString("itemType");
    }
}
