package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.kakao.gameshop.sdk.GameShop;
import com.kakao.gameshop.sdk.KakaoPaymentActivity;
import com.kakao.gameshop.sdk.KakaoPaymentListActivity;
import com.kakao.gameshop.sdk.ResultOfBankaActivity;
import com.kakao.gameshop.sdk.response.model.CoinBalance;
import com.kakao.gameshop.sdk.response.model.Order;
import com.teltarix.auth.AuthActivityManager;
import com.teltarix.broker.InterfaceBrokerHandler;
import com.teltarix.log.FirebaseEvent;
import com.zalvovan.koongyacm.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class KGTeltaRixShopTest {
    private AppActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(AppActivity.class).setup().get();
        GameShop.reset();
        FirebaseEvent.clear();
        KGSession.resumeSession("player-1", "token-1", new KGIdpProfile("kakao-1"));
        KGSession.start(host, null);
        idle();
    }

    @Test
    public void startPaymentAsyncAnswersUnpaidAsClosedWindow() throws Exception {
        AtomicReference<KGResult<KGTeltaRixShop.KGKakaoOrder>> got = new AtomicReference<>();
        AtomicReference<Boolean> onMain = new AtomicReference<>();
        KGTeltaRixShop.startPayment(host, "gem100", "payload-1", result -> {
            onMain.set(Looper.myLooper() == Looper.getMainLooper());
            got.set(result);
        });
        PaymentWindow window = openPaymentWindow();
        window.activity.finish();
        window.answer();
        awaitOnMain(got);
        assertEquals(9001, got.get().getCode());
        assertTrue(onMain.get());
        assertEquals(Collections.singletonList("KGTeltaRixShop.startPayment:9001"), FirebaseEvent.getEvents());
    }

    @Test
    public void startPaymentSyncGivesPaidOrderFromWindowExtras() throws Exception {
        FutureTask<KGResult<KGTeltaRixShop.KGKakaoOrder>> call = new FutureTask<>(
                () -> KGTeltaRixShop.startPayment(host, "gem100", "payload-1"));
        new Thread(call).start();
        PaymentWindow window = openPaymentWindow();
        window.activity.pay();
        window.answer();
        KGResult<KGTeltaRixShop.KGKakaoOrder> result = call.get(5, TimeUnit.SECONDS);

        Intent paid = shadowOf(window.activity).getResultIntent();
        KGTeltaRixShop.KGKakaoOrder order = result.getContent();
        assertEquals(200, result.getCode());
        assertEquals("kakao-1", order.getKakaoUserId());
        assertEquals(Long.parseLong(paid.getStringExtra("order_id")), order.getOrderId());
        assertEquals(paid.getStringExtra("order_token"), order.getOrderToken());
        assertEquals("gem100", order.getItemCode());
        assertEquals("payload-1", order.getDeveloperPayload());
        assertEquals(paid.getStringExtra("approval_time"), order.getApprovalTime());
        // no Google Play services here: the failed advertising-id lookup hands the window ""
        assertEquals("", window.request.intent.getStringExtra("adid"));
        idle();
        assertTrue(window.auth.isFinishing());
        assertTrue(AuthActivityManager.getInstance().getResultListeners().isEmpty());
    }

    @Test
    public void startPaymentFailures() throws Exception {
        assertEquals(4000, KGTeltaRixShop.startPayment(null, "gem100", "p").getCode());
        assertEquals(4000, KGTeltaRixShop.startPayment(host, "", "p").getCode());
        assertEquals(4000, KGTeltaRixShop.startPayment(host, "gem100", null).getCode());
        // a window left without an answer (RESULT_CANCELED) is a cancel; other codes pass through
        assertEquals(9001, payAnswering(Activity.RESULT_CANCELED));
        assertEquals(5, payAnswering(5));

        shadowOf(host.getPackageManager()).removeActivity(new ComponentName(host, ResultOfBankaActivity.class));
        assertEquals(3000, KGTeltaRixShop.startPayment(host, "gem100", "p").getCode());
    }

    private int payAnswering(int resultCode) throws Exception {
        FutureTask<KGResult<KGTeltaRixShop.KGKakaoOrder>> call = new FutureTask<>(
                () -> KGTeltaRixShop.startPayment(host, "gem100", "p"));
        new Thread(call).start();
        PaymentWindow window = openPaymentWindow();
        window.activity.setResult(resultCode);
        window.activity.finish();
        window.answer();
        return call.get(5, TimeUnit.SECONDS).getCode();
    }

    @Test
    public void showPaymentListViewOpensListPage() throws Exception {
        AtomicReference<KGResult<Void>> got = new AtomicReference<>();
        KGTeltaRixShop.showPaymentListView(host, got::set);
        awaitOnMain(got);
        assertEquals(200, got.get().getCode());
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(KakaoPaymentListActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://g.gameshop.example/v1/payments/show_payment_list", page.getDataString());

        assertEquals(4000, KGTeltaRixShop.showPaymentListView(null).getCode());
        shadowOf(host.getPackageManager()).removeActivity(new ComponentName(host, KakaoPaymentListActivity.class));
        assertEquals(3000, KGTeltaRixShop.showPaymentListView(host).getCode());
    }

    @Test
    public void loadIncompleteOrdersSkipsNullEntries() throws Exception {
        assertTrue(KGTeltaRixShop.loadIncompleteOrders().getContent().isEmpty());

        GameShop.addIncompleteOrder(new Order(11L, "t11", "gem1", "p1", "20240101000000"));
        GameShop.addIncompleteOrder(null);
        GameShop.addIncompleteOrder(new Order(12L, "t12", "gem2", "p2", "20240102000000"));
        AtomicReference<KGResult<List<KGTeltaRixShop.KGKakaoOrder>>> got = new AtomicReference<>();
        KGTeltaRixShop.loadIncompleteOrders(got::set);
        awaitOnMain(got);
        List<KGTeltaRixShop.KGKakaoOrder> orders = got.get().getContent();
        assertEquals(2, orders.size());
        assertEquals(12L, orders.get(1).getOrderId());
        assertEquals("kakao-1", orders.get(1).getKakaoUserId());

        signOut();
        assertEquals(401, KGTeltaRixShop.loadIncompleteOrders().getCode());
    }

    @Test
    public void completeOrderPassesServerFailureOn() throws Exception {
        GameShop.addIncompleteOrder(new Order(21L, "t21", "gem1", "p1", "20240101000000"));
        assertEquals(4000, KGTeltaRixShop.completeOrder("", "t21").getCode());
        assertEquals(4000, KGTeltaRixShop.completeOrder("21", null).getCode());
        KGResult<Void> wrong = KGTeltaRixShop.completeOrder("21", "t99");
        assertEquals(400, wrong.getCode());
        assertEquals("order token does not match: 21", wrong.getMessage());

        AtomicReference<KGResult<Void>> got = new AtomicReference<>();
        KGTeltaRixShop.completeOrder("21", "t21", got::set);
        awaitOnMain(got);
        assertEquals(200, got.get().getCode());
    }

    @Test
    public void loadCoinBalanceGivesShopCoins() throws Exception {
        GameShop.setCoinBalance(new CoinBalance(30, 5, 2, Collections.singletonMap("20240131", 4), 7));
        AtomicReference<KGResult<KGTeltaRixShop.KGKakaoCoinBalance>> got = new AtomicReference<>();
        KGTeltaRixShop.loadCoinBalance(got::set);
        awaitOnMain(got);
        KGTeltaRixShop.KGKakaoCoinBalance balance = got.get().getContent();
        assertEquals("kakao-1", balance.getKakaoUserId());
        assertEquals(Arrays.asList(37, 30, 5, 2, 7), Arrays.asList(balance.getAmount(), balance.getAmountPaid(),
                balance.getAmountBonus(), balance.getAmountEvent(), balance.getCheckExpireDay()));
        assertEquals(Integer.valueOf(4), balance.getToBeExpired().get("20240131"));
    }

    @Test
    public void setPhaseRejectsNull() throws Exception {
        AtomicReference<KGResult<Void>> got = new AtomicReference<>();
        KGTeltaRixShop.setPhase("sandbox", got::set);
        awaitOnMain(got);
        assertEquals(200, got.get().getCode());
        assertEquals("sandbox", GameShop.getPhase());
        assertEquals(4000, KGTeltaRixShop.setPhase(null).getCode());
    }

    @Test
    public void brokersAnswerThroughDispatch() {
        GameShop.addIncompleteOrder(new Order(31L, "t31", "gem1", "p1", "20240101000000"));
        assertEquals("itemCode is null", InterfaceBrokerHandler.request(host, "Zinny://TeltaRixShop.startPayment").getMessage());
        assertEquals(200, InterfaceBrokerHandler.request(host, "Zinny://TeltaRixShop.showPaymentListView").getCode());
        assertNotNull(shadowOf(host).getNextStartedActivity());
        Map<?, ?> orders = (Map<?, ?>) InterfaceBrokerHandler.request(host, "Zinny://TeltaRixShop.loadIncompleteOrders").getContent();
        assertEquals(31L, ((List<KGTeltaRixShop.KGKakaoOrder>) orders.get("userOrderList")).get(0).getOrderId());
        assertEquals(200, InterfaceBrokerHandler.request(host, "Zinny://TeltaRixShop.completeOrder?orderId=31&orderToken=t31").getCode());
        Map<?, ?> coins = (Map<?, ?>) InterfaceBrokerHandler.request(host, "Zinny://TeltaRixShop.loadCoinBalance").getContent();
        assertEquals(0, ((KGTeltaRixShop.KGKakaoCoinBalance) coins.get("coinBalance")).getAmount());
        assertEquals(200, InterfaceBrokerHandler.request(host, "Zinny://TeltaRixShop.setPhase?phase=cbt").getCode());
        assertEquals("cbt", GameShop.getPhase());
        assertEquals(Arrays.asList("KGTeltaRixShop.startPayment:4000", "KGTeltaRixShop.showPaymentListView:200",
                "KGTeltaRixShop.loadIncompleteOrders:200", "KGTeltaRixShop.completeOrder:200",
                "KGTeltaRixShop.loadCoinBalance:200"), FirebaseEvent.getEvents());
    }

    private void signOut() {
        KGSessionForCustomUI.logout(host, null);
        idle();
    }

    private static class PaymentWindow {
        KGAuthActivity auth;
        ShadowActivity.IntentForResult request;
        KakaoPaymentActivity activity;

        void answer() {
            shadowOf(auth).receiveResult(request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
    }

    /** The host's part: launches the auth activity the SDK started, then the payment window it opened. */
    private PaymentWindow openPaymentWindow() throws InterruptedException {
        Intent authIntent = null;
        for (long end = System.currentTimeMillis() + 5000; authIntent == null && System.currentTimeMillis() < end; ) {
            idle();
            Intent next = shadowOf(host).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(KGAuthActivity.class.getName())) {
                authIntent = next;
            }
            Thread.sleep(10);
        }
        assertNotNull(authIntent);
        PaymentWindow window = new PaymentWindow();
        window.auth = Robolectric.buildActivity(KGAuthActivity.class, authIntent).setup().get();
        window.request = shadowOf(window.auth).getNextStartedActivityForResult();
        window.activity = Robolectric.buildActivity(KakaoPaymentActivity.class, window.request.intent).setup().get();
        return window;
    }

    private static <T> void awaitOnMain(AtomicReference<T> ref) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; ref.get() == null && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(10);
        }
        assertNotNull(ref.get());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
