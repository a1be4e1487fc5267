/*
 * Runs the store's payment, order, coin balance and phase calls, and hands each caller a KGResult
 * through a callback. Each public method runs a blocking variant inside an AsyncTask. Each
 * blocking variant checks its inputs and calls GameShop, then waits on a MutexLock that an SDK
 * callback or an activity-result listener fills and releases. It then turns the outcome into a
 * KGResult. A finally block in every blocking variant stops a Stopwatch, passes the result to
 * KakaoUtil.convertResultCode and logs the call with its duration. initialize() registers the same
 * blocking variants as broker handlers, and two nested KGObject types carry order and coin data as
 * keyed values.
 */
package com.teltarix;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.kakao.gameshop.sdk.GameShop;
import com.kakao.gameshop.sdk.KakaoPaymentActivity;
import com.kakao.gameshop.sdk.KakaoPaymentListActivity;
import com.kakao.gameshop.sdk.ResultOfBankaActivity;
import com.kakao.gameshop.sdk.response.CoinBalanceResponse;
import com.kakao.gameshop.sdk.response.CompleteOrderResponse;
import com.kakao.gameshop.sdk.response.OrderListResponse;
import com.kakao.gameshop.sdk.response.model.CoinBalance;
import com.kakao.gameshop.sdk.response.model.Order;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.teltarix.auth.AuthActivityManager;
import com.teltarix.broker.InterfaceBrokerHandler;
import com.teltarix.core.KGResultUtil;
import com.teltarix.kakao.KakaoUtil;
import com.teltarix.log.FirebaseEvent;
import com.teltarix.manager.AsyncTaskManager;
import com.teltarix.util.AndroidManifestUtil;
import com.teltarix.util.DeviceUtil;
import com.teltarix.util.MutexLock;
import com.teltarix.util.Stopwatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 카카오원스토어 게임샵 APIs
 */
public class KGTeltaRixShop {
    /**
     * Used only as the Logger tag; CLASS_NAME_KEY holds the same text but names the Stopwatch
     * entries and Firebase events, so the two can change independently.
     */
    private static final String TAG = "KGTeltaRixShop";
    private static final String CLASS_NAME_KEY = "KGTeltaRixShop";

    /**
     * KGTeltaRixShop 를 초기화한다.
     */
    static void initialize() {
        // Broker registration is all the setup this class performs; the public callback methods do
        // not depend on it.
        initInterfaceBroker();
    }

