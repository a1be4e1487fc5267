// Stand-in for the engine's patcher behind LocalNotificationProgress: records each call, and fills
// the progress value it is asked about from the patch state a run sets.
package enginestub;

import kr.co.seltetro.notification.progress.LocalNotificationProgress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocalNotificationProgress.class)
public class ShadowLocalNotificationProgress {
    private static int max;
    private static int progress;
    private static String message = "";
    private static boolean end;

    /** The patch as the engine holds it: bytes done of max, its message, and whether it has ended. */
    public static synchronized void setPatch(int patchMax, int patchProgress, String patchMessage, boolean patchEnd) {
        max = patchMax;
        progress = patchProgress;
        message = patchMessage;
        end = patchEnd;
    }

    @Implementation
    protected static synchronized boolean nativeIsPatchEnd(LocalNotificationProgress.ProgressValue progressValue) {
        NativeRecord.record("LocalNotificationProgress.nativeIsPatchEnd", progressValue.requestCode);
        if (end) {
            fill(progressValue);
        }
        return end;
    }

    @Implementation
    protected static synchronized void nativeUpdatePatchValue(LocalNotificationProgress.ProgressValue progressValue) {
        NativeRecord.record("LocalNotificationProgress.nativeUpdatePatchValue", progressValue.requestCode);
        fill(progressValue);
    }

    @Implementation
    protected static void nativeUserRemoveProgress(int notificationId) {
        NativeRecord.record("LocalNotificationProgress.nativeUserRemoveProgress", notificationId);
    }

    private static void fill(LocalNotificationProgress.ProgressValue progressValue) {
        progressValue.max = max;
        progressValue.progress = progress;
        progressValue.message = message;
    }
}
