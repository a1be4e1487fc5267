package com.teltarix.util;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Device identifiers the SDK sends with its requests.
 */
public class DeviceUtil {
    /** The advertising id from Google Play services; a RuntimeException when it cannot be had. */
    public static String getAdvertisingId(Activity activity) {
        try {
            // Called on the main thread this throws IllegalStateException, which is rethrown
            // wrapped like any other failure.
            return AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
