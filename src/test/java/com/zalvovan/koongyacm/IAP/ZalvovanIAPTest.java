/*
 * Tests ZalvovanIAP, which connects the game's native side to the IAP billing library. Each test
 * sets the store up through ShadowJNIGateway (IAP type, real or dev config) and the IAP class
 * (paying flag, remaining transactions, SKUs), calls one iap method, and reads what reached native
 * from NativeRecord under the JNIGateway method names. Because native calls arrive later, tests
 * await a named call, or drain the GL thread before asserting that a call never came. startGame
 * resets IAP, builds AppActivity and takes the ZalvovanIAP instance for the registered activity.
 */
package com.zalvovan.koongyacm.IAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvovan.koongyacm.AppActivity;

import enginestub.NativeRecord;
import enginestub.ShadowJNIGateway;

import java.util.Iterator;
import java.util.List;

import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The test thread is the UI thread: the store runs at once; native calls arrive on the GL thread. */
@RunWith(RobolectricTestRunner.class)
public class ZalvovanIAPTest {
    /**
     * NativeRecord names of the native callbacks these tests watch.
     */
    private static final String PURCHASES = "JNIGateway.nativePurchases";
    private static final String REMAIN = "JNIGateway.nativeRemainTransactions";
    private static final String CONSUMED = "JNIGateway.nativeOnConsumeItem";

    /**
     * Kept so a test can take the activity through pause, stop and destroy.
     */
    private ActivityController<AppActivity> controller;
    private ZalvovanIAP iap;

    @Before
    public void startGame() {
        IAP.reset();
        ShadowJNIGateway.setRealConfig(false);
        ShadowJNIGateway.setIAPType(ZalvovanIAP.IAP_TYPE_GOOGLE);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        // The C++ side reaches the IAP through the activity the game registered.
        iap = ZalvovanIAP.getInstance(AppActivity.getInstance());
        NativeRecord.clear();
    }

    @Test
    public void initializeChoosesStoreByIAPTypeAndZoneByConfig() {
        // Parallel arrays, with odd indexes using the real config. For example, i = 1 selects type
        // 2, KakaoMarket and zone "real"; the Apple type falls back to GooglePlay.
        int[] types = {0, 2, 3, ZalvovanIAP.IAP_TYPE_APPLE};
        String[] stores = {"GooglePlay", "KakaoMarket", "OneStore", "GooglePlay"};
        for (int i = 0; i < types.length; i++) {
            ShadowJNIGateway.setIAPType(types[i]);
            ShadowJNIGateway.setRealConfig(i % 2 == 1);
            iap.initialize();
            assertEquals(stores[i], IAP.getStoreType());
            assertEquals(stores[i], ZalvovanIAP.mStoreTypeString);
            assertEquals(i % 2 == 1 ? "real" : "dev", IAP.getZone());
        }
    }

    @Test
    public void unpaidPurchaseReachesPurchasesError() throws Exception {
        iap.initialize();
        iap.purchase("T1", "gem_100", "{\"transactionId\":\"T1\",\"productId\":\"gem_100\"}");
        NativeRecord.Call error = NativeRecord.await("JNIGateway.nativePurchasesError");
        String message = (String) error.args.get(0);
        assertTrue(message.contains("gem_100"));
        // The second argument is the first one's length; the failure reason is
        // IAPResult.NOT_PURCHASED.
        assertEquals(message.length(), error.args.get(1));
        assertEquals(IAPResult.NOT_PURCHASED, error.args.get(2));
        // The GL thread is drained before checking that no purchase arrived, since a queued call
        // could still come.
        drainGLThread();
        assertNull(NativeRecord.last(PURCHASES));
    }

