/*
 * Drives the ending promotion popup under Robolectric. Each test builds a KGPromotionData, shows
 * it through EndingPromotionManager.showEndingPromotionPopup with got::set as the result callback,
 * then clicks views by resource id and checks the dialog, the activity and the reported KGResult.
 * setUp starts AppActivity, resets GameShop and resumes a session for "player-1", so every applied
 * promotion is expected to record that one player id. idle() runs pending main-looper work, and
 * await() repeats it for up to five seconds for work that finishes later, such as image loading or
 * the apply request.
 */
package com.teltarix.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.kakao.gameshop.sdk.GameShop;
import com.teltarix.KGIdpProfile;
import com.teltarix.KGResult;
import com.teltarix.KGSession;
import com.teltarix.KGSessionForCustomUI;
import com.teltarix.R;
import com.zalvovan.koongyacm.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EndingPromotionManagerTest {
    /**
     * new File(relative).getAbsolutePath() resolves against the JVM working directory, so the
     * popup image loads only when tests run from the module directory.
     */
    private static final String IMAGE = "file://" + new File("src/main/res/drawable/app_icon.png").getAbsolutePath();

    private AppActivity host;
    /**
     * Holds the last result the popup reported; tests set it back to null so that "no result yet"
     * can be told apart from an empty result.
     */
    private final AtomicReference<KGResult<String>> got = new AtomicReference<>();

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(AppActivity.class).setup().get();
        GameShop.reset();
        // The session is resumed before KGSession.start, so the manager finds a signed-in player;
        // idle() then runs the work that start posted.
        KGSession.resumeSession("player-1", "token-1", new KGIdpProfile("kakao-1"));
        KGSession.start(host, null);
        idle();
    }

    @Test
    public void popupShowsImageAndOkTerminatesApp() throws Exception {
        KGPromotionData promotion = new KGPromotionData(KGPromotionData.KGPromotionApplyType.SHOW, IMAGE, null);
        Dialog popup = show(promotion);
        assertTrue(popup.isShowing());
        assertEquals(Collections.singletonList("player-1"), promotion.getAppliedPlayerIds());
        assertNotNull(((ImageView) popup.findViewById(R.id.zinny_sdk_promotion_ending_popup_image)).getDrawable());
        assertFalse(((Button) popup.findViewById(R.id.zinny_sdk_promotion_ending_popup_ok)).getText().toString().isEmpty());

        // OK must dismiss the popup, finish the host activity and kill this process, and still
        // report an empty content string.
        popup.findViewById(R.id.zinny_sdk_promotion_ending_popup_ok).performClick();
        idle();
        assertFalse(popup.isShowing());
        assertTrue(host.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals("", got.get().getContent());
    }

    @Test
    public void cancelReportsEmptySuccess() throws Exception {
        // With a null image URL the content view is GONE, and show() does not wait on the progress
        // view because there is nothing to load.
        Dialog popup = show(new KGPromotionData(KGPromotionData.KGPromotionApplyType.SHOW, null, null));
        assertEquals(View.GONE, popup.findViewById(R.id.zinny_sdk_promotion_ending_popup_content).getVisibility());
        popup.findViewById(R.id.zinny_sdk_promotion_ending_popup_cancel).performClick();
        idle();
        assertTrue(got.get().isSuccess());
        assertEquals("", got.get().getContent());
        assertFalse(host.isFinishing());
    }

    @Test
    public void imageClickAppliesAndHandsLinkOn() throws Exception {
        assertEquals("", clickThrough("Zinny://TeltaRixShop.setPhase?phase=cbt"));
        assertEquals("cbt", GameShop.getPhase());

        assertEquals("kgame://event/7", clickThrough("kgame://event/7"));

        got.set(null);
        // An https link opens a second dialog with a web view instead, and the result arrives only
        // after that page dialog is dismissed, which is why got is still null at the check before
        // dismiss().
        KGPromotionData web = new KGPromotionData(KGPromotionData.KGPromotionApplyType.CLICK, IMAGE, "https://event.example/7");
        Dialog popup = show(web);
        click(popup);
        await(() -> !popup.isShowing());
        Dialog page = ShadowDialog.getLatestDialog();
        assertEquals("https://event.example/7", shadowOf(findWebView(page)).getLastLoadedUrl());
        assertNull(got.get());
        page.dismiss();
        idle();
        assertEquals("https://event.example/7", got.get().getContent());
        assertEquals(Arrays.asList("player-1"), web.getAppliedPlayerIds());
    }

    @Test
    public void failedApplyShowsErrorAndKeepsPopup() throws Exception {
        // Logging out first makes the apply request fail, so the popup stays open, an alert shows
        // the error string formatted with 403, and no result is reported.
        KGSessionForCustomUI.logout(host, null);
        idle();
        Dialog popup = show(new KGPromotionData(KGPromotionData.KGPromotionApplyType.CLICK, IMAGE, "kgame://event/7"));
        click(popup);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(host.getString(R.string.zinny_sdk_promotion_error, 403), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(popup.isShowing());
        assertNull(got.get());
    }

    /**
     * Shows a CLICK promotion for the link, taps its image and waits for a result; returns the
     * result's content after checking that the popup closed and "player-1" was recorded.
     */
    private String clickThrough(String link) throws Exception {
        got.set(null);
        KGPromotionData promotion = new KGPromotionData(KGPromotionData.KGPromotionApplyType.CLICK, IMAGE, link);
        Dialog popup = show(promotion);
        click(popup);
        await(() -> got.get() != null);
        assertFalse(popup.isShowing());
        assertEquals(Collections.singletonList("player-1"), promotion.getAppliedPlayerIds());
        return got.get().getContent();
    }

    private Dialog show(KGPromotionData promotion) throws Exception {
        EndingPromotionManager.showEndingPromotionPopup(host, promotion, got::set);
        idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        // Only a popup with an image URL shows progress while loading, so waiting for the progress
        // view to turn GONE means the image request has finished.
        if (promotion.getLandscapeImageUrl() != null) {
            View progress = popup.findViewById(R.id.zinny_sdk_promotion_ending_popup_progress);
            await(() -> progress.getVisibility() == View.GONE);
        }
        return popup;
    }

    private static void click(Dialog popup) {
        popup.findViewById(R.id.zinny_sdk_promotion_ending_popup_image).performClick();
    }

    private static WebView findWebView(Dialog dialog) {
        // Assumes the page dialog's content view holds the web view as its first child.
        return (WebView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Stops on the first check that passes or once 5000 ms have passed; the final assertTrue
        // then fails the test on timeout instead of letting it go on with the condition unmet.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
