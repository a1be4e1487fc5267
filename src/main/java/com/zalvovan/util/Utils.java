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

    // ---- used by the promotion dialog ----

    /** The id of the app's resource of that type and name, or 0 when there is none. */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getViewId(Context context, String name) {
        return getResourceId(context, "id", name);
    }

    public static int getStringId(Context context, String name) {
        return getResourceId(context, "string", name);
    }

    public static int dpToPixel(float dp, Context context) {
        return (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** The clipboard's text, or null when it holds none. */
    public static String getClipData(Context context) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() == 0) {
            return null;
        }
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
        return text == null ? null : text.toString();
    }

    /** Whether the app's files folder holds a file of that name. */
    public static boolean isExistFile(Context context, String name) {
        return new java.io.File(context.getFilesDir(), name).exists();
    }
}
