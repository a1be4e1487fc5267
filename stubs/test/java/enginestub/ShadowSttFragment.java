// Stand-in for the game's C++ side of SttFragment's native: records each recognised text.
package enginestub;

import com.zalvovan.koongyacm.SttFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SttFragment.class)
public class ShadowSttFragment {
    @Implementation
    protected static void result(String input) {
        NativeRecord.record("SttFragment.result", input);
    }
}
