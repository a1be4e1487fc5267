/*
 * Checks that notice codes 1 and 2 and Coupon.COUPON open the intro notice, the in-game notice and
 * the coupon page under the harness's local base address. It also checks that UrlLink hands a link
 * to the system as an ACTION_VIEW intent.
 */
package com.zalvovan.koongyacm.WebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalvovan.koongyacm.GameHarness;
import com.zalvovan.uiview.Coupon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NMUIViewTest extends GameHarness {
    @Test
    public void noticeCodesMapToLocations() throws Exception {
        session();
        NMUIView.showNoticeView(1);
        assertEquals("http://localhost/notice/intro", shownWebView().getUrl());
        closePage();
        NMUIView.showNoticeView(2);
        assertEquals("http://localhost/notice/ingame", shownWebView().getUrl());
        closePage();
        NMUIView.showNoticeView(Coupon.COUPON);
        assertEquals("http://localhost/coupon", shownWebView().getUrl());
    }

    @Test
    public void urlLinkStartsActionView() {
        NMUIView.UrlLink("https://cafe.example/koongya");
        // The link is passed unchanged as the intent's data string.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://cafe.example/koongya", intent.getDataString());
    }
}
