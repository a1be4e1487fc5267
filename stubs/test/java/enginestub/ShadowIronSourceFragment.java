// Stand-in for the game's C++ side of rewarded video ads (IronSourceFragment's native): records
// each ack with its arguments.
package enginestub;

import com.zalvovan.koongyacm.IronSourceFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(IronSourceFragment.class)
public class ShadowIronSourceFragment {
    @Implementation
    protected static void ackVideoAd(String name, int errorCode, String errorMsg, String rewardName, int rewardAmount) {
        NativeRecord.record("IronSourceFragment.ackVideoAd", name, errorCode, errorMsg, rewardName, rewardAmount);
    }
}
