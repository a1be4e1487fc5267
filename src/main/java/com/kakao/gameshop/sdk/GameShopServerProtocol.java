/*
 * Maps the running deployment phase to the host names of the game shop, common game API and
 * payment servers, and holds the request paths that callers join to those hosts. Each host
 * constant is computed once during static initialization by switching on the phase name held in
 * DEPLOY_PHASE. Static fields initialize in textual order, so DEPLOY_PHASE must stay declared
 * above every field whose initializer reads it.
 */
package com.kakao.gameshop.sdk;

import com.kakao.common.KakaoContextService;
import com.kakao.common.KakaoPhase;
import com.teltarix.Logger;

public class GameShopServerProtocol {

    private static final String TAG = "GameShopServerProtocol";
    /**
     * Read once when the class loads, so a later phase change does not alter the hosts below.
     */
    private static final KakaoPhase DEPLOY_PHASE = KakaoContextService.getInstance().phaseInfo().phase();

    public static final String GAME_SHOP_API_AUTHORITY = initGameShopAPIAuthority();
    public static final String GAME_COMMON_API_AUTHORITY = initCommonGameApiServerUrl();

    public static final String GET_COMPLETE_ORDER = "/v2/payments/complete_order";
    public static final String GET_INCOMPLETE_ORDERS = "/v2/payments/get_orders";

    public static final String GET_SHOW_PAYMENT_LIST = "/v1/payments/show_payment_list";

    public static final String GET_SHOW_COIN_BALANCE = "/v1/payments/show_coin_balance";
    public static final String COMPLETE_PAYMENT_REQUEST = "/v1/payments/complete_payment_request";

    public static final String Alpha = "dev";
    public static final String Beta = "cbt";
    public static final String Sandbox = "sandbox";
    public static final String Release = "production";

    /**
     * Returns null for the sandbox phase or any name not listed, so GAME_SHOP_API_AUTHORITY is
     * null in those phases.
     */
    private static String initGameShopAPIAuthority() {
        Logger.d(TAG, "initGameShopAPIAuthority: " + DEPLOY_PHASE.phaseName());
        String serviceAuthority = null;
        switch (DEPLOY_PHASE.phaseName()) {
            case Alpha:
                serviceAuthority = "alpha-d.gameshop.example";
                break;
            case Beta:
                serviceAuthority = "beta-d.gameshop.example";
                break;
            case Release:
                serviceAuthority = "g.gameshop.example";
                break;
        }
        return serviceAuthority;
    }

    /**
     * Unlike the shop host, an unlisted phase name falls back to the release host here.
     */
    private static String initCommonGameApiServerUrl() {
        switch (DEPLOY_PHASE.phaseName()) {
            case Alpha:
                return "alpha-game-api.gameshop.example";
            case Beta:
                return "beta-game-api.gameshop.example";
            case Sandbox:
                return "sandbox-game-api.gameshop.example";
            case Release:
                return "game-api.gameshop.example";
            default:
                return "game-api.gameshop.example";
        }
    }

    /*
     * 결제 API 요청용 서버 주소.
     * 결제 관련 엔드포인트는 별개의 도메인을 사용함.
     */
    public static final String PAYMENT_SERVER = getPaymentServerUrl();

    /**
     * The alpha phase resolves to the sandbox payment host, while the sandbox phase and unlisted
     * phases get an empty string.
     */
    private static String getPaymentServerUrl() {
        switch (DEPLOY_PHASE.phaseName()) {
            case Alpha:
                return "sandbox-web.payments.gameshop.example";
            case Beta:
                return "beta-web.payments.gameshop.example";
            case Release:
                return "web.payments.gameshop.example";
            default:
                return "";
        }
    }
    public static final String GET_PAYMENT_INTRO = "/v3/payment_intro";

    /**
     * Ends with the order-number parameter key, so callers append the number directly; order 123
     * gives "...purchase_result?bw_order_no=123".
     */
    public static final String BANK_PURCHASE_RESULT = "/v1/payment/bankwallet_kftc/purchase_result?bw_order_no=";
    /**
     * Ends at "?", leaving the whole query string to the caller.
     */
    public static final String PURCHASE_RESULT = "/v1/payment/kakaopay_lgcns/purchase_result?";
    public static final String  PURCHASE_CANCEL_RESULT = "/v1/payment/bankwallet_kftc/cancel_result?bw_order_no=";
}
