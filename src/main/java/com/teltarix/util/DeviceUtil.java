package com.teltarix.util;

import android.app.Activity;
import android.provider.Settings;

/**
 * Device identifiers the SDK sends with its requests.
 */
public class DeviceUtil {
    /** The advertising id the device's settings hold, null when it has none. */
    public static String getAdvertisingId(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), "advertising_id");
    }
}
