// Stand-in for the engine's native side of F3PlatformUtil: records the writable path type it is told.
package enginestub;

import kr.co.seltetro.f3render.F3PlatformUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(F3PlatformUtil.class)
public class ShadowF3PlatformUtil {
    @Implementation
    protected static void nativeSetWritablePathType(int nType) {
        NativeRecord.record("F3PlatformUtil.nativeSetWritablePathType", nType);
    }
}
