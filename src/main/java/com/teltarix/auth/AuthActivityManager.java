/*
 * A process-wide registry that ties each lock to an integer id, its pending action and the
 * activity showing it, with a separate list of result listeners. All of it is guarded by the
 * instance monitor. KGAuthActivity.start calls putAction and puts the id in its intent. onCreate
 * then reads the lock, takes the action once and records itself with setActivity. finishActivity
 * drops the entry and closes that activity.
 */
package com.teltarix.auth;

import android.app.Activity;

import com.teltarix.KGAuthActivity;
import com.teltarix.util.MutexLock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the KGAuthActivity started for each lock, the action it is to run, and the listeners its
 * activity results go to.
 */
public class AuthActivityManager {
    private static final AuthActivityManager INSTANCE = new AuthActivityManager();

    private final List<KGAuthActivity.KGActivityResultListener> resultListeners = new ArrayList<>();
    /**
     * Entries are keyed by the id from putAction and stay until finishActivity removes one by its
     * lock.
     */
    private final Map<Integer, Started> started = new HashMap<>();
    /**
     * Ids start at 1, so the 0 that KGAuthActivity reads from an intent without an id matches no
     * entry.
     */
    private int nextId = 1;

    private static class Started {
        final MutexLock<?> lock;
        KGAuthActivity.KGActivityAction action;
        Activity activity;

        Started(MutexLock<?> lock, KGAuthActivity.KGActivityAction action) {
            this.lock = lock;
            this.action = action;
        }
    }

    public static AuthActivityManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addResultListener(KGAuthActivity.KGActivityResultListener listener) {
        resultListeners.add(listener);
    }

    public synchronized void removeResultListener(KGAuthActivity.KGActivityResultListener listener) {
        resultListeners.remove(listener);
    }

    public synchronized List<KGAuthActivity.KGActivityResultListener> getResultListeners() {
        // Returns a copy, so callers can loop over it while listeners add or remove themselves
        // without a ConcurrentModificationException.
        return new ArrayList<>(resultListeners);
    }

    /** Finishes the activity started for this lock. */
    public void finishActivity(MutexLock<?> lock) {
        final Activity activity;
        synchronized (this) {
            Started entry = remove(lock);
            activity = entry != null ? entry.activity : null;
        }
        // The entry is removed under the monitor, but finish runs outside it, on the activity's UI
        // thread.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }

    public synchronized int putAction(MutexLock<?> lock, KGAuthActivity.KGActivityAction action) {
        int id = nextId++;
        started.put(id, new Started(lock, action));
        return id;
    }

    public synchronized MutexLock<?> getLock(int id) {
        Started entry = started.get(id);
        return entry != null ? entry.lock : null;
    }

    public synchronized KGAuthActivity.KGActivityAction takeAction(int id) {
        Started entry = started.get(id);
        if (entry == null) {
            return null;
        }
        KGAuthActivity.KGActivityAction action = entry.action;
        // Clearing the action means a later onCreate with the same id, such as after re-creation,
        // gets null and does not run it again.
        entry.action = null;
        return action;
    }

    public synchronized void setActivity(MutexLock<?> lock, Activity activity) {
        // Every entry holding this lock gets the activity, since the same lock may have been
        // passed to putAction more than once.
        for (Started entry : started.values()) {
            if (entry.lock == lock) {
                entry.activity = activity;
            }
        }
    }

    public synchronized void removeActivity(MutexLock<?> lock, Activity activity) {
        for (Started entry : started.values()) {
            // The link is cleared only while this same activity is still recorded, so destroying
            // an older instance leaves a newer one's link in place.
            if (entry.lock == lock && entry.activity == activity) {
                entry.activity = null;
            }
        }
    }

    private Started remove(MutexLock<?> lock) {
        // Only the first entry matching the lock by identity is removed; when there are several,
        // HashMap iteration order decides which.
        for (Iterator<Started> it = started.values().iterator(); it.hasNext(); ) {
            Started entry = it.next();
            if (entry.lock == lock) {
                it.remove();
                return entry;
            }
        }
        return null;
    }
}
