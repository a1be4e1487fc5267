// Stand-in for the publisher SDK's push service: the push server's three allow flags for the
// signed-in player (kept here; reading or setting them needs a signed-in session), and the
// device's local notifications (scheduled on the main looper, then posted to NotificationManager).
package com.zalvovan;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvovan.core.ActivityManager;

import java.util.HashMap;
import java.util.Map;

public class Push {
    public enum AllowPushNotification { ON, OFF }

    public interface GetAllowPushNotificationListener {
        void onGet(Result result, AllowPushNotification advertise, AllowPushNotification night, AllowPushNotification gameEvent);
    }

    public interface SetAllowPushNotificationListener {
        void onSet(Result result);
    }

    /** The push server's answer when no player is signed in. */
    public static final int NOT_SIGNED_IN = 65537;
    private static final String CHANNEL_ID = "local_notification";

    private static final Map<String, AllowPushNotification[]> allowFlags = new HashMap<>();
    private static final Map<Integer, Runnable> pending = new HashMap<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static int lastId = 0;

    public static void getAllowPushNotification(GetAllowPushNotificationListener listener) {
        String player = Session.getInstance().getPlayerID();
        if (TextUtils.isEmpty(player)) {
            listener.onGet(new Result(NOT_SIGNED_IN, "not signed in"), null, null, null);
            return;
        }
        AllowPushNotification[] flags = allowFlags.get(player);
        if (flags == null) {
            flags = new AllowPushNotification[]{AllowPushNotification.OFF, AllowPushNotification.OFF, AllowPushNotification.OFF};
        }
        listener.onGet(new Result(0, "success"), flags[0], flags[1], flags[2]);
    }

    public static void setAllowPushNotification(AllowPushNotification advertise, AllowPushNotification night,
                                                AllowPushNotification gameEvent, SetAllowPushNotificationListener listener) {
        String player = Session.getInstance().getPlayerID();
        if (TextUtils.isEmpty(player)) {
            listener.onSet(new Result(NOT_SIGNED_IN, "not signed in"));
            return;
        }
        allowFlags.put(player, new AllowPushNotification[]{advertise, night, gameEvent});
        listener.onSet(new Result(0, "success"));
    }

    /**
     * Schedules msg to show in sec seconds and answers the id used: the id given when it is
     * positive (replacing one pending under it), else a new one.
     */
    public static synchronized int setLocalNotification(int id, final String msg, int sec, String sound, Map<String, Object> data) {
        final int useId = id > 0 ? id : ++lastId;
        lastId = Math.max(lastId, useId);
        cancelLocalNotification(useId);
        final Context context = ActivityManager.getInstance().getApplicationContext();
        Runnable post = new Runnable() {
            @Override
            public void run() {
                synchronized (Push.class) {
                    pending.remove(useId);
                }
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification.Builder builder;
                if (Build.VERSION.SDK_INT >= 26) {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Local", NotificationManager.IMPORTANCE_DEFAULT));
                    builder = new Notification.Builder(context, CHANNEL_ID);
                } else {
                    builder = new Notification.Builder(context);
                }
                builder.setSmallIcon(context.getApplicationInfo().icon).setContentText(msg).setAutoCancel(true);
                manager.notify(useId, builder.build());
            }
        };
        pending.put(useId, post);
        handler.postDelayed(post, sec * 1000L);
        return useId;
    }

    public static synchronized void cancelLocalNotification(int id) {
        Runnable post = pending.remove(id);
        if (post != null) {
            handler.removeCallbacks(post);
        }
        Context context = ActivityManager.getInstance().getApplicationContext();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }
}
