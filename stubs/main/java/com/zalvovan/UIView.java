// Stand-in for the publisher SDK's UI service entry (UIView.show): it routes a location to the view
// that serves it and tells the listener what became of it. The promotion locations go to the
// promotion service stand-in (Promotion), which opens PromotionDialog.
package com.zalvovan;

import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.CommonWebView;
import com.zalvovan.uiview.Coupon;
import com.zalvovan.uiview.CustomerSupport;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.Notice;
import com.zalvovan.uiview.TermsOfService;
import com.zalvovan.uiview.v2.Promotion;

public class UIView {

    /** What became of a shown view. */
    public interface UIViewListener {
        void onOpened();

        void onClosed();

        void onRewarded();

        void onFailed();
    }

    public static void show(int location, UIViewListener listener) {
        if (Promotion.isPromotionLocation(location)) {
            Promotion.getInstance().show(location, listener);
            return;
        }

        String page = pageUrl(location);
        if (page != null) {
            CommonWebView.show(page, listener);
            return;
        }

        if (null != listener) {
            listener.onFailed();
        }
    }

    // ---- the page locations, each a page of the SDK's web service opened through CommonWebView ----

    /** The page URL of a page location, or null for another location. */
    private static String pageUrl(int location) {
        String key = location == TermsOfService.TERMS_OF_SERVICE ? "termsOfServiceUrl"
                : location == TermsOfService.LOCATION_INFO ? "locationInfoUrl"
                : location == CustomerSupport.HOME ? "customerSupportUrl"
                : location == Notice.INTRO ? "noticeIntroUrl"
                : location == Notice.INGAME ? "noticeIngameUrl"
                : location == Coupon.COUPON ? "couponUrl"
                : location == GameReview.GAME_REVIEW ? "gameReviewUrl" : null;
        return key == null ? null : SessionImpl.getInstance().getUrl(key);
    }
}
