/*
 * Static passthroughs to android.util.Log at debug, info and error levels; each method forwards
 * the tag, message and any throwable unchanged.
 */
package com.teltarix;

import android.util.Log;

/**
 * The KG SDK's log lines, written to android.util.Log.
 */
public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
