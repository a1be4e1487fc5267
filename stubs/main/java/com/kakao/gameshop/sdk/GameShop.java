// Stand-in for the Kakao game shop billing SDK (not served by any registry): the payment window, the
// payment list page, incomplete orders, order completion and the coin balance, kept in memory.
// It answers UNPAID: the payment window closes with 87 (closed by the user) unless a test's own call
// (KakaoPaymentActivity.pay) pays; a paid order stays incomplete until completeOrder. Orders and coins
// are empty and zero unless a test sets them. Only a signed-in player (KGSession) is answered.
package com.kakao.gameshop.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.kakao.gameshop.sdk.response.CoinBalanceResponse;
import com.kakao.gameshop.sdk.response.CompleteOrderResponse;
import com.kakao.gameshop.sdk.response.OrderListResponse;
import com.kakao.gameshop.sdk.response.model.CoinBalance;
import com.kakao.gameshop.sdk.response.model.Order;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.teltarix.KGSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class GameShop {
    static final int REQUEST_PAYMENT = 2001;
    static final int RESULT_PAID = 86;
    static final int RESULT_CLOSED = 87;
    static final String EXTRA_ITEM_CODE = "item_code";
    static final String EXTRA_DEVELOPER_PAYLOAD = "developer_Payload";

    private static final Random RANDOM = new Random();
    private static final List<Order> incompleteOrders = new ArrayList<>();
    private static CoinBalance coinBalance = new CoinBalance(0, 0, 0, new HashMap<String, Integer>(), 0);
    private static String phase;

    /** Opens the payment window for the item, started for request 2001. */
    public static void startPayment(Activity activity, String itemCode, String developerPayload, String adid, String playerId) {
        Intent intent = new Intent(activity, KakaoPaymentActivity.class);
        intent.putExtra(EXTRA_ITEM_CODE, itemCode);
        intent.putExtra(EXTRA_DEVELOPER_PAYLOAD, developerPayload);
        intent.putExtra("adid", adid);
        activity.startActivityForResult(intent, REQUEST_PAYMENT);
    }

    /** Opens the payment list page. */
    public static void showPaymentListView(Activity activity) {
        Intent intent = new Intent(activity, KakaoPaymentListActivity.class);
        intent.setData(Uri.parse("https://" + GameShopServerProtocol.GAME_SHOP_API_AUTHORITY + GameShopServerProtocol.GET_SHOW_PAYMENT_LIST));
        activity.startActivity(intent);
    }

    public static void loadIncompleteOrders(ResponseCallback<OrderListResponse> callback) {
        if (!KGSession.isLoggedIn()) {
            callback.onFailure(notSignedIn());
            return;
        }
        List<Order> orders;
        synchronized (GameShop.class) {
            orders = new ArrayList<>(incompleteOrders);
        }
        callback.onSuccess(new OrderListResponse(200, "OK", orders));
    }

    /** Completes an incomplete order: unknown order 404, wrong token 400. */
    public static void completeOrder(ResponseCallback<CompleteOrderResponse> callback, String orderId, String orderToken, String playerId) {
        if (!KGSession.isLoggedIn()) {
            callback.onFailure(notSignedIn());
            return;
        }
        CompleteOrderResponse response;
        synchronized (GameShop.class) {
            Order found = null;
            for (Order order : incompleteOrders) {
                if (order != null && String.valueOf(order.getOrderId()).equals(orderId)) {
                    found = order;
                }
            }
            if (found == null) {
                response = new CompleteOrderResponse(404, "order not found: " + orderId);
            } else if (!found.getOrderToken().equals(orderToken)) {
                response = new CompleteOrderResponse(400, "order token does not match: " + orderId);
            } else {
                incompleteOrders.remove(found);
                response = new CompleteOrderResponse(200, "OK");
            }
        }
        callback.onSuccess(response);
    }

    public static void loadCoinBalance(ResponseCallback<CoinBalanceResponse> callback) {
        if (!KGSession.isLoggedIn()) {
            callback.onFailure(notSignedIn());
            return;
        }
        callback.onSuccess(new CoinBalanceResponse(coinBalance));
    }

    public static void setPhase(String phase) {
        GameShop.phase = phase;
    }

    /** The phase the payment window was set to, null when never set. */
    public static String getPhase() {
        return phase;
    }

    /** Test seeding: an order the server lists as paid but not completed (null as a blank entry). */
    public static synchronized void addIncompleteOrder(Order order) {
        incompleteOrders.add(order);
    }

    /** Test seeding: the player's coins. */
    public static void setCoinBalance(CoinBalance balance) {
        coinBalance = balance;
    }

    /** Forgets all orders and coins. */
    public static synchronized void reset() {
        incompleteOrders.clear();
        coinBalance = new CoinBalance(0, 0, 0, new HashMap<String, Integer>(), 0);
        phase = null;
    }

    /** A paid order for the item; it stays incomplete until completeOrder. */
    static synchronized Order newOrder(String itemCode, String developerPayload) {
        Order order = new Order(1000000000L + RANDOM.nextInt(1000000000), UUID.randomUUID().toString(), itemCode,
                developerPayload, new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        incompleteOrders.add(order);
        return order;
    }

    private static ErrorResult notSignedIn() {
        return new ErrorResult(401, "not signed in");
    }
}
