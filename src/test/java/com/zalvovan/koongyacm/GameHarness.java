/*
 * Base class for game tests. Before each test it starts AppActivity as the game does, signs out of
 * the KG session and Google games, resets KGPlayer, the Kakao profile and message classes, the
 * Session and the promotion flag, then idles and clears the logs and NativeRecord, so each test
 * sees only its own calls. Subclasses drive the req* methods of SignFragment and KakaoFragment and
 * read the acks through next(). The web-view helpers act on the dialog shown last to imitate a
 * link tap, a failed load or closing the page.
 */
package com.zalvovan.koongyacm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.internal.FacebookInitProvider;
import com.teltarix.KGGoogleGames;
import com.teltarix.KGKakaoProfile;
import com.teltarix.KGKakaoTalkMessage;
import com.teltarix.KGPlayer;
import com.teltarix.KGSessionForCustomUI;
import com.zalvovan.Session;
import com.zalvovan.core.LogImpl;
import com.zalvovan.uiview.v2.Promotion;

import enginestub.NativeRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Starts AppActivity as the game does, with the sign-in and social stand-ins emptied. */
public abstract class GameHarness {
    protected AppActivity activity;
    /**
     * Counts, per ack name, how many calls next() has already returned. JUnit 4 creates a new test
     * instance for each test, so the counts start empty each time.
     */
    private final Map<String, Integer> seen = new HashMap<>();

    @Before
    public void startGame() {
        // The Facebook init provider is registered under the app's authority before the activity
        // is built.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.zalvovan.koongyacm.FacebookInitProvider");
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        KGSessionForCustomUI.logout(activity, null);
        KGGoogleGames.logout(null);
        KGPlayer.reset();
        KGKakaoProfile.reset();
        KGKakaoTalkMessage.reset();
        Session.getInstance().resetSession();
        Promotion.getInstance().setIsCalledPromotion(false);
        // Idling before the clears lets work posted during startup and the resets finish first, so
        // its logs and native calls are not left for the test.
        idle();
        LogImpl.getInstance().clearLogs();
        NativeRecord.clear();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the UI thread until the native side got its next call of that name; answers its arguments. */
    protected List<Object> next(String name) throws InterruptedException {
        // merge stores the new count and this subtracts one: the first call for a name yields
        // index 0 and the second yields index 1, so repeated acks are consumed in order.
        int index = seen.merge(name, 1, Integer::sum) - 1;
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s; on timeout the assertion fails with "no " and the name.
        while (NativeRecord.calls(name).size() <= index && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(5);
        }
        assertTrue("no " + name, NativeRecord.calls(name).size() > index);
        return NativeRecord.calls(name).get(index).args;
    }

    protected void session() throws InterruptedException {
        SignFragment.reqSession("GAME01", "dev");
        next("SignFragment.ackSession");
    }

    protected void signIn() throws InterruptedException {
        SignFragment.reqSignIn();
        next("SignFragment.ackSignIn");
    }

    /** Connects the signed-in player to Kakao through a Kakao login. */
    protected List<Object> connectKakao() throws InterruptedException {
        KakaoFragment.reqConnect();
        return next("KakaoFragment.ackConnect");
    }

    /** The web view of the dialog shown last. */
    protected static WebView shownWebView() {
        return findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        // Searches depth-first in child order and returns the first WebView; for a view that is
        // not a ViewGroup the loop does not run.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The shown page follows a link, as a tap on it would. */
    protected static void tapLink(String url) {
        WebView view = shownWebView();
        // Calls the installed client's shouldOverrideUrlLoading directly and ignores its return
        // value; nothing idles here, so posted work runs at the caller's next idle().
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(url));
    }

    /** The shown page fails to load. */
    protected static void failPage() {
        WebView view = shownWebView();
        // Reports ERROR_HOST_LOOKUP for the page's current URL as a main-frame request, then runs
        // what the client posted.
        shadowOf(view).getWebViewClient().onReceivedError(view, request(view.getUrl()), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "host lookup";
            }
        });
        idle();
    }

    protected static void closePage() {
        // Assumes the dialog shown last is the page being closed.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
    }

    private static WebResourceRequest request(String url) {
        // Only the URL varies: every request is a main-frame GET with a gesture, no redirect and
        // no headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }
}
