/*
 * Asks the package manager whether named activity classes in this app's package are declared, and
 * logs an error for the first one that is not.
 */
package com.teltarix.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.teltarix.Logger;

import java.util.List;

/**
 * Checks that activities the SDK starts are declared in the app's manifest.
 */
public class AndroidManifestUtil {
    private static final String TAG = "AndroidManifestUtil";

    public static boolean checkActivity(Activity activity, String className) {
        try {
            // Only the lookup matters; the returned ActivityInfo is discarded, and
            // NameNotFoundException means the class is undeclared.
            activity.getPackageManager().getActivityInfo(new ComponentName(activity, className), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "Activity is not declared in AndroidManifest.xml: " + className);
            return false;
        }
    }

    public static boolean checkActivities(Activity activity, List<String> classNames) {
        // Stops at the first missing class, so later ones are neither checked nor logged; an empty
        // list gives true.
        for (String className : classNames) {
            if (!checkActivity(activity, className)) {
                return false;
            }
        }
        return true;
    }
}
