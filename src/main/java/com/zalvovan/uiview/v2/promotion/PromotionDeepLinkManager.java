package com.zalvovan.uiview.v2.promotion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;

/**
 * The SDK's deep links: links of its own scheme that a promotion page sends to the game, and the
 * links it hands to other apps.
 */
public class PromotionDeepLinkManager {
    private static final String TAG = PromotionDeepLinkManager.class.getName();

    private static final String SCHEME = "nmweb";
    private static final String PURCHASE_HOST = "purchase";

    public static String getScheme() {
        return SCHEME;
    }

    static Uri getPurchaseUri(String trackingId, String productId, int seq, String targetingToken) {
        Uri.Builder builder = new Uri.Builder()
                .scheme(SCHEME)
                .authority(PURCHASE_HOST)
                .appendQueryParameter("productCode", productId)
                .appendQueryParameter("seq", String.valueOf(seq))
                .appendQueryParameter("trackingId", trackingId);
        // A null or empty token leaves the parameter out.
        if (!TextUtils.isEmpty(targetingToken)) {
            builder.appendQueryParameter("targetingToken", targetingToken);
        }
        return builder.build();
    }

    /**
     * Marks the link so that its receiver closes the promotion.
     */
    static Uri appendClose(String url) {
        // The existing query is kept and the parameter is added even when it is already there. For
        // example, x=1 becomes x=1&close=true.
        return Uri.parse(url).buildUpon().appendQueryParameter("close", "true").build();
    }

    static Uri appendCallback(String url, String callback) {
        return Uri.parse(url).buildUpon().appendQueryParameter("callback", callback).build();
    }

    /**
     * Starts the activity that handles the link: the game for the SDK's scheme, another app for
     * the rest. Returns false when nothing handles it.
     */
    static boolean startDeepLink(Uri uri) {
        Log.d(TAG, "startDeepLink " + uri);

        Activity activity = ActivityManager.getInstance().getActivity();
        // With no current activity, the application context is used, and it needs NEW_TASK to
        // start an activity.
        Context context = (null != activity) ? activity : ActivityManager.getInstance().getApplicationContext();

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (null == activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity for " + uri);
            return false;
        }
    }
}
