/*
 * Shows one Android progress-bar notification per request code while native code reports progress,
 * and clears it when that work ends or the user dismisses it. A singleton is set up through
 * chained setters, then init starts and binds ProgressService. generateProgress hands each request
 * to an AsyncTask, which waits for the bound service, registers a delete receiver, has the service
 * build the notification and starts a ProgressThread that polls native code every 60 ms and posts
 * changed values. The thread and receiver maps, keyed by request code, are shared between callers
 * and tasks and are torn down by removeProgress, terminateService and onDestroy.
 */
package kr.co.seltetro.notification.progress;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class LocalNotificationProgress {
    private static LocalNotificationProgress mInstance          = null;
    private        Context                   mContext           = null;
    private        GLSurfaceView             mGLSurfaceView     = null;
    private        boolean                   mIsInitialize      = false;
    private        int                       mIcon              = 0;
    private        Class<?>                  mIntentClass       = null;
    private        Bitmap                    mLargeIconBitmap   = null;
    private        Icon                      mLargeIconIcon     = null;
    private final  String                    DELETE_BROADCAST_NAME = "LocalNotificationProgressDelete";
    /**
     * One dismiss receiver per request code, added in setNotificationProgressBroadcastReceiver and
     * unregistered when that progress or the whole service is removed.
     */
    private        HashMap<Integer, BroadcastReceiver> mBroadcastReceiverMap = new HashMap();
    /**
     * Polling threads per request code; an entry here makes generateProgress and the task ignore a
     * repeated request code.
     */
    private        HashMap<Integer, Thread>            mProgressThreadMap    = new HashMap();
    /**
     * Volatile because the AsyncTask's background thread spins on this field while
     * onServiceConnected, delivered on the main thread, assigns it.
     */
    private volatile ProgressService                   mBoundService         = null;

    public static void JniInitialize() {
        LocalNotificationProgress.getInstance().init();
    }

    /**
     * Static entry points that forward to the singleton, so callers need no instance.
     */
    public static void JniGenerateProgress(int requestCode, String message, boolean isOnGoingEvent, String channelId) {
        LocalNotificationProgress.getInstance().generateProgress(requestCode, message, isOnGoingEvent, channelId);
    }

    /**
     * Without a channel argument the id "default" is used, which on Android O and above also
     * becomes the channel's visible name.
     */
    public static void JniGenerateProgress(int requestCode, String message, boolean isOnGoingEvent) {
        String channelID = "default";
        LocalNotificationProgress.getInstance().generateProgress(requestCode, message, isOnGoingEvent, channelID);
    }

    public static void JniRemoveProgress(int requestCode) {
        LocalNotificationProgress.getInstance().removeProgress(requestCode);
    }

    public static void JniTerminateService() {
        LocalNotificationProgress.getInstance().terminateService();
    }

    private LocalNotificationProgress() { }

    /**
     * A second connection is ignored while a service is held; the first one stores the service and
     * calls its init with the delete-broadcast prefix, which also cancels all notifications
     * already shown.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (mBoundService != null)
                return;

            mBoundService = ((ProgressService.LocalBinder)service).getService();
            mBoundService.init(DELETE_BROADCAST_NAME);
        }

        public void onServiceDisconnected(ComponentName className) {
            mBoundService = null;
        }
    };


    /**
     * The service is started before it is bound, so it keeps running until stopService as well as
     * unbind; any exception is reported as a failed bind.
     */
    private boolean doBindService() {
        try {
            Intent intent = new Intent(mContext, ProgressService.class);
            mContext.startService(intent);
            return mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch(Exception e) {
            return false;
        }
    }

    /**
     * Does nothing until the connection has delivered a service; exceptions from unbind or stop
     * are dropped.
     */
    private void doUnbindService() {
        if(mBoundService == null)
            return;

        try {
            mContext.unbindService(mConnection);
            mContext.stopService(new Intent(mContext, ProgressService.class));
        } catch(Exception e) {
        }
    }

    /**
     * ProgressThread passes its own ProgressValue to these calls and reads max, progress and
     * message back from it after nativeUpdatePatchValue; nativeUserRemoveProgress reports a
     * dismissal by the user.
     */
    public static native boolean nativeIsPatchEnd(ProgressValue progressValue);
    public static native void nativeUpdatePatchValue(ProgressValue progressValue);
    public static native void nativeUserRemoveProgress(int notificationId);

    /**
     * Created lazily on first use; every static Jni method goes through this instance.
     */
    public static LocalNotificationProgress getInstance()
    {
        if(mInstance == null)
            mInstance = new LocalNotificationProgress();

        return mInstance;
    }

    /**
     * Each setter returns the singleton so calls can be chained; icon, large icons and intent
     * class are read when a task builds a notification, so a change affects only progresses
     * generated afterwards.
     */
    public LocalNotificationProgress setContext(Context context) {
        mContext = context;
        return mInstance;
    }

    public LocalNotificationProgress setIcon(int icon) {
        mIcon = icon;
        return mInstance;
    }

    public LocalNotificationProgress setLargeIcon(Bitmap bitmap) {
        mLargeIconBitmap = bitmap;
        return mInstance;
    }

    public LocalNotificationProgress setLargeIcon(Icon icon) {
        mLargeIconIcon = icon;
        return mInstance;
    }

    public LocalNotificationProgress setIntentClass(Class<?> cls) {
        mIntentClass = cls;
        return mInstance;
    }

    public LocalNotificationProgress setGLSurfaceView(GLSurfaceView glSurfaceView) {
        mGLSurfaceView = glSurfaceView;
        return mInstance;
    }

    /**
     * Returns early when already initialized, when a service is already held, or below Jelly Bean,
     * where no service is bound and every later call stays a no-op.
     */
    public void init() {
        if(mIsInitialize)
            return;

        if(mBoundService != null)
            return;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            return;

        // A bind that fails leaves mIsInitialize false, so a later init tries again.
        if(!doBindService())
            return;

        mIsInitialize = true;
    }

    /**
     * Does nothing before a successful init or for a request code whose thread is registered; the
     * thread is registered only inside the task, so the task repeats this check.
     */
    public void generateProgress(int requestCode, String message, boolean isOnGoingEvent, String channelId) {
        if(!mIsInitialize)
            return;

        if(mProgressThreadMap.get(requestCode) != null)
            return;

        GenerateProgressInfo info = new GenerateProgressInfo(requestCode, message, isOnGoingEvent, channelId);
        new GenerateProgressAsyncTask().execute(info);
    }

    /**
     * Order matters: the thread is interrupted and dropped before its receiver is unregistered and
     * the notification is cancelled, and the struct is removed so later updates for this code post
     * nothing.
     */
    public synchronized void removeProgress(int requestCode) {
        if(mBoundService == null)
            return;

        Thread thread = mProgressThreadMap.get(requestCode);
        if(thread != null && thread.isAlive()) {
            thread.interrupt();
        }

        mProgressThreadMap.remove(requestCode);
        unregisterNotificationProgressBroadcastReceiver(requestCode);

        mBoundService.remove(requestCode, true);
    }

    /**
     * Threads and receivers are stopped even when no service is held; with a service, all its
     * notifications are cancelled before it is unbound and stopped.
     */
    public synchronized void terminateService() {
        stopProgressThread();

        if(mBoundService == null)
            return;

        mBoundService.remove();

        try {
            mContext.unbindService(mConnection);
            mContext.stopService(new Intent(mContext, ProgressService.class));

            // Stays non-null if unbind throws, so a later call tries again. Otherwise the next init
            // binds anew.
            mBoundService = null;
            mIsInitialize = false;
        } catch(Exception e) {
        }
    }

    /**
     * Stops every thread and receiver, then unbinds and stops the service if one was delivered.
     */
    public synchronized void onDestroy() {
        stopProgressThread();
        doUnbindService();
    }

    /**
     * Alive threads are interrupted, which ends their sleep and loop; both maps are emptied only
     * after the loops finish.
     */
    private void stopProgressThread() {
        try {
            for (Map.Entry<Integer, Thread> entry : mProgressThreadMap.entrySet()) {
                Thread thread = entry.getValue();
                if(thread != null && thread.isAlive())
                    thread.interrupt();
            }
            mProgressThreadMap.clear();
            // The delete receivers go with their threads.
            for (BroadcastReceiver br : mBroadcastReceiverMap.values())
                mContext.unregisterReceiver(br);
            mBroadcastReceiverMap.clear();
        } catch(Exception e) {}
    }

    /**
     * A request code with no receiver is simply removed from the map.
     */
    private void unregisterNotificationProgressBroadcastReceiver(int notificationId) {
        BroadcastReceiver br = mBroadcastReceiverMap.get(notificationId);
        if(br != null)
            mContext.unregisterReceiver(br);

        mBroadcastReceiverMap.remove(notificationId);
    }

    /**
     * The receiver listens for the prefix plus the id, the same action ProgressService puts on the
     * notification's delete intent. With a GLSurfaceView set, the native call is queued onto its
     * GL thread; otherwise it runs on the receiver's thread.
     */
    private void setNotificationProgressBroadcastReceiver(int notificationId) {
        BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(mGLSurfaceView == null) {
                    LocalNotificationProgress.nativeUserRemoveProgress(notificationId);
                } else {
                    mGLSurfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            LocalNotificationProgress.nativeUserRemoveProgress(notificationId);
                        }
                    });
                }
            }
        };
        // For notification id 7 the action is "LocalNotificationProgressDelete7", so each progress
        // has its own dismiss broadcast.
        String action = DELETE_BROADCAST_NAME + Integer.toString(notificationId);
        mContext.registerReceiver(br, new IntentFilter(action));
        mBroadcastReceiverMap.put(notificationId, br);
    }

    /**
     * Keeps one Notification.Builder per request code and posts it with the request code as the
     * notification id.
     */
    public static class ProgressService extends Service {
        /**
         * Hands the service object itself to the binder's holder, so calls on it run directly in
         * the caller's thread.
         */
        public class LocalBinder extends Binder {
            ProgressService getService() {
                return ProgressService.this;
            }
        }

        private NotificationManager mNotificationManager = null;
        HashMap<Integer, ProgressStruct> mProgressMap     = null;
        private String                   mDeleteBroadcastName;
        private final          IBinder mBinder = new LocalBinder();

        @Override
        public IBinder onBind(Intent intent) {
            return mBinder;
        }

        /**
         * Must run before generateProgress, update or remove, because it creates the map and the
         * notification manager those methods use.
         */
        public void init(String name) {
            mDeleteBroadcastName = name;
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mProgressMap = new HashMap();

            //remove all local displayed noti
            mNotificationManager.cancelAll();
        }



        /**
         * Builds and stores the notification without posting it; the first post happens on the
         * first update. Any exception is dropped, leaving no struct, and updates for that code
         * then post nothing.
         */
        public void generateProgress(int requestCode, int icon, Bitmap bitmap, Icon icon_icon, String message, Class<?> cls, boolean isOnGoingEvent, String channelId) {
            try {
                ProgressStruct progressStruct = new ProgressStruct();
                progressStruct.isOnGoingEvent = isOnGoingEvent;

                String action = mDeleteBroadcastName + Integer.toString(requestCode);
                Intent deleteIntent = new Intent(action);
                PendingIntent deletePendingIntent = PendingIntent.getBroadcast(this, icon, deleteIntent, 0);


                // O Version check && Notification generate
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Only one of these builds a builder, chosen by the running version; each
                    // repeats the version check itself.
                    generateNotificationOverO(progressStruct, channelId, message);
                } else {
                    generateNotificationUnderO(progressStruct);
                }


                // Large Icon check && Add Icon
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    addLargeIconOverM(progressStruct, bitmap, icon_icon);
                } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    addLargeIconOverHONEYCOMB(progressStruct, bitmap);
                }


                // Notification Setting & PendingIntent(Touch Event)
                progressStruct.builder.setSmallIcon(icon)
                        .setContentTitle(message)
                        .setDeleteIntent(deletePendingIntent);

                // Tapping the notification opens this class, reusing the activity if it is already
                // on top.
                if(cls != null) {
                    Intent notificationIntent = new Intent(this, cls);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    progressStruct.builder.setContentIntent(pendingIntent);
                }

                mProgressMap.put(requestCode, progressStruct);
            } catch (Exception e) {

            }
        }

        /**
         * A null vibrate pattern keeps updates from vibrating on versions without channels.
         */
        private void generateNotificationUnderO(ProgressStruct progressStruct) {
            try {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return;
                progressStruct.builder = new Notification.Builder(this);
                progressStruct.builder.setVibrate(null);
            } catch (Exception e) {

            }
        }
        /**
         * Creates or updates the channel with low importance and no vibration, its description set
         * to this progress's title; only-alert-once keeps repeated progress posts from alerting
         * again.
         */
        private void generateNotificationOverO(ProgressStruct progressStruct, String channelId, String message) {
            try {
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_LOW;
                    NotificationChannel mChannel = new NotificationChannel(channelId, channelId, importance);
                    mChannel.setDescription(message);
                    mChannel.enableVibration(false);
                    mNotificationManager.createNotificationChannel(mChannel);
                }
                progressStruct.builder = new Notification.Builder(this, channelId);
                progressStruct.builder.setOnlyAlertOnce(true);
            } catch (Exception e) {

            }
        }

        private void addLargeIconOverHONEYCOMB(ProgressStruct progressStruct, Bitmap bitmap) {
            if(bitmap != null) {
                progressStruct.builder.setLargeIcon(bitmap);
            }
        }

        private void addLargeIconOverM(ProgressStruct progressStruct, Bitmap bitmap, Icon icon) {
            // bitmap 설정
            if(bitmap != null) {
                progressStruct.builder.setLargeIcon(bitmap);
            }

            // icon 설정
            if(icon != null) {
                progressStruct.builder.setLargeIcon(icon);
            }
        }

        /**
         * Regular updates keep the ongoing flag if requested. updateEnd first cancels the
         * notification, keeping its struct, then posts a final one without the ongoing flag so the
         * user can dismiss it.
         */
        public void update(ProgressValue progressValue) {
            update(progressValue, false);
        }

        public void updateEnd(ProgressValue progressValue) {
            remove(progressValue.requestCode, false);
            update(progressValue, true);
        }

        /**
         * Skips request codes without a struct or builder. For example max 100 and progress 40
         * shows a determinate bar at 40 percent with the message as text.
         */
        private void update(ProgressValue progressValue, boolean isEnd) {
            ProgressStruct progressStruct = mProgressMap.get(progressValue.requestCode);
            if(progressStruct == null)
                return;

            if(progressStruct.builder == null)
                return;

            try {
                progressStruct.builder.setProgress(progressValue.max, progressValue.progress, false);

                progressStruct.builder.setContentText(progressValue.message);


                Notification notification = progressStruct.builder.build();
                // OR keeps the flags build() set, such as only-alert-once. build() hands back the
                // same Notification each time, so the final post from updateEnd clears the flag
                // again.
                if(progressStruct.isOnGoingEvent && !isEnd)
                    notification.flags |= Notification.FLAG_ONGOING_EVENT;
                else
                    notification.flags &= ~Notification.FLAG_ONGOING_EVENT;


                mNotificationManager.notify(progressValue.requestCode, notification);
            } catch (Exception e) {

            }
        }

        /**
         * Always cancels the shown notification; the struct is kept unless requested, which
         * updateEnd relies on for its final post.
         */
        public void remove(int requestCode, boolean isRemoveStruct) {
            if(mNotificationManager == null)
                return;

            mNotificationManager.cancel(requestCode);

            if(!isRemoveStruct)
                return;

            mProgressMap.remove(requestCode);
        }

        /**
         * Cancels every notification in the map, then empties it; exceptions are dropped.
         */
        public void remove() {
            try {
                for (Integer requestCode : mProgressMap.keySet()) {
                    remove(requestCode, false);
                }
                mProgressMap.clear();
            } catch(Exception e) {}
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            remove();
        }


        /**
         * Builder and ongoing choice for one request code, filled by generateProgress.
         */
        private class ProgressStruct {
            public Notification.Builder builder = null;
            public boolean              isOnGoingEvent = false;
        }
    }

    /**
     * Exchanged with native code and shared by one ProgressThread. This equals is an overload, not
     * Object.equals, compares max, progress and message but not requestCode, and needs a non-null
     * message.
     */
    public class ProgressValue {
        public int requestCode;
        public int max;
        public int progress;
        public String message;

        public ProgressValue() {
            requestCode = 0;

            max = 0;
            progress = 0;
            message = "";
        }

        public boolean equals(ProgressValue progressValue) {
            if(max != progressValue.max)
                return false;

            if(progress != progressValue.progress)
                return false;

            if(!message.equals(progressValue.message))
                return false;

            return true;
        }

        public void set(ProgressValue progressValue) {
            max = progressValue.max;
            progress = progressValue.progress;
            message = progressValue.message;
        }

        /**
         * Starts each progress at 0 of 100 with empty text.
         */
        public void setDefault() {
            max = 100;
            progress = 0;
            message = "";
        }
    }

    /**
     * Polls native code for one request code, keeping the current value and the last value posted
     * so unchanged values are not posted again.
     */
    private class ProgressThread implements Runnable {
        private ProgressValue mProgressValue = new ProgressValue();
        private ProgressValue mLastProgressValue = new ProgressValue();

        public ProgressThread(int requestCode) {
            mProgressValue.setDefault();
            mLastProgressValue.setDefault();

            mProgressValue.requestCode = requestCode;
            mLastProgressValue.requestCode = requestCode;
        }

        @Override
        public void run() {
            try {
                do {
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }

                    // An interrupt during this sleep throws InterruptedException, caught below,
                    // which ends the thread just as the interrupted check does.
                    Thread.sleep(60);

                    // When native code reports the end, the current value is posted once as the
                    // final, dismissable notification and the thread exits.
                    if (nativeIsPatchEnd(mProgressValue)) {
                        mLastProgressValue.set(mProgressValue);
                        mBoundService.updateEnd(mProgressValue);
                        break;
                    }

                    nativeUpdatePatchValue(mProgressValue);

                    // A max of 0 is shown as a full bar, 100 of 100.
                    if(mProgressValue.max == 0) {
                        mProgressValue.max = 100;
                        mProgressValue.progress = 100;
                    }

                    // Only a change in max, progress or message leads to a new post.
                    if (!mProgressValue.equals(mLastProgressValue)) {
                        mLastProgressValue.set(mProgressValue);
                        mBoundService.update(mProgressValue);
                    }
                } while(true);
            } catch (Exception e) {
            }
        }
    }

    private class GenerateProgressInfo {
        public int requestCode;
        public String title;
        public boolean isOnGoingEvent;
        public String channelId;

        public GenerateProgressInfo(int requestCode, String title, boolean isOnGoingEvent, String channelId) {
            this.requestCode = requestCode;
            this.title = title;
            this.isOnGoingEvent = isOnGoingEvent;
            this.channelId = channelId;
        }
    }

    /**
     * Does the slow part of generateProgress off the caller's thread, because it may have to wait
     * for the service connection.
     */
    private class GenerateProgressAsyncTask extends AsyncTask<GenerateProgressInfo, Void, Void> {
        @Override
        protected Void doInBackground(GenerateProgressInfo... args) {
            if(!mIsInitialize)
                return null;

            GenerateProgressInfo info = args[0];
            if(info == null)
                return null;

            if(mProgressThreadMap.get(info.requestCode) != null)
                return null;

            // Spins until onServiceConnected stores the service.
            while (mBoundService == null) {}

            // Held with removeProgress, terminateService and onDestroy, so they see either no
            // progress or one whose thread is registered.
            synchronized (LocalNotificationProgress.this) {
                // terminateService may have let the service go while this task waited.
                if(mBoundService == null)
                    return null;

                // The receiver is registered before the notification exists, so a dismissal is
                // always delivered to native code.
                setNotificationProgressBroadcastReceiver(info.requestCode);

                mBoundService.generateProgress(info.requestCode, mIcon, mLargeIconBitmap, mLargeIconIcon, info.title, mIntentClass, info.isOnGoingEvent, info.channelId);

                Thread thread = new Thread(new ProgressThread(info.requestCode));
                thread.start();

                // Registered last, so a thread in the map always has its receiver and notification
                // struct in place.
                mProgressThreadMap.put(info.requestCode, thread);
            }
            return null;
        }
    }
}
