package com.zalvovan.analytics;

import android.net.Uri;

/**
 * The install referral of a cross promotion: the campaign's ad key, carried to the promoted game
 * in the link's "referrer" parameter.
 */
public class ReferralReceiver {
    public static String makeReferralUrl(String url, int adKey) {
        // The value is encoded and existing query parameters stay: adKey 5 gives
        // "referrer=adKey%3D5".
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("referrer", "adKey=" + adKey)
                .build().toString();
    }
}
