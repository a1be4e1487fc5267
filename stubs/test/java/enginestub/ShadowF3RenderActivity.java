// Stand-in for the engine's native side of F3RenderActivity: records the archive path it is told.
// It extends ShadowActivity, as Robolectric shadows an activity with that class.
package enginestub;

import kr.co.seltetro.f3render.F3RenderActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(F3RenderActivity.class)
public class ShadowF3RenderActivity extends ShadowActivity {
    @Implementation
    protected static void nativeSetApkPath(String apkPath) {
        NativeRecord.record("F3RenderActivity.nativeSetApkPath", apkPath);
    }
}
