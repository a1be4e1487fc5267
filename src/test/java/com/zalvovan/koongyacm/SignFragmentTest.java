/*
 * Exercises the sign fragment's static engine entry points inside the game harness: session,
 * channel auto sign-in, sign-in, terms pages, push settings, local notifications, logs, web views,
 * promotion dialogs, world and session reset. Each test builds state through the harness helpers
 * (session, signIn, connectKakao) and then reads the engine calls in order with next. It counts
 * calls through NativeRecord to prove a callback was sent exactly once or not at all. Pages are
 * driven by shownWebView, tapLink, closePage and failPage, which act on the web view currently
 * shown.
 */
package com.zalvovan.koongyacm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import com.facebook.FacebookSdk;
import com.teltarix.KGLocalPlayer;
import com.teltarix.KGSessionForCustomUI;
import com.zalvovan.Session;
import com.zalvovan.Util;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.LogImpl;
import com.zalvovan.uiview.v2.Promotion;
import com.zalvovan.uiview.v2.promotion.PromotionDialog;

import enginestub.NativeRecord;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignFragmentTest extends GameHarness {
    /**
     * Tapping this link in any of the web views below makes the fragment send reqVerifyRM to the
     * engine.
     */
    private static final String REWARD = "nmweb://nmwebview/reward";

    @Test
    public void sessionAcksAndChannelAutoSignInReportsThePlayer() throws Exception {
        // Before the harness creates a session, a request with an empty first argument acks false.
        // After session() runs, the last ackSession recorded is true.
        SignFragment.reqSession("", "dev");
        assertEquals(false, next("SignFragment.ackSession").get(0));
        session();
        assertEquals(true, NativeRecord.last("SignFragment.ackSession").args.get(0));

        signIn();
        connectKakao();
        String kakaoId = KGLocalPlayer.getCurrentPlayer().getPlayerId();
        // With a session, a sign-in and a connected channel, one reqSignIn sends three calls in
        // this order: the player id, the game token, then the auto sign-in ack with code 0 and the
        // channel's player id.
        SignFragment.reqSignIn();
        Session session = Session.getInstance();
        assertEquals(session.getPlayerID(), next("SignFragment.setPlayerID").get(0));
        assertEquals(session.getGameToken(), next("SignFragment.setGameToken").get(0));
        assertEquals(Arrays.asList(0, kakaoId), next("SignFragment.ackChannelAutoSignIn"));

        // the Kakao session ended: only the ack, with the failure code and the cleared channel id
        KGSessionForCustomUI.logout(activity, null);
        SignFragment.reqSignIn();
        assertEquals(Arrays.asList(65537, null), next("SignFragment.ackChannelAutoSignIn"));
        // The count stays at the one call from the first sign-in, so the failed channel path does
        // not send the player id again.
        assertEquals(1, NativeRecord.calls("SignFragment.setPlayerID").size());
    }

    @Test
    public void signInAcksTheSessionValues() throws Exception {
        session();
        signIn();
        connectKakao();
        SignFragment.reqSignIn();
        Session session = Session.getInstance();
        // ackSignIn carries eight values in a fixed order: success flag, player id, game token,
        // channel player id, country code, joined country code, time zone and region. Sign-in also
        // leaves FacebookSdk initialized.
        assertEquals(Arrays.asList(true, session.getPlayerID(), session.getGameToken(), KGLocalPlayer.getCurrentPlayer().getPlayerId(),
                session.getCountryCode(), session.getJoinedCountryCode(), Util.getTimeZone(), session.getRegion()), next("SignFragment.ackSignIn"));
        assertTrue(FacebookSdk.isInitialized());

        // With no activity held by ActivityManager, reqSignIn fails and its ack's first value is
        // false.
        ActivityManager.getInstance().setActivity(null);
        SignFragment.reqSignIn();
        assertEquals(false, next("SignFragment.ackSignIn").get(0));
    }

    @Test
    public void termsOfServiceAckTrueOnCloseFalseOnFailure() throws Exception {
        session();
        SignFragment.reqBaseTermsOfService();
        assertEquals("http://localhost/terms/service", shownWebView().getUrl());
        closePage();
        assertEquals(true, next("SignFragment.ackBaseTermsOfService").get(0));

        SignFragment.reqLBTermsOfService();
        assertEquals("http://localhost/terms/location", shownWebView().getUrl());
        // A page that fails to load acks false at once. Closing it afterwards sends no second ack,
        // which the count of one below proves.
        failPage();
        assertEquals(false, next("SignFragment.ackLBTermsOfService").get(0));
        closePage();
        assertEquals(1, NativeRecord.calls("SignFragment.ackLBTermsOfService").size());
    }

    @Test
    public void pushSettingsAndLocalNotifications() throws Exception {
        session();
        // Without a sign-in the request acks false and shows no toast. The fourth argument is the
        // toast text, shown only once a sign-in has happened.
        SignFragment.reqSetPushNotification(true, false, true, "saved");
        assertEquals(false, next("SignFragment.ackSetPushNotification").get(0));
        assertEquals(0, ShadowToast.shownToastCount());

        signIn();
        SignFragment.reqSetPushNotification(true, false, true, "saved");
        assertEquals(true, next("SignFragment.ackSetPushNotification").get(0));
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        SignFragment.reqGetPushNotification();
        // The get ack has four flags: a leading true, then the three values set above in their
        // order.
        assertEquals(Arrays.asList(true, true, false, true), next("SignFragment.ackGetPushNotification"));

        // saveLocalPushSend reverses the argument order and sends the delay first, then the id: id
        // 7 with delay 60 gives [60, 7].
        SignFragment.setLocalPushSend(7, "Your koongya woke up", 60);
        assertEquals(Arrays.asList(60, 7), next("SignFragment.saveLocalPushSend"));
        // An id of 0 makes the fragment pick one itself. The test only requires the picked id to
        // differ from 7.
        SignFragment.setLocalPushSend(0, "Come back", 30);
        int generated = (Integer) next("SignFragment.saveLocalPushSend").get(1);
        assertTrue(generated != 7);
        // Cancelling the picked id and then advancing the main looper 60 seconds leaves one posted
        // notification, id 7, with the text passed for it.
        SignFragment.setLocalPushCancel(generated);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).size());
        assertEquals("Your koongya woke up", shadowOf(shadowOf(manager).getNotification(7)).getContentText());
    }

    @Test
    public void commonLogAndGameLog() throws Exception {
        session();
        SignFragment.reqCommonLog();
        // ackCommonLog carries a JSON string; only its timeZone field is checked against Util.
        JSONObject elements = new JSONObject((String) next("SignFragment.ackCommonLog").get(0));
        assertEquals(Util.getTimeZone(), elements.getString("timeZone"));

        // The arguments are category, event, message and a JSON string of params. The JSON fields
        // are merged into params beside message, and the log is flagged as a game log.
        SignFragment.sendLog(3, 12, "stage clear", "{\"stage\":5,\"rank\":\"A\"}");
        List<Map<String, Object>> logs = LogImpl.getInstance().getLogs();
        assertEquals(1, logs.size());
        assertEquals(Arrays.asList(3, 12, true), Arrays.asList(logs.get(0).get("category"), logs.get(0).get("event"), logs.get(0).get("game")));
        Map<?, ?> params = (Map<?, ?>) logs.get(0).get("params");
        assertEquals(Arrays.asList("stage clear", 5, "A"), Arrays.asList(params.get("message"), params.get("stage"), params.get("rank")));

        // Params that do not parse as JSON drop the log entirely, so the count stays at one.
        SignFragment.sendLog(3, 13, "broken", "{\"stage\":");
        assertEquals(1, LogImpl.getInstance().getLogs().size());
    }

    @Test
    public void webViewsRewardAndClose() throws Exception {
        session();
        Runnable[] views = {SignFragment::showServiceCenter, SignFragment::showNotice, SignFragment::showCafe, SignFragment::showCoupon,
                SignFragment::showTermsOfService, SignFragment::showPrivacyPolicy, SignFragment::showOperationPolicy,
                SignFragment::showProbabilityInfo, SignFragment::showKoongyaTV};
        // Each of the nine views, opened in turn, answers the reward link with reqVerifyRM and is
        // then closed.
        for (Runnable view : views) {
            view.run();
            tapLink(REWARD);
            next("SignFragment.reqVerifyRM");
            closePage();
        }
        // One KoongyaTV close ack after nine closes shows that only the KoongyaTV view acks its
        // close.
        next("SignFragment.ackKoongyaTVClose");
        assertEquals(1, NativeRecord.calls("SignFragment.ackKoongyaTVClose").size());

        SignFragment.showGameReview();
        assertEquals("http://localhost/review", shownWebView().getUrl());
        tapLink(REWARD);
        next("SignFragment.reqVerifyRM");
        List<NativeRecord.Call> calls = NativeRecord.calls();
        // ackGameReview[true] is the second-last call, so the review page acks the reward tap just
        // before reqVerifyRM is sent.
        assertEquals("SignFragment.ackGameReview[true]", calls.get(calls.size() - 2).toString());

        // A generic web view reports its number through reqShowWebView when it is closed, here
        // after a link tap.
        SignFragment.showWebView("https://example.org/event", 4);
        tapLink("https://example.org/next");
        closePage();
        assertEquals(Collections.singletonList(4), next("SignFragment.reqShowWebView"));
        SignFragment.showWebView("", 5);
        SignFragment.showWebView("https://example.org/down", 6);
        failPage();
        // Neither the empty url (5) nor the page that failed (6) adds a reqShowWebView call.
        assertEquals(1, NativeRecord.calls("SignFragment.reqShowWebView").size());
        // Ten reward requests: nine from the loop and one from the review page.
        assertEquals(10, NativeRecord.calls("SignFragment.reqVerifyRM").size());
    }

    @Test
    public void promotionViewsOpenPromotionDialog() throws Exception {
        session();
        Runnable[] views = {SignFragment::showPromotionMain, SignFragment::showPromotionEvent, SignFragment::showPromotionEtc, SignFragment::showPromotionYouTube};
        // Each view is paired by index with the location whose promotions are set before it runs;
        // the last view uses 200 as given.
        int[] locations = {Promotion.MAIN, Promotion.EVENT, Promotion.ETC, 200};
        for (int i = 0; i < views.length; i++) {
            // One promotion per location, with seq i + 1 and its own fileUrl, is enough for the
            // view to open a PromotionDialog. The back press closes the dialog before the next
            // view runs.
            Promotion.getInstance().setPromotions(locations[i], Collections.singletonList(new JSONObject()
                    .put("seq", i + 1).put("priority", 1).put("fileUrl", "https://cdn.example/p" + i + ".html").put("webViewTypeCd", "1")));
            views[i].run();
            idle();
            PromotionDialog dialog = (PromotionDialog) ShadowDialog.getLatestDialog();
            assertTrue("view " + i, dialog.isShowing());
            dialog.onBackPressed();
            idle();
        }
    }

    @Test
    public void worldAndResetSession() throws Exception {
        session();
        signIn();
        SignFragment fragment = SignFragment.getInstance(activity);
        // setWorld and removeWorld on the fragment write through to SessionImpl's world, and each
        // sends a platform log: event 20, then event 21.
        fragment.setWorld("w7");
        assertEquals("w7", com.zalvovan.core.SessionImpl.getInstance().getWorld());
        fragment.removeWorld();
        assertNull(com.zalvovan.core.SessionImpl.getInstance().getWorld());
        List<Map<String, Object>> logs = LogImpl.getInstance().getLogs();
        assertEquals(Arrays.asList(20, 21), Arrays.asList(logs.get(logs.size() - 2).get("event"), logs.get(logs.size() - 1).get("event")));

        // The reset is only visible after the main looper runs, so idle() must come before the
        // null checks on player id and game token.
        SignFragment.reqResetSession();
        idle();
        assertNull(SignFragment.getPlayerID());
        assertNull(SignFragment.getGameToken());
    }
}
