// Stand-in for the game's C++ side of LbsFragment's natives: records each call.
package enginestub;

import com.zalvovan.koongyacm.LbsFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LbsFragment.class)
public class ShadowLbsFragment {
    @Implementation
    protected static void checkStatus() {
        NativeRecord.record("LbsFragment.checkStatus");
    }

    @Implementation
    protected static void ackCheckLbsOn(boolean lbsOn) {
        NativeRecord.record("LbsFragment.ackCheckLbsOn", lbsOn);
    }

    @Implementation
    protected static void ackLbsAgree(boolean isRequestPermission, boolean isAllow) {
        NativeRecord.record("LbsFragment.ackLbsAgree", isRequestPermission, isAllow);
    }

    @Implementation
    protected static void updateLocation(double longitude, double latitude) {
        NativeRecord.record("LbsFragment.updateLocation", longitude, latitude);
    }
}
