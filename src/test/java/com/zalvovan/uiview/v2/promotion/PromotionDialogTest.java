/*
 * Robolectric tests that drive the promotion dialog end to end. Each test fills the Promotion
 * singleton with JSON promotions and opens them through UIView.show. It then checks the dialog's
 * views, what the WebViewClient does with URLs, which activities were started and which logs
 * LogImpl collected. setUp resets the shared static state before each test, so one test's
 * promotions, logs or clicks cannot leak into another. The main looper is idled after each step
 * that posts work, so that work has run before the assertions read its results.
 */
package com.zalvovan.uiview.v2.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvovan.Configuration;
import com.zalvovan.Session;
import com.zalvovan.UIView;
import com.zalvovan.core.LogImpl;
import com.zalvovan.koongyacm.AppActivity;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.uiview.v2.Promotion;
import com.zalvovan.uiview.v2.PromotionViewConfiguration;
import com.zalvovan.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PromotionDialogTest {
    /**
     * Kept so the rotation test can change the configuration and pause and resume the same
     * activity.
     */
    private ActivityController<AppActivity> controller;
    private AppActivity activity;
    /**
     * Every listener callback is appended here in the order it fires; tests compare the whole
     * list, so an extra or missing callback fails them.
     */
    private final List<String> heard = new ArrayList<>();
    private final UIView.UIViewListener listener = new UIView.UIViewListener() {
        @Override public void onOpened() { heard.add("opened"); }
        @Override public void onClosed() { heard.add("closed"); }
        @Override public void onRewarded() { heard.add("rewarded"); }
        @Override public void onFailed() { heard.add("failed"); }
    };

    @Before
    public void setUp() {
        // setup() moves the activity through create, start and resume, so a dialog can be shown on
        // it at once.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        Configuration.setGameCode("KOONGYA");
        Configuration.setZone("dev");
        Configuration.setMarket("googleplay");
        Session.createSession(activity);
        // The result callback is empty; the idle that follows lets the sign-in finish before the
        // logs are cleared, so its own logs never reach an assertion.
        Session.getInstance().signIn(result -> { });
        idle();
        // Logs, recorded network clicks and the Promotion settings are static or singleton state
        // that outlive a test, so all three are reset here.
        LogImpl.getInstance().clearLogs();
        PromotionNetwork.clicks.clear();
        Promotion.getInstance().setIsCalledPromotion(false);
        Promotion.getInstance().setConfiguration(null);
    }

    /**
     * Values after fileUrl are read in key/value pairs, and a later pair overwrites an earlier
     * key: the log test passes webViewTypeCd "3" to replace the default "1". An odd count makes
     * keyValues[i + 1] throw ArrayIndexOutOfBoundsException.
     */
    private static JSONObject web(int seq, int priority, String fileUrl, String... keyValues) throws JSONException {
        JSONObject promotion = new JSONObject().put("seq", seq).put("priority", priority)
                .put("fileUrl", fileUrl).put("webViewTypeCd", "1");
        for (int i = 0; i < keyValues.length; i += 2) {
            promotion.put(keyValues[i], keyValues[i + 1]);
        }
        return promotion;
    }

    /**
     * Promotions are stored under MAIN in the order given; the dialog picks the display order
     * itself. The cast assumes the newest shown dialog is the promotion dialog.
     */
    private PromotionDialog show(JSONObject... promotions) {
        Promotion.getInstance().setPromotions(Promotion.MAIN, Arrays.asList(promotions));
        UIView.show(Promotion.MAIN, listener);
        idle();
        return (PromotionDialog) ShadowDialog.getLatestDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(PromotionDialog dialog, String name) {
        return (T) dialog.findViewById(Utils.getViewId(activity, name));
    }

    /**
     * The frame holds one WebView per promotion, and the one marked VISIBLE is the page on screen.
     * If none is visible, null is returned.
     */
    private WebView shownWebView(PromotionDialog dialog) {
        ViewGroup layout = view(dialog, "nm_promotion_v2_webview_framelayout");
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (WebView) layout.getChildAt(i);
            }
        }
        return null;
    }

    /** The params of the promotion logs of that event, in order. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> logs(int event) {
        // The category and event are compared as boxed Integers, so a log holding them as Long
        // would not match. The params keep the order in which the logs were written.
        List<Map<String, Object>> params = new ArrayList<>();
        for (Map<String, Object> log : LogImpl.getInstance().getLogs()) {
            if (Integer.valueOf(102).equals(log.get("category")) && Integer.valueOf(event).equals(log.get("event"))) {
                params.add((Map<String, Object>) log.get("params"));
            }
        }
        return params;
    }

    @Test
    public void showsByPriorityAndCloseAndBackMoveOnUntilTheLastCloses() throws Exception {
        // The priority 2 promotion is passed first, yet the priority 1 page (seq 10) loads first,
        // so display order follows priority and not list order.
        PromotionDialog dialog = show(web(20, 2, "https://b.example/p"), web(10, 1, "https://a.example/p"));
        assertEquals(Arrays.asList("opened"), heard);
        assertEquals("https://a.example/p", shadowOf(shownWebView(dialog)).getLastLoadedUrl());
        assertEquals(10, logs(14).get(0).get("PopupKey"));

        // Closing a page that is not the last one moves on to the next promotion and keeps the
        // dialog open.
        view(dialog, "nm_promotion_v2_view_close").performClick();
        assertEquals("https://b.example/p", shadowOf(shownWebView(dialog)).getLastLoadedUrl());
        assertTrue(dialog.isShowing());

        // Back on the last page closes the dialog. After close(), the listener has still heard
        // "closed" only once.
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        dialog.close();
        assertEquals(Arrays.asList("opened", "closed"), heard);
        // One event 15 log is written per closed promotion, two here; the second carries seq 20
        // and Order 2.
        assertEquals(2, logs(15).size());
        assertEquals(20, logs(15).get(1).get("PopupKey"));
        assertEquals(2, logs(15).get(1).get("Order"));
    }

    @Test
    public void doNotShowTodaySavesThePromotionAndLeavesItOutForTheDay() throws Exception {
        // Only the first promotion sets todayEnableFlag, so only its page shows the checkbox row.
        PromotionDialog dialog = show(web(1, 1, "https://a.example/p", "todayEnableFlag", "Y"), web(2, 2, "https://b.example/p"));
        assertEquals(View.VISIBLE, view(dialog, "nm_promotion_v2_checkbox_layout").getVisibility());
        TextView label = view(dialog, "nm_promotion_v2_textview");
        assertEquals("Do not show today", label.getText().toString());

        // Tapping the label closes this promotion with CloseLocation 2 and moves on. The next
        // promotion has no today flag, so the row is hidden and the checkbox starts unchecked.
        label.performClick();
        assertEquals(2, logs(15).get(0).get("CloseLocation"));
        assertEquals(View.GONE, view(dialog, "nm_promotion_v2_checkbox_layout").getVisibility());
        assertFalse(((CheckBox) view(dialog, "nm_promotion_v2_checkbox")).isChecked());
        view(dialog, "nm_promotion_v2_view_close").performClick();
        assertFalse(dialog.isShowing());

        // The same two promotions shown again: seq 1 was saved for the day and is skipped, so the
        // second page is the first one loaded.
        dialog = show(web(1, 1, "https://a.example/p", "todayEnableFlag", "Y"), web(2, 2, "https://b.example/p"));
        assertEquals("https://b.example/p", shadowOf(shownWebView(dialog)).getLastLoadedUrl());
    }

    /**
     * Writes a blank PNG of the given size into the app's files directory under that name; the
     * image test relies on it to have a cached image to show.
     */
    private void saveImage(String name, int width, int height) throws Exception {
        try (OutputStream out = new FileOutputStream(new File(activity.getFilesDir(), name))) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void imagePromotionShowsItsCachedImagesSkipsAMissingOneAndFollowsItsLinks() throws Exception {
        saveImage("a.png", 40, 20);
        // This HTML points only at an image that was never saved. The assertions below expect the
        // promotion to be skipped: one event 14 log, for seq 2, and no close log.
        Promotion.getInstance().saveHtml("https://cdn.example/html/missing.html", "<img src=\"https://cdn.example/img/none.png\">");
        Promotion.getInstance().saveHtml("https://cdn.example/html/links.html",
                "<a href=\"http://[selfLink]https//self.example/p?r=http://x.example\"><img src=\"https://cdn.example/img/a.png\"></a>"
                + "<a href=\"http://[userIdLink]https://user.example/p\"><img src=\"https://cdn.example/img/a.png\"></a>"
                + "<a href=\"http://[blankLink]https://blank.example/p\"><img src=\"https://cdn.example/img/a.png\"></a>"
                + "<a href=\"http://[run]G123\"><img src=\"https://cdn.example/img/a.png\"></a>");
        // The fake /gameInfo endpoint returns a package name only for game code G123 and an empty
        // object for any other code.
        HttpAsyncTask.addServer("/gameInfo", params -> "G123".equals(params.get("gameCode")) ? "{\"packageName\":\"com.example.game\"}" : "{}");

        // webViewTypeCd "0" marks both as image promotions, shown as image views built from the
        // saved HTML instead of a WebView page.
        PromotionDialog dialog = show(new JSONObject().put("seq", 1).put("priority", 1).put("webViewTypeCd", "0").put("fileUrl", "https://cdn.example/html/missing.html"),
                new JSONObject().put("seq", 2).put("priority", 2).put("webViewTypeCd", "0").put("fileUrl", "https://cdn.example/html/links.html"));
        // A second idle lets work posted while the images are built finish before the four image
        // views are counted.
        idle();
        ViewGroup images = view(dialog, "nm_promotion_v2_imageview_layout");
        assertEquals(4, images.getChildCount());
        assertEquals(1, logs(14).size());
        assertEquals(2, logs(14).get(0).get("PopupKey"));
        assertEquals(0, logs(15).size());

        // A selfLink opens inside the dialog's own link WebView, which is made visible.
        images.getChildAt(0).performClick();
        ViewGroup linkFrame = view(dialog, "nm_promotion_v2_view_link_webview");
        assertEquals(View.VISIBLE, linkFrame.getVisibility());
        WebView linkWebView = (WebView) linkFrame.getChildAt(0);
        assertEquals("https://self.example/p?r=http://x.example", shadowOf(linkWebView).getLastLoadedUrl());

        // A userIdLink loads in the same link WebView with the signed-in player's ID appended as
        // the userId parameter.
        images.getChildAt(1).performClick();
        assertEquals("https://user.example/p?userId=" + Session.getInstance().getPlayerID(), shadowOf(linkWebView).getLastLoadedUrl());

        // A blankLink is handed to an outside activity instead of the dialog.
        images.getChildAt(2).performClick();
        assertEquals("https://blank.example/p", shadowOf(activity).getNextStartedActivity().getDataString());

        // A run link asks for confirmation in an alert. Its positive button opens the store
        // details page for the package that /gameInfo returned for G123.
        images.getChildAt(3).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());
        // The four taps log ClickLocation 1, 1, 2 and 3, one per link kind in the order tapped.
        assertEquals(Arrays.asList(1, 1, 2, 3), clickLocations());
        // The run link also closes the promotion with CloseLocation 4. It was the last one shown,
        // so the dialog closes.
        assertEquals(4, logs(15).get(0).get("CloseLocation"));
        assertFalse(dialog.isShowing());
    }

    /**
     * Collects the ClickLocation of every event 16 log, in the order the logs were written.
     */
    private static List<Object> clickLocations() {
        List<Object> locations = new ArrayList<>();
        for (Map<String, Object> params : logs(16)) {
            locations.add(params.get("ClickLocation"));
        }
        return locations;
    }

    /**
     * Calls the visible page's WebViewClient directly. True means the client handled the URL
     * itself; false means the WebView would load it.
     */
    private boolean load(PromotionDialog dialog, String url) {
        WebView webView = shownWebView(dialog);
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void sdkDeepLinksOfAPage() throws Exception {
        PromotionDialog dialog = show(web(5, 1, "https://a.example/p"), web(6, 2, "https://b.example/p"));
        WebView webView = shownWebView(dialog);

        // The show action URL-decodes its url parameter and starts an activity with it.
        assertTrue(load(dialog, "nmweb://nmwebview/show?url=https%3A%2F%2Fshow.example%2F"));
        assertEquals("https://show.example/", shadowOf(activity).getNextStartedActivity().getDataString());

        // The purchase intent carries the product code, this promotion's seq (5), the tracking ID
        // of the second click log and the targeting token for seq 5 and product P1.
        assertTrue(load(dialog, "nmweb://nmwebview/purchase?productCode=P1&callback=onBuy"));
        Uri purchase = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("P1", purchase.getQueryParameter("productCode"));
        assertEquals("5", purchase.getQueryParameter("seq"));
        assertEquals(logs(16).get(1).get("TrackingId"), purchase.getQueryParameter("trackingId"));
        assertEquals(Promotion.getInstance().getTargetingToken(5, "P1"), purchase.getQueryParameter("targetingToken"));
        assertEquals("P1", logs(16).get(1).get("ProductId"));
        // The result is passed to the JavaScript callback named in the purchase URL, with product,
        // price and status as quoted arguments.
        dialog.sendPurchaseResult("P1", "1.99", "OK");
        assertEquals("javascript:onBuy('P1', '1.99', 'OK')", shadowOf(webView).getLastLoadedUrl());

        // Without a productCode, an alert is shown and no activity is started.
        assertTrue(load(dialog, "nmweb://nmwebview/purchase?callback=onBuy"));
        assertEquals("The purchase could not be started.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Reward calls the page's callback with no arguments and tells the listener onRewarded.
        assertTrue(load(dialog, "nmweb://nmwebview/reward?callback=onReward"));
        assertEquals("javascript:onReward()", shadowOf(webView).getLastLoadedUrl());
        assertEquals(Arrays.asList("opened", "rewarded"), heard);

        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("code", "CO'DE\"1"));
        // Clipboard text is wrapped in double quotes with its inner double quote escaped, while
        // the single quote is left as it is: CO'DE"1 becomes "CO'DE\"1".
        assertTrue(load(dialog, "nmweb://nmwebview/paste?callback=onPaste"));
        assertEquals("javascript:onPaste(\"CO'DE\\\"1\")", shadowOf(webView).getLastLoadedUrl());
        // A page URL ending in couponInput is also handled, and passes the clipboard to inputApply
        // with the same quoting.
        assertTrue(load(dialog, "https://a.example/couponInput"));
        assertEquals("javascript:inputApply(\"CO'DE\\\"1\")", shadowOf(webView).getLastLoadedUrl());

        Promotion.getInstance().saveSkuList("sku1,sku2");
        // The saved SKU list is written into the page's sessionStorage under SkuList.
        assertTrue(load(dialog, "nmweb://nmwebview/skulist"));
        assertEquals("javascript:(function(){window.sessionStorage.setItem('SkuList','sku1,sku2');})()", shadowOf(webView).getLastLoadedUrl());

        // An nmweb link to any other host is started as an activity with close=true and
        // callback=promotion appended to its query.
        assertTrue(load(dialog, "nmweb://game.example/gift?id=3"));
        assertEquals("nmweb://game.example/gift?id=3&close=true&callback=promotion", shadowOf(activity).getNextStartedActivity().getDataString());
        // Only three of the URLs handled so far log a click, the purchase being the second of
        // them.
        assertEquals(Arrays.asList(2, 5, 4), clickLocations());

        // no game info server: the run offer ends at once and moves on
        assertTrue(load(dialog, "nmweb://nmwebview/run?gamecode=G9"));
        idle();
        // The run offer closes the first promotion with CloseLocation 4, and the second page is
        // shown.
        assertEquals(4, logs(15).get(0).get("CloseLocation"));
        assertEquals("https://b.example/p", shadowOf(shownWebView(dialog)).getLastLoadedUrl());

        // This host is started as an activity and closes the last promotion with CloseLocation 3,
        // which ends the dialog and fires onClosed.
        assertTrue(load(dialog, "nmweb://app.event.manager/open"));
        assertEquals("nmweb://app.event.manager/open", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(3, logs(15).get(1).get("CloseLocation"));
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("opened", "rewarded", "closed"), heard);
    }

    @Test
    public void intentMarketAndKakaoTalkLinksOfAPage() throws Exception {
        // The promotion's adKey of 9 is what the store link below turns into its referrer.
        PromotionDialog dialog = show(web(5, 1, "https://a.example/p", "adKey", "9"));
        WebView webView = shownWebView(dialog);

        // The intent URI is parsed, keeps its package and gets the browsable category before it is
        // started.
        assertTrue(load(dialog, "intent://scan/#Intent;scheme=zxing;package=com.example.scan;end"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.scan", intent.getPackage());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));

        // Store links get referrer=adKey=<adKey> appended, URL-encoded, so "=" becomes %3D.
        assertTrue(load(dialog, "market://details?id=com.example.game"));
        assertEquals("market://details?id=com.example.game&referrer=adKey%3D9", shadowOf(activity).getNextStartedActivity().getDataString());

        assertTrue(load(dialog, "kakaotalk://open"));
        assertEquals("kakaotalk://open", shadowOf(activity).getNextStartedActivity().getDataString());

        // From here, starting an activity that nothing resolves fails as it would on a device.
        shadowOf(activity.getApplication()).checkActivities(true);
        // When the intent cannot start, its browser_fallback_url is decoded and loaded in the page
        // itself.
        assertTrue(load(dialog, "intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=https%3A%2F%2Ffallback.example%2F;end"));
        assertEquals("https://fallback.example/", shadowOf(webView).getLastLoadedUrl());
        // neither the app nor a store app: the store fallbacks fail quietly
        assertTrue(load(dialog, "intent://scan/#Intent;scheme=zxing;package=com.example.scan;end"));
        assertTrue(load(dialog, "kakaotalk://open"));
    }

    @Test
    public void controllerBarFloatingBackAndDimmedLayoutFollowTheConfiguration() throws Exception {
        PromotionViewConfiguration configuration = new PromotionViewConfiguration();
        // Five configuration flags as given; with them, the controller bar and title bar show and
        // forward starts disabled.
        configuration.setControllerBarConfiguration(new PromotionViewConfiguration.ControllerBarConfiguration(true, false, true, true, true));
        configuration.setUseProgressBar(true);
        configuration.setUseTitleBar(true);
        Promotion.getInstance().setConfiguration(configuration);
        PromotionDialog dialog = show(web(1, 1, "https://a.example/p"));
        WebView webView = shownWebView(dialog);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        View back = view(dialog, "nm_promotion_v2_backpressed");
        View refresh = view(dialog, "nm_promotion_v2_refresh");
        View stop = view(dialog, "nm_promotion_v2_stop");
        assertEquals(View.VISIBLE, view(dialog, "nm_promotion_v2_controller").getVisibility());
        assertEquals(View.VISIBLE, view(dialog, "nm_promotion_v2_titlebar").getVisibility());
        assertFalse(view(dialog, "nm_promotion_v2_forward").isEnabled());
        // Without dimming, the dimmed stroke view is not in the layout at all.
        assertNull(view(dialog, "nm_promotion_v2_dimmed_stroke_view"));

        // While a page loads, stop replaces refresh and the progress bar shows; tapping stop swaps
        // refresh back.
        client.onPageStarted(webView, "https://a.example/next", null);
        assertEquals(View.VISIBLE, stop.getVisibility());
        assertEquals(View.GONE, refresh.getVisibility());
        assertEquals(View.VISIBLE, view(dialog, "nm_promotion_v2_progressbar").getVisibility());
        stop.performClick();
        assertEquals(View.VISIBLE, refresh.getVisibility());
        // Loading this URL makes it the page's current URL, which the browser and share buttons
        // use below.
        webView.loadUrl("https://a.example/next");
        shadowOf(webView).setCanGoBack(true);
        // When a finished page can go back, back is enabled and the progress bar hides. The
        // floating back stays hidden because this configuration does not turn it on.
        client.onPageFinished(webView, "https://a.example/next");
        assertTrue(back.isEnabled());
        assertEquals(View.GONE, view(dialog, "nm_promotion_v2_progressbar").getVisibility());
        assertEquals(View.GONE, view(dialog, "nm_promotion_v2_floating_back").getVisibility());

        back.performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        refresh.performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        view(dialog, "nm_promotion_v2_browser").performClick();
        assertEquals("https://a.example/next", shadowOf(activity).getNextStartedActivity().getDataString());
        view(dialog, "nm_promotion_v2_share").performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://a.example/next", share.getStringExtra(Intent.EXTRA_TEXT));
        // Closes this dialog before the second configuration is shown.
        dialog.onBackPressed();

        configuration = new PromotionViewConfiguration();
        configuration.setUseFloatingBackButton(true);
        configuration.setUseDim(true);
        Promotion.getInstance().setConfiguration(configuration);
        dialog = show(web(1, 1, "https://a.example/p"));
        webView = shownWebView(dialog);
        View floatingBack = view(dialog, "nm_promotion_v2_floating_back");
        // With dimming on, the stroke view exists and has a GradientDrawable background; the safe
        // area view is absent from this layout.
        assertTrue(view(dialog, "nm_promotion_v2_dimmed_stroke_view").getBackground() instanceof GradientDrawable);
        assertNull(view(dialog, "nm_promotion_safe_area"));
        assertEquals(View.GONE, view(dialog, "nm_promotion_v2_controller").getVisibility());
        assertEquals(View.GONE, floatingBack.getVisibility());
        shadowOf(webView).setCanGoBack(true);
        // The floating back button appears only once a finished page can go back, and tapping it
        // calls goBack on the page.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://a.example/next");
        assertEquals(View.VISIBLE, floatingBack.getVisibility());
        floatingBack.performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void aRotationKeepsTheActivityAndTheOpenPopupLaysItselfOutAgain() throws Exception {
        PromotionDialog dialog = show(web(1, 1, "https://a.example/p"));
        WebView webView = shownWebView(dialog);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://a.example/p");
        View mainView = view(dialog, "nm_promotion_v2_layout");

        android.content.res.Configuration landscape = new android.content.res.Configuration(activity.getResources().getConfiguration());
        landscape.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // The activity instance survives the change, while the open dialog builds a new main
        // layout in which the down view is visible.
        controller.configurationChange(landscape);
        assertSame(activity, controller.get());
        assertNotSame(mainView, view(dialog, "nm_promotion_v2_layout"));
        assertEquals(View.VISIBLE, view(dialog, "nm_promotion_v2_down").getVisibility());

        // Pausing and resuming the activity is passed on to the page's WebView.
        controller.pause().resume();
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        assertTrue(shadowOf(webView).wasOnResumeCalled());

        // After back closes the dialog, a new promotion can be shown, and the listener hears
        // opened again.
        dialog.onBackPressed();
        dialog = show(web(2, 1, "https://b.example/p"));
        assertTrue(dialog.isShowing());
        assertEquals(Arrays.asList("opened", "closed", "opened"), heard);
    }

    @Test
    public void aPageErrorShowsTheErrorViewWhoseRetryReloads() throws Exception {
        PromotionDialog dialog = show(web(1, 1, "https://a.example/p"), web(2, 2, "https://b.example/p"));
        View errorView = view(dialog, "nm_promotion_v2_view_error_layout");
        // The error view's second child holds the retry message.
        assertEquals("Network error. Tap to retry.", ((TextView) ((ViewGroup) errorView).getChildAt(1)).getText().toString());

        // the preloaded second page fails while the first is shown
        WebView first = shownWebView(dialog);
        ViewGroup layout = view(dialog, "nm_promotion_v2_webview_framelayout");
        // Both pages are loaded when the dialog opens; the one not shown is the second
        // promotion's.
        WebView second = (WebView) (layout.getChildAt(0) == first ? layout.getChildAt(1) : layout.getChildAt(0));
        WebViewClient client = shadowOf(second).getWebViewClient();
        // A load error on the hidden page does not show the error view while the first page is on
        // screen.
        client.onReceivedError(second, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", "https://b.example/p");
        client.onPageFinished(second, "https://b.example/p");
        assertEquals(View.GONE, errorView.getVisibility());

        // Moving to the failed page shows the error view in place of the main layout.
        view(dialog, "nm_promotion_v2_view_close").performClick();
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals(View.GONE, view(dialog, "nm_promotion_v2_layout").getVisibility());

        // Tapping the error view reloads the failed page and logs ClickLocation 6. A clean start
        // and finish afterwards hide the error view and bring back the main layout.
        errorView.performClick();
        assertEquals(1, shadowOf(second).getReloadInvocations());
        assertEquals(Arrays.asList(6), clickLocations());
        client.onPageStarted(second, "https://b.example/p", null);
        client.onPageFinished(second, "https://b.example/p");
        assertEquals(View.GONE, errorView.getVisibility());
        assertEquals(View.VISIBLE, view(dialog, "nm_promotion_v2_layout").getVisibility());
    }

    @Test
    public void showClickAndCloseLogsCarryThePromotionsValues() throws Exception {
        // Priority 0 with adKey and targetGameCode set; the test's own note below calls this a
        // cross promotion, and it gets an extra impression log and network clicks.
        JSONObject promotion = web(77, 0, "https://a.example/p", "todayEnableFlag", "Y", "webViewTypeCd", "3",
                "adKey", "9", "targetGameCode", "OTHER")
                .put("segmentInfo", new JSONObject().put("csId", 5).put("hId", 6).put("sId", 7));
        PromotionDialog dialog = show(promotion);

        Map<String, Object> open = logs(14).get(0);
        assertEquals("KOONGYA", open.get("GameCode"));
        assertEquals(Promotion.MAIN, open.get("Location"));
        assertEquals(77, open.get("PopupKey"));
        // The types matter, because equals compares boxed values: CrossSegmentId is an Integer,
        // while HistoryId and SegmentId are Longs.
        assertEquals(5, open.get("CrossSegmentId"));
        assertEquals(6L, open.get("HistoryId"));
        assertEquals(7L, open.get("SegmentId"));
        // TodayFlag is 1 for todayEnableFlag "Y", and Type 3 comes from the overridden
        // webViewTypeCd.
        assertEquals(1, open.get("TodayFlag"));
        assertEquals(1, open.get("Order"));
        assertEquals(3, open.get("Type"));
        String trackingId = (String) open.get("TrackingId");
        // The tracking ID is 32 uppercase hex characters, and the click and close logs reuse it.
        assertTrue(trackingId.matches("[0-9A-F]{32}"));

        // Neither URL is handled by the client; of the two loads, one click is logged, with
        // ClickLocation 1 and an empty ProductId.
        assertFalse(load(dialog, "https://a.example/p"));
        assertFalse(load(dialog, "https://other.example/x"));
        assertEquals(1, logs(16).size());
        assertEquals(1, logs(16).get(0).get("ClickLocation"));
        assertEquals("", logs(16).get(0).get("ProductId"));
        assertEquals(trackingId, logs(16).get(0).get("TrackingId"));

        view(dialog, "nm_promotion_v2_view_close").performClick();
        Map<String, Object> close = logs(15).get(0);
        assertEquals(1, close.get("CloseLocation"));
        assertEquals(trackingId, close.get("TrackingId"));
        // RemainTime is a Long and never negative.
        assertTrue((Long) close.get("RemainTime") >= 0);

        // a cross promotion (priority 0) sends its impression and an app click per navigation
        Map<String, Object> impression = awaitLog(104, 1);
        assertEquals(9, impression.get("ADKey"));
        assertEquals("OTHER", impression.get("TargetGameCode"));
        // The network clicks arrive asynchronously, so this waits up to 5 s, checking every 20 ms,
        // for two of them.
        long end = System.currentTimeMillis() + 5000;
        while (PromotionNetwork.clicks.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(2, PromotionNetwork.clicks.size());
        assertEquals("OTHER", PromotionNetwork.clicks.get(0).gameCode);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> awaitLog(int category, int event) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (Map<String, Object> log : LogImpl.getInstance().getLogs()) {
                if (Integer.valueOf(category).equals(log.get("category")) && Integer.valueOf(event).equals(log.get("event"))) {
                    return (Map<String, Object>) log.get("params");
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no log " + category + "/" + event);
    }
}