    /**
     * 상품결제를 시작한다.
     *
     * @param activity
     * @param itemCode 개발사에서 만든 아이템 코드
     * @param developerPayload 개발사에서 지정한 고유 ID
     * @param callback
     * @see {@link KGKakaoOrder}
     * @see {@link KGTeltaRixShop#completeOrder(String, String, KGResultCallback)}
     */
    public static void startPayment(final Activity activity, final String itemCode, final String developerPayload, final KGResultCallback<KGKakaoOrder> callback) {
        // The blocking startPayment runs in doInBackground, and AsyncTask passes its return value
        // to onPostExecute on the main thread. The Firebase event is sent only inside the callback
        // null check, so a null callback drops both the result and the event.
        AsyncTaskManager.execute(new AsyncTask<Object, Integer, KGResult<KGKakaoOrder>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected KGResult<KGKakaoOrder> doInBackground(Object... params) {
                return startPayment(activity, itemCode, developerPayload);
            }

            @Override
            protected void onPostExecute(KGResult<KGKakaoOrder> result) {
                if(callback != null) {
                    callback.onResult(result);
                    FirebaseEvent.sendEvent(CLASS_NAME_KEY, "startPayment", result);
                }
            }
        });
    }

    /**
     * 결제내역 조회(상품 결제/지급) 화면
     *
     * @param activity
     * @param callback
     */
    public static void showPaymentListView(final Activity activity, final KGResultCallback<Void> callback) {
        // Same wrapper shape as startPayment: the blocking showPaymentListView runs in
        // doInBackground and its result reaches the callback in onPostExecute.
        AsyncTaskManager.execute(new AsyncTask<Object, Integer, KGResult<Void>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected KGResult<Void> doInBackground(Object... params) {
                return showPaymentListView(activity);
            }

            @Override
            protected void onPostExecute(KGResult<Void> result) {
                if(callback != null) {
                    callback.onResult(result);
                    FirebaseEvent.sendEvent(CLASS_NAME_KEY, "showPaymentListView", result);
                }
            }
        });
    }

    /**
     * 미지급된 구매내역을 불러온다.
     *
     * @param callback
     */
    public static void loadIncompleteOrders(final KGResultCallback<List<KGKakaoOrder>> callback) {
        // The whole order list, possibly empty, arrives in one callback, and the event is logged
        // only when a callback is present.
        AsyncTaskManager.execute(new AsyncTask<Object, Integer, KGResult<List<KGKakaoOrder>>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected KGResult<List<KGKakaoOrder>> doInBackground(Object... params) {
                return loadIncompleteOrders();
            }

            @Override
            protected void onPostExecute(KGResult<List<KGKakaoOrder>> result) {
                if(callback != null) {
                    callback.onResult(result);
                    FirebaseEvent.sendEvent(CLASS_NAME_KEY, "loadIncompleteOrders", result);
                }
            }
        });
    }

    /**
     * 아이템 지급 성공 시 orderId, orderToken 값을 주며 아이템 지급 성공을 알린다.
     *
     * @param orderId
     * @param orderToken
     * @param callback
     */
    public static void completeOrder(final String orderId, final String orderToken, final KGResultCallback<Void> callback) {
        // This wrapper overrides no onPreExecute, which changes nothing because the other wrappers
        // leave theirs empty.
        AsyncTaskManager.execute(new AsyncTask<Object, Integer, KGResult<Void>>() {
            @Override
            protected KGResult<Void> doInBackground(Object... params) {
                return completeOrder(orderId, orderToken);
            }

            @Override
            protected void onPostExecute(KGResult<Void> result) {
                if(callback != null) {
                    callback.onResult(result);
                    FirebaseEvent.sendEvent(CLASS_NAME_KEY, "completeOrder", result);
                }
            }
        });
    }

    /**
     * 구매 가능한 코인 수량과 만료예정일의 코인을 조회한다.
     *
     * @param callback
     */
    public static void loadCoinBalance(final KGResultCallback<KGKakaoCoinBalance> callback) {
        // Delivers the coin balance result through the callback, logging the event only when a
        // callback is present.
        AsyncTaskManager.execute(new AsyncTask<Object, Integer, KGResult<KGKakaoCoinBalance>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected KGResult<KGKakaoCoinBalance> doInBackground(Object... params) {
                return loadCoinBalance();
            }

            @Override
            protected void onPostExecute(KGResult<KGKakaoCoinBalance> result) {
                if(callback != null) {
                    callback.onResult(result);
                    FirebaseEvent.sendEvent(CLASS_NAME_KEY, "loadCoinBalance", result);
                }
            }
        });
    }

    /**
     * 결제창 연동 phase 를 설정한다.
     * @param phase
     * @param callback
     */
    public static void setPhase(final String phase, final KGResultCallback<Void> callback) {
        // Unlike the other five wrappers, this one sends no Firebase event; only the callback is
        // notified.
        AsyncTaskManager.execute(new AsyncTask<Object, Integer, KGResult<Void>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected KGResult<Void> doInBackground(Object... params) {
                return setPhase(phase);
            }

            @Override
            protected void onPostExecute(KGResult<Void> result) {
                if(callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    //==============================================================================================
    // GAME SHOP SDK API
    //==============================================================================================
    /**
     * 상품결제를 시작한다.
     *
     * @param activity
     * @param itemCode
     * @param developerPayload
     * @return
     * @see {@link KGKakaoOrder}
     * @see {@link KGTeltaRixShop#completeOrder(String, String)}
     */
    protected static KGResult<KGKakaoOrder> startPayment(final Activity activity, final String itemCode, final String developerPayload) {
        // Logs the activity, item code and payload before validation, so rejected calls also leave
        // a trace.
        Logger.i(TAG, "startPayment: " + activity + " : " + itemCode + " : " + developerPayload);

        Stopwatch stopwatch = Stopwatch.start(CLASS_NAME_KEY + ".startPayment");
        // Every exit assigns result inside its return statement, so the finally block passes the
        // returned object to convertResultCode and the call log.
        KGResult<KGKakaoOrder> result = null;
        try {
            // Checks run in the order activity, itemCode, developerPayload. The first failure
            // returns 4000 with a message naming that argument. TextUtils.isEmpty rejects empty
            // strings as well as null.
            if (activity == null) {
                return result = KGResult.getResult(4000, "activity is null");
            } else {
                if (TextUtils.isEmpty(itemCode)) {
                    return result = KGResult.getResult(4000, "itemCode is null");
                } else if (TextUtils.isEmpty(developerPayload)) {
                    return result = KGResult.getResult(4000, "developerPayload is null");
                }
            }
            // Both payment activities must be declared in the host manifest before anything is
            // launched; if the check fails the call returns 3000 and no screen starts.
            if(!AndroidManifestUtil.checkActivities(activity, Arrays.asList(KakaoPaymentActivity.class.getName(), ResultOfBankaActivity.class.getName()))) {
                return result = KGResult.getResult(3000);
            }

            // If reading the advertising id throws a RuntimeException, an empty string goes to the
            // SDK instead, so a missing id does not abort the payment.
            String advertisingId = null;
            try {
                advertisingId = DeviceUtil.getAdvertisingId(activity);
            } catch (RuntimeException re) {
                advertisingId = "";
            }

            // The lock carries the payment outcome from the activity-result listener back to this
            // thread; its content stays null unless the listener sees request code 2001.
            final MutexLock<KGResult<KGKakaoOrder>> resultLock = MutexLock.createLock();
            KGAuthActivity.KGActivityResultListener resultListener = new KGAuthActivity.KGActivityResultListener() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    Logger.i(TAG, "onActivityResult: " + requestCode + " : " + resultCode + " : " + data);
                    // Only request code 2001 is handled; results for any other request code
                    // neither set content nor release the lock.
                    if (requestCode == 2001) {
                        // Result code 86 is the only branch that builds a KGKakaoOrder. The fields
                        // come from intent extras under the exact keys below, including the
                        // mixed-case "developer_Payload". The constructor parses the order id
                        // string to a long.
                        if (resultCode == 86) {
                            String orderId = data.getStringExtra("order_id");
                            String orderToken = data.getStringExtra("order_token");
                            String itemCode = data.getStringExtra("item_code");
                            String developerPayload = data.getStringExtra("developer_Payload");
                            String approvalTime = data.getStringExtra("approval_time");

                            // The user id stored in the order comes from the local IdP profile, or
                            // is an empty string when no profile exists.
                            KGIdpProfile localIdpProfile = KGIdpProfile.getLocalIdpProfile();
                            String idpUserId = localIdpProfile != null ? localIdpProfile.getIdpUserId() : "";

                            resultLock.setContent(KGResult.getSuccessResult(new KGKakaoOrder(
                                    idpUserId, orderId, orderToken, itemCode, developerPayload, approvalTime)));
                        } else if (resultCode == 87) {
                            // 사용자에 의해 결제창이 닫힘
                            resultLock.setContent(KGResult.getResult(9001));
                        } else {
                            // The activity's result code itself becomes the KGResult code; for
                            // example, a resultCode of 5 yields a result with code 5.
                            resultLock.setContent(KGResult.getResult(resultCode));
                        }
                        // unlock follows setContent in all three branches, so the content is in
                        // place before the lock is released.
                        resultLock.unlock();
                    }
                }

                @Override
                public void onDestroy() {

                }
            };

            // advertisingId is assigned more than once, so it is not effectively final and cannot
            // be captured by the anonymous action; this final copy can.
            final String adid = advertisingId;
            KGAuthActivity.KGActivityAction startPaymentAction = new KGAuthActivity.KGActivityAction() {
                @Override
                public void onActivityAction(final Activity activity) {
                    // The player id is read when the action runs in the launched activity, not
                    // when startPayment is called, and GameShop.startPayment receives that
                    // activity rather than the caller's.
                    final String playerId = KGLocalPlayer.getCurrentPlayer().getPlayerId();
                    GameShop.startPayment(activity, itemCode, developerPayload, adid, playerId);
                }
            };

            // The listener is registered before KGAuthActivity starts, so a result that comes back
            // quickly still reaches it. It is removed after the wait, so later payments do not
            // write into this lock.
            AuthActivityManager.getInstance().addResultListener(resultListener);

            KGAuthActivity.start(activity, startPaymentAction, resultLock);
            // Waits for the listener's unlock(); the callback variant reaches this from
            // doInBackground, so the wait happens off the main thread.
            resultLock.lock();

            // The activity is finished by passing the same lock it was started with, and the
            // listener is removed; both happen before the outcome is read.
            AuthActivityManager.getInstance().finishActivity(resultLock);
            AuthActivityManager.getInstance().removeResultListener(resultListener);

            KGResult<KGKakaoOrder> content = resultLock.getContent();
            // Null content means the lock was released without the listener storing a result. This
            // is reported as 9001, the same code used when result code 87 closes the payment
            // screen.
            if(content == null) {
                return result = KGResult.getResult(9001);
            }

            // A failure is re-wrapped through getResult(content), and a success through
            // getSuccessResult with the stored KGKakaoOrder.
            if (!content.isSuccess()) {
                return result = KGResult.getResult(content);
            } else {
                return result = KGResult.getSuccessResult(content.getContent());
            }
        } catch (Exception e) {
            // Any exception from validation, launch or waiting becomes 4001 with the exception
            // text as its message, so it is returned as a result rather than thrown.
            Logger.e(TAG, e.toString(), e);
            return result = KGResult.getResult(4001, e.toString());
        } finally {
            stopwatch.stop();
            // Runs on every exit, early validation failures included, before the call is written
            // with its elapsed milliseconds.
            KakaoUtil.convertResultCode(result);
            KGResultUtil.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
        }
    }

    /**
     * 결제내역 조회(상품 결제/지급) 화면
     *
     * @param activity
     * @return
     */
    protected static KGResult<Void> showPaymentListView(final Activity activity) {
        Logger.d(TAG, "showPaymentListView");
        Stopwatch stopwatch = Stopwatch.start(CLASS_NAME_KEY + ".showPaymentListView");
        KGResult<Void> result = null;
        try {
            // Only a null activity or a missing KakaoPaymentListActivity declaration is rejected.
            // Success means GameShop.showPaymentListView returned without throwing, not that the
            // user did anything on the screen.
            if (activity == null) {
                return result = KGResult.getResult(4000, "activity is null");
            }
            if(!AndroidManifestUtil.checkActivity(activity, KakaoPaymentListActivity.class.getName())) {
                return result = KGResult.getResult(3000);
            }

            GameShop.showPaymentListView(activity);
            return result = KGResult.getSuccessResult();
        } catch (Exception e) {
            Logger.e(TAG, e.toString(), e);
            return result = KGResult.getResult(4001, e.toString());
        } finally {
            stopwatch.stop();
            KakaoUtil.convertResultCode(result);
            KGResultUtil.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
        }
    }

    /**
     * 미지급된 구매내역을 불러온다.
     *
     * @return
     */
    protected static KGResult<List<KGKakaoOrder>> loadIncompleteOrders() {
        Logger.d(TAG, "loadIncompleteOrders");
        Stopwatch stopwatch = Stopwatch.start(CLASS_NAME_KEY + ".loadIncompleteOrders");
        KGResult<List<KGKakaoOrder>> result = null;
        try {
            // The SDK callback stores either a failure built from ErrorResult or the whole
            // OrderListResponse, and this thread maps the stored value after lock().
            final MutexLock<KGResult<OrderListResponse>> resultLock = MutexLock.createLock();
            GameShop.loadIncompleteOrders(new ResponseCallback<OrderListResponse>() {
                @Override
                public void onFailure(ErrorResult errorResult) {
                    Logger.i(TAG, "GameShop.loadIncompleteOrders.onFailure: " + errorResult);

                    KGResult<OrderListResponse> result = KGResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
                    resultLock.setContent(result);
                    resultLock.unlock();
                }

                @Override
                public void onSuccess(OrderListResponse orderListResponse) {
                    // A delivered response can still report failure; in that case its status and
                    // message become the KGResult code and message instead of a success.
                    if (orderListResponse.isSuccess()) {
                        Logger.i(TAG, "GameShop.loadIncompleteOrders.onSuccess: " + orderListResponse);

                        KGResult<OrderListResponse> result = KGResult.getSuccessResult(orderListResponse);
                        resultLock.setContent(result);
                        resultLock.unlock();
                    } else {
                        Logger.i(TAG, "GameShop.loadIncompleteOrders.onFailure: " + orderListResponse);

                        KGResult<OrderListResponse> result = KGResult.getResult(orderListResponse.getStatus(), orderListResponse.getMessage());
                        resultLock.setContent(result);
                        resultLock.unlock();
                    }
                }
            });
            resultLock.lock();

            KGResult<OrderListResponse> content = resultLock.getContent();
            if (!content.isSuccess()) {
                return result = KGResult.getResult(content);
            } else {
                List<KGKakaoOrder> orders = new ArrayList<KGKakaoOrder>();
                // A null order list yields an empty success list, and null entries are skipped;
                // for example, [order, null, order] produces two KGKakaoOrder objects.
                List<Order> userOrderList = content.getContent().getUserOrderList();
                if (userOrderList != null) {
                    for (Order item : userOrderList) {
                        if (item == null)
                            continue;

                        // The profile is read again for each order; each order gets the local
                        // profile's id, or an empty string when no profile exists.
                        KGIdpProfile localIdpProfile = KGIdpProfile.getLocalIdpProfile();
                        String idpUserId = localIdpProfile != null ? localIdpProfile.getIdpUserId() : "";

                        // Uses the private constructor, which copies fields from the SDK Order
                        // object instead of parsing intent strings as the payment path does.
                        orders.add(new KGKakaoOrder(idpUserId, item));
                    }
                }

                return result = KGResult.getSuccessResult(orders);
            }
        } catch (Exception e) {
            Logger.e(TAG, e.toString(), e);
            return result = KGResult.getResult(4001, e.toString());
        } finally {
            stopwatch.stop();
            KakaoUtil.convertResultCode(result);
            KGResultUtil.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
        }
    }

    /**
     * 아이템 지급 성공 시 orderId, orderToken 값을 주며 아이템 지급 성공을 알린다.
     *
     * @param orderId
     * @param orderToken
     * @return
     */
    protected static KGResult<Void> completeOrder(final String orderId, final String orderToken) {
        Logger.d(TAG, "completeOrder");
        Stopwatch stopwatch = Stopwatch.start(CLASS_NAME_KEY + ".completeOrder");
        KGResult<Void> result = null;
        try {
            // The lock is created before argument validation but is used only once both ids are
            // non-empty.
            final MutexLock<KGResult<Void>> resultLock = MutexLock.createLock();
            // Empty strings count as missing: an orderId of "" returns 4000 "orderId is null"
            // without contacting GameShop.
            if(TextUtils.isEmpty(orderId)) {
                return result = KGResult.getResult(4000, "orderId is null");
            } else if(TextUtils.isEmpty(orderToken)) {
                return result = KGResult.getResult(4000, "orderToken is null");
            }

            // The current player's id is sent with the two order identifiers in the single
            // GameShop.completeOrder call.
            String playerId = KGLocalPlayer.getCurrentPlayer().getPlayerId();
            GameShop.completeOrder(new ResponseCallback<CompleteOrderResponse>() {
                @Override
                public void onFailure(ErrorResult errorResult) {
                    Logger.i(TAG, "GameShop.completeOrder.onFailure: " + errorResult);

                    KGResult<Void> result = KGResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
                    resultLock.setContent(result);
                    resultLock.unlock();
                }

                @Override
                public void onSuccess(CompleteOrderResponse completeOrderResponse) {
                    // Same status check as loadIncompleteOrders: an onSuccess response that
                    // reports failure is converted using its status and message.
                    if (completeOrderResponse.isSuccess()) {
                        Logger.i(TAG, "GameShop.completeOrder.onSuccess: " + completeOrderResponse);

                        KGResult<Void> result = KGResult.getSuccessResult();
                        resultLock.setContent(result);
                        resultLock.unlock();
                    } else {
                        Logger.i(TAG, "GameShop.completeOrder.onFailure: " + completeOrderResponse.getStatus() + ", " + completeOrderResponse.getMessage());

                        KGResult<Void> result = KGResult.getResult(completeOrderResponse.getStatus(), completeOrderResponse.getMessage());
                        resultLock.setContent(result);
                        resultLock.unlock();
                    }
                }

            }, orderId, orderToken, playerId);
            resultLock.lock();

            // The content is Void-typed, so a success carries nothing and is returned as a new
            // empty success result.
            KGResult<Void> content = resultLock.getContent();
            if (!content.isSuccess()) {
                return result = KGResult.getResult(content);
            } else {
                return result = KGResult.getSuccessResult();
            }
        } catch (Exception e) {
            Logger.e(TAG, e.toString(), e);
            return result = KGResult.getResult(4001, e.toString());
        } finally {
            stopwatch.stop();
            KakaoUtil.convertResultCode(result);
            KGResultUtil.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
        }
    }

    /**
     * 구매 가능한 코인 수량과 만료예정일의 코인을 조회한다.
     *
     * @return
     */
    protected static KGResult<KGKakaoCoinBalance> loadCoinBalance() {
        Logger.d(TAG, "loadCoinBalance");
        Stopwatch stopwatch = Stopwatch.start(CLASS_NAME_KEY + ".loadCoinBalance");
        KGResult<KGKakaoCoinBalance> result = null;
        try {
            final MutexLock<KGResult<CoinBalanceResponse>> resultLock = MutexLock.createLock();
            // Here onSuccess stores every delivered response as a success without reading a
            // status, unlike the two order calls.
            GameShop.loadCoinBalance(new ResponseCallback<CoinBalanceResponse>() {
                @Override
                public void onFailure(ErrorResult errorResult) {
                    Logger.i(TAG, "GameShop.loadCoinBalance.onFailure: " + errorResult);

                    KGResult<CoinBalanceResponse> result = KGResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
                    resultLock.setContent(result);
                    resultLock.unlock();
                }

                @Override
                public void onSuccess(CoinBalanceResponse coinBalanceResponse) {
                    Logger.i(TAG, "GameShop.loadCoinBalance.onSuccess: " + coinBalanceResponse);

                    KGResult<CoinBalanceResponse> result = KGResult.getSuccessResult(coinBalanceResponse);
                    resultLock.setContent(result);
                    resultLock.unlock();
                }
            });
            resultLock.lock();

            KGResult<CoinBalanceResponse> content = resultLock.getContent();
            if (!content.isSuccess()) {
                return result = KGResult.getResult(content);
            } else {
                CoinBalanceResponse coinBalanceResponse = content.getContent();
                Logger.i(TAG, "CoinBalanceResponse: " + coinBalanceResponse);

                // The balance is paired with the local IdP user id, or an empty string when no
                // profile is present, and the KGKakaoCoinBalance constructor copies it field by
                // field.
                KGIdpProfile localIdpProfile = KGIdpProfile.getLocalIdpProfile();
                String idpUserId = localIdpProfile != null ? localIdpProfile.getIdpUserId() : "";

                return result = KGResult.getSuccessResult(new KGKakaoCoinBalance(idpUserId, coinBalanceResponse.getCoinBalance()));
            }
        } catch (Exception e) {
            Logger.e(TAG, e.toString(), e);
            return result = KGResult.getResult(4001, e.toString());
        } finally {
            stopwatch.stop();
            KakaoUtil.convertResultCode(result);
            KGResultUtil.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
        }
    }

    /**
     * 결제창 연동 phase 를 설정한다.
     * @param phase
     */
    protected static KGResult<Void> setPhase(final String phase) {
        Logger.d(TAG, "setPhase");

        Stopwatch stopwatch = Stopwatch.start(CLASS_NAME_KEY + ".setPhase");
        KGResult<Void> result = null;
        try {
            // Only null is rejected; an empty phase string goes on to GameShop.setPhase, unlike
            // the TextUtils.isEmpty checks elsewhere.
            if(phase == null) {
                return result = KGResult.getResult(4000, "phase is null");
            }

            GameShop.setPhase(phase);
            return result = KGResult.getSuccessResult();
        } catch (Exception e) {
            Logger.e(TAG, e.toString(), e);
            return result = KGResult.getResult(4001, e.toString());
        } finally {
            stopwatch.stop();
            KakaoUtil.convertResultCode(result);
            KGResultUtil.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
        }
    }

    private static void initInterfaceBroker() {
        // KGTeltaRixShop.startPayment(in: String:itemCode, in: String:developerPayload, out: KGKakaoOrder order)
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixShop.startPayment", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public KGResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                String itemCode = (String)request.getParameter("itemCode");
                String developerPayload = (String)request.getParameter("developerPayload");

                // Runs on whichever thread invokes request(). The Firebase event is sent for every
                // outcome, then the result is re-wrapped so the broker returns either the failure
                // or the order.
                KGResult<KGKakaoOrder> result = KGTeltaRixShop.startPayment(activity, itemCode, developerPayload);
                FirebaseEvent.sendEvent(CLASS_NAME_KEY, "startPayment", result);
                if(!result.isSuccess()) {
                    return KGResult.getResult(result);
                } else {
                    return KGResult.getSuccessResult(result.getContent());
                }
            }
        });

        // KGTeltaRixShop.showPaymentListView()
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixShop.showPaymentListView", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public KGResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                // Calls the blocking variant directly, so the manifest check and null-activity
                // check apply to the activity the broker supplies.
                KGResult<Void> result = KGTeltaRixShop.showPaymentListView(activity);
                FirebaseEvent.sendEvent(CLASS_NAME_KEY, "showPaymentListView", result);
                if(!result.isSuccess()) {
                    return KGResult.getResult(result);
                } else {
                    return KGResult.getSuccessResult();
                }
            }
        });

        // KGTeltaRixShop.loadIncompleteOrders(out: List<KGKakaoOrder> userOrderList)
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixShop.loadIncompleteOrders", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public KGResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                KGResult<List<KGKakaoOrder>> result = KGTeltaRixShop.loadIncompleteOrders();
                FirebaseEvent.sendEvent(CLASS_NAME_KEY, "loadIncompleteOrders", result);
                if(!result.isSuccess()) {
                    return KGResult.getResult(result);
                } else {
                    // The list goes into a LinkedHashMap under "userOrderList", so the broker
                    // result is a keyed map whose key matches the out-parameter name in the
                    // comment above.
                    List<KGKakaoOrder> kgKakaoOrders = result.getContent();

                    Map map = new LinkedHashMap<>();
                    map.put("userOrderList", kgKakaoOrders);
                    return KGResult.getSuccessResult(map);
                }
            }
        });

        // KGTeltaRixShop.completeOrder(in: String:orderId, in: String:orderToken)
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixShop.completeOrder", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public KGResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                String orderId = (String)request.getParameter("orderId");
                String orderToken = (String)request.getParameter("orderToken");

                KGResult<Void> result = KGTeltaRixShop.completeOrder(orderId, orderToken);
                FirebaseEvent.sendEvent(CLASS_NAME_KEY, "completeOrder", result);
                if(!result.isSuccess()) {
                    return KGResult.getResult(result);
                } else {
                    return KGResult.getSuccessResult();
                }
            }
        });

        // KGTeltaRixShop.loadCoinBalance(out: KGKakaoCoinBalance coinBalance)
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixShop.loadCoinBalance", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public KGResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                KGResult<KGKakaoCoinBalance> result = KGTeltaRixShop.loadCoinBalance();
                FirebaseEvent.sendEvent(CLASS_NAME_KEY, "loadCoinBalance", result);
                if(!result.isSuccess()) {
                    return KGResult.getResult(result);
                } else {
                    KGKakaoCoinBalance coinBalance = result.getContent();

                    // Same wrapping as the order list: the balance object is stored under the
                    // "coinBalance" key.
                    Map map = new LinkedHashMap<>();
                    map.put("coinBalance", coinBalance);
                    return KGResult.getSuccessResult(map);
                }
            }
        });

        // KGTeltaRixShop.setPhase(in: String:phase)
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://TeltaRixShop.setPhase", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public KGResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                String phase = (String)request.getParameter("phase");

                // This handler sends no Firebase event, matching the callback variant of setPhase.
                KGResult<Void> result = KGTeltaRixShop.setPhase(phase);
                if(!result.isSuccess()) {
                    return KGResult.getResult(result);
                } else {
                    return KGResult.getSuccessResult();
                }
            }
        });
    }

    /**
     * 구매 성공시 KakaoPaymentActivity 를 통해서 결과로 전달됨
     */
    public static class KGKakaoOrder extends KGObject {
        /**
         * A fixed serialVersionUID keeps Java serialization compatible; changing it stops
         * previously serialized instances from deserializing.
         */
        private static final long serialVersionUID = -8773386994873751783L;

        /**
         * Used by loadIncompleteOrders with SDK Order objects; orderId is stored exactly as
         * Order.getOrderId returns it.
         */
        private KGKakaoOrder(String kakaoUserId, Order order) {
            put("kakaoUserId", kakaoUserId);
            put("orderId", order.getOrderId());
            put("orderToken", order.getOrderToken());
            put("itemCode", order.getItemCode());
            put("developerPayload", order.getDeveloperPayload());
            put("approvalTime", order.getApprovalTime());
        }

        /**
         * Built from activity-result extras. orderId is parsed with Long.parseLong, so a null or
         * non-numeric id throws NumberFormatException, and getOrderId can unbox the stored Long.
         */
        public KGKakaoOrder(final String kakaoUserId,
                            final String orderId,
                            final String orderToken,
                            final String itemCode,
                            final String developerPayload,
                            final String approvalTime) {
            put("kakaoUserId", kakaoUserId);
            put("orderId", Long.parseLong(orderId));
            put("orderToken", orderToken);
            put("itemCode", itemCode);
            put("developerPayload", developerPayload);
            put("approvalTime", approvalTime);
        }

        /**
         * 구매 요청한 카카오 유저 정보
         */
        public String getKakaoUserId() {
            return (String) get("kakaoUserId");
        }

        /**
         * 구매 요청의 주문 번호
         */
        public long getOrderId() {
            // Casting to long unboxes the stored value; a missing orderId key throws
            // NullPointerException here.
            return (long) get("orderId");
        }

        /**
         * 구매 요청의 주문 토큰
         */
        public String getOrderToken() {
            return (String) get("orderToken");
        }

        /**
         * 구매 요청시 입력한 아이템 코드
         */
        public String getItemCode() {
            return (String) get("itemCode");
        }

        /**
         * 구매 요청시 입력한 개발자 토큰
         */
        public String getDeveloperPayload() {
            return (String) get("developerPayload");
        }

        /**
         * 구매 요청시간
         */
        public String getApprovalTime() {
            return (String) get("approvalTime");
        }
    }

    public static class KGKakaoCoinBalance extends KGObject {
        /**
         * Fixed for the same serialization compatibility reason as in KGKakaoOrder.
         */
        private static final long serialVersionUID = 3268636376077326744L;

        /**
         * Copies six CoinBalance fields plus the user id into the keyed map, so the getters read
         * map values rather than the SDK object.
         */
        private KGKakaoCoinBalance(final String kakaoUserId,
                                   final CoinBalance coinBalance) {
            put("kakaoUserId", kakaoUserId);
            put("amount", coinBalance.getAmount());
            put("amountPaid", coinBalance.getAmountPaid());
            put("amountBonus", coinBalance.getAmountBonus());
            put("amountEvent", coinBalance.getAmountEvent());
            put("toBeExpired", coinBalance.getToBeExpired());
            put("checkExpireDay", coinBalance.getCheckExpireDay());
        }

        public String getKakaoUserId() {
            return (String) get("kakaoUserId");
        }

        /**
         * 현재 유저의 사용 가능 코인 수
         */
        public int getAmount() {
            // Unboxes the stored amount; this getter and the int getters below throw
            // NullPointerException if their key holds null.
            return (int) get("amount");
        }

        /**
         * 구매로 지급받은 코인 수
         */
        public int getAmountPaid() {
            return (int) get("amountPaid");
        }

        /**
         * 보너스로 지급받은 코인 수
         */
        public int getAmountBonus() {
            return (int) get("amountBonus");
        }

        /**
         * 이벤트로 지급받은 코인 수
         */
        public int getAmountEvent() {
            return (int) get("amountEvent");
        }

        /**
         * 만료 예정인 코인 정보<만료일, 수량>
         */
        public Map<String, Integer> getToBeExpired() {
            // Unchecked cast; the key and value types are not checked here, so a mismatch shows up
            // only when entries are read.
            return (Map<String, Integer>) get("toBeExpired");
        }

        /**
         * Returns the stored checkExpireDay value as an int, unboxed the same way as the amount
         * getters.
         */
        public int getCheckExpireDay() {
            return (int) get("checkExpireDay");
        }
    }
}
