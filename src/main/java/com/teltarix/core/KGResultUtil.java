package com.teltarix.core;

import android.os.Handler;
import android.os.Looper;

import com.teltarix.KGResult;
import com.teltarix.KGResultCallback;
import com.teltarix.Logger;

/**
 * Result helpers: the API-call log and delivering a result on the UI thread.
 */
public class KGResultUtil {
    private static final String TAG = "KGResultUtil";

    /** Logs an API call with its result and how long it took. */
    public static void writeClientApiCall(String apiName, KGResult<?> result, long durationMs) {
        // A null result is logged as "no result" rather than failing.
        Logger.i(TAG, "clientApiCall: " + apiName + " " + (result != null ? result.getCode() : "no result") + " " + durationMs + "ms");
    }

    public static <T> void callbackOnUiThread(final KGResult<T> result, final KGResultCallback<T> callback) {
        // On the main thread the callback runs before this method returns; from any other thread
        // it is posted and runs later. The callback must not be null.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onResult(result);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        }
    }
}
