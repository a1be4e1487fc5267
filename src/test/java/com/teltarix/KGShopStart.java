package com.teltarix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.kakao.common.KakaoContextService;
import com.kakao.gameshop.sdk.GameShopServerProtocol;
import com.kakao.gameshop.sdk.KakaoPaymentActivity;
import com.kakao.reach.ingame.reqeust.IngameStatusRequest;
import com.teltarix.promotion.EndingPromotionManager;
import com.teltarix.promotion.KGPromotionData;
import com.zalvovan.koongyacm.GameHarness;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Example of the KG SDK's library calls: starts AppActivity as the game does and, under the Kakao
 * phase given, signs in and connects Kakao through the game's own calls (which starts the KG SDK and
 * its shop), then makes each shop call, shows the ending promotion popup and prints the server
 * hosts, printing every answer.
 * Input: -Dphase, -Ditems (item codes, comma separated), -Dpayload, -Dorder (order id,token),
 * -Dimage (an image file).
 */
@RunWith(RobolectricTestRunner.class)
public class KGShopStart extends GameHarness {
    @Test
    public void start() throws Exception {
        String phase = System.getProperty("phase", "production");
        String[] order = System.getProperty("order", "1,token").split(",");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString(KakaoContextService.PHASE_META_DATA, phase);
        session();
        signIn();
        connectKakao();
        System.out.println("signed in:            player " + KGLocalPlayer.getCurrentPlayer().getPlayerId());

        String payload = System.getProperty("payload", "payload-1");
        for (String item : System.getProperty("items", "gem100,gem200").split(",")) {
            AtomicReference<KGResult<?>> paid = new AtomicReference<>();
            KGTeltaRixShop.startPayment(activity, item, payload, paid::set);
            closePaymentWindow();
            System.out.println("startPayment " + item + " (" + payload + "): " + await(paid));
        }
        System.out.println("showPaymentListView:  " + answer(got -> KGTeltaRixShop.showPaymentListView(activity, got::set)) + " " + shadowOf(activity).getNextStartedActivity().getDataString());
        System.out.println("loadIncompleteOrders: " + answer(got -> KGTeltaRixShop.loadIncompleteOrders(got::set)));
        System.out.println("completeOrder " + order[0] + ": " + answer(got -> KGTeltaRixShop.completeOrder(order[0], order[1], got::set)));
        System.out.println("loadCoinBalance:      " + answer(got -> KGTeltaRixShop.loadCoinBalance(got::set)));
        System.out.println("setPhase " + phase + ": " + answer(got -> KGTeltaRixShop.setPhase(phase, got::set)));

        File image = new File(System.getProperty("image", "src/main/res/drawable/app_icon.png"));
        AtomicReference<KGResult<String>> closed = new AtomicReference<>();
        EndingPromotionManager.showEndingPromotionPopup(activity,
                new KGPromotionData(KGPromotionData.KGPromotionApplyType.SHOW, "file://" + image.getAbsolutePath(), null), closed::set);
        idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        View progress = popup.findViewById(R.id.zinny_sdk_promotion_ending_popup_progress);
        until(() -> progress.getVisibility() == View.GONE);
        ImageView shown = popup.findViewById(R.id.zinny_sdk_promotion_ending_popup_image);
        System.out.println("ending popup image:   " + (shown.getDrawable() == null ? "none" : shown.getDrawable().getIntrinsicWidth() + "x" + shown.getDrawable().getIntrinsicHeight()));
        popup.findViewById(R.id.zinny_sdk_promotion_ending_popup_cancel).performClick();
        System.out.println("ending popup cancel:  " + await(closed));

        System.out.println("shop hosts (" + phase + "): " + GameShopServerProtocol.GAME_SHOP_API_AUTHORITY + ", "
                + GameShopServerProtocol.GAME_COMMON_API_AUTHORITY + ", " + GameShopServerProtocol.PAYMENT_SERVER);
        IngameStatusRequest status = new IngameStatusRequest();
        System.out.println("ingame status:        " + status.getMethod() + " " + status.getUrl());
    }

    /** The host's part, then the user's: launches the auth activity and the payment window it opens, which the user closes. */
    private void closePaymentWindow() throws InterruptedException {
        AtomicReference<Intent> auth = new AtomicReference<>();
        until(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(KGAuthActivity.class.getName())) {
                auth.set(next);
            }
            return auth.get() != null;
        });
        KGAuthActivity authActivity = Robolectric.buildActivity(KGAuthActivity.class, auth.get()).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(authActivity).getNextStartedActivityForResult();
        KakaoPaymentActivity window = Robolectric.buildActivity(KakaoPaymentActivity.class, request.intent).setup().get();
        window.finish();
        shadowOf(authActivity).receiveResult(request.intent, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
    }

    /** Makes the call with a callback that keeps its answer, and waits for that answer. */
    private static KGResult<?> answer(Consumer<AtomicReference<KGResult<?>>> call) throws InterruptedException {
        AtomicReference<KGResult<?>> got = new AtomicReference<>();
        call.accept(got);
        return await(got);
    }

    private static <T> T await(AtomicReference<T> got) throws InterruptedException {
        until(() -> got.get() != null);
        return got.get();
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(10);
        }
    }
}
