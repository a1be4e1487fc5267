package com.teltarix.util;

import android.app.Activity;
import android.os.Process;

/**
 * Ends the app: finishes its activities and its process.
 */
public class AppUtil {
    public static void terminateApp(Activity activity) {
        activity.finishAffinity();
        // The process is killed right after finishAffinity, so the activities' onDestroy may never
        // run.
        Process.killProcess(Process.myPid());
    }
}
