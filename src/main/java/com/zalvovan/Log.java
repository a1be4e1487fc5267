package com.zalvovan;

/**
 * The SDK's log over android.util.Log; a null message is logged as "null".
 */
public class Log {
    public static void d(String tag, String message) {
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
}
