// Stand-in for the publisher's billing library (net.zalvovan.m.billing.raven, not served): the
// store the game buys through. It answers UNPAID: a purchase fails with NOT_PURCHASED unless a
// test's own setPaying(true) makes it pay. It holds the remaining transactions (those a test
// gives it and the paid purchases not yet consumed; consumeItems removes the listed ones) and the
// SKU catalogue a test gives it. Every request before createIAP fails with NOT_CREATED. Each
// listener is answered at once, on the calling thread.
package net.zalvovan.m.billing.raven.refer;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;

import org.json.JSONObject;

public class IAP {
    private static String storeType;
    private static String zone;
    private static boolean promoListenerRegistered;
    private static boolean paying;
    private static int orders;
    private static final List<Purchase> remain = new ArrayList<>();
    private static final List<IAPSku> skus = new ArrayList<>();

    /** Opens the store of that type and listens for its promo-code purchases. */
    public static void createIAP(String type) {
        storeType = type;
        promoListenerRegistered = true;
    }

    public static void setZone(String name) {
        zone = name;
    }

    public static String getStoreType() {
        return storeType;
    }

    public static void unregisterGooglePromoListener() {
        promoListenerRegistered = false;
    }

    public static void purchase(PurchaseData data, OnPurchaseListener listener) {
        IAPResult result = check(storeType);
        if (result.isSuccess() && !paying) {
            result = new IAPResult(IAPResult.NOT_PURCHASED, storeType + ": " + data.getProductId() + " not purchased");
        }
        Purchase purchase = null;
        if (result.isSuccess()) {
            purchase = order(data.getTransactionId(), data.getProductId());
            remain.add(purchase);
        }
        listener.onPurchase(result, purchase);
    }

    public static void consumeItems(ConsumeData data, OnConsumeItemsListener listener) {
        IAPResult result = check(storeType);
        if (result.isSuccess()) {
            remain.removeIf(purchase -> data.getConsumeData().contains(purchase.getTransactionId()));
        }
        listener.onConsumeItems(result);
    }

    public static void getRemainTransactions(OnGetRemainTransactionsListener listener) {
        IAPResult result = check(storeType);
        listener.onGetRemainTransactions(result, result.isSuccess() ? new ArrayList<>(remain) : null);
    }

    public static void antiFraud(TransactionData data, OnFraudListener listener) {
        listener.onFraud(check(data.storeType));
    }

    public static void skuList(SkuData data, OnSkuListener listener) {
        IAPResult result = check(data.storeType);
        listener.onSkuList(result, result.isSuccess() ? new ArrayList<>(skus) : null);
    }

    /** OK when the request names the store createIAP made, NOT_CREATED otherwise. */
    private static IAPResult check(String type) {
        return storeType != null && storeType.equals(type) ? new IAPResult(IAPResult.OK, storeType)
                : new IAPResult(IAPResult.NOT_CREATED, "no store " + type + " created");
    }

    /** A purchase in the store created: its order id, and its receipt in the store's own form. */
    private static Purchase order(String transactionId, String productId) {
        try {
            String orderId = storeType + "." + (++orders);
            JSONObject receipt = new JSONObject().put("productId", productId);
            String purchaseData;
            if (StoreType.GooglePlay.getType().equals(storeType)) {
                receipt.put("orderId", orderId).put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0).put("purchaseToken", UUID.randomUUID().toString());
                purchaseData = Base64.encodeToString(receipt.toString().getBytes("UTF-8"), Base64.NO_WRAP);
            } else if (StoreType.KakaoMarket.getType().equals(storeType)) {
                purchaseData = receipt.put("accountSeq", orderId).put("accessToken", UUID.randomUUID().toString()).toString();
            } else {
                purchaseData = receipt.put("orderId", orderId).put("purchaseTime", System.currentTimeMillis()).toString();
            }
            byte[] signature = MessageDigest.getInstance("SHA-256").digest(purchaseData.getBytes("UTF-8"));
            return new Purchase(new JSONObject().put("transactionId", transactionId).put("productId", productId)
                    .put("transactionIdOnMarket", orderId).put("purchaseData", purchaseData)
                    .put("receipt", purchaseData).put("signature", Base64.encodeToString(signature, Base64.NO_WRAP))
                    .put("promoFlag", false));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // A test's or run's own calls.

    /** Later purchases are paid (true) or answered NOT_PURCHASED (false, the default). */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    /** A purchase made earlier in the store created and not yet consumed. */
    public static void addRemainTransaction(String transactionId, String productId) {
        remain.add(order(transactionId, productId));
    }

    public static void addSku(IAPSku sku) {
        skus.add(sku);
    }

    public static String getZone() {
        return zone;
    }

    public static boolean isGooglePromoListenerRegistered() {
        return promoListenerRegistered;
    }

    /** The store as at install: none created, unpaid, nothing held, no catalogue. */
    public static void reset() {
        storeType = null;
        zone = null;
        promoListenerRegistered = false;
        paying = false;
        remain.clear();
        skus.clear();
    }
}
