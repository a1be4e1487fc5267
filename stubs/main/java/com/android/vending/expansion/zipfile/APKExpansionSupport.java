// Stand-in for the APK expansion zip library (not served by any registry): finds the app's
// main and patch .obb files the way Google Play stores them.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class APKExpansionSupport {
    public static String[] getAPKExpansionFiles(Context ctx) {
        String packageName = ctx.getPackageName();
        int version;
        try {
            version = ctx.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return new String[0];
        }
        // Unlike the library, this does not check that external storage is mounted.
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        ArrayList<String> found = new ArrayList<>();
        for (String kind : new String[] {"main", "patch"}) {
            File obb = new File(obbDir, kind + "." + version + "." + packageName + ".obb");
            if (obb.isFile()) {
                found.add(obb.getPath());
            }
        }
        return found.toArray(new String[0]);
    }
}
