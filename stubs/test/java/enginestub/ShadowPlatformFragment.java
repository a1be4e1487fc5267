// Stand-in for the game's C++ side of PlatformFragment (its natives): records each call with its arguments.
package enginestub;

import com.zalvovan.koongyacm.PlatformFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PlatformFragment.class)
public class ShadowPlatformFragment {
    @Implementation
    protected static void ackLogin(int pResultCode) {
        NativeRecord.record("PlatformFragment.ackLogin", pResultCode);
    }

    @Implementation
    protected static void ackLogout(int pResultCode) {
        NativeRecord.record("PlatformFragment.ackLogout", pResultCode);
    }
}