    @Test
    public void paidPurchaseReachesPurchasesWithTheStoresReceipt() throws Exception {
        int[] types = {ZalvovanIAP.IAP_TYPE_GOOGLE, ZalvovanIAP.IAP_TYPE_KAKAOMARKET, ZalvovanIAP.IAP_TYPE_TSTORE};
        // Paying is set once; each loop clears the records and initializes again for the next
        // store type.
        IAP.setPaying(true);
        for (int type : types) {
            NativeRecord.clear();
            ShadowJNIGateway.setIAPType(type);
            iap.initialize();
            iap.purchase("T" + type, "gem_100", "{\"transactionId\":\"T" + type + "\",\"productId\":\"gem_100\"}");
            NativeRecord.Call call = NativeRecord.await(PURCHASES);
            String json = (String) call.args.get(0);
            assertEquals(json.length(), call.args.get(1));
            JSONObject entry = new JSONArray(json).getJSONObject(0);
            assertEquals("T" + type, entry.getString("transactionId"));
            assertEquals("gem_100", entry.getString("itemId"));
            // purchaseData is itself a JSON array string whose first element carries the
            // transaction id.
            assertEquals("T" + type, new JSONArray(entry.getString("purchaseData")).getJSONObject(0).getString("transactionId"));
            // Google's receipt is decoded, Kakao's renamed, OneStore's built; each names the store's order.
            JSONObject origin = new JSONObject(entry.getString("purchaseDataOrigin"));
            assertEquals(entry.getString("transactionIdOnMarket"), origin.getString("orderId"));
            assertEquals("gem_100", origin.getString("productId"));
            // Google's receipt has purchaseState 0 and no payload. The others carry the package
            // name and the transaction id as payload; OneStore's purchase token is the transaction
            // id, Kakao's is its accessToken.
            if (type == ZalvovanIAP.IAP_TYPE_GOOGLE) {
                assertEquals(0, origin.getInt("purchaseState"));
                assertFalse(origin.has("developerPayload"));
            } else {
                assertEquals("com.zalvovan.koongyacm", origin.getString("packageName"));
                assertEquals("T" + type, origin.getString("developerPayload"));
                assertEquals(type == ZalvovanIAP.IAP_TYPE_TSTORE ? "T" + type : origin.getString("accessToken"),
                        origin.getString("purchaseToken"));
            }
        }
    }

    @Test
    public void purchaseConsumeReachesNativeOnlyForItemsAndDoesNotAskForRemaining() throws Exception {
        iap.initialize();
        IAP.addRemainTransaction("R1", "gem_10");
        IAP.setPaying(true);
        iap.purchase("T1", "gem_100", "{\"transactionId\":\"T1\",\"productId\":\"gem_100\"}");
        String purchases = (String) NativeRecord.await(PURCHASES).args.get(0);

        // An empty list produces no consume call.
        iap.consumeItems("[]");
        assertNull(NativeRecord.last(CONSUMED));

        iap.consumeItems(purchases);
        assertEquals(1, NativeRecord.calls(CONSUMED).size());
        // Consuming purchased items must not trigger a remaining-transactions report; R1 is still
        // pending, as the explicit request below shows.
        drainGLThread();
        assertNull(NativeRecord.last(REMAIN));

        iap.getRemainTransactions();
        JSONArray left = new JSONArray((String) NativeRecord.await(REMAIN).args.get(0));
        assertEquals(1, left.length());
        assertEquals("R1", left.getJSONObject(0).getString("transactionId"));
    }

    @Test
    public void remainConsumeAsksForRemainingAgainUntilNoneAreLeft() throws Exception {
        iap.initialize();
        IAP.addRemainTransaction("R1", "gem_10");
        IAP.addRemainTransaction("R2", "gem_20");
        iap.getRemainTransactions();
        JSONArray first = new JSONArray((String) NativeRecord.await(REMAIN).args.get(0));
        assertEquals(2, first.length());

        // Consuming one remaining entry triggers a new remaining-transactions report with only R2
        // left, which is the second REMAIN call.
        iap.consumeItems(new JSONArray().put(first.getJSONObject(0)).toString());
        JSONArray second = new JSONArray((String) awaitCalls(REMAIN, 2).get(1).args.get(0));
        assertEquals(1, second.length());
        assertEquals("R2", second.getJSONObject(0).getString("transactionId"));

        // Consuming the last entry leaves nothing, so after draining the count of REMAIN calls is
        // still two.
        iap.consumeItems(second.toString());
        drainGLThread();
        assertEquals(2, NativeRecord.calls(CONSUMED).size());
        assertEquals(2, NativeRecord.calls(REMAIN).size());
    }

