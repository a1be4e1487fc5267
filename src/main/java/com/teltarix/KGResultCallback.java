package com.teltarix;

/**
 * Receives the result of an asynchronous KG SDK call.
 */
public interface KGResultCallback<T> {
    /**
     * When delivered through KGResultUtil.callbackOnUiThread, this runs on the main thread.
     */
    void onResult(KGResult<T> result);
}
