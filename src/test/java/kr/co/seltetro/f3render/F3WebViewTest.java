/*
 * Tests F3WebView, a shared object that keeps WebViews in m_MapWebCtrl by integer key and shows
 * them inside mWebLayout. Its create, layout, URL, navigation and remove calls are posted to the
 * main looper, so each check follows an idle. The second test calls its WebViewClient directly to
 * check how each URL scheme is handled.
 */
package kr.co.seltetro.f3render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class F3WebViewTest {
    private F3RenderActivity activity;
    private F3WebView web;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(F3RenderActivity.class).setup().get();
        web = F3WebView.sharedInstance();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webViewsAreCreatedLaidOutLoadedNavigatedAndRemoved() {
        int key = web.create();
        idle();
        WebView view = web.m_MapWebCtrl.get(key);
        assertEquals(web.mWebLayout, view.getParent());
        // New views get a white background unless the transparent default is set.
        assertEquals(Color.WHITE, shadowOf(view).getBackgroundColor());

        // updateLayout(x, y, width, height, key) becomes the left and top margins and the size of
        // the view.
        web.updateLayout(10, 20, 300, 200, key);
        web.updateURL("https://example.com/notice", key);
        idle();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals("10 20 300 200", params.leftMargin + " " + params.topMargin + " " + params.width + " " + params.height);
        assertEquals("https://example.com/notice", shadowOf(view).getLastLoadedUrl());
        // The shadow's history gets two entries, so back moves to news and forward returns to
        // notice.
        shadowOf(view).pushEntryToHistory("https://example.com/news");
        shadowOf(view).pushEntryToHistory("https://example.com/notice");
        web.touchBackwardButton(key);
        idle();
        assertEquals("https://example.com/news", view.getUrl());
        web.touchForwardButton(key);
        idle();
        assertEquals("https://example.com/notice", view.getUrl());

        web.remove(key);
        web.setDefaultBackgroundTransparent(true);
        idle();
        assertNull(view.getParent());
        assertTrue(shadowOf(view).wasDestroyCalled());
        // The key freed by remove is handed out again by the next create.
        assertEquals(key, web.create());
        idle();
        // The transparent default applies to views created after it is set.
        assertEquals(Color.TRANSPARENT, shadowOf(web.m_MapWebCtrl.get(key)).getBackgroundColor());
        // Removes the view and restores the default so the shared instance is left as the test
        // found it.
        web.remove(key);
        web.setDefaultBackgroundTransparent(false);
        idle();
    }

    @Test
    public void linksLoadInPlaceCopyOrOpenOutside() {
        WebView view = new WebView(activity);
        // Ordinary web links return false and load inside the WebView.
        assertFalse(web.mWebViewClient.shouldOverrideUrlLoading(view, "https://example.com/next"));
        assertTrue(web.mWebViewClient.shouldOverrideUrlLoading(view, "GIFT2024://copy"));
        // For this scheme the text before "://" is copied to the clipboard, and the page does not
        // load.
        assertEquals("GIFT2024", F3PlatformUtil.getClipboardString());
        // Other schemes open as an ACTION_VIEW intent with the full URL.
        assertTrue(web.mWebViewClient.shouldOverrideUrlLoading(view, "market://details?id=x"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=x", intent.getDataString());
        // With no app installed for the scheme, the link opens nothing and the page stays.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(web.mWebViewClient.shouldOverrideUrlLoading(view, "market://details?id=x"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
