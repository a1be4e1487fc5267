// Stand-in for the publisher SDK's UI service entry (UIView.show): it routes a location to the view
// that serves it and tells the listener what became of it. The promotion locations go to the
// promotion service stand-in (Promotion), which opens PromotionDialog.
package com.zalvovan;

import com.zalvovan.uiview.v2.Promotion;

public class UIView {

    /** What became of a shown view; every callback may come on the UI thread. */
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

        // the other locations (terms of service, notice, customer support, coupon, game review) go here

        if (null != listener) {
            listener.onFailed();
        }
    }
}
