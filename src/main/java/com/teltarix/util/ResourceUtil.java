/*
 * Inflates with no parent, so the layout's root loses its XML layout params.
 */
package com.teltarix.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Inflates the SDK's layouts.
 */
public class ResourceUtil {
    public static View getLayout(Activity activity, int layoutId) {
        return LayoutInflater.from(activity).inflate(layoutId, null);
    }
}
