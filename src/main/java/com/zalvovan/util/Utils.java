package com.zalvovan.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zalvovan.Log;

public class Utils {
    private static final String TAG = "Utils";

    /** The advertising id fetched last; null until a fetch has ended. */
    private static volatile String advertisingId = null;

    public interface AdvertisingIdCallback {
        void onReceived(String advertisingId);
    }

    public static boolean containsClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** A string meta-data value of the application in the manifest, or null. */
    public static String getMetaDataString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Answers the cached id at once. With a callback it also fetches the id from Google Play
     * services off the calling thread, caches it and hands it to the callback on that thread
     * (null when it could not be had).
     */
    public static String getAdvertisingId(final Context context, final AdvertisingIdCallback callback) {
        if (callback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String id = null;
                    try {
                        id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                        advertisingId = id;
                    } catch (Exception e) {
                        Log.w(TAG, "advertising id not available: " + e);
                    }
                    callback.onReceived(id);
                }
            }).start();
        }
        return advertisingId;
    }
}
