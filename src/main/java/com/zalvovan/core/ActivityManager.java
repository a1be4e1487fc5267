package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;

/**
 * The activity the SDK works with (set by Session.createSession) and its application context,
 * which stays after the activity is taken away.
 */
public class ActivityManager {
    private static final ActivityManager instance = new ActivityManager();

    private Activity activity;
    private Context applicationContext;

    public static ActivityManager getInstance() {
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        // Passing null clears the activity but keeps the last application context.
        if (activity != null) {
            applicationContext = activity.getApplicationContext();
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
