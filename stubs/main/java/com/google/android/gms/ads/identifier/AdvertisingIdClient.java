// Stand-in for Google Play services' advertising-id service (play-services-ads-identifier, not
// served here): the device's advertising id, generated on the first request and kept for the run.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
    private static String deviceAdvertisingId = null;

    public static synchronized Info getAdvertisingIdInfo(Context context) {
        if (deviceAdvertisingId == null) {
            deviceAdvertisingId = UUID.randomUUID().toString();
        }
        return new Info(deviceAdvertisingId);
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