    @Test
    public void remainingTransactionsReachNativeOnlyWhenTheStoreListsSome() throws Exception {
        // Before initialize, and again with nothing pending, no REMAIN call may reach native.
        iap.getRemainTransactions(); // no store created yet: the store answers a failure
        iap.initialize();
        iap.getRemainTransactions(); // nothing left
        drainGLThread();
        assertNull(NativeRecord.last(REMAIN));

        IAP.addRemainTransaction("R1", "gem_10");
        iap.getRemainTransactions();
        NativeRecord.Call call = NativeRecord.await(REMAIN);
        String json = (String) call.args.get(0);
        assertEquals(json.length(), call.args.get(1));
        JSONObject entry = new JSONArray(json).getJSONObject(0);
        assertEquals("gem_10", entry.getString("itemId"));
        // A remaining entry carries promoFlag false, and its origin's orderId equals
        // transactionIdOnMarket.
        assertFalse(entry.getBoolean("promoFlag"));
        JSONObject origin = new JSONObject(entry.getString("purchaseDataOrigin"));
        assertEquals(entry.getString("transactionIdOnMarket"), origin.getString("orderId"));
        assertEquals("R1", origin.getString("developerPayload"));
    }

    @Test
    public void antiFraudSetsTheZoneTheConfigNowSelectsAndReachesNative() throws Exception {
        iap.initialize();
        // The config changes after initialize, so the "real" zone shows that antiFraud applies the
        // zone again.
        ShadowJNIGateway.setRealConfig(true);
        iap.antiFraud();
        assertEquals("real", IAP.getZone());
        assertNotNull(NativeRecord.await("JNIGateway.nativeOnFraud"));
    }

    @Test
    public void skuListReachesNativeWithTheCataloguesFields() throws Exception {
        // org.json accepts the unquoted keys and single-quoted strings; every key below is
        // compared with what native received.
        JSONObject sku = new JSONObject("{itemId:'I1',productId:'gem_100',amount:1.99,currencyCd:'USD',"
                + "currencySymbol:'$',dispName:'Gems',dispNote:'100 gems',dsntRate:0.1,imgUrl:'gem.png',"
                + "source:'store',dispAmount:'$1.99',itemType:'inapp'}");
        // Called before initialize, so no SKU list may reach native.
        iap.skuList("USD"); // no store created yet: nothing reaches native
        assertNull(NativeRecord.last("JNIGateway.nativeSkuList"));
        iap.initialize();
        IAP.addSku(new IAPSku(sku));
        iap.skuList("USD");
        JSONObject sent = new JSONObject((String) NativeRecord.last("JNIGateway.nativeSkuList").args.get(0))
                .getJSONArray("skuList").getJSONObject(0);
        for (Iterator<String> keys = sku.keys(); keys.hasNext(); ) {
            String key = keys.next();
            assertEquals(key, sku.get(key), sent.get(key));
        }
    }

    @Test
    public void destroyingTheGameUnregistersThePromoListener() {
        iap.initialize();
        assertTrue(IAP.isGooglePromoListenerRegistered());
        // Destroying the activity must unregister the Google promotion listener that initialize
        // registered.
        controller.pause().stop().destroy();
        assertFalse(IAP.isGooglePromoListenerRegistered());
    }

    /** Waits until every native call queued on the GL thread so far has run. */
    private void drainGLThread() throws InterruptedException {
        // The marker is queued behind the native calls queued earlier, so its record shows that
        // they have run.
        AppActivity.getInstance().threadsafe_J2C(() -> NativeRecord.record("drained"));
        assertNotNull(NativeRecord.await("drained"));
    }

    private static List<NativeRecord.Call> awaitCalls(String name, int count) throws InterruptedException {
        // Polls up to 10 s without idling the looper and returns whatever has arrived, possibly
        // fewer than count, so the caller's index access fails on timeout.
        long end = System.currentTimeMillis() + 10000;
        while (NativeRecord.calls(name).size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return NativeRecord.calls(name);
    }
}
