/*
 * Tests LocalNotificationProgress as the engine drives it through its static Jni methods.
 * JniInitialize starts and binds ProgressService, and JniGenerateProgress shows notification 7
 * from a progress thread that reads patch state from ShadowLocalNotificationProgress.
 * JniRemoveProgress cancels the notification and JniTerminateService stops the service. Each test
 * resets the static instance and makes bindService return the real service's binder.
 */
package kr.co.seltetro.notification.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import enginestub.NativeRecord;
import enginestub.ShadowLocalNotificationProgress;

import kr.co.seltetro.f3render.F3RenderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationProgressTest {
    private NotificationManager notifications;

    /** Waits for notification 7 to show the given progress, text and ongoing flag, as the progress thread posts it. */
    private Notification await(int progress, String text, int ongoing) throws InterruptedException {
        // Polls for up to 10 seconds, since the progress thread posts updates on its own schedule;
        // ongoing is compared with the masked flags, so it is either FLAG_ONGOING_EVENT or 0.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Notification n = shadowOf(notifications).getNotification(7);
            if (n != null && n.extras.getInt(Notification.EXTRA_PROGRESS) == progress && (n.flags & Notification.FLAG_ONGOING_EVENT) == ongoing
                    && text.equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) {
                return n;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no notification at " + progress + " " + text);
    }

    /** Each test starts the engine's patcher anew, as a new process would. */
    @Before
    public void newPatcher() {
        ReflectionHelpers.setStaticField(LocalNotificationProgress.class, "mInstance", null);
    }

    /** The host's part (binding hands over the service's binder, as Android would), then the engine starts the patcher. */
    private ComponentName startPatcher(F3RenderActivity activity) {
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        LocalNotificationProgress.ProgressService service =
                Robolectric.buildService(LocalNotificationProgress.ProgressService.class).create().get();
        ComponentName component = new ComponentName(activity, LocalNotificationProgress.ProgressService.class);
        // Any bind to this component receives the built service's binder.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(component, service.onBind(null));
        // With 200 and 50 the notification shows 50 of 200; later, 0 and 0 show 100, and true in
        // the last argument clears the ongoing flag.
        ShadowLocalNotificationProgress.setPatch(200, 50, "Downloading", false);
        LocalNotificationProgress.JniInitialize();
        shadowOf(Looper.getMainLooper()).idle();
        return component;
    }

    @Test
    public void patchNotificationFollowsTheEngineUntilTheEndAndRemovalsReachIt() throws Exception {
        F3RenderActivity activity = Robolectric.buildActivity(F3RenderActivity.class).setup().get();
        ComponentName component = startPatcher(activity);
        // Initializing starts the service as well as binding to it.
        assertEquals(component, shadowOf(activity.getApplication()).getNextStartedService().getComponent());
        LocalNotificationProgress.JniGenerateProgress(7, "Patch", true);
        Notification shown = await(50, "Downloading", Notification.FLAG_ONGOING_EVENT);
        assertEquals(200, shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals("Patch", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The small icon is the application's icon, and tapping the notification opens
        // F3RenderActivity.
        assertEquals(activity.getApplicationInfo().icon, shown.getSmallIcon().getResId());
        assertEquals(F3RenderActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        ShadowLocalNotificationProgress.setPatch(0, 0, "Checking", false);
        await(100, "Checking", Notification.FLAG_ONGOING_EVENT);
        ShadowLocalNotificationProgress.setPatch(200, 200, "Done", true);
        Notification ended = await(200, "Done", 0);

        // Sending the delete intent, as a swipe-away would, reports id 7 to the engine on the GL
        // thread.
        ended.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        NativeRecord.Call removed = NativeRecord.await("LocalNotificationProgress.nativeUserRemoveProgress");
        assertEquals("[7]", removed.args.toString());
        assertTrue(removed.thread.startsWith("GLThread"));

        LocalNotificationProgress.JniRemoveProgress(7);
        // Removal cancels the notification at once, with no wait.
        assertNull(shadowOf(notifications).getNotification(7));
        LocalNotificationProgress.JniTerminateService();
        assertEquals(component, shadowOf(activity.getApplication()).getNextStoppedService().getComponent());
    }

    @Test
    public void initializingAgainAfterAFailedBindOrATerminateBindsAndShowsProgress() throws Exception {
        F3RenderActivity activity = Robolectric.buildActivity(F3RenderActivity.class).setup().get();
        // The first bind throws SecurityException inside startPatcher; binding is allowed again
        // before the loop.
        shadowOf(activity.getApplication()).setThrowInBindService(new SecurityException("not allowed"));
        startPatcher(activity);
        shadowOf(activity.getApplication()).setThrowInBindService(null);
        // The first round shows that initializing after a failed bind works, and the second that
        // it works after a terminate.
        for (int i = 0; i < 2; i++) {
            LocalNotificationProgress.JniInitialize();
            shadowOf(Looper.getMainLooper()).idle();
            LocalNotificationProgress.JniGenerateProgress(7, "Patch", true);
            await(50, "Downloading", Notification.FLAG_ONGOING_EVENT);
            LocalNotificationProgress.JniTerminateService();
        }
    }

    @Test
    public void endingTheActivityUnbindsTheProgressService() throws Exception {
        ActivityController<F3RenderActivity> controller = Robolectric.buildActivity(F3RenderActivity.class).setup();
        F3RenderActivity activity = controller.get();
        ComponentName component = startPatcher(activity);
        LocalNotificationProgress.JniGenerateProgress(7, "Patch", true);
        await(50, "Downloading", Notification.FLAG_ONGOING_EVENT);

        controller.pause().stop().destroy();
        // Destroying the activity unbinds exactly one connection and stops the service.
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
        assertEquals(component, shadowOf(activity.getApplication()).getNextStoppedService().getComponent());
    }
}
