package com.teltarix.promotion;

import android.app.Activity;

import com.teltarix.R;

/**
 * Messages for the promotion popups.
 */
public class StartingPromotionManager {
    /** The message shown when applying a promotion failed with this code. */
    public static String getErrorMessage(Activity activity, int code) {
        // The code is passed as the format argument of the string resource.
        return activity.getString(R.string.zinny_sdk_promotion_error, code);
    }
}
