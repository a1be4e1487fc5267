package com.zalvovan;

import com.zalvovan.core.LogImpl;

import java.util.Map;

/**
 * The SDK's log over android.util.Log; a null message is logged as "null".
 */
public class Log {
    public static void d(String tag, String message) {
        // String.valueOf keeps a null message from reaching android.util.Log, which fails on null.
        android.util.Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, String.valueOf(message));
    }

    public static void v(String tag, String message) {
        android.util.Log.v(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
    }

    /** A log of the game's own: its index, code, message and extra values go to the log server. */
    public static void sendGameLog(int index, int code, String message, Map<String, Object> extras) {
        LogImpl.getInstance().sendGameLog(index, code, message, extras);
    }
}
