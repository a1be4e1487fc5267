package com.teltarix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltarix.auth.AuthActivityManager;
import com.teltarix.util.MutexLock;

/**
 * An activity the SDK starts to run an action that needs an activity of its own (such as a payment
 * window started for a result). It runs the action once shown and hands its activity results to
 * the listeners registered with AuthActivityManager.
 */
public class KGAuthActivity extends Activity {
    private static final String TAG = "KGAuthActivity";
    private static final String EXTRA_LOCK_ID = "com.teltarix.KGAuthActivity.lockId";

    public interface KGActivityAction {
        void onActivityAction(Activity activity);
    }

    /**
     * Every registered listener hears the results and the destruction of every KGAuthActivity,
     * whichever lock started it.
     */
    public interface KGActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onDestroy();
    }

    private KGActivityAction action;
    private MutexLock<?> lock;

    /** Starts the activity for this lock; it runs the action once shown. */
    public static void start(final Activity activity, KGActivityAction action, MutexLock<?> lock) {
        // The action is stored under a fresh id before the activity starts, so the intent carries
        // only an int and the new activity fetches the action from the manager.
        final int lockId = AuthActivityManager.getInstance().putAction(lock, action);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, KGAuthActivity.class);
                intent.putExtra(EXTRA_LOCK_ID, lockId);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, and putAction ids start at 1, so lock and action then stay
        // null and nothing runs.
        int lockId = getIntent().getIntExtra(EXTRA_LOCK_ID, 0);
        lock = AuthActivityManager.getInstance().getLock(lockId);
        // takeAction clears the stored action, so an activity recreated from the same intent gets
        // null and does not run it again.
        action = AuthActivityManager.getInstance().takeAction(lockId);
        if (lock != null) {
            AuthActivityManager.getInstance().setActivity(lock, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (action != null) {
            // The field is cleared before running, so a later onResume (for example when the
            // action's own window returns) does not run the action twice.
            KGActivityAction runAction = action;
            action = null;
            Logger.d(TAG, "onActivityAction");
            runAction.onActivityAction(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getResultListeners returns a copy, so a listener may remove itself while it is being
        // called.
        for (KGActivityResultListener listener : AuthActivityManager.getInstance().getResultListeners()) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        for (KGActivityResultListener listener : AuthActivityManager.getInstance().getResultListeners()) {
            listener.onDestroy();
        }
        if (lock != null) {
            // removeActivity clears the entry only if it still points at this instance, so a newer
            // activity for the same lock stays registered.
            AuthActivityManager.getInstance().removeActivity(lock, this);
        }
        super.onDestroy();
    }
}
