// Stand-in for the engine's native side of F3VideoActivity: records each player event, and answers
// the scaling mode questions from the mode a run sets.
package enginestub;

import kr.co.seltetro.f3render.F3VideoActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(F3VideoActivity.class)
public class ShadowF3VideoActivity {
    /** The engine's scaling modes: fill the screen, aspect fit, aspect fill. */
    public static final int FILL_SCREEN = 0;
    public static final int ASPECT_FIT = 1;
    public static final int ASPECT_FILL = 2;

    private static volatile int scalingMode = FILL_SCREEN;

    public static void setScalingMode(int mode) {
        scalingMode = mode;
    }

    @Implementation
    protected static void nativeOnCompleted() {
        NativeRecord.record("F3VideoActivity.nativeOnCompleted");
    }

    @Implementation
    protected static void nativeOnPlaying() {
        NativeRecord.record("F3VideoActivity.nativeOnPlaying");
    }

    @Implementation
    protected static void nativeOnPaused() {
        NativeRecord.record("F3VideoActivity.nativeOnPaused");
    }

    @Implementation
    protected static void nativeOnStopped() {
        NativeRecord.record("F3VideoActivity.nativeOnStopped");
    }

    @Implementation
    protected static void nativeOnDestroy() {
        NativeRecord.record("F3VideoActivity.nativeOnDestroy");
    }

    @Implementation
    protected static void nativeOnBackKeyPressed() {
        NativeRecord.record("F3VideoActivity.nativeOnBackKeyPressed");
    }

    @Implementation
    protected static boolean nativeScalingModeAspectFit() {
        NativeRecord.record("F3VideoActivity.nativeScalingModeAspectFit");
        return scalingMode == ASPECT_FIT;
    }

    @Implementation
    protected static boolean nativeScalingModeAspectFill() {
        NativeRecord.record("F3VideoActivity.nativeScalingModeAspectFill");
        return scalingMode == ASPECT_FILL;
    }

    @Implementation
    protected static void nativeOnError(String strError) {
        NativeRecord.record("F3VideoActivity.nativeOnError", strError);
    }

    @Implementation
    protected static void nativeOnTouched() {
        NativeRecord.record("F3VideoActivity.nativeOnTouched");
    }
}
