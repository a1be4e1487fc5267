package com.teltarix.manager;

import android.os.AsyncTask;

/**
 * Runs the SDK's tasks on the shared thread pool, so a task blocked on a result does not hold up
 * the others.
 */
public class AsyncTaskManager {
    public static <T> void execute(AsyncTask<Object, Integer, T> task) {
        // Plain execute() runs tasks one at a time on a serial executor; the pool lets them run
        // side by side.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
